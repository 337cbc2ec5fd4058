/*
 * Builds a collapsible menu of tabs, each a header row with a link button and an arrow image above
 * a panel, stacked in a vertical menu whose last component is a footer bar. On mobile sessions the
 * menu is shown inside a popup button. Otherwise a toggle button inserts the menu next to this
 * component in its parent layout. Panels are kept in listTab and their toggle listeners in
 * eventList at matching positions, so visibleTabs can open or close every tab by replaying each
 * tab's click. changeVisible then swaps the arrow images and sets the menu height.
 */
package br.com.ellalix;

import br.com.meldano.UteisVaadin;

import com.vaadin.event.LayoutEvents;
import com.vaadin.event.MouseEvents;
import com.vaadin.server.ErrorMessage;
import com.vaadin.server.Resource;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.Button.ClickListener;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.Image;
import com.vaadin.ui.Panel;
import com.vaadin.ui.PopupView.PopupVisibilityEvent;
import com.vaadin.ui.PopupView.PopupVisibilityListener;
import com.vaadin.ui.UI;
import com.vaadin.ui.themes.ValoTheme;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("serial")
public class Accordion extends CustomComponent {
	/**
	 * Tab panels in menu order, filled only by the addComponent override in buildMenu.
	 */
	private List<Panel> listTab = new LinkedList<Panel>();
	private VerticalLayout menu;
	/**
	 * Bottom row kept last in the menu; hidden until a second tab is added.
	 */
	private AbstractLayout footerBar;
	/**
	 * Arrow in the footer bar: up after a tab opens or visibleTabs(true), down after
	 * visibleTabs(false).
	 */
	private Image footerImage;
	/**
	 * Holds the listener of the most recently added tab; each addTab overwrites it.
	 */
	private ClickListener eventClickTab;
	/**
	 * Toggle listener of each tab, appended in the same addTab call as its panel, so as tabs are
	 * added index i here pairs with index i in listTab.
	 */
	private List<ClickListener> eventList = new ArrayList<ClickListener>();

	public Accordion() {
		init();
	}

	/**
	 * buildMenu must run first, because both roots attach or detach the menu field on demand.
	 */
	private void init() {
		super.setWidthUndefined();
		super.setHeightUndefined();

		buildMenu();

		if (UteisVaadin.isMobileSession()) {
			super.setCompositionRoot(buildMenuPop());
		} else {
			super.setCompositionRoot(buildMenuLeft());
		}
	}

	/**
	 * Forwards the caption to the button used as composition root instead of showing it on the
	 * custom component itself.
	 */
	@Override
	public void setCaption(final String caption) {
		((Button) super.getCompositionRoot()).setCaption(caption);
	}

	@Override
	public void setIcon(final Resource icon) {
		((Button) super.getCompositionRoot()).setIcon(icon);
	}

	/**
	 * Sizes the menu, not this component, which keeps an undefined size and shows only the toggle
	 * button.
	 */
	@Override
	public void setWidth(final String width) {
		menu.setWidth(width);
	}

	public Component addTab(final String caption, final AbstractLayout tab) {
		return addTab(caption, tab, null);
	}

	/**
	 * Adds a header row and a hidden panel wrapping tab, both placed just above the footer bar.
	 * The header's button and arrow become visible once setContent is called with non-null
	 * content.
	 */
	public Component addTab(final String caption, final AbstractLayout tab,
			final Resource resource) {
		final HorizontalLayout top = new HorizontalLayout();
		top.setWidth("100%");
		top.setMargin(new MarginInfo(false, false, false, true));
		top.addStyleName("boxshadow");
		menu.addComponent(top);

		final Button btn = new Button(caption);
		btn.setIcon(resource);
		// A negative tab index keeps the header button out of keyboard tab order.
		btn.setTabIndex(-1);
		btn.setWidth("100%");
		btn.setVisible(false);
		btn.setStyleName(ValoTheme.BUTTON_LINK);
		top.addComponent(btn);
		top.setExpandRatio(btn, 3);

		final Image img = new Image();
		img.setSource(new ThemeResource("images/arrow-down-double16x16.png"));
		img.setVisible(false);
		top.addComponent(img);

		// Overriding setContent lets any later content change, including setTab, reveal the
		// header.
		final Panel panel = new Panel(tab) {
			@Override
			public void setContent(final Component content) {
				super.setContent(content);
				if (content != null) {
					btn.setVisible(true);
					img.setVisible(true);
				}
			};
		};
		panel.addStyleName("bordaRadius10");
		panel.addStyleName("backgroundtransparent");
		panel.addStyleName("boxshadow");
		panel.setVisible(false);
		panel.setSizeFull();
		// The override in buildMenu inserts the panel above the footer and records it in listTab,
		// which the size check below relies on.
		menu.addComponent(panel);
		// Equal expand ratios let the visible panels share the remaining height.
		menu.setExpandRatio(panel, 3);

		eventClickTab = new ClickListener() {
			@Override
			public void buttonClick(final ClickEvent event) {
				// A tab without content cannot be toggled; this also makes visibleTabs leave it as
				// it is.
				if (panel.getContent() == null) {
					return;
				}
				panel.setVisible(!panel.isVisible());
				changeVisible(panel, img);
			}
		};
		btn.addClickListener(eventClickTab);
		eventList.add(eventClickTab);

		// the first tab starts expanded; further tabs reveal the footer bar
		if (listTab.size() == 1) {
			panel.setVisible(true);
		} else {
			footerBar.setVisible(true);
		}

		// Returns the caller's own layout rather than the wrapping panel.
		return tab;
	}

	private Component buildMenu() {
		menu = new VerticalLayout() {
			// keeps the footer bar as the last component
			public void addComponent(Component c) {
				// The first call finds no components and appends the footer bar; each later call
				// inserts at count minus one, just above it. Example: with only the footer (count
				// 1) a header goes to index 0, then its panel goes to index 1 and the footer moves
				// to index 2.
				if (getComponentCount() > 0) {
					super.addComponent(c, getComponentCount() - 1);
				} else {
					super.addComponent(c);
				}
				// Only panels become tabs; header rows and the footer are laid out but not
				// tracked.
				if (c instanceof Panel) {
					listTab.add((Panel) c);
				}
			}
		};
		menu.setWidth("100%");
		menu.setHeight("100%");
		menu.addStyleName("backgroundtransparent");
		menu.setMargin(false);
		menu.setSpacing(false);
		footerBar = buildFooterBar();
		menu.addComponent(footerBar);
		return menu;
	}

	private Component buildMenuPop() {
		final ButtonPopUp pop = new ButtonPopUp();
		pop.setTabIndex(-1);
		pop.addStyleName(ValoTheme.BUTTON_LINK);
		pop.addStyleName("backgroundtransparent");
		pop.setIcon(new ThemeResource("images/leftbar24x24.png"));
		pop.addPopupVisibilityListener(new PopupVisibilityListener() {
			public void popupVisibilityChange(final PopupVisibilityEvent event) {
				// The menu is attached only while the popup is open and released when it closes,
				// so it has one parent at a time.
				if (!event.isPopupVisible()) {
					pop.removeAllComponents();
				} else {
					pop.addComponent(menu);
				}
			}
		});
		return pop;
	}

	private Component buildMenuLeft() {
		Button btn = new Button();
		btn.setIcon(new ThemeResource("images/leftbar24x24.png"));
		btn.setImmediate(true);
		btn.addStyleName(ValoTheme.BUTTON_LINK);
		btn.addStyleName("backgroundtransparent");
		btn.addClickListener(new ClickListener() {
			public void buttonClick(final ClickEvent event) {
				// The menu's parent serves as the toggle state: no parent means hidden, so the
				// click shows it.
				visibleBar(menu.getParent() == null);
			}
		});
		return btn;
	}

	private AbstractLayout buildFooterBar() {
		HorizontalLayout layout = new HorizontalLayout();
		layout.addStyleName("backgroundtransparent");
		layout.addStyleName("boxshadow");
		layout.setWidth("100%");
		layout.setHeight("16");
		layout.setVisible(false);
		layout.addLayoutClickListener(new LayoutEvents.LayoutClickListener() {
			// Each footer listener keeps its own flag, starting false, so its first click opens
			// all tabs. The flags are shared neither with each other nor with the tab buttons.
			boolean visible = false;

			public void layoutClick(LayoutEvents.LayoutClickEvent event) {
				visibleTabs(!visible);
				visible = !visible;

			}
		});

		footerImage = new Image(null, new ThemeResource("images/arrow-up16x16.png"));
		footerImage.addClickListener(new MouseEvents.ClickListener() {
			boolean visible = false;

			public void click(MouseEvents.ClickEvent event) {
				visibleTabs(!visible);
				visible = !visible;
			}
		});

		layout.addComponent(footerImage);
		layout.setComponentAlignment(footerImage, Alignment.MIDDLE_CENTER);
		return layout;
	}

	/**
	 * Brings each tab to the requested state by replaying its own toggle listener, so arrows,
	 * focus and menu height update as on a real click. Example: visibilities true, false, false
	 * with visible true trigger clicks on tabs 1 and 2 only. The listener does not read its event,
	 * so null is passed. The loop stops at the shorter of the two lists.
	 */
	public void visibleTabs(boolean visible) {
		for (int i = 0; i < eventList.size() && i < listTab.size(); i++) {
			if (listTab.get(i).isVisible() != visible) {
				eventList.get(i).buttonClick(null);
			}
		}
		if (visible) {
			footerImage.setSource(new ThemeResource("images/arrow-up16x16.png"));
		} else {
			footerImage.setSource(new ThemeResource("images/arrow-down16x16.png"));
		}
	}

	private void changeVisible(final Panel panel, final Image icon) {
		// The try/finally makes the menu height update run even when the focus step returns early.
		try {
			if (!panel.isVisible()) {
				icon.setSource(new ThemeResource("images/arrow-down-double16x16.png"));
			} else {
				icon.setSource(new ThemeResource("images/arrow-up-double16x16.png"));
				footerImage.setSource(new ThemeResource("images/arrow-up16x16.png"));
				// Opening a tab focuses its first component when that component is focusable. A
				// content that is no AbstractLayout, or none, has nothing to focus.
				if (!(panel.getContent() instanceof AbstractLayout)) {
					return;
				}
				AbstractLayout tab = (AbstractLayout) panel.getContent();
				if (tab.getComponentCount() > 0) {
					Component c = tab.iterator().next();
					if (c instanceof Component.Focusable) {
						UI.getCurrent().setFocusedComponent((Component.Focusable) c);
					}
				}
			}
		} finally {
			// the menu only fills the height while some tab is open
			menu.setHeight("-1");
			// One visible panel is enough to restore full height, so the loop stops at the first.
			for (Panel tab : listTab) {
				if (tab.isVisible()) {
					menu.setHeight("100%");
					break;
				}
			}
		}
	}

	/**
	 * Requires the parent to be an AbstractOrderedLayout. The menu goes directly after this
	 * component: at index 3 when the accordion sits at index 2. Does nothing while this component
	 * has no parent.
	 */
	public void visibleBar(boolean visible) {
		if (super.getParent() == null) {
			return;
		}
		if (visible) {
			int idx = ((AbstractOrderedLayout) super.getParent()).getComponentIndex(this);
			((AbstractOrderedLayout) super.getParent()).addComponent(menu, idx + 1);
		} else {
			((AbstractOrderedLayout) super.getParent()).removeComponent(menu);
		}
	}
	
	/**
	 * Removes the panel at idx from listTab and from the menu.
	 */
	private void removeTab(int idx) {
		menu.removeComponent(listTab.remove(idx));
	}
	
	/**
	 * Sets visibility directly; unlike a button click this skips changeVisible, so the arrows and
	 * menu height stay as they were.
	 */
	public void unselect(int idx) {
		listTab.get(idx).setVisible(false);
	}
	
	public void select(int idx) {
		listTab.get(idx).setVisible(true);
	}
	
	/**
	 * Goes through the panel's setContent override, so non-null content reveals that tab's header.
	 */
	public void setTab(int i, Component c) {
		listTab.get(i).setContent(c);
	}

	/**
	 * Empty override: component errors set on the accordion are discarded.
	 */
	@Override
	public void setComponentError(ErrorMessage componentError) {
	}
}
