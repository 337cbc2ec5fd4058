/*
 * Selector that adds the entries of UF.getLista on attach, with each code as item id and its
 * description as caption. Null selection stays allowed, so nothing is preselected.
 */
package br.com.ellalix;

import br.com.meldano.UF;

import com.vaadin.ui.HasComponents;
import com.vaadin.ui.NativeSelect;

import java.util.List;

public class SelectUF extends NativeSelect{

	public SelectUF() {
		this("Estado");
	}
	public SelectUF(String caption) {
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
		super.setInvalidAllowed(false);
		super.setNullSelectionAllowed(true);
		super.setNewItemsAllowed(false);
		super.setWidthUndefined();
		List<UF> lista = UF.getLista();
		for (UF estados : lista) {
			super.addItem(estados.getUf());
			super.setItemCaption(estados.getUf(), estados.getDescricao());
		}
		
	}

}
