package br.com.ellalix;

import br.com.meldano.Regex;

import com.vaadin.data.validator.RegexpValidator;
import com.vaadin.event.FieldEvents;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.HasComponents;

import java.io.Serializable;

/**
 * <p>Edit para somente texto sem ponto, vírgula, números e carcateres de acentuação.</p>
 * 
 * <p>Escolhedo um valor 'Case' como 'LowerCase' passa a funcionar com palavras minúsculas.</p>
 * <code>
 * <pre>
 * Exemplo: TextFieldLetras txtLetras = new TextFieldLetras(caption, LowerCase);
 * Ou:      TextFieldLetras txtLetras = new TextFieldLetras(); txtLetras.setUpperCase(false);
 * </pre>
 * </code>
 * 
 * <p>Escolhedo um valor 'Case' como 'UpperCase' passa a funcionar com palavras maiúsculas.</p>
 * <code>
 * <pre>
 * Exemplo: TextFieldLetras txtLetras = new TextFieldLetras(caption, UpperCase);
 * Ou:      TextFieldLetras txtLetras = new TextFieldLetras(); txtLetras.setUpperCase(true);
 * </pre>
 * </code>
 * 
 *
 */
@SuppressWarnings("serial")
public class TextFieldLetras extends TextField {

	/**
	 * This is a separate type from TextFieldMasked.Case, so the two are not interchangeable.
	 */
	public static enum Case implements Serializable{UpperCase, LowerCase};

	public static final Case UpperCase = Case.UpperCase;
	public static final Case LowerCase = Case.LowerCase;

	/**
	 * Used for the text-change check, so either case passes there. regexUpper and regexLower also
	 * accept the empty string.
	 */
	private final String regex = "[a-zA-Z]+";
	private final String regexUpper = "^[A-Z]*$";
	private final String regexLower = "^[a-z]*$";
	private String msg = "Somente Letra";
	private RegexpValidator validar;
	private Regex validarLetra;
	private Case cs;

	public TextFieldLetras() {
		this(null);
	}

	/**
	 * Edit para somente texto sem pontos, vírgula, números e carcateres de acentuação, no formato maiúsculo.
	 * @param caption
	 */
	public TextFieldLetras(String caption) {
		this(caption, UpperCase);
	}

	/**
	 * <p>Edit para somente texto sem pontos, vírgula, números e carcateres de acentuação.</p>
	 * 
	 * <p>Escolhedo um valor 'Case' como 'LowerCase' passa a funcionar com palavras minúsculas.</p>
	 * <code>
	 * <pre>
	 * Exemplo: TextFieldLetras txtLetras = new TextFieldLetras(caption, LowerCase);
	 * Ou:      TextFieldLetras txtLetras = new TextFieldLetras(); txtLetras.setUpperCase(false);
	 * </pre>
	 * </code>
	 * 
	 * <p>Escolhedo um valor 'Case' como 'UpperCase' passa a funcionar com palavras maiúsculas.</p>
	 * <code>
	 * <pre>
	 * Exemplo: TextFieldLetras txtLetras = new TextFieldLetras(caption, UpperCase);
	 * Ou:      TextFieldLetras txtLetras = new TextFieldLetras(); txtLetras.setUpperCase(true);
	 * </pre>
	 * </code>
	 * 
	 * @param caption
	 * @param cs
	 */
	public TextFieldLetras(String caption, Case cs) {
		// The chained constructor sets cs to UpperCase, so cs has to be assigned after it. Passing
		// -1 to setMaxLength means no length limit is set here.
		this(caption, -1);
		this.cs = cs;
	}
	
	public TextFieldLetras(String caption, int maxLength){
		this(caption, "");
		setMaxLength(maxLength);
	}

	public TextFieldLetras(String caption, String value) {
		super.setCaption(caption);
		super.setValue(value);
		cs = UpperCase;
	}

	@Override
	public void setParent(HasComponents parent) {
		super.setParent(parent);
		if(parent == null) {return;}
		init();
	}

	/**
	 * Runs on every attach and rebuilds validar from cs, so a validator given through setValidar
	 * before attach is replaced.
	 */
	private void init() {
		// validar only supplies the alert text. The check itself uses validarLetra, which accepts
		// both cases, so a lowercase letter in UpperCase mode raises no alert.
		validarLetra = new Regex(regex);
		if(cs == null){
			validar = new RegexpValidator(regex, msg);
		} else if(cs.equals(UpperCase)){
			validar = new RegexpValidator(regexUpper, msg + " Maiúscula");
		}
		else{
			validar = new RegexpValidator(regexLower, msg + " Minúscula");
		}
		
		setWidth("73");
		setImmediate(true);
		setNullRepresentation("");
		setInvalidCommitted(false);
		// A zero timeout sends text changes without waiting for a pause in typing.
		setTextChangeTimeout(0);
		setTextChangeEventMode(AbstractTextField.TextChangeEventMode.TIMEOUT);

		addListener(new FieldEvents.TextChangeListener() {
			int pos; TextField edit;

			@Override
			public void textChange(FieldEvents.TextChangeEvent event) {
				// Empty text is not checked, so clearing the field raises no alert.
				if(event.getText().length() < 1){return;}
				if(!validarLetra.isValid(event.getText())){
					ShowMensagens.showAlerta(validar.getErrorMessage());
					return;
				}
			}
		});
	}

	public RegexpValidator getValidar() {
		return validar;
	}

	public void setValidar(RegexpValidator validar) {
		this.validar = validar;
	}

	/**
	 * Verifica se o edit está com o formato maiúsculo
	 * @return
	 */
	public boolean isUpperCase(){return cs.equals(UpperCase);}

	/**
	 * Força uma palavra para maiúscula ou minúscula.
	 * @param upperCase
	 */
	public void setUpperCase(boolean upperCase){
		// Takes effect immediately. init later rebuilds the same validator from cs, so calling
		// this before attach is kept.
		cs = upperCase ? UpperCase : LowerCase;
		if(cs.equals(UpperCase)){
			validar = new RegexpValidator(regexUpper, msg + " Maiúscula");
		}
		else{
			validar = new RegexpValidator(regexLower, msg + " Minúscula");
		}
	}
	
}
