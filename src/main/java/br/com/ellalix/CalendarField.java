/*
 * Shows a month as a grid of day buttons under a month picker, with a footer holding a link to
 * today and, when timeHour is set, a time-of-day field, and reports the chosen moment in
 * milliseconds to registered listeners. Nothing is built until the first attach; after that, load
 * fills six rows of day buttons around the month of a given time and makes that time the selected
 * date. A click on a day runs changeDay, which restyles the buttons kept in listDay without
 * redrawing and notifies listeners, while the picker and the today link call load. The shared date
 * field is both the selection and the reference for highlighting, and days before dateMin are
 * disabled.
 */
package br.com.ellalix;

import br.com.meldano.UteisDate;

import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.InlineDateField;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CalendarField extends VerticalLayout {

    private InlineDateField inlineDateField;
    private Table table;
    /**
     * Short weekday names arranged so that Calendar.DAY_OF_WEEK minus one picks the column, with
     * Sunday at index 0; table cells are addressed by these names.
     */
    private String[] weekName = new DateFormatSymbols().getShortWeekdays();
    /**
     * The selected moment. load and changeDay replace it, but the time field's listener writes
     * hour and minute into this same object, and getValue hands it out.
     */
    private Date date;
    /**
     * Earliest allowed moment, or null for no limit.
     */
    private Date dateMin;
    /**
     * The day buttons of the grid now shown; load clears it and buildDay refills it, so changeDay
     * and setDateMin only touch visible buttons.
     */
    private Collection<Button> listDay;
    private List<ValueChangeListener> listeners;
    /**
     * Created only when timeHour is true at first attach; otherwise null, and a click keeps the
     * clock time that the clicked cell carries.
     */
    private DateTimer timeField;
    private boolean timeHour;

    public CalendarField() {
        this(0);
    }

    /**
     * A positive timeMin becomes dateMin as given, not moved to midnight, and a minimum later than
     * now is also the starting selection, so a minimum one day ahead opens on that day's month
     * with that day selected. Zero or less sets no minimum and starts at the current time.
     */
    public CalendarField(long timeMin) {
        // getShortWeekdays() starts with an empty entry at index 0
        this.weekName = Arrays.asList(weekName).subList(1, weekName.length).toArray(new String[weekName.length]);
        long time = System.currentTimeMillis();
        if (timeMin > 0) {
            dateMin = new Date(timeMin);
            if (timeMin > time) {
                time = timeMin;
            }
        }
        date = new Date(time);
        listDay = new ArrayList<>();
    }

    @Override
    public void setParent(HasComponents parent) {
        super.setParent(parent);
        // Only the first non-null parent triggers building. Call setTimeHour before attaching,
        // because the footer reads it only here.
        if (parent == null || super.getComponentCount() > 0) {
            return;
        }
        init();
    }

    private void init() {
        super.setWidth("-1px");
        super.setHeight("-1px");
        super.setMargin(false);
        super.setDefaultComponentAlignment(Alignment.TOP_CENTER);

        super.addComponent(buildBarra());
        super.addComponent(buildTable());
        super.addComponent(buildFooter());

        super.setComponentAlignment(super.getComponent(super.getComponentCount() - 1), Alignment.TOP_RIGHT);
        load(date.getTime());
    }

    private Component buildBarra() {
        inlineDateField = new InlineDateField();
        inlineDateField.setValue(date);
        inlineDateField.setResolution(Resolution.MONTH);
        inlineDateField.setImmediate(true);
        inlineDateField.addListener(new com.vaadin.data.Property.ValueChangeListener() {
            @Override
            public void valueChange(com.vaadin.data.Property.ValueChangeEvent event) {
                // Choosing a month in the picker redraws the grid and makes the picker's date, at the
                // chosen time of day, the selected date.
                Date month = new Date(((Date) event.getProperty().getValue()).getTime());
                UteisDate.setHour(UteisDate.getHour(date), month);
                UteisDate.setMin(UteisDate.getMin(date), month);
                UteisDate.setSec(UteisDate.getSec(date), month);
                load(month.getTime());
            }
        });
        return inlineDateField;
    }

    /**
     * One Button column per weekday name; load adds the rows, using WeekOfMonth objects as item
     * ids, and the page length of 6 matches the six rows it produces.
     */
    private Component buildTable() {
        table = new Table();
        table.setSelectable(false);
        table.setSortEnabled(false);
        table.setImmediate(true);
        table.setPageLength(6);
        table.addStyleName("strong");

        for (String w : weekName) {
            table.addContainerProperty(w, Button.class, null);
            table.setColumnAlignment(w, com.vaadin.ui.Table.Align.CENTER);
        }
        return table;
    }

    private DateTimer buildTime() {
        DateTimer timer = new DateTimer();
        // Writes only hour and minute from the time field into the current selection; seconds are
        // kept, and listeners are not called.
        timer.addListener(new DateTimer.ValueChangeListener() {
            @Override
            public void valueChange(long time) {
                Date date = new Date(time);
                int h = UteisDate.getHour(date);
                int m = UteisDate.getMin(date);
                UteisDate.setHour(h, CalendarField.this.date);
                UteisDate.setMin(m, CalendarField.this.date);
            }
        });
        return timer;
    }

    /**
     * Row id for the table: each row gets a new instance, and because equals is not overridden
     * every id stays distinct. It records day numbers in seven slots through a cursor pulled back
     * into 0..6 before each write; nextDay moves it forward, prevDay backward.
     */
    private class WeekOfMonth {

        private int[] weekDay = new int[7];
        private int week;

        public WeekOfMonth() {
        }

        public void nextDay(int dayMoth) {
            if (week > 6) {
                week = 0;
            }
            if (week < 0) {
                week = 6;
            }
            weekDay[week] = dayMoth;
            week++;
        }

        public void prevDay(int dayMoth) {
            if (week > 6) {
                week = 0;
            }
            if (week < 0) {
                week = 6;
            }
            weekDay[week] = dayMoth;
            week--;
        }
    }

    /**
     * date is replaced before any button is built, because buildDay compares every cell with it.
     */
    private void load(long time) {
        table.removeAllItems();

        date = new Date(time);

        listDay.clear();
        //<editor-fold defaultstate="collapsed" desc="Primeira Linha dia anterior ao periodo do mes ">
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.add(Calendar.MONTH, -1);
        int maxDayBeforeMonth = c.getActualMaximum(Calendar.DATE);
        c.set(Calendar.DATE, maxDayBeforeMonth);
        int lastWeekDayBeforeMonth = c.get(Calendar.DAY_OF_WEEK);

        WeekOfMonth week = new WeekOfMonth();
        com.vaadin.data.Item item = table.addItem(week);

        for (int i = lastWeekDayBeforeMonth; i >= 1; i--) {
            item.getItemProperty(weekName[i - 1]).setValue(buildDay(c.getTimeInMillis()));
            week.prevDay(c.get(Calendar.DATE));

            c.add(Calendar.DATE, -1);
        }
        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="primeira linha mes inicial">
        c.setTimeInMillis(time);
        c.set(Calendar.DATE, 1);
        for (int i = lastWeekDayBeforeMonth + 1; i <= 7; i++) {
            item.getItemProperty(weekName[i - 1]).setValue(buildDay(c.getTimeInMillis()));
            week.nextDay(c.get(Calendar.DATE));
            c.add(Calendar.DATE, 1);
        }
        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="linhas mes">

        int monthCurr = c.get(Calendar.MONTH);
        int yearCurr = c.get(Calendar.YEAR);
        int day = c.get(Calendar.DATE);
        int maxDayMonth = c.getActualMaximum(Calendar.DATE);
        while (day < maxDayMonth) {
            week = new WeekOfMonth();
            item = table.addItem(week);
            for (int i = 0; i < 7; i++) {
                day = c.get(Calendar.DATE);
                item.getItemProperty(weekName[i]).setValue(buildDay(c.getTimeInMillis()));
                week.nextDay(day);
                c.add(Calendar.DATE, 1);

                if (c.get(Calendar.MONTH) != monthCurr
                        || c.get(Calendar.YEAR) != yearCurr) {
                    maxDayMonth = 0;
                }
            }
        }
        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="ultima linha mes">
        if (timeField != null) {
            timeField.setValue(new Date(time));
        }
        // Tops the grid up to six rows. February 2015 starts on a Sunday, so its first row is all
        // January and its weeks end on the 28th, which gives five rows; one more row of March 1 to
        // 7 is added.
        if (table.size() >= 6) {
            return;
        }
        week = new WeekOfMonth();
        item = table.addItem(week);
        for (int i = 0; i < 7; i++) {
            item.getItemProperty(weekName[i]).setValue(buildDay(c.getTimeInMillis()));
            week.nextDay(c.get(Calendar.DATE));
            c.add(Calendar.DATE, 1);
        }
        //</editor-fold>
    }

    /**
     * The button's data is the cell's full millisecond time, which carries the clock time of the
     * value given to load; changeDay reads it back on a click.
     */
    private Component buildDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int day = c.get(Calendar.DATE);
        int lastDay = c.getActualMaximum(Calendar.DATE);
        Button btn = new Button(String.format("%02d", day));
        btn.setData(time);
        btn.setTabIndex(-1);
        btn.addStyleName("small");
        btn.addListener(new com.vaadin.ui.Button.ClickListener() {
            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                changeDay(event.getButton());
            }
        });
        //<editor-fold defaultstate="collapsed" desc="Informações do Dia">
        String data = UteisDate.convertDate(time, UteisDate.FormatData.DATA_SIMPLES);
        String dataEscolida = UteisDate.convertDate(date.getTime(), UteisDate.FormatData.DATA_SIMPLES);
        String dataAtual = UteisDate.convertDate(System.currentTimeMillis(), UteisDate.FormatData.DATA_SIMPLES);
        if (data.equals(dataEscolida)) {
            btn.addStyleName("default");
        }
        btn.setDescription(data);
        // Only the month number is compared with the selected date's month, not the year.
        int month = c.get(Calendar.MONTH) + 1;
        int monthCurr = UteisDate.getMonth(date);
        if (month == monthCurr) {
            btn.addStyleName("btnblack");
        }
        if ((day == 1 || day == lastDay) && month == monthCurr) {
            btn.addStyleName("calendarIniEnd");
        }
        if (data.equals(dataAtual)) {
            btn.removeStyleName("btnblack");
            btn.removeStyleName("calendarIniEnd");
            btn.addStyleName("btnred");
        }
        //</editor-fold>
        if (dateMin != null
                && c.getTimeInMillis() < dateMin.getTime()) {
            btn.setEnabled(false);
        }
        listDay.add(btn);
        return btn;
    }

    private Component buildFooter() {
        HorizontalLayout layout = new HorizontalLayout();
        layout.setWidth("100%");
        layout.setMargin(false);
        layout.setSpacing(false);
        if (timeHour) {
            timeField = buildTime();
            layout.addComponent(timeField);
        }
        Component c = buildHoje();
        layout.addComponent(c);
        layout.setComponentAlignment(c, Alignment.MIDDLE_RIGHT);
        return layout;
    }

    private Component buildHoje() {
        Button btn = new Button("Hoje");
        btn.setTabIndex(-1);
        btn.setStyleName("link");
        btn.addStyleName("btnred");
        btn.addListener(new com.vaadin.ui.Button.ClickListener() {
            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                // Today is clamped up to dateMin with an alert when it falls before the minimum;
                // then the picker is set and the grid redrawn around that time.
                long time = System.currentTimeMillis();
                if (dateMin != null
                        && dateMin.getTime() > time) {
                    time = dateMin.getTime();
                    //<editor-fold defaultstate="collapsed" desc="ShowMensagens">
                    ShowMensagens.showAlerta("Data atual não pemitida");
                    //</editor-fold>
                }
                inlineDateField.setValue(new Date(time));
                load(time);
            }
        });
        return btn;
    }

    /**
     * With a time field, its hour, minute and second replace the clock time of the cell, so a
     * click on the 10th with the field at 14:30:00 reports the 10th at 14:30:00.
     */
    private void changeDay(com.vaadin.ui.Button btn) {
        long time = (long) btn.getData();
        date = new Date(time);
        if (timeField != null) {
            Date t = timeField.getValue();
            int h = UteisDate.getHour(t);
            int m = UteisDate.getMin(t);
            int s = UteisDate.getSec(t);
            UteisDate.setHour(h, date);
            UteisDate.setMin(m, date);
            UteisDate.setSec(s, date);
            time = date.getTime();
        }

        // Days before dateMin are skipped, so they stay disabled and keep any highlight; all the
        // other buttons lose it and are enabled.
        for (Button b : listDay) {
            long t = (long) b.getData();
            if (dateMin != null
                    && t < dateMin.getTime()) {
                b.setEnabled(false);
                continue;
            }
            b.removeStyleName("default");
            b.setEnabled(true);
        }
        btn.addStyleName("default");

        String data = UteisDate.convertDate(time, UteisDate.FormatData.DATA_SIMPLES);
        String dataAtual = UteisDate.convertDate(System.currentTimeMillis(), UteisDate.FormatData.DATA_SIMPLES);
        if (data.equals(dataAtual)) {
            btn.addStyleName("btnred");
        }

        if (listeners != null) {
            for (ValueChangeListener change : listeners) {
                change.valueChange(time);
            }
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Getters and Setters">
    public void setDateMin(int day, int month, int year) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE, day);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);

        dateMin = c.getTime();
        for (Button b : listDay) {
            b.setEnabled((long) b.getData() >= dateMin.getTime());
        }
        if(c.getTimeInMillis() > date.getTime()){
            setValue(c.getTimeInMillis());
        }
    }

    public Date getValue() {
        return date;
    }

    public void setValue(Date value) {
        setValue(value, true);
    }

    public void setValue(Date value, boolean event) {
        if (value == null) {
            return;
        }
        setValue(value.getTime(), event);
    }

    public void setValue(long time) {
        setValue(time, true);
    }

    /**
     * When the picker's value changes, its listener redraws the grid; with event false, listeners
     * are not called.
     */
    public void setValue(long time, boolean event) {
        date = new Date(time);
        inlineDateField.setValue(date);
        if (event && listeners != null) {
            for (ValueChangeListener change : listeners) {
                change.valueChange(time);
            }
        }
    }

    /**
     * Receives the selected moment in epoch milliseconds.
     */
    public abstract static class ValueChangeListener {

        public abstract void valueChange(long time);
    }

    public void addListener(ValueChangeListener listener) {
        if (listeners == null) {
            listeners = new LinkedList<>();
        }
        listeners.add(listener);
    }

    public void removeListener(ValueChangeListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    public void removeAllListener() {
        if (listeners == null) {
            return;
        }
        listeners.clear();
    }

    public void setTimeHour(boolean timeHour) {
        this.timeHour = timeHour;
    }

    /**
     * Null until addListener has been called once.
     */
    public List<ValueChangeListener> getListeners() {
        return listeners;
    }
//</editor-fold>
}
