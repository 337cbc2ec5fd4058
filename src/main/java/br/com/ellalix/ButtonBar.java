/*
 * Horizontal bar with two children. hLayoutButton is a ResponsiveRow that wraps each one-argument
 * add in a ResponsiveColumn and takes buttons and check boxes; hLayoutExtra is a centered
 * HorizontalLayout for every other component. addComponent sorts components by runtime type, and
 * plain Vaadin buttons are first copied into this package's Button. Buttons share heightDefault,
 * and repaint restyles the first, middle and last entries of hLayoutButton after Button adds,
 * replacements and removals. The parent's margin, spacing, height and indexed-add methods do
 * nothing here, and counts and indexes refer to hLayoutButton only.
 */
package br.com.ellalix;

import br.com.meldano.UteisMetodos;

import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;

import java.util.Collection;
import java.util.Iterator;

/**
 * Esse Layout serve para adicionar botões, a altura deles sera a mesma,
 * podendo ser definida tanto pelos componentes ou pelo construtor.
 * <p>
 * Componentes que não são botões seram alinhados ao centro/meio
 * automaticamente.
 */
public class ButtonBar extends com.vaadin.ui.HorizontalLayout {

    private ResponsiveRow hLayoutButton;
    private com.vaadin.ui.HorizontalLayout hLayoutExtra;
    /**
     * Height for every Button; 0 means the first Button added sets it.
     */
    private float heightDefault;

    /**
     * Usa a altura do primeiro botão adicionado.
     */
    public ButtonBar() {
        this(0f);
    }

    /**
     * Ao se definir a altura aqui todos os componentes terão a mesma.
     *
     * @param heightDefault
     *            - altura de todos os componentes.
     */
    public ButtonBar(float heightDefault) {
        this.heightDefault = heightDefault;
        init();
    }

    private void init() {
        // super is called directly because this class's own setMargin(boolean) and
        // setSpacing(boolean) do nothing.
        super.setMargin(false);
        super.setSpacing(false);
        hLayoutButton = new ResponsiveRow() {
            @Override
            public void addComponent(Component component) {
                ResponsiveColumn column = new ResponsiveColumn();
                column.setComponent(component);
                // Only one-argument adds pass through here; addComponent(Button, int) calls the
                // row's two-argument form instead.
                column.withDisplayRules(6, 6, 4, 2);
                super.addColumn(column);
            }
        };
        hLayoutButton.setMargin(false);
        hLayoutButton.setSpacing(false);
        hLayoutButton.addStyleName("buttonbar");
        hLayoutButton.addStyleName("bordaRadius10");
        super.addComponent(hLayoutButton);

        hLayoutExtra = new com.vaadin.ui.HorizontalLayout();
        hLayoutExtra.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
        hLayoutExtra.setMargin(false);
        hLayoutExtra.setSpacing(true);
        super.addComponent(hLayoutExtra);
    }

    @Override
    public void setComponentAlignment(Component c, Alignment a) {
        // Only components in hLayoutExtra can be aligned; Button instances are ignored.
        if (!(c instanceof Button)) {
            hLayoutExtra.setComponentAlignment(c, a);
        }
    }

    /**
     * Obsoleto, use {@link #setComponentAlignment(Button, Alignment)}.
     */
    @Deprecated
    public void setComponentAlignment(com.vaadin.ui.Button c, Alignment a) {
    }

    public void setComponentAlignment(Button c, Alignment a) {
    }

    public float getHeightDefault() {
        return heightDefault;
    }

    public void setHeightDefault(float heightDefault) {
        this.heightDefault = heightDefault;
    }

    @Override
    public void setExpandRatio(Component component, float ratio) {
        hLayoutButton.setExpandRatio(component, ratio);
    }

    @Override
    @Deprecated
    public void setHeight(String height) {

    }

    @Override
    @Deprecated
    public void setSpacing(boolean enabled) {
    }

    @Override
    @Deprecated
    public void setMargin(boolean enabled) {
    }

    /**
     * Define as margens do layout.
     */
    public void setMargin(boolean top, boolean right, boolean bottom,
            boolean left) {
        // The only way to set margins, since setMargin(boolean) is a no-op.
        super.setMargin(new MarginInfo(top, right, bottom, left));
    }

    @Deprecated
    @Override
    public void addComponent(Component c, int index) {
    }

    public void addComponent(CheckBox c) {
        hLayoutButton.addComponent(c);
    }

    @Override
    public void addComponent(Component c) {
        // Order matters: this package's Button is also a Vaadin Button, so it is tested first and
        // is not copied.
        if (c instanceof CheckBox) {
            addComponent((CheckBox) c);
            return;
        }
        if (c instanceof Button) {
            addComponent((Button) c);
            return;
        }
        if (c instanceof com.vaadin.ui.Button) {
            addComponent((com.vaadin.ui.Button) c);
            return;
        }
        // Anything else goes to hLayoutExtra, which centers it and is not counted by
        // getComponentCount.
        hLayoutExtra.addComponent(c);
    }

    /**
     * Converte o {@link com.vaadin.ui.Button} para {@link Button}.
     *
     */
    public void addComponent(com.vaadin.ui.Button b) {
        // The copy is made before adding, so the bar's height and place styles are applied over
        // the original's, and the visibility check sees the copied visibility.
        Button btnAuto = getNewButton(b);
        getCopy(b, btnAuto);
        // btnAuto's static type selects addComponent(Button), appending it to the end of
        // hLayoutButton.
        addComponent(btnAuto);
    }

    /**
     * Substitui um {@link Button} por outro na mesma posição.
     *
     */
    public void replaceComponent(Button oldComponent, Button newComponent) {
        addComponent(newComponent, hLayoutButton.getComponentIndex(oldComponent));
        hLayoutButton.removeComponent(oldComponent);
        // repaint recomputes the end and middle styles for the new order.
        repaint();
    }

    public void addComponent(Button b) {
        addComponent(b, hLayoutButton.getComponentCount());
    }

    public void removeComponent(Button b) {
        hLayoutButton.removeComponent(b);
        repaint();
    }

    public void addComponent(Button b, int idx) {
        hLayoutButton.addComponent(b, idx);
        // Example: with heightDefault 0 and a first button 30 high, heightDefault becomes 30 and
        // later buttons get setHeight("30.0"); the first button's height unit is not recorded.
        if (heightDefault == 0f) {
            heightDefault = b.getHeight();
        } else {
            b.setHeight(String.valueOf(heightDefault));
        }
        // A hidden button only gets a listener that repaints when its visibility changes; a
        // visible one repaints now.
        if (!b.isVisible()) {
            b.addListener(new Button.VisibilityListener() {
                @Override
                public void onVisible(boolean visible) {
                    ButtonBar.this.repaint();
                }
            });
        } else {
            repaint();
        }
    }

    @Override
    public int getComponentIndex(Component component) {
        // Index within hLayoutButton; components in hLayoutExtra are not covered.
        return hLayoutButton.getComponentIndex(component);
    }

    /**
     * Lists only hLayoutButton's children, in its iteration order.
     */
    public Component[] getComponents() {
        Iterator<Component> i = hLayoutButton.iterator();
        Collection<Component> list = UteisMetodos.iterToColl(i);
        return list.toArray(new Component[list.size()]);
    }

    @Override
    public int getComponentCount() {
        return hLayoutButton.getComponentCount();
    }

    /**
     * Example with 3 entries: index 0 gets buttonbarleft, 1 gets buttonbar and bordaRadius10, and
     * 2 gets buttonbarright. Each branch also removes styles an entry may carry from an earlier
     * count, and with 0 entries nothing changes.
     */
    private void repaint() {
        int last = hLayoutButton.getComponentCount();
        // A single entry gets the full rounded style on its own.
        if (last == 1) {
            hLayoutButton.getComponent(0).addStyleName("buttonbar");
            hLayoutButton.getComponent(0).addStyleName("bordaRadius10");
        } else if (last == 2) {
            hLayoutButton.getComponent(0).addStyleName("buttonbarleft");
            hLayoutButton.getComponent(1).addStyleName("buttonbarright");
            hLayoutButton.getComponent(0).removeStyleName("buttonbar");
            hLayoutButton.getComponent(0).removeStyleName("bordaRadius10");
            hLayoutButton.getComponent(1).removeStyleName("buttonbar");
            hLayoutButton.getComponent(1).removeStyleName("bordaRadius10");
        } else {
            for (int i = 1; i < last - 1; i++) {
                hLayoutButton.getComponent(i).removeStyleName("buttonbarright");
                hLayoutButton.getComponent(i).removeStyleName("buttonbarleft");
                hLayoutButton.getComponent(i).addStyleName("buttonbar");
                hLayoutButton.getComponent(i).addStyleName("bordaRadius10");
            }
        }
        // For 3 or more entries, this runs after the middle loop to set both ends, whatever styles
        // they had before.
        if (last >= 3) {
            hLayoutButton.getComponent(0).addStyleName("buttonbarleft");
            hLayoutButton.getComponent(0).removeStyleName("buttonbar");
            hLayoutButton.getComponent(0).removeStyleName("bordaRadius10");
            hLayoutButton.getComponent(0).removeStyleName("buttonbarright");
            hLayoutButton.getComponent(last - 1).addStyleName("buttonbarright");
            hLayoutButton.getComponent(last - 1).removeStyleName("buttonbarleft");
            hLayoutButton.getComponent(last - 1).removeStyleName("buttonbar");
            hLayoutButton.getComponent(last - 1).removeStyleName("bordaRadius10");
        }
    }

    /**
     * Caption, icon, state, size, style and tab settings are copied, and the same ClickListener
     * instances are registered on the copy, so their events report the copy as the button.
     */
    private void getCopy(com.vaadin.ui.Button old, Button copy) {
        copy.setCaption(old.getCaption());
        copy.setIcon(old.getIcon());
        copy.setIconAlternateText(old.getIconAlternateText());
        copy.setVisible(old.isVisible());
        copy.setEnabled(old.isEnabled());
        copy.setDescription(old.getDescription());
        copy.setWidth(old.getWidth(), old.getWidthUnits());
        copy.setHeight(old.getHeight(), old.getHeightUnits());
        copy.setImmediate(old.isImmediate());
        copy.setStyleName(old.getStyleName());
        // The tab index and disable-on-click copied here are set again by Button's init when the
        // copy is attached, to -1 and true.
        copy.setTabIndex(old.getTabIndex());
        copy.setDisableOnClick(old.isDisableOnClick());
        Iterator i = old.getListeners(com.vaadin.ui.Button.ClickEvent.class).iterator();
        if (i != null) {
            while (i.hasNext()) {
                copy.addListener((com.vaadin.ui.Button.ClickListener) i.next());
            }
        }
    }

    /**
     * The anonymous setParent passes each parent, including null on detach, on to the original, so
     * the original's getParent follows the copy.
     */
    private Button getNewButton(final com.vaadin.ui.Button b) {
        Button btn = new Button() {
            @Override
            public void setParent(HasComponents parent) {
                super.setParent(parent);
                b.setParent(parent);
            };
        };
        btn.setDisableOnClick(false);
        // Removes any click listener already on the new button, so only those copied by getCopy
        // remain before attach.
        Iterator i = btn.getListeners(com.vaadin.ui.Button.ClickEvent.class).iterator();
        while (i.hasNext()) {
            btn.removeClickListener((com.vaadin.ui.Button.ClickListener) i.next());
        }
        return btn;
    }

}
