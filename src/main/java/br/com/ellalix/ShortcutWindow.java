/*
 * Popup menu of shortcuts to open windows, matched to them only by caption text. addItem adds an
 * entry, choosing an entry finds the UI window with that caption and brings it forward, and
 * removerAtalho drops an entry. The popup and the close-all button are enabled when the first
 * entry is added and disabled when the last one is removed.
 */
package br.com.ellalix;

import com.vaadin.ui.MenuBar;
import com.vaadin.ui.UI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShortcutWindow extends ImagePopUp {

	private MenuBar menuWin;
	private MenuBar.Command comando;
	private Button fecharTodos;

	public ShortcutWindow() {
		super(null, new ThemeResource("images/winShortcut16x16.png"), new HorizontalLayout());
		((HorizontalLayout) getContent()).setSpacing(true);
		comando = comandoInit();
		fecharTodos = buildFechar();
		addComponent(fecharTodos);
		menuWin = new MenuBar();
		addComponent(menuWin);
	}

	@Override
	public void setParent(com.vaadin.ui.HasComponents parent) {
		super.setParent(parent);
		// the popup exists once ImagePopUp has built it on attach
		if (parent != null) {
			this.getPop().setHideOnMouseOut(true);
		}
	}

	private Button buildFechar() {
		Button btn = new Button("Fechar Todos");
		btn.setStyleName("small");
		btn.addStyleName("small");
		// Closes every window whose caption matches a menu entry. The window list is copied first
		// because removeWindow changes the UI's collection. The item iterator is restarted after
		// each removal because removerAtalho changes the menu's item list. Entries with no
		// matching window are skipped and stay in the menu.
		btn.addListener(new com.vaadin.ui.Button.ClickListener() {
			private MenuBar.MenuItem itm;
			private Iterator<MenuBar.MenuItem> it;

			@Override
			public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
				it = menuWin.getItems().iterator();
				UI ui = UI.getCurrent();
				List<com.vaadin.ui.Window> list = new ArrayList<com.vaadin.ui.Window>(ui.getWindows());
				while (it.hasNext()) {
					itm = it.next();
					for (com.vaadin.ui.Window tela : list) {
						if (itm.getText().equals(tela.getCaption())) {
							ui.removeWindow(tela);
							removerAtalho(tela);
							it = menuWin.getItems().iterator();
							break;
						}
					}
				}
				getPop().setPopupVisible(false);
			}
		});
		return btn;
	}

	/**
	 * A null caption is stored as an empty string, so it can only match a window whose caption is
	 * also empty.
	 */
	public void addItem(String caption) {
		if (menuWin.getSize() == 0) {
			super.setEnabled(true);
			fecharTodos.setEnabled(true);
		}
		if (caption == null) {
			caption = "";
		}
		menuWin.addItem(caption, comando);
	}

	private MenuBar.Command comandoInit() {
		return new MenuBar.Command() {

			@Override
			public void menuSelected(MenuBar.MenuItem selectedItem) {
				UI ui = UI.getCurrent();
				List<com.vaadin.ui.Window> list = new ArrayList<com.vaadin.ui.Window>(ui.getWindows());
				for (com.vaadin.ui.Window tela : list) {
					if (selectedItem.getText().equals(tela.getCaption())) {
						if (!tela.isAttached()) {
							ui.addWindow(tela);
						}
						tela.setVisible(true);
						tela.focus();
						selectedItem.setChecked(true);
						return;
					}
				}
				ShortcutWindow.this.menuWin.removeItem(selectedItem);
			}
		};
	}

	/**
	 * Returns the first entry whose text equals the window caption, or null. When captions repeat,
	 * the later entries are never returned.
	 */
	public MenuBar.MenuItem getShortcutWin(com.vaadin.ui.Window win) {
		MenuBar.MenuItem itm = null;
		for (int i = 0; i < menuWin.getSize(); i++) {
			itm = menuWin.getItems().get(i);
			if (itm.getText().equals(win.getCaption())) {
				return itm;
			}
		}
		return null;
	}

	public void setUnCheckAll() {
		for (int i = 0; i < menuWin.getSize(); i++) {
			if (menuWin.getItems().get(i).isChecked()) {
				menuWin.getItems().get(i).setChecked(false);
			}
		}
	}

	/**
	 * Removes the entry that getShortcutWin finds for this window's caption.
	 */
	public void removerAtalho(com.vaadin.ui.Window win) {
		menuWin.removeItem(getShortcutWin(win));
		if (menuWin.getSize() == 0) {
			super.setEnabled(false);
			fecharTodos.setEnabled(false);
		}
	}

}
