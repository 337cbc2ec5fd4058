/*
 * Month picker built on NativeSelect. Its items are created on the first attach, one per Month,
 * and each is keyed by a caption string chosen by CaptionMode. Each item stores its displayed text
 * in property mes and the upper-case English full name in mesDefault, which getValueInt maps back
 * to a month number. The overridden getValue returns mes, not the item id. The current month is
 * selected as soon as the items exist.
 */
package br.com.ellalix;

import br.com.meldano.UteisDate;

import com.vaadin.ui.HasComponents;
import com.vaadin.ui.NativeSelect;

import java.io.Serializable;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.Locale;

public class SelectMes extends NativeSelect {

	private CaptionMode tipoCaption;

	/**
	 * NUMERO keys items by month number, EXTENSO by the short name in the default locale, and
	 * EXTENSO_FULL by the full name. All keys are upper-cased.
	 */
	public enum CaptionMode implements Serializable {
		NUMERO, EXTENSO, EXTENSO_FULL;
	}

	public SelectMes() {
		this(SelectMes.CaptionMode.EXTENSO);
	}

	public SelectMes(String caption) {
		this(SelectMes.CaptionMode.EXTENSO);
		super.setCaption(caption);
	}

	public SelectMes(CaptionMode tipoMes) {
		super("Mês");
		tipoCaption = tipoMes;
	}

	@Override
	public void setParent(HasComponents parent) {
		super.setParent(parent);
		// the months are added once, on the first attach
		if (parent == null || super.size() > 0) {
			return;
		}
		init();
	}

	/**
	 * Returns 0 when nothing is selected. Otherwise the English name, for example MARCH, goes
	 * through Month.valueOf to give 3.
	 */
	public int getValueInt() {
		if(getValueDefault()==null){
			return 0;
		}
		return Month.valueOf(getValueDefault()).getValue();
	}

	/**
	 * Rebuilds the item id the same way init does, so it can select an item from a Month alone.
	 * For March it selects "3" in NUMERO mode, or the upper-cased short name in the default locale
	 * otherwise.
	 */
	public void setValue(Month m) {
		Locale locale = Locale.getDefault();
		TextStyle style = CaptionMode.EXTENSO_FULL.equals(tipoCaption) ? TextStyle.FULL : TextStyle.SHORT;
		// item ids are strings, also in NUMERO mode
		Object value = CaptionMode.NUMERO.equals(tipoCaption) ? String.valueOf(m.getValue()) : m.getDisplayName(style, locale).toUpperCase();
		super.setValue(value);
	}

	public String getValueDefault() {
		if(super.getValue()==null){
			return null;
		}
		if (super.getContainerProperty(super.getValue(), "mesDefault")==null) {
			return null;
		}
		return (String) super.getContainerProperty(super.getValue(), "mesDefault").getValue();
	}

	@Override
	public String getValue() {
		if(super.getValue()==null){
			return null;
		}
		if (super.getContainerProperty(super.getValue(), "mes")==null) {
			return null;
		}
		return (String) super.getContainerProperty(super.getValue(), "mes").getValue();
	}

	private void init() {
		super.setNullSelectionAllowed(false);
		super.setNewItemsAllowed(false);
		super.setInvalidAllowed(false);

		super.addContainerProperty("value", Integer.class, null);
		super.addContainerProperty("mes", String.class, null);
		super.addContainerProperty("mesDefault", String.class, null);
		
		Locale locale = Locale.getDefault();
		TextStyle style = CaptionMode.EXTENSO_FULL.equals(tipoCaption) ? TextStyle.FULL : TextStyle.SHORT;
		Object value = null;
		com.vaadin.data.Item item = null;
		
		for (Month m : Month.values()) {
			value = CaptionMode.NUMERO.equals(tipoCaption) ? Integer.valueOf(m.getValue()) : m.getDisplayName(style, locale);
			// The item id and the mes property hold the same upper-cased text.
			item = addItem(String.valueOf(value).toUpperCase());
			item.getItemProperty("mes").setValue(String.valueOf(value).toUpperCase());
			// This value is always the English full name, whatever the mode, so getValueInt can
			// pass it to Month.valueOf.
			item.getItemProperty("mesDefault").setValue(m.getDisplayName(TextStyle.FULL,Locale.ENGLISH).toUpperCase());
		}
		// Month.of throws DateTimeException unless the value is between 1 and 12.
		int mes = UteisDate.getMonth(System.currentTimeMillis());
		setValue(Month.of(mes));
	}

}
