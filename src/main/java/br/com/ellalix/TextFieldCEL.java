/*
 * Phone-number field on the masked base with eleven input positions and an isValid that accepts
 * everything, so any complete entry passes. Its init runs after the base's, so the replacement set
 * here overrides the one derived from the mask.
 */
package br.com.ellalix;

import com.vaadin.ui.HasComponents;

@SuppressWarnings("serial")
public class TextFieldCEL extends TextFieldMasked {

	public TextFieldCEL() {
		this(null);
	}

	public TextFieldCEL(String caption) {
		super(caption, "(##)#####-####");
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
		setErrorValid("Número inválido");
		setReplacement("($1)$2-$3");
	}

	@Override
	protected boolean isValid(String value) {
		return true;
	}

	
}
