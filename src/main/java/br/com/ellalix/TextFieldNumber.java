/*
 * Integer-style number field for pt-BR text: focus strips the '.' grouping marks so the user edits
 * raw digits, text typed while focused is echoed back into the value, and blur parses the text and
 * reformats it with grouping through one shared NumberFormat. The blur listener removes the
 * text-change listener and the focus listener adds it back, so live echoing only runs between
 * focus and blur. getValueDouble reads either the grouped or the raw form back as a double.
 */
package br.com.ellalix;

import br.com.meldano.UteisMetodos;

import com.vaadin.event.FieldEvents;
import com.vaadin.ui.AbstractTextField;

import java.text.NumberFormat;

public final class TextFieldNumber extends TextField {

	/**
	 * pt-BR formatter shared by blur, setValue(double) and the fraction-digit accessors; '.'
	 * groups thousands, ',' marks decimals, and max fraction digits start at 0.
	 */
	private NumberFormat formatarNumero;

	public TextFieldNumber() {
        this(null);
	}

    public TextFieldNumber(String caption) {
        super(caption);
        // The listener fields below get their values from their initializers before this
        // constructor body runs, so init can register them.
        init();
    }

	private void init() {
		formatarNumero = NumberFormat.getNumberInstance(new java.util.Locale("pt", "BR"));
		formatarNumero.setMaximumFractionDigits(0);
		setWidth("100");
		setImmediate(true);
		setInvalidAllowed(false);
		setInvalidCommitted(false);
		setNullRepresentation("");
		setTextChangeTimeout(0);
        setTextChangeEventMode(AbstractTextField.TextChangeEventMode.TIMEOUT);

        addListener(new FieldEvents.FocusListener() {
            TextField edit;
            String value;

            @Override
            public void focus(FieldEvents.FocusEvent event) {
                edit = (TextField) event.getComponent();
                value = UteisMetodos.nz(edit.getValue(), "");
                // Dropping grouping marks turns "1.234" into "1234" for editing, and the cursor is
                // then put after the last digit.
                value = value.replace(".", "");
                edit.setValue(value);
                edit.setCursorPosition(value.length());
                addListener(eventTextChange);
            }
        });

        addListener(eventTextChange);
		
        addListener(eventBlurListener);
	}

	private FieldEvents.BlurListener eventBlurListener = new FieldEvents.BlurListener() {
		TextField edit;
		String valor1;
		double valor2;

        @Override
		public void blur(FieldEvents.BlurEvent event) {
            removeListener(eventTextChange);
			edit = (TextField) event.getComponent();

			valor1 = UteisMetodos.nz(edit.getValue(), "");

            if (valor1.trim().length() < 1) {
				return;
            }
			// The comma becomes a decimal point before parsing, so "1234,7" gives 1234.7, which is
			// formatted with 0 fraction digits as "1.235".
			valor2 = UteisMetodos.nz(valor1.replace(",", "."), 0.0);
            try {
				// This goes to the inherited setValue, not to this class's setValue(double).
				TextFieldNumber.super.setValue(formatarNumero.format(valor2));
            } catch (Exception e) {
			}
		}
	};

	private FieldEvents.TextChangeListener eventTextChange = new FieldEvents.TextChangeListener() {
		TextField txt;
		String value;
		double decimal;

        @Override
		public void textChange(FieldEvents.TextChangeEvent event) {
			txt = (TextField) event.getComponent();

            if (event.getText().trim().length() < 1) {
				return;
            }
            // The pattern removes every '.' and any non-digit that sits right before a ','. The
            // result is kept as the value only if it parses as a double; otherwise the value
            // becomes 0.
            value = event.getText().replaceAll("[^0-9]\\,|\\.", "");
            try {
                decimal = Double.parseDouble(value.replace(",", "."));
            } catch (NumberFormatException e) {
				TextFieldNumber.super.setValue(0);
				return;
			}
			TextFieldNumber.super.setValue(value);
		}
	};

	public int getMaximumFractionDigits() {
		return formatarNumero.getMaximumFractionDigits();
	}

	/**
	 * Only later format calls use the new count; text already shown keeps its digits until the
	 * next blur or setValue.
	 */
	public void setMaximumFractionDigits(int dig) {
		formatarNumero.setMaximumFractionDigits(dig);
	}

	@Override
    public void setValue(double value) {
		super.setValue(formatarNumero.format(value));
	}

	@Override
    public double getValueDouble() {
		String value = UteisMetodos.nz(getValue(), "");
        if (value.trim().length() < 1) {
			return 0;
        }
        // With both marks, "1.234,56" loses its dots and then its comma turns into a point, giving
        // 1234.56; a lone comma, as in "12,5", gives 12.5.
        try {
        	if (value.contains(".") && value.contains(",")) {
        		return Double.parseDouble(value.replace(".", "").replace(",", "."));
        	}
        	else if (value.contains(".") && !value.contains(",")) {
        		// pt-BR grouping: "1.234" is 1234.
        		return Double.parseDouble(value.replace(".", ""));
        	}
        	else if (!value.contains(".") && value.contains(",")) {
        		return Double.parseDouble(value.replace(",", "."));
        	}
        }
        catch (Exception e) {
		}
		// This is reached for text with neither mark, such as "42", or after a branch parse
		// failed; text it can't read throws NumberFormatException here.
		return Double.parseDouble(value);
	}
}
