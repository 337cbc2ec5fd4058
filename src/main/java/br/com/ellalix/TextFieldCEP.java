/*
 * Masked field for a CEP with eight input positions; once a full entry matches the mask,
 * UteisMetodos.validateCEP decides, and a failure shows "CEP inválido" as the component error. Its
 * init relies on the base having already built the validator in setMask.
 */
package br.com.ellalix;

import br.com.meldano.UteisMetodos;

import com.vaadin.ui.HasComponents;

@SuppressWarnings("serial")
public class TextFieldCEP extends TextFieldMasked {
	
	public TextFieldCEP() {
		this(null);
	}

	public TextFieldCEP(String caption) {
		super(caption, "#####-###");
	}

	@Override
	public void setParent(HasComponents parent) {
		super.setParent(parent);
		if (parent == null) {return;}
		init();
	}

	private void init() {
		setWidth("73");
		setErrorMessageValidator("Somente números");
		setErrorValid("CEP inválido");
	}

	@Override
	protected boolean isValid(String value) {
		return UteisMetodos.validateCEP(value);
	}

	
}
