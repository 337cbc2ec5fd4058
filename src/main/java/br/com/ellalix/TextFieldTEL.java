/*
 * Phone field on a "(##)####-####" mask. Its width and messages are set on each attach to a
 * parent, and isValid accepts every value.
 */
package br.com.ellalix;

import com.vaadin.ui.HasComponents;

public class TextFieldTEL extends TextFieldMasked {

	public TextFieldTEL() {
        this(null);
	}

	public TextFieldTEL(String caption) {
        super(caption, "(##)####-####");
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
		setWidth("120");
		setErrorMessageValidator("Somente números");
		setErrorValid("Número inválido");
	}

	@Override
	protected boolean isValid(String value) {
		return true;
	}
}
