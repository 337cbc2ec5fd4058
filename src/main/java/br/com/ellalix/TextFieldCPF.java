/*
 * Masked field for a CPF with eleven input positions; a complete entry, stripped of the mask's
 * literals, is checked by UteisMetodos.validateCPF, and a failure sets the "CPF inválido" error.
 * Settings are applied on attach, after the base init.
 */
package br.com.ellalix;

import br.com.meldano.UteisMetodos;

import com.vaadin.ui.HasComponents;

@SuppressWarnings("serial")
public class TextFieldCPF extends TextFieldMasked {

	public TextFieldCPF() {
		this(null);
	}

	public TextFieldCPF(String caption) {
		super(caption, "###.###.###-##");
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
		setErrorValid("CPF inválido");
	}

	@Override
	protected boolean isValid(String value) {
		return UteisMetodos.validateCPF(value);
	}
	
}
