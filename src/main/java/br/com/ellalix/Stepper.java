/*
 * Numeric spinner: a text field with plus and minus buttons that steps the value by one unit, or
 * by one unit of the last decimal place, and clamps typed numbers to optional bounds. The setters
 * only store configuration, and the field and buttons are built when the component is attached.
 * Bounds, decimals, button mode, prompt, initial value and listeners must therefore be set before
 * attaching. Methods that touch the field (getValueDouble, getValueInt, focus, validators,
 * shortcuts) need the component attached first. A maximum of 0 or less, or a negative minimum,
 * turns off clamping against that bound.
 */
package br.com.ellalix;

import br.com.meldano.UteisMetodos;

import com.vaadin.data.Validator;
import com.vaadin.event.FieldEvents;
import com.vaadin.event.LayoutEvents;
import com.vaadin.event.ShortcutListener;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class Stepper extends HorizontalLayout {

    /**
     * Upper bound, enforced only when greater than 0. It is stored as a double although its setter
     * takes an int.
     */
    private double maxUP;
    /**
     * Lower bound, enforced only when 0 or more. It defaults to 0, so typed negative numbers are
     * raised to 0 unless a negative minimum is set.
     */
    private double minDOWN;
    private TextField edit;
    /**
     * Initial text held until the field exists; buildEdit copies it into the field.
     */
    private String value;
    private Button btnUP;
    private Button btnDOWN;
    private String inputPrompt;
    /**
     * Decimal places used for rounding in getValueDouble and for the step size of up and down; 0
     * means whole-number steps of 1.
     */
    private int maximumFractionDigits;
    /**
     * Filled by addListener and read only in buildEdit, where each listener is attached to the
     * field as it is built.
     */
    private List<com.vaadin.data.Property.ValueChangeListener> valueChange;
    private ModeButton modeButton = ModeButton.Vertical;

    public enum ModeButton {

        Horizontal, Vertical
    }

    public Stepper() {
        this(null);
    }

    public Stepper(final String caption) {
        super.setCaption(caption);
        valueChange = new ArrayList<>();
    }

    @Override
    public void setParent(HasComponents p) {
        // The field and buttons are built on each attach to a non-null parent, reading whatever
        // configuration has been set so far; detaching skips building.
        super.setParent(p);
        if (p == null) {
            return;
        }
        init();
    }

    private void init() {
        super.setMargin(false);
        super.setSpacing(false);
        super.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
        super.setWidth("80");

        // Clicking anywhere in the layout re-enables the step buttons that focusing the field
        // disabled.
        super.addLayoutClickListener(new LayoutEvents.LayoutClickListener() {
            public void layoutClick(LayoutEvents.LayoutClickEvent event) {
                Stepper.this.btnUP.setEnabled(true);
                Stepper.this.btnDOWN.setEnabled(true);
            }
        });

        buildPrincipal();

        // The stepper's caption is moved onto the text field and cleared from the layout, so it is
        // shown only once.
        edit.setCaption(super.getCaption());
        super.setCaption(null);

        // The bounds are appended to the prompt: the minimum after a space and followed by "...",
        // then the maximum. Min 1 and max 10 give "<prompt> 1...10". Because the minimum defaults
        // to 0, the prompt shows " 0..." unless it is set to -1.
        if (minDOWN != -1) {
            final String input = UteisMetodos.nz(edit.getInputPrompt(), "");
            edit.setInputPrompt(input + ' ' + (int) minDOWN + "...");
        }

        if (maxUP != -1 && maxUP > 0) {
            final String input = UteisMetodos.nz(edit.getInputPrompt(), "...");
            edit.setInputPrompt(input + (int) maxUP);
        }
    }

    /**
     * Read only when the component is attached; changing it later does not rebuild the buttons.
     */
    public void setModeButton(ModeButton mb) {
        modeButton = mb;
    }

    /**
     * Applied in buildEdit, before init appends the bounds to it.
     */
    public void setInputPrompt(final String valor) {
        inputPrompt = valor;
    }

    @Override
    public final void setCaption(final String caption) {
        super.setCaption(caption);
    }

    private Component buildEdit() {
        edit = new TextField(super.getCaption());
        edit.setValue(value);
        edit.setWidth("100%");
        edit.setInputPrompt(inputPrompt);
        edit.setImmediate(true);
        edit.setNullRepresentation("");

        // While the field has focus both step buttons are disabled, and leaving the field enables
        // them again.
        edit.addBlurListener(new FieldEvents.BlurListener() {

            public void blur(FieldEvents.BlurEvent event) {
                Stepper.this.btnUP.setEnabled(true);
                Stepper.this.btnDOWN.setEnabled(true);
            }
        });

        edit.addFocusListener(new FieldEvents.FocusListener() {
            public void focus(FieldEvents.FocusEvent event) {
                Stepper.this.btnUP.setEnabled(false);
                Stepper.this.btnDOWN.setEnabled(false);
            }
        });

        // Registered before the user's listeners below. Commas become dots, the text is parsed
        // through UteisMetodos.nz with 0.0 as fallback, and the number is clamped, checking the
        // maximum first. With maxUP 10, "12" becomes "10". With minDOWN 5, "3,5" becomes "5.0".
        edit.addValueChangeListener(new com.vaadin.data.Property.ValueChangeListener() {
            @Override
            public void valueChange(com.vaadin.data.Property.ValueChangeEvent event) {
                TextField editValue = (TextField) event.getProperty();
                String value = UteisMetodos.nz(editValue.getValue(), "");
                value = value.replaceAll("\\,", ".");
                double value2 = UteisMetodos.nz(value, 0.0);
                if (maxUP > 0 && value2 > maxUP) {
                    value2 = maxUP;
                } else if (minDOWN >= 0 && value2 < minDOWN) {
                    value2 = minDOWN;
                }
                // The clamped number is written back, as a whole number when no decimal point was
                // typed.
                if (value.contains(".")) {
                    editValue.setValueNotEvent(value2 + "");
                } else {
                    editValue.setValueNotEvent((long) value2 + "");
                }
            }
        });

        for (com.vaadin.data.Property.ValueChangeListener event : valueChange) {
            edit.addValueChangeListener(event);
        }

        return edit;
    }

    /**
     * Tratado para normalizar valores passados com , e .
     */
    public double getValueDouble() {
        String value = UteisMetodos.nz(edit.getValue(), "");

        // Blank text counts as 0 instead of reaching BigDecimal.
        if (value.trim().isEmpty()) {
            return 0;
        }

        // Keeps digits, commas, dots and minus signs, and also '|' because the class lists it;
        // currency symbols, spaces and other characters are dropped.
        value = value.replaceAll("[^0-9|\\,|\\.|\\-]", "");

        // With both separators present, dots are taken as thousands separators and the comma as
        // the decimal point, so "1.234,56" becomes "1234.56". A lone comma is the decimal point:
        // "3,5" becomes "3.5". Dots alone are left unchanged.
        if (value.contains(".") && value.contains(",")) {
            value = value.replace(".", "").replace(",", ".");
        } else if (!value.contains(".") && value.contains(",")) {
            value = value.replace(",", ".");
        }

        // Text that still is not a number, such as a lone "-", makes BigDecimal throw
        // NumberFormatException. The result is rounded half-up, so with 2 digits "1234.567" gives
        // 1234.57.
        BigDecimal decimal = new BigDecimal(value);
        decimal = decimal.setScale(maximumFractionDigits, RoundingMode.HALF_UP);
        return decimal.doubleValue();
    }

    /**
     * Adds one step: 10^-maximumFractionDigits when that is positive, otherwise 1. With 2 digits,
     * 1.25 becomes 1.26, and the BigDecimal rounding removes the binary noise of adding 0.01 to a
     * double. Above a positive maxUP, an alert is shown and the field is left unchanged. Any
     * exception, such as unparseable text, is swallowed and the value stays as it was.
     */
    public void up() {
        try {
            double value = getValueDouble();

            if (maximumFractionDigits > 0) {
                double dec = (1D / Math.pow(10, maximumFractionDigits));
                value = new BigDecimal(value + dec).setScale(maximumFractionDigits, RoundingMode.HALF_EVEN).doubleValue();
            } else {
                value += 1;
            }

            if (value > maxUP && maxUP > 0) {
                if (maximumFractionDigits > 0) {
                    ShowMensagens.showAlerta("Máx " + maxUP);
                } else {
                    ShowMensagens.showAlerta("Máx " + (int) maxUP);
                }
                return;
            }

            if (maximumFractionDigits > 0) {
                edit.setValue(value + "");
            } else {
                // In whole-number mode the value is written as an int, so no ".0" appears.
                edit.setValue((int) value + "");
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Mirror of up: subtracts one step and refuses to go below a minimum of 0 or more. With
     * minDOWN 0 and value 0, it alerts "Mín 0" and leaves 0.
     */
    public void down() {
        try {
            double value = getValueDouble();

            if (maximumFractionDigits > 0) {
                double dec = (1D / Math.pow(10, maximumFractionDigits));
                value = new BigDecimal(value - dec).setScale(maximumFractionDigits, RoundingMode.HALF_EVEN).doubleValue();
            } else {
                value -= 1;
            }

            if (value < minDOWN && minDOWN >= 0) {
                if (maximumFractionDigits > 0) {
                    ShowMensagens.showAlerta("Mín " + minDOWN);
                } else {
                    ShowMensagens.showAlerta("Mín " + (int) minDOWN);
                }
                return;
            }

            if (maximumFractionDigits > 0) {
                edit.setValue(value + "");
            } else {
                edit.setValue((int) value + "");
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Horizontal places minus, field and plus in one row. Vertical places the field first, then a
     * column with plus above minus. The field gets expand ratio 3 so it takes most of the width.
     * Both modes build the two buttons that the field's focus listeners use.
     */
    private void buildPrincipal() {

        if (ModeButton.Horizontal.equals(modeButton)) {
            Component c = buildDown();
            super.addComponent(c);
            super.setComponentAlignment(c, Alignment.MIDDLE_CENTER);

            super.addComponent(buildEdit());
            super.setExpandRatio(edit, 3);

            c = buildUp();
            super.addComponent(c);
            super.setComponentAlignment(c, Alignment.MIDDLE_CENTER);
        }

        if (ModeButton.Vertical.equals(modeButton)) {
            final VerticalLayout v = new VerticalLayout();
            v.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
            v.addComponent(buildUp());
            v.addComponent(buildDown());

            super.addComponent(buildEdit());
            super.setExpandRatio(edit, 3);
            super.setComponentAlignment(edit, Alignment.MIDDLE_CENTER);

            super.addComponent(v);
            super.setExpandRatio(v, 0.5f);
        }
    }

    private Button buildUp() {
        btnUP = new Button();
        // Tab index -1 keeps the buttons out of the keyboard tab order, so Tab goes from the field
        // to the next field.
        btnUP.setTabIndex(-1);
        btnUP.addStyleName("link");
        btnUP.setIcon(new ThemeResource("images/plus16x16.png"));
        btnUP.addClickListener(new com.vaadin.ui.Button.ClickListener() {

            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                up();
            }
        });
        return btnUP;
    }

    private Button buildDown() {
        btnDOWN = new Button();
        btnDOWN.setTabIndex(-1);
        btnDOWN.addStyleName("link");
        btnDOWN.setIcon(new ThemeResource("images/minus16x16.png"));
        btnDOWN.addClickListener(new com.vaadin.ui.Button.ClickListener() {

            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                down();
            }
        });
        return btnDOWN;
    }

    @Override
    public void addComponent(Component c) {
        super.addComponent(c);
    }

    public void setMaximumFractionDigits(final int dig) {
        maximumFractionDigits = dig;
    }

    public void addShortcutListener(ShortcutListener sl) {
        edit.addShortcutListener(sl);
    }

    public void focus() {
        edit.focus();
    }

    /**
     * Affects later clamping and stepping only; the prompt keeps the bound present when the
     * component was attached.
     */
    public void setMaxUP(final int maxUP) {
        this.maxUP = maxUP;
    }

    public void setMinDOWN(final int minDOWN) {
        this.minDOWN = minDOWN;
    }

    /**
     * Before attach, the value is kept as text (2.5 becomes "2.5") and applied when the field is
     * built; afterwards it goes straight to the field.
     */
    public void setValue(final double value) {
        if (edit == null) {
            this.value = value + "";
            return;
        }
        edit.setValue(value);
    }

    public void setValue(final float value) {
        if (edit == null) {
            this.value = value + "";
            return;
        }
        edit.setValue(value);
    }

    public void setValue(final int value) {
        if (edit == null) {
            this.value = value + "";
            return;
        }
        edit.setValue(value);
    }

    public void setValue(final String value) {
        if (edit == null) {
            this.value = value;
            return;
        }
        edit.setValue(value);
    }

    /**
     * Reads the raw text through UteisMetodos.nz with 0 as default. Unlike getValueDouble, it does
     * no separator handling or rounding.
     */
    public int getValueInt() {
        return UteisMetodos.nz(edit.getValue(), 0);
    }

    /**
     * Null until the component has been attached.
     */
    public TextField getEdit() {
        return edit;
    }

    /**
     * Only takes effect if called before attaching, because the list is read when the field is
     * built.
     */
    public void addListener(final com.vaadin.data.Property.ValueChangeListener value) {
        valueChange.add(value);
    }

    public double getMaxUP() {
        return maxUP;
    }

    public double getMinDOWN() {
        return minDOWN;
    }

    @Deprecated
    public void setWidthLayout(final String size) {
        super.setWidth(size);
    }

    public void addValidator(Validator validar) {
        edit.addValidator(validar);
    }

    public void removeValidator(Validator validar) {
        edit.removeValidator(validar);
    }
}
