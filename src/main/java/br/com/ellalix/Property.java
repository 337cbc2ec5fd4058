/*
 * Wraps a Vaadin data property and adjusts values on set according to the property's declared
 * type. setValue passes null straight through. Otherwise the value goes through UteisMetodos.nz
 * with a default that suits the type: zero for numbers, "" for text and the current time for
 * dates. Any other type gets the value unchanged. The read, type and read-only calls delegate
 * directly to the wrapped property.
 */
package br.com.ellalix;

import br.com.meldano.UteisMetodos;

import java.sql.Date;

public class Property {

    private com.vaadin.data.Property property;

    protected Property(com.vaadin.data.Property property) {
        this.property = property;
    }

    public Object getValue() {
        return property.getValue();
    }

    public void setValue(Object newValue) throws com.vaadin.data.Property.ReadOnlyException {
        if (newValue == null) {
            property.setValue(null);
            return;
        }
        Class<?> type = property.getType();

        // The primitive and boxed classes both match, since getType may report either.
        if (type.equals(Integer.class) || type.equals(int.class)) {
            property.setValue(UteisMetodos.nz(newValue, 0));
        } else if (type.equals(Double.class) || type.equals(double.class)) {
            property.setValue(UteisMetodos.nz(newValue, 0d));
        } else if (type.equals(Float.class) || type.equals(float.class)) {
            property.setValue(UteisMetodos.nz(newValue, 0f));
        } else if (type.equals(String.class)) {
            // Drops a value that is the word "null" itself; other text is stored as given.
            property.setValue(UteisMetodos.nz(newValue, "").replaceAll("^null$", ""));
        } else if (type.equals(Date.class)) {
            // The result of nz is turned into a java.sql.Date carrying the same milliseconds.
            property.setValue(new Date(UteisMetodos.nz(newValue, new java.util.Date()).getTime()));
        } else if (type.equals(java.util.Date.class)) {
            property.setValue(UteisMetodos.nz(newValue, new java.util.Date()));
        } else {
            property.setValue(newValue);
        }
    }

    protected Class<?> getType() {
        return property.getType();
    }

    protected boolean isReadOnly() {
        return property.isReadOnly();
    }

    protected void setReadOnly(boolean newStatus) {
        property.setReadOnly(newStatus);
    }

}
