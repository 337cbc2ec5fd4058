/*
 * Digits-only text field. A regex validator that accepts only 0-9 or empty text drives both an
 * alert on each non-digit keystroke and getValue, which yields null for any stored text that fails
 * the pattern.
 */
package br.com.ellalix;

import br.com.meldano.UteisMetodos;

import com.vaadin.data.Validator;
import com.vaadin.data.validator.RegexpValidator;
import com.vaadin.event.FieldEvents;
import com.vaadin.ui.AbstractTextField;

public class TextFieldNumeric extends TextField {

	private RegexpValidator validar = new RegexpValidator("^[0-9]*$", "Somente números");

    public TextFieldNumeric() {
        this(null);
    }

    public TextFieldNumeric(String caption) {
        this(caption, null);
    }

    public TextFieldNumeric(String caption, String value) {
        init();
        setCaption(caption);
        setValue(value);
    }

    private void init() {
		setWidth("70");
		setImmediate(true);
		setNullRepresentation("");
		setInvalidCommitted(false);
		setNullRepresentation("");
		setTextChangeTimeout(0);
		setTextChangeEventMode(AbstractTextField.TextChangeEventMode.TIMEOUT);

        addListener(new FieldEvents.TextChangeListener() {

            @Override
            public void textChange(FieldEvents.TextChangeEvent event) {
                // The alert only warns; the typed text stays in the field.
                if (!validar.isValid(event.getText()) && !event.getText().equals("")) {
                    ShowMensagens.showAlerta(validar.getErrorMessage());
                }
            }
        });
	}

    @Override
	public String getValue() {
		String value = UteisMetodos.nz(super.getValue(), "");
        // For example, "12a" gives null, while "" passes the pattern and is returned as is.
        if (!validar.isValid(value)) {
			return null;
        }
        return value;
	}

	public Validator getValidate() {
		return validar;
	}

	public void setValidate(RegexpValidator validar) {
		// The text-change listener reads the validar field on each event, so it uses the new
		// pattern from then on.
		removeValidator(getValidate());
		this.validar = validar;
    }
}
