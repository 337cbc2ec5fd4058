/*
 * Abstract base for fields typed against a mask whose '#' and '?' characters mark input positions.
 * The constructor only stores the mask and the case; attaching the field runs init. Init adds a
 * length-and-content validator and, when the mask has input positions, derives every regex through
 * setMask and adds a blur listener that reformats the text. Validation strips the mask's literals,
 * waits for exactly maxLen input characters matching validarMask, then defers to the subclass's
 * isValid.
 */
package br.com.ellalix;

import br.com.meldano.Regex;
import br.com.meldano.UteisMetodos;

import com.vaadin.data.Validator;
import com.vaadin.data.validator.RegexpValidator;
import com.vaadin.event.FieldEvents;
import com.vaadin.server.UserError;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Notification;

import java.io.Serializable;

/**
 * Para o edit funcionar é obrigatório o metódo 'isValid(String)'. Crie a sua própria validação
 */
@SuppressWarnings("serial")
public abstract class TextFieldMasked extends TextField {

	/**
	 * Separate from TextFieldLetras.Case; it chooses whether the blur listener upper- or
	 * lowercases the text before formatting.
	 */
	public static enum Case implements Serializable{UpperCase, LowerCase};
	/**
	 * Mascaras disponíveis
	 */
	public static enum Mask implements Serializable{
		CPF_MASK("###.###.###-##"),
		CNPJ_MASK("##.###.###/####-##"),
		TEL_MASK("(##)####-####"),
		CEP_MASK("#####-###"),
		PLACA_MASK("???-####")
		;
		private String value;
		private Mask(String value){
			this.value = value;
		}
		public String getValue(){return value;}
	}

	private String caption;
	private FieldEvents.TextChangeListener textChange;
	private Component.Listener valueChange;
	private String mask;
	private Case caseLetter;
	private Regex validarMask;
	private RegexpValidator validar;
	private String noRegex;
	private String regex;
	private String regexFormat;
	private String replacement;
	/**
	 * Count of '#' and '?' in the mask, which is the number of input characters in a full entry;
	 * for "###.###.###-##" it is 11.
	 */
	private int maxLen;
	/**
	 * Full mask length including literals, 14 for the CPF mask; it is also set as the field's
	 * maximum length.
	 */
	private int maxLen2;
	private String errorValid;

	public TextFieldMasked(String caption, Mask mask) {
		this(caption, mask.getValue(), Case.UpperCase);
	}

	public TextFieldMasked(String caption, String mask) {
		this(caption, mask, Case.UpperCase);
	}


	public TextFieldMasked(String caption, String mask, Case case_){
		super(caption);

		this.caption = caption;
		caseLetter = case_;
		this.mask = mask;
		super.setInputPrompt(mask);
	}

	@Override
	public void setParent(HasComponents parent) {
		super.setParent(parent);
		if(parent == null) {return;}
		init();
	}

	protected abstract boolean isValid(String value);

	private void init() {
		super.setImmediate(true);
		super.setNullRepresentation("");
		super.setInvalidCommitted(false);
		super.setNullRepresentation("");
		super.setTextChangeTimeout(100);
		super.setTextChangeEventMode(AbstractTextField.TextChangeEventMode.TIMEOUT);

		super.addValidator(new Validator() {

			@Override
			public void validate(Object value) throws InvalidValueException {
				TextField edit = TextFieldMasked.this;
				String value2 = UteisMetodos.nz(value, "");
				// noRegex removes every character outside the mask's accepted class, so only input
				// characters are counted against maxLen. Without a mask there is no noRegex.
				if(getNoRegex() != null) value2 = value2.replaceAll(getNoRegex(), "");

				// Empty input always passes this validator and clears its error.
				if(value2.isEmpty()){edit.setComponentError(null); return;}

				// Partial or non-matching input leaves the current component error unchanged; only
				// a full, matching entry is handed to isValid, and a failure there shows
				// getErrorValid().
				if(value2.length() == getMaxLen() && validarMask.isValid(value2)){
					edit.setComponentError(null);
					if(!TextFieldMasked.this.isValid(value2))
						edit.setComponentError(new UserError(getErrorValid()));

					return;
				}
			}
		});

		// Without a '#' or '?' position nothing below runs, so noRegex, regex and validar stay
		// null and no blur listener is added; a mask such as "abc" stops at the third check.
		if(mask == null) return;
		if(mask.trim().length() < 1){return;}
		if(mask.replaceAll("[^\\#\\?]", "").trim().length() < 1){return;}

		super.removeTextChangeListener(textChange);
		super.removeListener(valueChange);
		setMask(mask);

		super.addBlurListener(new FieldEvents.BlurListener() {

			@Override
			public void blur(FieldEvents.BlurEvent event) {
				TextField edit = (TextField) event.getComponent();
				String value = UteisMetodos.nz(edit.getValue(), "");
				
				//removendo tudo
				value = value.replaceAll(getNoRegex(), "");
				// If only mask literals were left, the field is cleared.
				if(value.isEmpty())edit.setValue(value);
				//antes de formatar, tentar validar se é compatível
				value = value.replaceAll(getNoRegex(), "");
				// Incomplete or non-matching input is left exactly as typed.
				if(value.length() != getMaxLen() || !validarMask.isValid(value)){
					return;
				}
				
				//formatando
				value = caseLetter == Case.UpperCase ? value.toUpperCase() : value.toLowerCase();
				// Inserts the mask's literals between the captured groups; with TextFieldCEL's
				// "($1)$2-$3", groups a, b and c become "(a)b-c".
				value = value.replaceAll(getRegex(), getReplacement());
				edit.setValue(value);
			}
		});
	}
	
	private int findLastText(String value){
		if(value.isEmpty())return 0;
		
		value = value.replaceAll(this.regexFormat, this.replacement);
		String no = this.noRegex.replace("^", "");
		Regex regex = new Regex(no);
		
		value = UteisMetodos.reverse(value);
		int idxNum = regex.findStart(value);
		idxNum = value.length() - idxNum;
		return idxNum;
	}
	
	public void setMask(Mask mask) {
		setMask(mask.getValue());
	}

	/**
	 * Each derived value depends on an earlier one: the negated class comes from rgxValid, and
	 * validarMask, regexFormat and the replacement come from the group regex. maxLen counts only
	 * '#' and '?', while the field's maximum length allows the whole mask.
	 */
	public void setMask(String mask) {
		this.mask = mask;
		super.setInputPrompt(mask);

		String rgxValid = Regex.getRegexValid(this.mask);
		// setValidator removes the previous RegexpValidator before adding this one, so repeated
		// setMask calls keep a single such validator on the field.
		setValidator(new RegexpValidator(rgxValid, "Texto inválido"));

		String noRgx = getRegexNoValid(rgxValid);
		setNoRegex(noRgx);

		String rgx = Regex.getRegexGroup(this.mask);
		setRegex(rgx);

		// Every "{" becomes "{0," because the replacement's "\0" is an escaped literal 0; "{3}"
		// turns into "{0,3}", so the anchored pattern accepts partly typed groups.
		setRegexFormat("^" + rgx.replaceAll("([\\{])", "$1\\0,") + "$");

		validarMask = new Regex(rgx);

		String rgxRpl = Regex.getReplacementRegex(this.mask);
		setReplacement(rgxRpl);

		setMaxLen(this.mask.replaceAll("[^#\\?]", "").length());
		setMaxLen2(this.mask.length());
		super.setMaxLength(this.mask.length());
	}


	public void setErrorMessageValidator(String msg) {
		// validar is null until setMask has run, so this only works after the base init has set a
		// mask with input positions.
		RegexpValidator validator = getValidar();
		validator.setErrorMessage(msg);
	}

	protected String getErrorValid() {
		return errorValid;
	}

	protected void setErrorValid(String errorValid) {
		this.errorValid = errorValid;
	}
	public Regex getValidarMask() {
		return validarMask;
	}

	public void setValidarMask(Regex validarMask) {
		this.validarMask = validarMask;
	}

	public RegexpValidator getValidar() {
		return validar;
	}

	public void setValidator(RegexpValidator validar) {
		removeValidator(this.validar);
		this.validar = validar;
		addValidator(validar);
	}

	public String getNoRegex() {
		return noRegex;
	}

	public void setNoRegex(String noRegex) {
		this.noRegex = noRegex;
	}

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public String getRegexFormat() {
		return regexFormat;
	}

	public void setRegexFormat(String regexFormat) {
		this.regexFormat = regexFormat;
	}

	public String getReplacement() {
		return replacement;
	}

	public void setReplacement(String replacement) {
		this.replacement = replacement;
	}

	public int getMaxLen() {
		return maxLen;
	}

	public void setMaxLen(int maxLen) {
		this.maxLen = maxLen;
	}

	public int getMaxLen2() {
		return maxLen2;
	}

	public void setMaxLen2(int maxLen2) {
		this.maxLen2 = maxLen2;
	}

	/**
	 * Turns a "^[class]*$" pattern into its negation: it strips the leading "^[", then strips the
	 * trailing "]*$" from the reversed text; "^[0-9]*$" gives "[^0-9]".
	 */
	protected String getRegexNoValid(String regex){
		String no = regex.replaceFirst("\\^\\[", "");
		no = UteisMetodos.reverse(no).replaceFirst("\\$\\*]", "");
		no = UteisMetodos.reverse(no);

		// Drops each backslash together with the character after it, so escaped members are left
		// out of the negated class and get stripped as well.
		no = no.replaceAll("\\\\.{1}", ""); //tirando os residentes

		return "[^"+ no +"]";
	}

	public String getValueMask() {
		// Applies the group regex and replacement to the current text; blank text gives null, and
		// getRegex() is only set by setMask.
		String value = super.getValue();
		if (value == null || value.trim().equals(""))
			return null;

		return value.replaceAll(getRegex(), getReplacement());
	}

	@Override
	public void setCaption(String caption) {
		super.setCaption(caption);
		// Keeps the first non-null caption: after setCaption("A") and then setCaption("B"), the
		// field shows "B" while the stored caption stays "A"; passing null resets it.
		if(this.caption == null || caption == null){
			this.caption = caption;
		}
	}

	/**
	 * Validar CPF/CNPJ
	 * @param edit
	 */
	public static void validarCpfCnpj(TextField edit){
		// The old error is cleared first, so a valid value leaves the field without an error;
		// empty text is passed on to the validator as "".
		edit.setComponentError(null);
		String cpfCnpj = UteisMetodos.nz(edit.getValue(), "");
		if(!UteisMetodos.validateCPFCNPJ(cpfCnpj)){
			Notification.show("CPF/CNPJ inválido", Notification.Type.WARNING_MESSAGE);
			edit.setComponentError(new UserErro("CPF/CNPJ inválido"));
			
		}
	}

}
