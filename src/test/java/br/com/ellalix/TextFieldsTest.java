package br.com.ellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.VaadinTestCase;

import org.junit.Test;

public class TextFieldsTest extends VaadinTestCase {


	@Test
	public void cpfIsFormattedOnLeaveAndCheckedByItsDigits() {
		TextFieldCPF cpf = attach(new TextFieldCPF("CPF"));
		type(cpf, "12345678909", true);
		assertEquals("123.456.789-09", cpf.getValue());
		assertNull(errorText(cpf));

		type(cpf, "12345678900", true);
		assertEquals("123.456.789-00", cpf.getValue());
		assertTrue(errorText(cpf).contains("CPF inválido"));
		type(cpf, "", true);
		assertNull(errorText(cpf));

		TextFieldCPF before = new TextFieldCPF("CPF");
		before.setValue("529.982.247-25");
		assertEquals("529.982.247-25", attach(before).getValue());
	}

	@Test
	public void popupHelpShowsPartialInputAndTheCheckOnCompleteInput() {
		TextFieldPopup field = new TextFieldPopup("CEP") {
			{
				setValidar(new com.vaadin.data.validator.RegexpValidator("^[0-9\\-]*$", "Somente números"));
				setNoRegex("[^0-9]");
				setRegex("([0-9]{5})([0-9]{3})");
				setRegexFormat("^([0-9]{0,5})([0-9]{0,3})$");
				setReplacement("$1-$2");
				setMaxLen(8);
			}
		};
		appContent.addComponent(field, "top:100px;left:0");
		textChange(field, "0131");
		assertTrue(field.getTxtPopHelp().contains("0131-"));
		assertTrue(!field.getImgOK().isVisible());
		textChange(field, "01310100");
		assertEquals("", field.getTxtPopHelp());
		assertTrue(field.getImgOK().isVisible());
	}

	@Test
	public void cnpjCepTelAndCelAreFormattedOnLeave() {
		TextFieldCNPJ cnpj = attach(new TextFieldCNPJ("CNPJ"));
		type(cnpj, "11222333000181", true);
		assertEquals("11.222.333/0001-81", cnpj.getValue());
		assertNull(errorText(cnpj));
		type(cnpj, "11222333000180", true);
		assertTrue(errorText(cnpj).contains("CNPJ inválido"));

		TextFieldCEP cep = attach(new TextFieldCEP("CEP"));
		type(cep, "01310100", true);
		assertEquals("01310-100", cep.getValue());
		assertNull(errorText(cep));

		TextFieldTEL tel = attach(new TextFieldTEL("Tel"));
		type(tel, "1133334444", true);
		assertEquals("(11)3333-4444", tel.getValue());

		TextFieldCEL cel = attach(new TextFieldCEL("Cel"));
		type(cel, "11999998888", true);
		assertEquals("(11)99999-8888", cel.getValue());

		TextFieldMasked free = attach(new TextFieldMasked("Livre", (String) null) {
			@Override
			protected boolean isValid(String value) {
				return true;
			}
		});
		type(free, "qualquer texto", true);
		assertNull(errorText(free));
	}

	@Test
	public void validarCpfCnpjAcceptsPunctuatedDocuments() {
		TextField field = attach(new TextField());
		for (String valid : new String[] { "123.456.789-09", "11.222.333/0001-81" }) {
			field.setValue(valid);
			TextFieldMasked.validarCpfCnpj(field);
			assertNull(field.getComponentError());
		}
		field.setValue("111.111.111-11");
		TextFieldMasked.validarCpfCnpj(field);
		assertTrue(field.getComponentError().getFormattedHtmlMessage().contains("CPF/CNPJ inválido"));
	}

	@Test
	public void emailPlacaSearchAndLetras() {
		TextFieldEmail email = attach(new TextFieldEmail("Email"));
		type(email, "abc@", false);
		assertTrue(notifications().contains("Informe o email corretamente"));
		type(email, "Fulano@Exemplo.COM", false);
		assertEquals("fulano@exemplo.com", email.getValue());

		TextFieldPlaca placa = attach(new TextFieldPlaca("Placa"));
		type(placa, "abc1234", true);
		assertEquals("abc-1234", placa.getValue());

		TextFieldSearch search = attach(new TextFieldSearch(null, true));
		search.setValue("ação");
		assertEquals("acao", search.getValue());

		TextFieldLetras letras = attach(new TextFieldLetras("Letras"));
		int shown = notifications().size();
		textChange(letras, "abc");
		assertEquals(shown, notifications().size());
		textChange(letras, "abc1");
		assertEquals(shown + 1, notifications().size());
	}

	@Test
	public void numericSettersRoundTrip() {
		TextField field = attach(new TextField());
		field.setValue(12);
		assertEquals(12, field.getValueInt());
		field.setValue(1234567890123L);
		assertEquals(1234567890123L, field.getValueLong());
		field.setValue(2.5);
		assertEquals(2.5, field.getValueDouble(), 0);
		field.setValue(new java.util.GregorianCalendar(2024, 2, 15, 0, 30).getTime());
		assertEquals("15/03/2024 00:30:00", field.getValue());
	}
}
