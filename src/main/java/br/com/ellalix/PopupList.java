/*
 * Shows a popup that lists strings either as checkboxes or as a single-choice option group. When
 * the Prosseguir button is pressed, it hands the chosen strings, sorted, to the subclass's
 * executar. The constructor copies the array into a mutable list, and init then builds the popup
 * content once. From then on that same list holds the current selection: the control listeners
 * edit it and the button reads it. When hidden, the popup takes itself out of its parent layout,
 * so each instance serves one use.
 */
package br.com.ellalix;

import br.com.meldano.UteisVaadin;

import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.Panel;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class PopupList extends com.vaadin.ui.PopupView {

    public enum ModeList implements Serializable {

        CHECK,
        OPTION
    }
    private com.vaadin.ui.VerticalLayout content = new com.vaadin.ui.VerticalLayout();
    /**
     * Starts as a copy of every given item and, once the controls are built, is the live
     * selection. It stays null when the constructor gets null, and then no choices are built.
     */
    private List<String> list;
    private ModeList mode;
    /**
     * Created in buildProsseguir, which runs after buildCheck in init; the checkbox listeners only
     * reach it on later user clicks, when it already exists.
     */
    private Button btn;

    public PopupList(String[] lista, ModeList mode) {
        super(null, null);
        content.setSpacing(true);

        if (lista != null) {
            // fixa a lista
            this.list = new LinkedList<>(Arrays.asList(lista));
        }
        this.mode = mode;
        init();
    }

    /**
     * Receives the selection sorted without regard to case, so {"b", "A"} arrives as {"A", "b"}.
     */
    public abstract void executar(String[] item);

    private void init() {

        super.setHideOnMouseOut(false);

        super.addPopupVisibilityListener(new PopupVisibilityListener() {

            @Override
            public void popupVisibilityChange(PopupVisibilityEvent event) {
                // A popup that closes is removed from its parent; the cast needs that parent to be
                // an AbstractLayout.
                if (!event.isPopupVisible()) {
                    ((AbstractLayout) event.getPopupView().getParent()).removeComponent(event.getPopupView());
                }
            }
        });

        super.setContent(new Content() {

            @Override
            public String getMinimizedValueAsHTML() {
                return "";
            }

            @Override
            public Component getPopupComponent() {
                return content;
            }
        });

        com.vaadin.ui.VerticalLayout layout = new com.vaadin.ui.VerticalLayout();
        layout.setMargin(true);

        Panel panel = new Panel(layout);
        // The height comes from UteisVaadin.getScreenHeight(50) and is turned into a string so
        // setHeight can read it as a size.
        panel.setHeight(UteisVaadin.getScreenHeight(50) + "");
        content.addComponent(panel);

        if (list != null) {
            // Any mode other than CHECK, null included, builds the option group.
            if (ModeList.CHECK.equals(mode)) {
                buildCheck(layout);
            } else {
                buildOption(layout);
            }
        }

        content.addComponent(buildProsseguir());

    }

    private Button buildProsseguir() {
        btn = new Button("Prosseguir");
        btn.setDescription(btn.getCaption());
        btn.addListener(new com.vaadin.ui.Button.ClickListener() {

            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {

                // A null list means no items were given. An empty list means nothing is selected,
                // as after unchecking every box or before picking an option.
                if (list == null) {
                    ShowMensagens.showAlerta("Lista vazia");
                    return;
                }

                if (list.isEmpty()) {
                    ShowMensagens.showAlerta("Selecione um item");
                    return;
                }

                setPopupVisible(false);

                // Sorts the selection list in place before copying it into the array passed on.
                Collections.sort(list, new Comparator<String>() {

                    @Override
                    public int compare(String o1, String o2) {
                        return o1.compareToIgnoreCase(o2);
                    }
                });

                setPopupVisible(false);
                executar(list.toArray(new String[list.size()]));
            }
        });
        return btn;
    }

    private void buildCheck(final com.vaadin.ui.VerticalLayout layout) {
        CheckBox chk = new CheckBox("Todos", true);
        chk.setImmediate(true);
        chk.addValueChangeListener(new com.vaadin.data.Property.ValueChangeListener() {
            @Override
            public void valueChange(com.vaadin.data.Property.ValueChangeEvent event) {
                // Every child of layout is an item checkbox, so the cast holds.
                Iterator<Component> iterator = layout.iterator();
                while (iterator.hasNext()) {
                    CheckBox c = (CheckBox) iterator.next();
                    c.setValue((Boolean) event.getProperty().getValue());
                }
            }
        });
        content.addComponent(chk);

        for (String p : list) {
            CheckBox c = new CheckBox(p, true);
            c.setImmediate(true);
            c.addValueChangeListener(new com.vaadin.data.Property.ValueChangeListener() {

                @Override
                public void valueChange(com.vaadin.data.Property.ValueChangeEvent event) {
                    String value = ((CheckBox) event.getProperty()).getCaption();
                    // Checking adds the caption and unchecking removes one occurrence, so the list
                    // follows the boxes. The button caption then shows the description plus the
                    // count, for example "Prosseguir 3" with the default text.
                    if (Boolean.TRUE.equals(event.getProperty().getValue())) {
                        list.add(value);
                    } else {
                        list.remove(value);
                    }
                    btn.setCaption(btn.getDescription() + " " + list.size());
                }
            });
            layout.addComponent(c);
        }
    }

    private void buildOption(com.vaadin.ui.VerticalLayout layout) {
        final OptionGroup opt = new OptionGroup();
        opt.setImmediate(true);
        opt.addValueChangeListener(new com.vaadin.data.Property.ValueChangeListener() {

            @Override
            public void valueChange(com.vaadin.data.Property.ValueChangeEvent event) {
                // A single choice replaces the whole selection, and deselecting leaves it empty.
                list.clear();
                if (opt.getValue() != null) {
                    list.add((String) opt.getValue());
                }
            }
        });

        for (String p : list) {
            Object itemId = opt.addItem(p);
            opt.setItemCaption(itemId, p);
        }
        // The items now live in the option group, so the list is emptied until the user picks one.
        list.clear();
        layout.addComponent(opt);
    }

    @Override
    public void setCaption(String caption) {
        content.setCaption(caption);
    }

    /**
     * Also sets the description, which CHECK mode uses as the prefix for the count shown on the
     * button.
     */
    public void setCaptionBtn(String caption) {
        btn.setCaption(caption);
        btn.setDescription(caption);
    }
}
