/*
 * Asks the user to type a shown word or a hidden password, then runs the subclass's run method and
 * closes once the typed text matches. init builds the form on every attach. Each text change
 * longer than three characters is written to the field and passed to verif, which compares the
 * trimmed input with the stored password. When rsa is set and the stored value is longer than ten
 * characters, verif decrypts it before comparing. A blur listener on the window puts focus back in
 * the field.
 */
package br.com.ellalix;

import br.com.meldano.UteisMetodos;
import br.com.meldano.UteisSecurity;

import com.vaadin.event.FieldEvents;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.AbstractComponentContainer;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;
import com.vaadin.ui.PasswordField;

public abstract class WindowPassword extends Window {

	private Label lab;
	private AbstractTextField editConfirm;
	/**
	 * Read only in init, so setSecret must be called before attaching. True gives a PasswordField
	 * and a generic prompt; false gives a TextField and a prompt that shows the expected word.
	 */
	private boolean secret;
	private boolean rsa;
	private Button btn;
	private String password;

	public abstract void run();

	public WindowPassword(String password) {
		this(password, false, false);
	}

	public WindowPassword(String password, boolean secret, boolean rsa) {
		this.password = password;
		this.secret = secret;
		this.rsa = rsa;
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
		super.center();
		super.setModal(true);
		super.setResizable(false);
		super.setClosable(false);
		super.setWidth("300");
		super.setHeight("150");

		super.addBlurListener(new FieldEvents.BlurListener() {

			@Override
			public void blur(FieldEvents.BlurEvent event) {
				editConfirm.focus();
			}
		});

		VerticalLayout content = new VerticalLayout();
		content.setSizeFull();
		content.setMargin(new MarginInfo(false, false, false, true));
		super.setContent(content);

		lab = new Label();
		if (secret) {
			lab.setCaption("Digite a senha:");

			editConfirm = new PasswordField();
		} else {
			lab.setCaption("Digite a palavra:'" + this.password + "'");

			editConfirm = new TextField();
		}
		editConfirm.setWidth("200");
		editConfirm.setTabIndex(1);
		editConfirm.setImmediate(true);
		content.addComponent(lab);
		content.addComponent(editConfirm);

		editConfirm.addTextChangeListener(new FieldEvents.TextChangeListener() {

			@Override
			public void textChange(FieldEvents.TextChangeEvent event) {
				// Only texts of four or more characters are checked, e.g. "abc" is ignored and
				// "abcd" is compared.
				if (event.getText().length() > 3) {
					editConfirm.setValue(event.getText());
					verif();
				}
			}
		});
	}

	private void verif() {
		String confirm = UteisMetodos.nz(editConfirm.getValue(), "");
		// Trimming lets input with surrounding spaces still match.
		confirm = confirm.trim();
		String pw = password;
		if (pw == null || pw.isEmpty()) {
			ShowMensagens.showErro("Password null");
			return;
		}
		// With rsa set, stored values of ten characters or fewer are still compared as plain text.
		if (rsa && pw.length() > 10) {
			pw = new UteisSecurity().decrypt(pw);
		}
		// A mismatch returns silently, so the user can keep typing.
		if (!confirm.equals(pw)) {
			return;
		}
		run();
		close();
	}

	public void addComponent(Component c) {
		((AbstractComponentContainer) getContent()).addComponent(c);
	}

	public boolean isSecret() {
		return secret;
	}

	public void setSecret(boolean secret) {
		this.secret = secret;
	}

}
