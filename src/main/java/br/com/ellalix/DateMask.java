/*
 * Date input made of a text field and a calendar icon whose popup holds a CalendarField. The text
 * is the value, parsed and formatted with the chosen UteisDate.FormatData. Nothing is built until
 * the first attach: a value set earlier waits in time and the caption on the layout, and init
 * moves both onto the text field. The text field's change listener completes and reformats typed
 * text, and the popup copies between text and calendar as it opens and closes. getValue parses the
 * text back into a java.sql.Date, and the listener, focus, tab and error methods use masked or
 * calendarImg, so they need the component attached first.
 */
package br.com.ellalix;

import br.com.meldano.Regex;
import br.com.meldano.UteisDate;
import br.com.meldano.UteisMetodos;

import com.vaadin.data.Property;
import com.vaadin.event.FieldEvents;
import com.vaadin.event.MouseEvents;
import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.server.ErrorMessage;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Image;
import com.vaadin.ui.InlineDateField;

import java.util.Calendar;
import java.util.Date;

public class DateMask extends HorizontalLayout {

    private TextField masked;
    private CalendarField calendarField;
    private Image calendarImg;
    /**
     * Created in init and added to this layout only while it is shown.
     */
    private PopupView pop;

    /**
     * Besides formatting, this also decides when getValue stamps the current time of day onto the
     * date.
     */
    private final UteisDate.FormatData defaultFormat = UteisDate.FormatData.DATA_SIMPLES;
    private UteisDate.FormatData dateFormat = defaultFormat;
    /**
     * Milliseconds waiting to be shown at attach; zero means none, and a null setValue resets it.
     */
    private long time;

    public DateMask() {
        this("");
    }

    public DateMask(String caption) {
        super.setCaption(caption);
    }

    @Override
    public void setParent(HasComponents parent) {
        super.setParent(parent);
        // built once, on the first attach, so a move keeps the text and caption
        if (parent == null || masked != null) {
            return;
        }
        init();
    }

    private void init() {
        super.setMargin(false);
        super.setSpacing(true);
        super.setWidth("100%");

        masked = buildMasked();
        // The caption the layout held moves to the text field and is cleared from the layout so it
        // is not shown twice.
        masked.setCaption(super.getCaption());
        super.setCaption(null);
        // time is set by newDate or setValue before attach. Zero means no date was requested.
        if (time > 0) {
            setValue(time);
        }

        super.addComponent(masked);
        super.setExpandRatio(masked, 3f);

        calendarImg = buildCalendar();
        super.addComponent(calendarImg);
        super.setComponentAlignment(calendarImg, Alignment.BOTTOM_CENTER);

        pop = buildPopCalendar();
    }

    private TextField buildMasked() {
        TextField field = new TextField();
        field.setWidth("100%");
        field.setImmediate(true);
        field.addListener(new Property.ValueChangeListener() {

            String dataStr;
            TextField edit;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                // Every letter of the format text becomes '#', so a format text such as dd/MM/yyyy
                // gives the mask ##/##/####; Regex turns that mask into a grouping pattern and its
                // replacement.
                String maskData = dateFormat.value.replaceAll("[a-zA-Z]", "#");
                String regexData = Regex.getRegexGroup(maskData);
                String replecementData = Regex.getReplacementRegex(maskData);

                edit = (TextField) event.getProperty();
                dataStr = UteisMetodos.nz(edit.getValue(), "").trim();
                if (dataStr.length() < 1) {
                    return;
                }

                // Define o mes e o ano, caso sejam setados incompletos
                if (dataStr.length() == 2) {
                    // Two characters are taken as a day, and the current month is appended
                    // zero-padded to two digits, so 15 in month 3 becomes 1503.
                    int mes = UteisDate.getMonth(System.currentTimeMillis());
                    if (mes < 10) {
                        dataStr += "0";
                    }
                    dataStr += mes;
                }
                // Four characters get the current year appended; with a four-digit year the text
                // reaches 8 characters and is formatted below.
                if (dataStr.length() == 4) {
                    dataStr += UteisDate.getYear(System.currentTimeMillis());
                }

                if (dataStr.length() == 8) {
                    // Setting the formatted text fires this listener again; when the mask adds
                    // separators that pass is no longer 8 characters long and is only validated.
                    edit.setValue(dataStr.replaceAll(regexData, replecementData));
                } else {
                    // Other lengths are only validated; the alert neither clears nor changes the
                    // text.
                    if (!UteisDate.validate(dataStr, dateFormat)) {
                        ShowMensagens.showAlerta("Data inválida");
                    }
                }

            }
        });
        // Enter and Escape in the text field close the popup, which runs its hide branch.
        field.addShortcutListener(new ShortcutListener(null, ShortcutAction.KeyCode.ENTER, null) {

            @Override
            public void handleAction(Object sender, Object target) {
                pop.setPopupVisible(false);
            }

        });
        field.addShortcutListener(new ShortcutListener(null, ShortcutAction.KeyCode.ESCAPE, null) {

            @Override
            public void handleAction(Object sender, Object target) {
                pop.setPopupVisible(false);
            }

        });
        return field;
    }

    /**
     * The icon's visibility follows the enabled state at build time only. A click adds the popup
     * to this layout and shows it, and the popup's listener removes it again on hide.
     */
    private Image buildCalendar() {
        Image img = new Image();
        img.setVisible(super.isEnabled());
        img.setStyleName("sizeauto");
        img.setSource(new ThemeResource("images/calendario16x16.png"));
        img.addClickListener(new MouseEvents.ClickListener() {
            @Override
            public void click(MouseEvents.ClickEvent event) {
                DateMask.this.addComponent(pop);
                pop.setPopupVisible(true);
            }
        });

        return img;
    }

    private PopupView buildPopCalendar() {
        VerticalLayout layout = new VerticalLayout();
        layout.setSpacing(true);
        layout.addStyleName("backgroundBlue3");

        final PopupView pop = new PopupView("", layout);
        pop.setHideOnMouseOut(false);
        pop.addStyleName("backgroundtransparent");
        // On hide, the popup leaves its parent and the calendar's value is formatted into the text
        // field, which then gets focus. On show, valid text preloads the calendar. Invalid text
        // closes the popup again, and that close runs the hide branch, replacing the text with the
        // calendar's current value, before the alert appears.
        pop.addPopupVisibilityListener(new com.vaadin.ui.PopupView.PopupVisibilityListener() {
            @Override
            public void popupVisibilityChange(com.vaadin.ui.PopupView.PopupVisibilityEvent event) {
                if (!event.isPopupVisible()) {
                    ((AbstractLayout) event.getPopupView().getParent()).removeComponent(event.getPopupView());
                    String dataStr = UteisDate.convertDate(calendarField.getValue(), dateFormat);
                    masked.setValue(dataStr);
                    masked.focus();
                    return;
                }

                String dataStr = UteisMetodos.nz(masked.getValue(), "");
                if (dataStr.isEmpty()) {
                    return;
                }
                if (!UteisDate.validate(dataStr, dateFormat)) {
                    event.getPopupView().setPopupVisible(false);
                    ShowMensagens.showAlerta("Data inválida");
                    return;
                }
                java.sql.Date data = UteisDate.convertDate(dataStr, dateFormat);
                if(data!=null){
                    calendarField.setValue(new java.util.Date(data.getTime()),false);
                }
            }
        });

        calendarField = new CalendarField();
        calendarField.addStyleName("backgroundtransparent");
        calendarField.addListener(new CalendarField.ValueChangeListener() {
            @Override
            public void valueChange(final long time) {
                // Closing first runs the hide branch, which already writes the calendar value; the
                // next lines write the picked time again in the same format.
                pop.setPopupVisible(false);
                String dataStr = UteisDate.convertDate(time, dateFormat);
                masked.setValue(dataStr);
            }
        });
        // Hour mode is decided when the popup is built at attach, so setDateFormat must be called
        // before the first attach for the calendar to follow a date-time format.
        if(UteisDate.FormatData.DATA_HORA.equals(dateFormat)||UteisDate.FormatData.DATA_HORA_SIMPLES.equals(dateFormat)){
            calendarField.setTimeHour(true);
        }

        layout.addComponent(calendarField);
        layout.setComponentAlignment(calendarField, Alignment.MIDDLE_CENTER);
        layout.setExpandRatio(calendarField, 3f);

        return pop;
    }

    /**
     * A null selection becomes new java.sql.Date(0L) before formatting; the result is written to
     * the text field after the popup closes.
     */
    private InlineDateField buildDate() {
        InlineDateField dateField = new InlineDateField();
        dateField.setResolution(Resolution.DAY);
        dateField.setImmediate(true);

        dateField.addListener(new Property.ValueChangeListener() {
            Date data;
            String dataStr;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                data = UteisMetodos.nz(event.getProperty().getValue(), new java.sql.Date(0L));
                if (data != null) {
                    dataStr = UteisDate.convertDate(new java.util.Date(data.getTime()), dateFormat);
                }

                pop.setPopupVisible(false);
                masked.setValue(dataStr);
            }
        });

        return dateField;
    }

    public void focus() {
        masked.focus();
    }

    /**
     * Before attach the current time waits in time for init; after attach it goes straight to the
     * text field.
     */
    public void newDate() {
        time = System.currentTimeMillis();
        setValue(time);
    }

    /**
     * Every later parse and format uses this; only the calendar's hour mode stays as it was at
     * attach.
     */
    public void setDateFormat(UteisDate.FormatData dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public void setCaption(final String caption) {
        // before attach the layout holds it, and init moves it to the text field
        if (masked == null) {
            super.setCaption(caption);
            return;
        }
        masked.setCaption(caption);
    }

    /**
     * These listeners are attached to the text field, so value events carry its String, not a
     * Date.
     */
    public void addListener(Property.ValueChangeListener listener) {
        masked.addListener(listener);
    }

    public void removeListener(Property.ValueChangeListener listener) {
        masked.removeListener(listener);
    }

    public void addListener(FieldEvents.BlurListener listener) {
        masked.addListener(listener);
    }

    public void removeListener(FieldEvents.BlurListener listener) {
        masked.removeListener(listener);
    }

    public void addListener(Property.ReadOnlyStatusChangeListener listener) {
        masked.addListener(listener);
    }

    public void addListener(FieldEvents.TextChangeListener listener) {
        masked.addListener(listener);
    }

    public void setTabIndex(int index) {
        masked.setTabIndex(index);
    }

    public void setValue(long time) {
        setValue(new Date(time));
    }

    /**
     * The error is shown on the calendar icon, not on the text field.
     */
    public void setComponentError(ErrorMessage componentError) {
        calendarImg.setComponentError(componentError);
    }

    /**
     * The raw text is not validated here, but the text field's listener still completes and
     * formats it.
     */
    public void setValue(String value) {
        masked.setValue(value);
    }

    /**
     * A java.sql.Date is converted to java.util.Date before formatting. Before attach the text
     * field does not exist, so the value is kept until attach.
     */
    public void setValue(Date value) {
        if (value == null) {
            time = 0;
            if (masked != null) {
                masked.setValue("");
            }
            return;
        }
        if (java.sql.Date.class.isInstance(value)) {
            value = new Date(value.getTime());
        }
        if (masked != null) {
            masked.setValue(UteisDate.convertDate(value, dateFormat));
        } else {
            time = value.getTime();
        }
    }

    /**
     * Same date with its time reset by setMinHora, or null when getValue is null.
     */
    public java.sql.Date getHoraZero() {
        Date value = getValue();
        if (value == null) {
            return null;
        }
        UteisDate.setMinHora(value);
        return new java.sql.Date(value.getTime());
    }

    /**
     * Returns null for text that fails validation or conversion. With the default format the
     * parsed day gets the current hour, minute, second and millisecond, so two calls a second
     * apart return different values; other formats keep the parsed time.
     */
    public java.sql.Date getValue() {
        String dataStr = UteisMetodos.nz(masked.getValue(), "");
        if (!UteisDate.validate(dataStr, dateFormat)) {
            return null;
        }
        java.sql.Date data = UteisDate.convertDate(dataStr,dateFormat);
        if(data==null){
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(data.getTime());
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(System.currentTimeMillis());
        if (dateFormat.equals(defaultFormat)) {
            c.set(Calendar.HOUR_OF_DAY, c2.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, c2.get(Calendar.MINUTE));
            c.set(Calendar.SECOND, c2.get(Calendar.SECOND));
            c.set(Calendar.MILLISECOND, c2.get(Calendar.MILLISECOND));
            data.setTime(c.getTimeInMillis());
        }
        return data;
    }

    /**
     * The text as typed, or null when it fails validation.
     */
    public String getValueMask() {
        String dataStr = UteisMetodos.nz(masked.getValue(), "");
        if (!UteisDate.validate(dataStr, dateFormat)) {
            return null;
        }
        return dataStr;
    }

    /**
     * Validates the result of getValueMask, so valid text is checked twice.
     */
    public boolean isDataValida() {
        return UteisDate.validate(getValueMask(), dateFormat);
    }
}
