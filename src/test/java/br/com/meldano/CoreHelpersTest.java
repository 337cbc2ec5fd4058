package br.com.meldano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Properties;

import org.junit.Test;

public class CoreHelpersTest {

	@Test
	public void nzGivesTheDefaultForNullAndUnparseableValues() {
		assertEquals(7, UteisMetodos.nz(" 07 ", 0));
		assertEquals(2.5, UteisMetodos.nz("2.5", 0.0), 0);
		assertEquals(3, UteisMetodos.nz("abc", 3));
		assertEquals(9L, UteisMetodos.nz(null, 9L));
		assertEquals(2, UteisMetodos.nz(2.9, 0));
		assertEquals("x", UteisMetodos.nz(null, "x"));
		Date def = new Date(0);
		assertSame(def, UteisMetodos.nz("2024", def));
		java.sql.Date sql = new java.sql.Date(5);
		assertSame(sql, UteisMetodos.nz(sql, def));
	}

	@Test
	public void validatorsCheckTheDigitsAndForms() {
		assertTrue(UteisMetodos.validateCPF("12345678909"));
		assertFalse(UteisMetodos.validateCPF("12345678900"));
		assertFalse(UteisMetodos.validateCPF("11111111111"));
		assertTrue(UteisMetodos.validateCNPJ("11222333000181"));
		assertFalse(UteisMetodos.validateCNPJ("11222333000180"));
		assertFalse(UteisMetodos.validateCEP("0131010"));
		assertTrue(UteisMetodos.validateEmail("A.b@c.com.br"));
		assertFalse(UteisMetodos.validateEmail(""));
		assertTrue(UteisMetodos.validatePlacaAuto("ABC-1234"));
		assertFalse(UteisMetodos.validatePlacaAuto("AB1-1234"));
		assertEquals("", UteisMetodos.getExtension(new File("semextensao")));
		assertEquals("JPG", UteisMetodos.getExtension(new File("a.b.JPG")));
		assertEquals("http://h/a%20b%C3%A7?x=1&y=2#z", UteisMetodos.getURLEncode("http://h/a bç?x=1&y=2#z"));
	}

	@Test
	public void masksBecomeValidGroupAndReplacementExpressions() {
		assertEquals("^[0-9\\.\\-]*$", Regex.getRegexValid("###.###.###-##"));
		assertEquals("([0-9]{3})([0-9]{3})([0-9]{3})([0-9]{2})", Regex.getRegexGroup("###.###.###-##"));
		assertEquals("($1)$2-$3", Regex.getReplacementRegex("(##)####-####"));
		assertEquals("([a-zA-Z]{3})([0-9]{4})", Regex.getRegexGroup("???-####"));
		assertEquals(2, new Regex("[0-9]").findStart("ab1"));
		assertEquals(-1, new Regex("[0-9]").findStart("ab"));
	}

	@Test
	public void datesValidateStrictly() {
		assertTrue(UteisDate.validate("29/02/2024", UteisDate.FormatData.DATA_SIMPLES));
		assertFalse(UteisDate.validate("29/02/2023", UteisDate.FormatData.DATA_SIMPLES));
		assertFalse(UteisDate.validate("1/3/2024", UteisDate.FormatData.DATA_SIMPLES));
		assertFalse(UteisDate.validate(null, UteisDate.FormatData.DATA_SIMPLES));
		assertNull(UteisDate.convertDate("32/01/2024", UteisDate.FormatData.DATA_SIMPLES));
		Date d = new Date();
		UteisDate.setMinHora(d);
		assertEquals(0, UteisDate.getHour(d) + UteisDate.getMin(d) + UteisDate.getSec(d));
	}

	@Test
	public void propertiesAreStoredBackToTheirFile() throws Exception {
		File f = File.createTempFile("config", ".properties");
		Files.write(f.toPath(), "a=1\n".getBytes());
		Properties p = UteisMetodos.getProperties(f);
		assertEquals(f.getPath(), p.getProperty("configfile"));
		assertTrue(UteisMetodos.putProperties(p, f, "b", "2"));
		assertTrue(UteisMetodos.removerProperties(p, f, "a"));
		Properties disk = new Properties();
		disk.load(Files.newInputStream(f.toPath()));
		assertEquals("{b=2}", disk.toString());
		f.delete();
	}
}
