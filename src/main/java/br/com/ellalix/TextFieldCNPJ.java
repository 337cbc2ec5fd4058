/*
 * Masked field for a CNPJ with fourteen input positions; a complete entry, stripped of the mask's
 * literals, is checked by UteisMetodos.validateCNPJ, and a failure sets the "CNPJ inválido" error.
 * Settings are applied on attach, after the base init.
 */
package br.com.ellalix;

import br.com.meldano.UteisMetodos;

import com.vaadin.ui.HasComponents;

@SuppressWarnings("serial")
public class TextFieldCNPJ extends TextFieldMasked {

	public TextFieldCNPJ() {
		this(null);
	}

	public TextFieldCNPJ(String caption) {
		super(caption, "##.###.###/####-##");
	}

	@Override
	public void setParent(HasComponents parent) {
		super.setParent(parent);
		if (parent == null) {return;}
		init();
	}

	private void init() {
		setWidth("120");
		setErrorMessageValidator("Somente números");
		setErrorValid("CNPJ inválido");
	}

	@Override
	protected boolean isValid(String value) {
		return UteisMetodos.validateCNPJ(value);
	}
	
}
