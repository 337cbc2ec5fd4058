/*
 * Exposes the java.util.Calendar field constant of each Vaadin date resolution as an int, for code
 * that works with Calendar fields.
 */
package br.com.ellalix;

import com.vaadin.shared.ui.datefield.Resolution;

public class Resolutions {

    public static final int DAY = Resolution.DAY.getCalendarField();
    public static final int HOUR = Resolution.HOUR.getCalendarField();
    public static final int MINUTE = Resolution.MINUTE.getCalendarField();
    public static final int MONTH = Resolution.MONTH.getCalendarField();
    public static final int SECOND = Resolution.SECOND.getCalendarField();
    public static final int YEAR = Resolution.YEAR.getCalendarField();

}
