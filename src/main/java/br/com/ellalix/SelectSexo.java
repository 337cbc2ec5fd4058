/*
 * Sex selector that adds two items on attach: M captioned Masculino and F captioned Feminino. M is
 * selected, and no empty choice is allowed.
 */
package br.com.ellalix;

import com.vaadin.ui.HasComponents;
import com.vaadin.ui.NativeSelect;

public class SelectSexo extends NativeSelect{

	public SelectSexo() {
		this("Sexo");
	}
	public SelectSexo(String caption) {
		super.setCaption(caption);
	}
	
	@Override
	public void setParent(HasComponents parent) {
		super.setParent(parent);
		if(parent==null){
			return;
		}
		init();
	}
	
	private void init(){
		super.setNullSelectionAllowed(false);
		super.setNewItemsAllowed(false);
		super.setInvalidAllowed(false);
		super.addItem("M");
		super.setItemCaption("M", "Masculino");
		super.addItem("F");
		super.setItemCaption("F", "Feminino");
		super.select("M");
	}

}
