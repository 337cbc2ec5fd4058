package br.com.ellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.VaadinTestCase;

import com.vaadin.event.MouseEvents;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Image;
import com.vaadin.ui.Label;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LayoutsTest extends VaadinTestCase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The inline CSS that a responsive row gives its child at the current browser width. */
	private static String css(CssLayout row, Component child) throws Exception {
		Method m = CssLayout.class.getDeclaredMethod("getCss", Component.class);
		m.setAccessible(true);
		return (String) m.invoke(row, child);
	}

	@Test
	public void autoLayoutPutsComponentsIntoNumberedRows() {
		AutoLayout layout = attach(new AutoLayout());
		Label a = new Label("a"), b = new Label("b"), c = new Label("c");
		layout.addComponent(a);
		layout.addComponent(b, 1);
		layout.addComponent(c);
		assertEquals(2, layout.getComponentCount());
		MultLayout first = (MultLayout) layout.getComponent(0);
		assertSame(first.getCompositionRoot(), a.getParent());
		assertSame(first.getCompositionRoot(), b.getParent());
		assertSame(((MultLayout) layout.getComponent(1)).getCompositionRoot(), c.getParent());

		assertEquals("100.0%", first.getCompositionRoot().getWidth() + first.getCompositionRoot().getWidthUnits().getSymbol());
		layout.setSpacing(2, true);
		assertTrue(((MultLayout) layout.getComponent(1)).getCompositionRoot().isSpacing());
		assertFalse(first.getCompositionRoot().isSpacing());
		layout.setExpandRatio(b, 2f);
		assertEquals(2f, first.getExpandRatio(b), 0);
	}

	@Test
	public void responsiveLayoutsWrapEachComponentInAColumnOfTheGrid() throws Exception {
		AutoResponsiveLayout auto = attach(new AutoResponsiveLayout());
		Label a = new Label("a"), b = new Label("b");
		a.setWidthUndefined();
		b.setWidthUndefined();
		auto.addComponent(a);
		auto.addComponent(b, 1);
		ResponsiveRow row = (ResponsiveRow) auto.getComponent(0);
		assertEquals(2, row.getComponentCount());
		// 1280px is LG: 2 of 12 units
		assertTrue(css(row, row.getComponent(0)), css(row, row.getComponent(0)).contains("width:16.666"));
		auto.setSpacing(1, true);
		auto.setExpandRatio(a, 6);
		assertTrue(css(row, row.getComponent(0)).contains("width:50.0%"));
		assertTrue(css(row, row.getComponent(1)).contains("width:16.666"));
		Label quarter = new Label("c");
		quarter.setWidth("25%");
		auto.addComponent(quarter, 1);
		assertTrue(css(row, row.getComponent(2)).contains("width:8.333"));

		ui.getPage().updateBrowserWindowSize(700, 800, false);
		ResponsiveLayout layout = attach(new ResponsiveLayout());
		layout.addComponent(a);
		CssLayout inner = (CssLayout) layout.getComponent(0).getParent();
		assertTrue(css(inner, layout.getComponent(0)).contains("width:100.0%"));
	}

	@Test
	public void buttonBarRoundsItsEnds() {
		ButtonBar bar = attach(new ButtonBar());
		Button[] buttons = { new Button("1"), new Button("2"), new Button("3") };
		for (Button b : buttons) {
			bar.addComponent(b);
		}
		assertEquals(3, bar.getComponentCount());
		assertTrue(bar.getComponents()[0].getStyleName().contains("buttonbarleft"));
		assertTrue(bar.getComponents()[2].getStyleName().contains("buttonbarright"));
		assertTrue(bar.getComponents()[1].getStyleName().contains("buttonbar"));

		ButtonBar bar40 = attach(new ButtonBar(40));
		bar40.addComponent(new Button("1"));
		final int[] clicks = { 0 };
		com.vaadin.ui.Button plain = new com.vaadin.ui.Button("Salvar", e -> clicks[0]++);
		plain.setDescription("Salva o cadastro");
		plain.setWidth("100%");
		bar40.addComponent(plain);
		Component converted = bar40.getComponents()[1];
		assertEquals(40f, converted.getHeight(), 0);
		assertTrue(converted.getStyleName().contains("buttonbarright"));
		assertEquals("Salvar", converted.getCaption());
		assertEquals("Salva o cadastro", ((Button) converted).getDescription());
		assertEquals("100.0%", converted.getWidth() + converted.getWidthUnits().getSymbol());
		((Button) converted).click();
		assertEquals(1, clicks[0]);
	}

	@Test
	public void anOptionAddedToTheModuleMenuCanBeUsed() {
		br.com.talrolor.tela.ModuloExemplo modulo = attach(new br.com.talrolor.tela.ModuloExemplo());
		Button option = new Button("Sair");
		modulo.opcoes.addComponent(option);
		findAll(Accordion.class, modulo).get(0).visibleBar(true);
		click(modulo, "Opções");
		assertTrue(option.isConnectorEnabled());
	}

	@Test
	public void demoAttachesAndTheMapSetsTheState() {
		attach(new ResposiveDemo());
		SelectUF uf = attach(new SelectUF());
		MapaBrasil mapa = attach(new MapaBrasil(uf));
		Image sp = findAll(Image.class, mapa).stream().filter(i -> "SP".equals(i.getId())).findFirst().get();
		for (Object l : sp.getListeners(MouseEvents.ClickEvent.class)) {
			((MouseEvents.ClickListener) l).click(new MouseEvents.ClickEvent(sp, null));
		}
		assertEquals("SP", uf.getValue());
		assertFalse(sp.isEnabled());
	}

	@Test
	public void albumShowsCardsAndDeletesThem() throws Exception {
		File[] files = { new File(folder.getRoot(), "a.jpg"), new File(folder.getRoot(), "FOTO.JPG"),
				new File(folder.getRoot(), "c.mp4") };
		for (File f : files) {
			Files.write(f.toPath(), image(20, 20));
		}
		Album album = attach(new Album());
		for (File f : files) {
			album.addMedia(f);
		}
		attach(album);
		ResponsiveRow page = findAll(ResponsiveRow.class, album).get(0);
		assertEquals(3, page.getComponentCount());
		assertEquals(com.vaadin.server.Sizeable.Unit.PIXELS, ((com.jarektoro.responsivelayout.ResponsiveColumn) page.getComponent(0)).getComponent().getHeightUnits());
		assertEquals(3, findAll(ButtonDowload.class, album).size());
		assertEquals(3, findAll(ButtonPopUp.class, album).size());
		assertEquals(1 + 3, findAll(ButtonConfirm.class, album).size());

		findAll(ButtonConfirm.class, page).get(0).click();
		confirm();
		assertEquals(2, page.getComponentCount());
		assertFalse(files[0].exists());

		click(album, "Exlcuir Tudo");
		confirm();
		assertFalse(files[1].exists() || files[2].exists());
	}

	@Test
	public void albumPdfCartCallsCommerceWithTheCardKey() throws Exception {
		File f = new File(folder.getRoot(), "a.b.JPG");
		Files.write(f.toPath(), image(20, 20));
		final int[] key = { 0 };
		AlbumPDF album = attach(new AlbumPDF() {
			@Override
			public void runCommerce(int k) {
				key[0] = k;
			}
		});
		Component card = album.addMedia(f, "Foto", "R$ 1,00", 7);
		assertEquals(1, findAll(Image.class, card).size());
		findAll(Button.class, card).stream().filter(b -> b.getIcon().toString().contains("compras")).findFirst().get().click();
		assertEquals(7, key[0]);
	}

	@Test
	public void comboSelectListsAndSelectsByNumber() {
		ComboSelect combo = attach(new ComboSelect());
		combo.setItensCaption("um", "dois", "tres");
		assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(combo.getValues()));
		combo.setValue(2);
		assertEquals("dois", combo.getValueCaption());
	}
}
