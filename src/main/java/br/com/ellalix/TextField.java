/*
 * Wraps Vaadin's text field with typed setters and getters that convert between the shown text and
 * numbers or dates. A bare "0" can be replaced by a configurable zero text. Every numeric setter
 * ends in setValue(String), so the zero rule applies to them, while the date setters and one
 * branch of setValueNotEvent call the parent directly and skip it. The settings in init are
 * applied each time the field gets a non-null parent, not at construction.
 */
package br.com.ellalix;

import br.com.meldano.UteisDate;
import br.com.meldano.UteisMetodos;

import com.vaadin.event.FieldEvents;
import com.vaadin.server.ErrorMessage;
import com.vaadin.ui.Field;
import com.vaadin.ui.HasComponents;

import java.sql.Date;
import java.util.Collection;

@SuppressWarnings("serial")
public class TextField extends com.vaadin.ui.TextField {

	/**
	 * Text shown instead of "0"; the empty default makes a zero display as blank, and null turns
	 * the substitution off.
	 */
	private String zeroRepresentation = "";

	public TextField() {
		this(null);
	}

	public TextField(String caption) {
		this(caption, null);
	}

	public TextField(String caption, String value) {
		super(caption, value);
	}

	@Override
	public void setParent(HasComponents parent) {
		super.setParent(parent);
		// Vaadin passes null on detach, so only an attach re-applies init.
		if(parent == null) {return;}
		init();
	}

	private void init(){
		super.setImmediate(true);
		super.setNullRepresentation("");
	}

	public void setZeroRepresentation(String representation) {
		this.zeroRepresentation = representation;
	}

	@Override
	public void setComponentError(ErrorMessage componentError) {
		if(componentError instanceof UserInfo){
		}
		super.setComponentError(componentError);
	}

	public void setValueNotEvent(String newValue){
		// Only the first registered value-change listener is detached, so any others still hear
		// this change; with none registered, super.setValue runs directly and the zero rule is not
		// applied.
		ValueChangeListener listener = getListenerValueChange();
		if(listener == null){
			super.setValue(newValue);
			return;
		}
		super.removeValueChangeListener(listener);
		// Goes through the overridden setValue, so " 0 " still becomes zeroRepresentation on this
		// path.
		setValue(newValue);
		super.addValueChangeListener(listener);
	}


	@Override
	public void setValue(String newValue) throws ReadOnlyException {
		if(newValue == null){
			super.setValue(newValue);
			return;
		}
		
		// The comparison is trimmed, so " 0" and "0 " match, but "0.0" and "00" do not.
		if(newValue.trim().equals("0") && zeroRepresentation != null){
			newValue = this.zeroRepresentation;
		}
		super.setValue(newValue);
	}
	
	public void setValue(Date newValue) {
		if(newValue == null){super.setValue("");return;}
		super.setValue(UteisDate.convertDate(newValue.getTime(), "dd/MM/yyyy HH:mm:ss"));
	}

	public void setValue(java.util.Date newValue) {
		if(newValue == null){super.setValue("");return;}
		super.setValue(UteisDate.convertDate(newValue.getTime(), "dd/MM/yyyy HH:mm:ss"));
	}
	
	public void setValue(int newValue){
		// The text from nz goes through setValue(String), so a value rendered as "0" picks up the
		// zero text.
		setValue(UteisMetodos.nz(newValue, ""));
	}

	public void setValue(long newValue){
		setValue(UteisMetodos.nz(newValue, ""));
	}
	
	public void setValue(float newValue){
		setValue(UteisMetodos.nz(newValue, ""));
	}
	
	public void setValue(double newValue){
		setValue(UteisMetodos.nz(newValue, ""));
	}
	
	public int getValueInt(){
		// The type of the default argument selects which nz overload converts the text.
		return UteisMetodos.nz(getValue(), 0);
	}
	
	public long getValueLong(){
		return UteisMetodos.nz(getValue(), 0L);
	}
	
	public double getValueDouble(){
		return UteisMetodos.nz(getValue(), 0D);
	}
	
	public float getValueFloat(){
		return UteisMetodos.nz(getValue(), 0F);
	}
	
	public String getValueStr(){
		return UteisMetodos.nz(getValue(), "");
	}
	
	public void addListener(ValueChangeListener listener){
		super.addValueChangeListener(listener);
	}
	
	public ValueChangeListener getListenerValueChange(){
		// Returns the first listener in the collection's iteration order, or null when none is
		// registered; setValueNotEvent relies on this.
		Collection<?> c = super.getListeners(Field.ValueChangeEvent.class);
		if(c != null && !c.isEmpty()){
			return (ValueChangeListener) c.iterator().next();
		}
		return null;
	}
	
	public void addListener(FieldEvents.TextChangeListener listener){
		super.addTextChangeListener(listener);
	}


}
