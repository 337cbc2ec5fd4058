/*
 * Currency field for pt-BR amounts. While focused it holds a plain number for editing and raises
 * alerts on invalid keystrokes; on blur it is rewritten as currency text. getValueBigDouble reads
 * both forms, so focus and blur convert back and forth through it. The text-change listener is a
 * single shared instance, added on focus and removed on blur.
 */
package br.com.ellalix;

import br.com.meldano.UteisMetodos;

import com.vaadin.data.validator.RegexpValidator;
import com.vaadin.event.FieldEvents;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.HasComponents;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

@SuppressWarnings("serial")
public class TextFieldMoeda extends TextField {

	private RegexpValidator validar;
	private NumberFormat formatarNumero;

	public TextFieldMoeda() {
		this(null);
	}

	public TextFieldMoeda(String caption) {
		this(caption, null);
	}

	public TextFieldMoeda(String caption, String value) {
		super(caption, value);
		formatarNumero = NumberFormat.getCurrencyInstance(new Locale("pt","BR"));
		formatarNumero.setMaximumFractionDigits(2);
		// The first character may be a minus, a digit, 'R' or '$', and the rest only digits and
		// dots; this validator is never added to the field and only drives the alerts in
		// eventTextChange.
		validar = new RegexpValidator("^[\\-0-9R\\$][0-9\\.]*$", "Somente números ou caractere decimal '.'");
	}

	@Override
	public void setParent(HasComponents parent) {
		super.setParent(parent);
		if(parent == null) {return;}
		init();
	}

	private void init(){
		super.setInputPrompt("$0.00");
		super.setWidth("100");
		super.setImmediate(true);
		super.setNullRepresentation("");
		super.setTextChangeTimeout(0);
		super.setTextChangeEventMode(AbstractTextField.TextChangeEventMode.TIMEOUT);
		
		super.addListener(eventTextChange);
		super.addListener(new FieldEvents.FocusListener() {
	        @Override
	        public void focus(FieldEvents.FocusEvent event) {
	        	TextFieldMoeda edit = (TextFieldMoeda) event.getComponent();
	        	edit.addListener(eventTextChange);
	        	
	        	String valor1 = UteisMetodos.nz(edit.getValue(), "");
	        	if(valor1.trim().isEmpty()){return;}
	        	BigDecimal valor2 = edit.getValueBigDouble();
	        	// Fraction check: "R$ 10,00" parses to 10.00 and is shown as "10", while "R$
	        	// 1.234,50" parses to 1234.50 and is shown as "1234.50".
	        	if(valor2.doubleValue() - valor2.longValue() != 0){
	        		edit.setValue(valor2.toString() + "");
	        	} else{
	        		edit.setValue(valor2.longValue() + "");
	        	}
	        }
	    });
		
		super.addListener(new FieldEvents.BlurListener() {
	        @Override
	        public void blur(FieldEvents.BlurEvent event) {
	        	TextFieldMoeda edit = (TextFieldMoeda) event.getComponent();
	        	edit.removeListener(eventTextChange);
	        	
	        	String valor1 = UteisMetodos.nz(edit.getValue(), "");
	        	if(valor1.trim().isEmpty()){return;}
	        	
	        	// Goes through setValue(double), so 1234.5 becomes pt-BR currency text such as "R$
	        	// 1.234,50".
	        	setValue(edit.getValueDouble());
	        }
	    });
	}
	
	@Override
	public void setValue(double value){
		if(Double.isNaN(value)){
			super.setValue("");
		} else{
			super.setValue(formatarNumero.format(value));
		}
	}
	
	@Override
	public void setValue(float value){
		if(Float.isNaN(value)){
			super.setValue("");
		} else{
			super.setValue(formatarNumero.format(value));
		}
	}
	
	@Override
	public double getValueDouble(){
		return getValueBigDouble().doubleValue();
	}
	
	/**
	 * Blank text, or text with no digits, returns 0. With both separators present, '.' is grouping, as in "1.234,56" giving
	 * 1234.56. A lone ',' or '.' is the decimal point, so "12,5" and "12.5" both give 12.5.
	 * Leftovers such as "1.2.3" make BigDecimal throw NumberFormatException.
	 */
	public BigDecimal getValueBigDouble(){
		String value = UteisMetodos.nz(super.getValue(), "");
		if(value.trim().isEmpty()){return new BigDecimal(0);}
		
		// Keeps digits, '-', ',' and '.', plus '*' and '|', which the class also lists; currency
		// symbols and spaces are removed.
		value = value.replaceAll("[^\\-0-9*|0-9|\\,|\\.]", "");
		if(!value.matches(".*[0-9].*")){return new BigDecimal(0);}
		if(value.contains(".") && value.contains(",")){
			value = value.replace(".", "").replace(",", ".");
		} else if(!value.contains(".") && value.contains(",")){
			value = value.replace(",", ".");
		}
        BigDecimal decimal = new BigDecimal(value);
        decimal.setScale(10, RoundingMode.HALF_UP);
        return decimal;
	}
	
	private FieldEvents.TextChangeListener eventTextChange = new FieldEvents.TextChangeListener() {
		TextField edit;

		@Override
		public void textChange(FieldEvents.TextChangeEvent event) {
			// Only raises an alert; the text stays as typed.
			if(!validar.isValid(event.getText()) && !event.getText().trim().isEmpty()){
				ShowMensagens.showAlerta(validar.getErrorMessage());
				return;
			}
		}
	};
}
