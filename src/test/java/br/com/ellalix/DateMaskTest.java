package br.com.ellalix;

import static org.junit.Assert.assertEquals;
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

		type(text, "15", false);
		assertEquals("15/" + new SimpleDateFormat("MM/yyyy").format(new Date()), text.getValue());

		type(text, "15032024", false);
		assertEquals("15/03/2024", text.getValue());
		assertEquals("15/03/2024", new SimpleDateFormat("dd/MM/yyyy").format(date.getValue()));

		type(text, "32/13/2024", false);
		assertTrue(notifications().contains("Data inválida"));
		assertNull(date.getValue());
	}
}
