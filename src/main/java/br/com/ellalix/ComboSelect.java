/*
 * Combo box with helpers to add items by caption or by id and to select by caption, position or
 * numeric id. setItensCaption numbers items "1", "2" and so on, which setValue(int) and
 * getValueInt work with; addItens uses each text as its own id. Its settings are applied again on
 * every attach.
 */
package br.com.ellalix;

import br.com.meldano.UteisMetodos;

import com.vaadin.data.Container;
import com.vaadin.shared.ui.combobox.FilteringMode;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.HasComponents;

import java.util.Collection;

public class ComboSelect extends ComboBox {

    public ComboSelect() {
        this(null);
    }

    public ComboSelect(String caption) {
        super(caption);
    }

    @Override
    public void setParent(HasComponents parent) {
        super.setParent(parent);
        if (parent == null) {
            return;
        }
        init();
    }

    private void init() {
        super.setImmediate(true);
        super.setInvalidAllowed(false);
        super.setNullSelectionAllowed(false);
        super.setNewItemsAllowed(false);
        super.setMultiSelect(false);
        super.setFilteringMode(FilteringMode.STARTSWITH);
    }

    public void setItensCaption(Collection<String> itm) {
        setItensCaption(itm.toArray(new String[itm.size()]));
    }

    /**
     * Numbering restarts at 1 on each call, so a second call reuses ids "1", "2" and so on rather
     * than continuing the count; {"Red", "Blue"} gives "1" for Red and "2" for Blue.
     */
    public void setItensCaption(String... itm) {

        if (itm == null || itm.length == 0) {
            return;
        }
        int value = 1;

        for (String str : itm) {
            addItem(String.valueOf(value++), str);
        }
    }

    public void addItens(String... itm) {

        if (itm == null || itm.length == 0) {
            return;
        }
        for (String str : itm) {
            addItem(str);
        }
    }

    public com.vaadin.data.Item addItem(Object itemId, String caption) {
        com.vaadin.data.Item itm = super.addItem(itemId);
        super.setItemCaption(itemId, caption);
        return itm;
    }

    @Override
    public com.vaadin.data.Item addItem(Object itemId) {
        // A null id becomes the empty string, which setValueCaption(null) later selects.
        if (itemId == null) {
            itemId = "";
        }
        Item itm = new Item(super.addItem(itemId));

        if (itm.getInstance() == null) {
            return null;
        }
        return itm.getInstance();
    }

    /**
     * Selects the id written as text, as setItensCaption creates them: 2 selects "2".
     */
    public void setValue(int newValue) {
        super.setValue(String.valueOf(newValue));
    }

    public void setValue(long newValue) {
        super.setValue(String.valueOf(newValue));
    }

    /**
     * Selects the first item whose caption equals the text; with no match the text itself is used
     * as the id, which fits items added through addItens.
     */
    public void setValueCaption(String newValue) {
        if (newValue == null) {
            setValue("");
            return;
        }
        Collection list = super.getItemIds();
        for (Object object : list) {
            if (super.getItemCaption(object).equals(newValue)) {
                super.setValue(object);
                return;
            }
        }
        super.setValue(newValue);
    }

    /**
     * Position follows the order of getItemIds; a negative or too large index changes nothing.
     */
    public void select(int idx) {
        if (idx < 0) {
            return;
        }
        if (super.getItemIds().size() > idx) {
            Object itm = super.getItemIds().toArray()[idx];
            if (itm != null) {
                super.select(itm);
            }
        }
    }

    public Object getValueCaption() {
        if (super.getValue() == null) {
            return null;
        }
        return super.getItemCaption(super.getValue());
    }

    /**
     * Null when the box has no container.
     */
    public Object[] getValues() {
        Container data = super.getContainerDataSource();
        if (data == null) {
            return null;
        }
        Collection c = data.getItemIds();
        return c.toArray();
    }

    public boolean contain(Object find) {
        Object[] list = getValues();
        for (Object object : list) {
            if (object.equals(find)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The selected id goes through UteisMetodos.nz with 0 as fallback, which fits the numeric text
     * ids from setItensCaption.
     */
    public int getValueInt() {
        return UteisMetodos.nz(super.getValue(), 0);
    }
}
