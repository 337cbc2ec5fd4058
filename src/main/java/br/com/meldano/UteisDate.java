package br.com.meldano;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Conversao, validacao e partes de datas.
 */
public class UteisDate {

	public enum FormatData {
		DATA_SIMPLES("dd/MM/yyyy"), DATA_HORA("dd/MM/yyyy HH:mm:ss"), DATA_HORA_SIMPLES("dd/MM/yyyy HH:mm"),
		HORA_COMPLETA("HH:mm:ss"), DATA_ESCRITO("dd 'de' MMMM 'de' yyyy");

		public final String value;

		FormatData(String value) {
			this.value = value;
		}
	}

	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, new Locale("pt", "BR"));
		f.setLenient(false);
		return f;
	}

	public static String convertDate(Date date, FormatData format) {
		return format(format.value).format(date);
	}

	public static String convertDate(long time, FormatData format) {
		return convertDate(time, format.value);
	}

	public static String convertDate(long time, String pattern) {
		return format(pattern).format(new Date(time));
	}

	public static java.sql.Date convertDate(String value, FormatData format) {
		if (!validate(value, format)) {
			return null;
		}
		return new java.sql.Date(format(format.value).parse(value, new ParsePosition(0)).getTime());
	}

	public static boolean validate(String value, FormatData format) {
		if (value == null || value.length() != format.value.replace("'", "").length()) {
			return false;
		}
		ParsePosition pos = new ParsePosition(0);
		Date d = format(format.value).parse(value, pos);
		return d != null && pos.getIndex() == value.length();
	}

	private static Calendar calendar(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	public static int getMonth(long time) {
		return getMonth(new Date(time));
	}

	public static int getMonth(Date date) {
		return calendar(date).get(Calendar.MONTH) + 1;
	}

	public static int getYear(long time) {
		return calendar(new Date(time)).get(Calendar.YEAR);
	}

	public static int getHour(long time) {
		return getHour(new Date(time));
	}

	public static int getHour(Date date) {
		return calendar(date).get(Calendar.HOUR_OF_DAY);
	}

	public static int getMin(long time) {
		return getMin(new Date(time));
	}

	public static int getMin(Date date) {
		return calendar(date).get(Calendar.MINUTE);
	}

	public static int getSec(Date date) {
		return calendar(date).get(Calendar.SECOND);
	}

	private static void set(int field, int value, Date date) {
		Calendar c = calendar(date);
		c.set(field, value);
		date.setTime(c.getTimeInMillis());
	}

	public static void setHour(int hour, Date date) {
		set(Calendar.HOUR_OF_DAY, hour, date);
	}

	public static void setMin(int min, Date date) {
		set(Calendar.MINUTE, min, date);
	}

	public static void setSec(int sec, Date date) {
		set(Calendar.SECOND, sec, date);
	}

	public static void setMinHora(Date date) {
		set(Calendar.HOUR_OF_DAY, 0, date);
		set(Calendar.MINUTE, 0, date);
		set(Calendar.SECOND, 0, date);
		set(Calendar.MILLISECOND, 0, date);
	}
}
