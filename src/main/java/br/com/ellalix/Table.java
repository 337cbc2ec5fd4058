/*
 * Typed wrapper over Vaadin's Table in which item ids are the row objects of type T. It is created
 * as a selectable, single-select, immediate table in which the selection cannot be cleared to
 * null. On attach it trims the columns to three in mobile sessions. It formats Integer cells with
 * the pt-BR locale, and doubles and dates through UteisMetodos and UteisDate. The accessors return
 * ids cast to T, and the array forms build an array whose runtime type fits the ids so it can be
 * used as T[].
 */
package br.com.ellalix;

import br.com.meldano.UteisDate;
import br.com.meldano.UteisMetodos;
import br.com.meldano.UteisVaadin;

import com.vaadin.data.Container;
import com.vaadin.data.util.converter.Converter;
import com.vaadin.data.util.converter.ConverterUtil;
import com.vaadin.server.Resource;
import com.vaadin.ui.HasComponents;

import java.sql.Date;
import java.util.Collection;
import java.util.Locale;
import java.util.Set;

public class Table<T> extends com.vaadin.ui.Table {

    public Table(final String caption, final Container dataSource) {
        super(caption, dataSource);
        // Rows are selected one at a time, and the user cannot clear the selection back to null.
        super.setNullSelectionAllowed(false);
        super.setMultiSelect(false);
        super.setSelectable(true);
        super.setImmediate(true);
    }

    public Table(final String caption) {
        this(caption, null);
    }

    public Table() {
        this(null);
    }

    @Override
    public void setParent(HasComponents p) {
        // init runs on every attach; repeating it is harmless because a three-column list trims to
        // the same three columns.
        super.setParent(p);
        if (p == null) {
            return; // Getting detached
        }
        init();
    }

    private void init() {
        // On mobile only the first, second and last of the visible columns are shown, and only
        // when there are at least three.
        if (UteisVaadin.isMobileSession()) {
            Object[] ids = super.getVisibleColumns();
            if (ids.length >= 3) {
                super.setVisibleColumns(new Object[]{ids[0], ids[1], ids[ids.length - 1]});
            }
        }
    }

    @Override
    public void setColumnIcon(Object propertyId, Resource icon) {
        super.setColumnIcon(propertyId, icon);
    }

    @Override
    protected String formatPropertyValue(Object rowId, Object colId, com.vaadin.data.Property<?> property) {
        if (property.getValue() == null) {
            return super.formatPropertyValue(rowId, colId, property);
        }

        if (property.getType().equals(Integer.class)) {
            // Uses the converter registered for the session with a fixed pt-BR locale, whatever
            // the user's own locale is.
            final Converter<String, Object> converter = ConverterUtil.getConverter(String.class, (Class) property.getType(), getSession());
            return (String) ((Converter) converter).convertToPresentation(property.getValue(), String.class, new Locale("pt", "BR"));
        }

        if (property.getType().equals(Double.class)) {
            return UteisMetodos.formatCurrency((Double) property.getValue());
        }

        if (property.getType().equals(Date.class)) {
            return UteisDate.convertDate(((Date) property.getValue()).getTime(), UteisDate.FormatData.DATA_HORA_SIMPLES);
        }

        if (property.getType().equals(java.util.Date.class)) {
            return UteisDate.convertDate(((java.util.Date) property.getValue()).getTime(), UteisDate.FormatData.DATA_HORA_SIMPLES);
        }

        return super.formatPropertyValue(rowId, colId, property);
    }

    /**
     * One id, or a second id of null, appends the first id. Two non-null ids call addItemAfter,
     * which takes the first as the existing previous item and the second as the new one. Vaadin
     * returns null for an id already present, and that null is what Item receives.
     */
    public Item addItens(final T... itemId) {
        if (itemId == null) {
            return null;
        }
        if (itemId.length == 1) {
            return new Item(super.addItem(itemId[0]));
        } else if (itemId[1] == null) {
            return new Item(super.addItem(itemId[0]));
        }
        return new Item(super.addItemAfter(itemId[0], itemId[1]));
    }

    /**
     * Identifica algum item selecionado
     *
     * @return boolean
     */
    public boolean isSelected() {
        // Covers both modes: a single-select value is the id or null, and a multi-select value is
        // a Set that may be empty.
        if (super.isEmpty()) {
            return false;
        }
        if (super.getValue() == null) {
            return false;
        }

        if (Set.class.isInstance(super.getValue())) {
            final Set s = (Set) super.getValue();
            if (s.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Retorna o primeiro item
     *
     * @return primeiro item
     */
    public T getNext() {
        // Returns the first id in container order, not the one after the selection; null when the
        // table is empty.
        if (super.isEmpty()) {
            return null;
        }

        return (T) super.getItemIds().iterator().next();
    }

    /**
     * Retorna o valor em object
     *
     * @return objeto
     */
    public Object getValueObject() {
        return super.getValue();
    }

    /**
     * Retorna o valor em T
     *
     * @return value
     */
    @Override
    public T getValue() {
        // The cast is unchecked; in multi-select mode the value is a Set, which the caller then
        // receives as T.
        if (super.getValue() == null) {
            return null;
        }
        return (T) super.getValue();
    }

    /**
     * Todos os valores
     *
     */
    public T[] getValues() {
        // An empty table gives null, not an empty array.
        if (super.isEmpty()) {
            return null;
        }
        return toArray(super.getItemIds());
    }

    /**
     * Todos os valores selecionados
     *
     * @return T[]
     */
    public T[] getSelecteds() {
        // Null when nothing is selected; a single selection becomes a one-element array.
        if (super.getValue() == null) {
            return null;
        }
        if (super.isEmpty()) {
            return null;
        }
        if (Set.class.isInstance(super.getValue())) {
            return toArray((Set) super.getValue());
        }
        return toArray(java.util.Collections.singleton(super.getValue()));
    }

    /**
     * The ids in an array of their own type: the nearest class that all of them share.
     */
    private T[] toArray(Collection<?> c) {
        // Starts at the first id's class and climbs superclasses until every id fits, so Integer
        // and Long ids give a Number[] and an empty collection gives an Object[]. Interfaces are
        // not considered, so ids that share only an interface get a common superclass such as
        // Object.
        Class<?> type = c.isEmpty() ? Object.class : c.iterator().next().getClass();
        for (Object id : c) {
            while (!type.isInstance(id)) {
                type = type.getSuperclass();
            }
        }
        return c.toArray((T[]) java.lang.reflect.Array.newInstance(type, c.size()));
    }

}
