/*
 * Checks DateMask on the session that VaadinTestCase builds. It covers how typed text is completed
 * and validated, how values set before attach show once attached, and that the calendar icon
 * refuses to open over invalid text.
 */
package br.com.ellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.VaadinTestCase;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateMaskTest extends VaadinTestCase {

	@Test
	public void typedDaysAreCompletedRegroupedAndValidated() {
		DateMask date = attach(new DateMask("Data"));
		TextField text = findAll(TextField.class, date).get(0);

		// A bare day is completed with the current month and year, so the expected text is
		// computed from today.
		type(text, "15", false);
		assertEquals("15/" + new SimpleDateFormat("MM/yyyy").format(new Date()), text.getValue());

		// Eight digits are regrouped as dd/MM/yyyy and also parsed into the Date value.
		type(text, "15032024", false);
		assertEquals("15/03/2024", text.getValue());
		assertEquals("15/03/2024", new SimpleDateFormat("dd/MM/yyyy").format(date.getValue()));

		type(text, "32/13/2024", false);
		assertTrue(notifications().contains("Data inválida"));
		assertNull(date.getValue());
	}

	@Test
	public void valuesSetBeforeAttachShowInTheMasksFormat() {
		DateMask date = new DateMask("Data");
		date.setCaption("Nascimento");
		// Calendar months are zero-based, so 2 means March, and the 9:05 time does not reach the
		// text.
		date.setValue(new java.util.GregorianCalendar(2024, 2, 15, 9, 5).getTime());
		attach(date);
		assertEquals("15/03/2024", findAll(TextField.class, date).get(0).getValue());
		assertEquals("15/03/2024", new SimpleDateFormat("dd/MM/yyyy").format(date.getValue()));
		// A second attach must not add another inner TextField or lose the caption and value set
		// before.
		attach(date);
		assertEquals(1, findAll(TextField.class, date).size());
		assertEquals("Nascimento", findAll(TextField.class, date).get(0).getCaption());
		assertEquals("15/03/2024", findAll(TextField.class, date).get(0).getValue());

		DateMask cleared = new DateMask("Limpa");
		// newDate followed by a null value leaves both the text and getHoraZero null.
		cleared.newDate();
		cleared.setValue((Date) null);
		attach(cleared);
		assertNull(findAll(TextField.class, cleared).get(0).getValue());
		assertNull(cleared.getHoraZero());

		DateMask today = new DateMask("Hoje");
		today.newDate();
		attach(today);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), findAll(TextField.class, today).get(0).getValue());
		assertFalse(notifications().contains("Data inválida"));
	}

	@Test
	public void calendarOpenedOnInvalidTextAlertsAndStaysClosed() {
		DateMask date = attach(new DateMask("Data"));
		findAll(TextField.class, date).get(0).setValue("99/99/2024");
		// Alerts are counted before the click so the check below sees exactly one new alert. The
		// listeners are invoked directly with a null event.
		int alerts = java.util.Collections.frequency(notifications(), "Data inválida");
		com.vaadin.ui.Image calendar = findAll(com.vaadin.ui.Image.class, date).get(0);
		for (Object l : calendar.getListeners(com.vaadin.event.MouseEvents.ClickEvent.class)) {
			((com.vaadin.event.MouseEvents.ClickListener) l).click(null);
		}
		assertEquals(alerts + 1, java.util.Collections.frequency(notifications(), "Data inválida"));
		assertTrue(findAll(com.vaadin.ui.PopupView.class, date).stream().noneMatch(p -> p.isPopupVisible()));
	}
}
