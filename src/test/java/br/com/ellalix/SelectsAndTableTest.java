package br.com.ellalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.VaadinTestCase;

import com.vaadin.data.util.BeanItemContainer;
import com.vaadin.data.util.IndexedContainer;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class SelectsAndTableTest extends VaadinTestCase {

	@Test
	public void selectUfListsTheTwentySevenUnits() {
		SelectUF uf = attach(new SelectUF("UF"));
		assertEquals(27, uf.getItemIds().size());
		assertEquals("São Paulo", uf.getItemCaption("SP"));
		assertEquals("Distrito Federal", uf.getItemCaption("DF"));
	}

	@Test
	public void tableShowsCurrencyAndDateAndItemConvertsToTheColumnType() {
		IndexedContainer data = new IndexedContainer();
		data.addContainerProperty("valor", Double.class, null);
		data.addContainerProperty("data", Date.class, null);
		data.addContainerProperty("qtd", Integer.class, null);
		Object row = data.addItem();
		Table<Object> table = attach(new Table<Object>("Tabela", data));

		new Item(data.getItem(row)).getItemProperty("qtd").setValue("12");
		assertEquals(12, data.getItem(row).getItemProperty("qtd").getValue());

		data.getItem(row).getItemProperty("valor").setValue(1234.5);
		assertEquals("R$ 1.234,50", table.formatPropertyValue(row, "valor", data.getItem(row).getItemProperty("valor")));
		data.getItem(row).getItemProperty("data").setValue(new GregorianCalendar(2024, Calendar.MARCH, 15, 9, 5).getTime());
		assertEquals("15/03/2024 09:05", table.formatPropertyValue(row, "data", data.getItem(row).getItemProperty("data")));
		assertTrue(table.formatPropertyValue(row, "qtd", data.getItem(row).getItemProperty("qtd")).contains("12"));
	}

	@Test
	public void itemStoresTextAsGivenAndSqlDatesAsSqlDates() {
		IndexedContainer data = new IndexedContainer();
		data.addContainerProperty("rua", String.class, null);
		data.addContainerProperty("dia", java.sql.Date.class, null);
		Item item = new Item(data.getItem(data.addItem()));
		item.getItemProperty("rua").setValue("Rua nullidade");
		assertEquals("Rua nullidade", item.getItemProperty("rua").getValue());
		item.getItemProperty("rua").setValue("null");
		assertEquals("", item.getItemProperty("rua").getValue());
		Date day = new GregorianCalendar(2024, Calendar.MARCH, 15).getTime();
		item.getItemProperty("dia").setValue(day);
		assertEquals(new java.sql.Date(day.getTime()), item.getItemProperty("dia").getValue());
	}

	public static class Pessoa {
		public String getNome() { return "Ana"; }
		public int getPontos() { return 7; }
		public double getSalario() { return 10; }
		public Date getCadastro() { return null; }
	}

	@Test
	public void tableGivesTypedArraysAndThePhoneTheFirstSecondAndLastVisibleColumns() {
		ui.getPage().updateBrowserWindowSize(500, 800, false);
		BeanItemContainer<Pessoa> data = new BeanItemContainer<>(Pessoa.class);
		Pessoa ana = new Pessoa(), bia = new Pessoa();
		data.addAll(java.util.Arrays.asList(ana, bia));
		Table<Pessoa> table = new Table<>("Pessoas", data);
		table.setVisibleColumns("nome", "pontos", "cadastro", "salario");
		attach(table);
		assertArrayEquals(new Object[] { "nome", "pontos", "salario" }, table.getVisibleColumns());

		table.select(bia);
		Pessoa[] selected = table.getSelecteds();
		assertArrayEquals(new Pessoa[] { bia }, selected);
		Pessoa[] all = table.getValues();
		assertArrayEquals(new Pessoa[] { ana, bia }, all);
	}
}
