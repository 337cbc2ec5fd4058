package br.com.ellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import br.com.VaadinTestCase;
import br.com.meldano.UteisDate;

import com.vaadin.server.Resource;
import com.vaadin.server.StreamResource;
import com.vaadin.ui.Image;
import com.vaadin.ui.NativeSelect;

import java.io.InputStream;
import java.time.Month;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class FieldsTest extends VaadinTestCase {

	private static String text(TextField field) {
		return field.getValue().replace('\u00a0', ' ');
	}

	@Test
	public void captchaAcceptsItsCodeInLowerCaseAndRefusesAWrongOne() throws Exception {
		final int[] runs = { 0 };
		Captcha captcha = attach(new Captcha() {
			@Override
			public void executar() {
				runs[0]++;
			}
		});
		assertTrue(captions(captcha).contains("Verificar"));
		Image image = findAll(Image.class, captcha).get(0);
		Resource first = image.getSource();
		try (InputStream png = ((StreamResource) first).getStreamSource().getStream()) {
			assertEquals(0x89, png.read());
		}
		String code = captchaCode(captcha);
		TextField typed = findAll(TextFieldLetras.class, captcha).get(0);

		typed.setValue("zz");
		click(captcha, "Verificar");
		assertEquals(0, runs[0]);
		assertTrue(notifications().contains("Incorreto"));
		assertNotSame(first, image.getSource());

		((StreamResource) image.getSource()).getStreamSource().getStream();
		code = captchaCode(captcha);
		typed.setValue(code.toLowerCase());
		click(captcha, "Verificar");
		assertEquals(1, runs[0]);

		Captcha five = new Captcha() {
			@Override
			public void executar() {
			}
		};
		five.setLengthCode(5);
		five.setIcon(new com.vaadin.server.ThemeResource("images/ok16x16.png"));
		attach(five);
		attach(five);
		assertEquals(1, findAll(Image.class, five).size());
		assertEquals("images/ok16x16.png", ((com.vaadin.server.ThemeResource) findAll(Button.class, five).stream()
				.filter(b -> "Verificar".equals(b.getCaption())).findFirst().get().getIcon()).getResourceId());
		((StreamResource) findAll(Image.class, five).get(0).getSource()).getStreamSource().getStream();
		assertEquals(5, captchaCode(five).length());
	}

	private static String captchaCode(Captcha captcha) throws Exception {
		java.lang.reflect.Field f = Captcha.class.getDeclaredField("captchaUtil");
		f.setAccessible(true);
		return ((br.com.meldano.UteisCaptcha) f.get(captcha)).getCaptchaCode();
	}

	@Test
	public void stepperClampsToItsLimitsAndSteps() throws Exception {
		Stepper stepper = new Stepper("Qtd");
		stepper.setMaxUP(10);
		stepper.setMinDOWN(1);
		attach(stepper);
		TextField edit = findAll(TextField.class, stepper).get(0);
		edit.setValue("50");
		assertEquals("10", edit.getValue());
		stepper.down();
		assertEquals("9", edit.getValue());
		stepper.up();
		assertEquals("10", edit.getValue());
		stepper.up();
		assertEquals("10", edit.getValue());
		edit.setValue("0");
		assertEquals("1", edit.getValue());
		edit.setValue("2.456");
		stepper.setMaximumFractionDigits(2);
		assertEquals(2.46, stepper.getValueDouble(), 0);
	}

	@Test
	public void moedaAndNumberKeepTheirValues() {
		TextFieldMoeda moeda = attach(new TextFieldMoeda("Valor"));
		type(moeda, "1234.50", true);
		assertEquals("R$ 1.234,50", text(moeda));
		focus(moeda);
		assertEquals("1234.50", moeda.getValue());
		type(moeda, "-1234.5", true);
		assertEquals("-R$ 1.234,50", text(moeda));
		focus(moeda);
		assertEquals("-1234.50", moeda.getValue());
		type(moeda, "abc", true);
		assertEquals("R$ 0,00", text(moeda));

		TextFieldNumber number = attach(new TextFieldNumber("Qtd"));
		type(number, "1234", true);
		assertEquals("1.234", number.getValue());
		assertEquals(1234, number.getValueDouble(), 0);
	}

	@Test
	public void maskedFieldsShowTheirValidatorMessage() {
		TextFieldCPF cpf = attach(new TextFieldCPF("CPF"));
		type(cpf, "12a", true);
		assertTrue(errorText(cpf).contains("Somente números"));
	}

	@Test
	public void calendarReturnsTheDayClickedAtTheChosenTime() {
		CalendarField calendar = new CalendarField();
		calendar.setTimeHour(true);
		attach(calendar);
		DateTimer timer = findAll(DateTimer.class, calendar).get(0);
		List<NativeSelect> selects = findAll(NativeSelect.class, timer);
		selects.get(0).setValue(14);
		selects.get(1).setValue(30);
		Button day = findAll(Button.class, calendar).stream().filter(b -> "15".equals(b.getCaption())).findFirst().get();
		day.click();
		Date value = calendar.getValue();
		Calendar c = Calendar.getInstance();
		c.setTime(value);
		assertEquals(15, c.get(Calendar.DATE));
		assertEquals(14, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, c.get(Calendar.MINUTE));
		assertEquals(0, c.get(Calendar.SECOND));

		Date timerValue = timer.getValue();
		assertEquals(UteisDate.convertDate(new Date(), UteisDate.FormatData.DATA_SIMPLES) + " 14:30",
				UteisDate.convertDate(timerValue, UteisDate.FormatData.DATA_HORA_SIMPLES));

		// moved to another place, the calendar and its timer keep one set of controls and the time
		attach(calendar);
		assertEquals(3, calendar.getComponentCount());
		DateTimer alone = attach(new DateTimer());
		attach(alone);
		assertEquals(3, alone.getComponentCount());
		assertEquals(Arrays.asList("14", "30"), Arrays.asList(String.valueOf(selects.get(0).getValue()), String.valueOf(selects.get(1).getValue())));
		List<String> heard = new java.util.ArrayList<>();
		timer.addListener(new DateTimer.ValueChangeListener() {
			@Override
			public void valueChange(long time) {
				heard.add(UteisDate.convertDate(time, "HH:mm"));
			}
		});
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.MINUTE, 45);
		timer.setValue(c.getTime());
		assertEquals(Arrays.asList("09:45"), heard);

		long tomorrow = System.currentTimeMillis() + 24L * 3600 * 1000;
		CalendarField later = attach(new CalendarField(tomorrow));
		assertEquals(UteisDate.convertDate(tomorrow, UteisDate.FormatData.DATA_SIMPLES),
				UteisDate.convertDate(later.getValue(), UteisDate.FormatData.DATA_SIMPLES));
	}

	private static Button day(CalendarField calendar, Calendar c) {
		String data = UteisDate.convertDate(c.getTime(), UteisDate.FormatData.DATA_SIMPLES);
		return findAll(Button.class, calendar).stream().filter(b -> data.equals(b.getDescription())).findFirst().get();
	}

	@Test
	public void calendarKeepsTheTimeAcrossMonthsAndAppliesANewMinimumAtOnce() {
		CalendarField calendar = new CalendarField();
		calendar.setTimeHour(true);
		attach(calendar);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DATE, 20);
		day(calendar, c).click();
		calendar.setDateMin(10, c.get(Calendar.MONTH), c.get(Calendar.YEAR));
		c.set(Calendar.DATE, 5);
		assertFalse(day(calendar, c).isEnabled());
		c.set(Calendar.DATE, 15);
		assertTrue(day(calendar, c).isEnabled());

		List<NativeSelect> selects = findAll(NativeSelect.class, findAll(DateTimer.class, calendar).get(0));
		int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 3) % 24;
		selects.get(0).setValue(hour);
		selects.get(1).setValue(7);
		com.vaadin.ui.InlineDateField picker = findAll(com.vaadin.ui.InlineDateField.class, calendar).get(0);
		c.add(Calendar.MONTH, 1);
		picker.setValue(c.getTime());
		day(calendar, c).click();
		c.setTime(calendar.getValue());
		assertEquals(hour, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(7, c.get(Calendar.MINUTE));
	}

	@Test
	public void selectsReturnTheirValues() {
		SelectMes mes = attach(new SelectMes(SelectMes.CaptionMode.NUMERO));
		mes.setValue(Month.MARCH);
		assertEquals("3", mes.getValue());
		assertTrue(mes.isSelected("3"));
		assertEquals(3, mes.getValueInt());
		attach(mes);
		assertEquals("3", mes.getValue());
		assertEquals(12, mes.size());

		SelectSexo sexo = attach(new SelectSexo());
		Object second = sexo.getItemIds().toArray()[1];
		sexo.setValue(second);
		assertEquals(second, sexo.getValue());

		ComboCrypto crypto = attach(new ComboCrypto());
		crypto.setValue("ETH");
		assertEquals("Etherium", crypto.getItem("ETH").getItemProperty("value").getValue());
		attach(crypto);
		assertEquals("ETH", crypto.getValue());
		assertEquals(6, crypto.size());
	}

	@Test
	public void tecladoTypesIntoItsTarget() {
		TextField target = attach(new TextField());
		Teclado teclado = attach(new Teclado(target));
		attach(teclado);
		assertEquals(1, findAll(com.vaadin.ui.Button.class, teclado).stream().filter(b -> "A".equals(b.getCaption())).count());
		click(teclado, "A");
		click(teclado, "B");
		assertTrue(target.getValue().equalsIgnoreCase("ab"));
	}
}
