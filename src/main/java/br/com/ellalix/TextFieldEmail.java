/*
 * Email field that checks the address on each value change. It clears the old error, ignores empty
 * text, and flags an invalid address with a component error and an alert. In every non-empty case
 * it writes the text back lowercased.
 */
package br.com.ellalix;

import br.com.meldano.UteisMetodos;

import com.vaadin.server.UserError;

@SuppressWarnings("serial")
public class TextFieldEmail extends TextField {
	
	public TextFieldEmail() {
		this(null);
	}

	public TextFieldEmail(String caption) {
		this(caption, null);
	}

	public TextFieldEmail(String caption, String value) {
		super(caption, value);
		super.setInputPrompt("usuario@provedor.com.br");
		
		super.addListener(new com.vaadin.data.Property.ValueChangeListener(){

			@Override
			public void valueChange(com.vaadin.data.Property.ValueChangeEvent event) {
				TextField field = (TextField) event.getProperty();
				field.setComponentError(null);
				
				String value = UteisMetodos.nz(field.getValue(), "");
				if(value.isEmpty()){return;}
				
				if(!UteisMetodos.validateEmail(value)){
					field.setComponentError(new UserError("Informe o email corretamente"));
					ShowMensagens.showAlerta(field.getComponentError().toString());
				}
				// This also runs for invalid addresses; the write-back raises one more change
				// event, and on that pass the text is already lowercase.
				event.getProperty().setValue(value.toLowerCase());
			}
			
		});
		
	}

	
}
