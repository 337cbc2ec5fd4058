/*
 * Vehicle plate field. Once attached to a parent, it listens for value changes and rewrites any
 * value that UteisMetodos.validatePlacaAuto accepts as its letters, then a dash, then its digits.
 */
package br.com.ellalix;

import br.com.meldano.UteisMetodos;

import com.vaadin.ui.Component;
import com.vaadin.ui.Field;
import com.vaadin.ui.HasComponents;

public class TextFieldPlaca extends TextField {

	public TextFieldPlaca() {
        this("Placa");
	}

	public TextFieldPlaca(String caption) {
		super(caption);
	}

	@Override
	public void setParent(HasComponents parent) {
		super.setParent(parent);
        if (parent == null) {
			return;
        }
		// init runs on every attach to a non-null parent, and each run adds one more listener.
		init();
	}

	private void init() {
		super.setWidth("100");
		super.setInputPrompt("ABC-1234");

        super.addListener(new Component.Listener() {

			@Override
			public void componentEvent(Component.Event event) {
                if (!(event instanceof Field.ValueChangeEvent)) {
					return;
                }
				TextField edit = (TextField) event.getComponent();
				String value = UteisMetodos.nz(edit.getValue(), "");
                if (!isValid(value)) {
					return;
                }
                String value1 = value.replaceAll("[^a-zA-Z]", "");
                String value2 = value.replaceAll("[^0-9]", "");
				// For example, "abc1234" becomes "abc-1234", and letter case is kept.
				value = value1 + "-" + value2;
				edit.setValue(value);
			}
		});
	}

	protected boolean isValid(String value) {
		return UteisMetodos.validatePlacaAuto(value);
	}
}
