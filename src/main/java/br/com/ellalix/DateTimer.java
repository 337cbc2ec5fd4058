/*
 * Picks a time of day with two NativeSelects, hours 00–23 and minutes 00–59, which are built on
 * the first attach and kept in the Tela holder. getValue reads both selects into a Date of the
 * current day with seconds zeroed. setValue(long) writes a time's hour and minute back into the
 * selects and then notifies the registered ValueChangeListeners. A change in either select runs
 * getValue, reapplies that field and calls setValue, so user edits and programmatic sets share one
 * notification path, and the setting flag stops the selects' own events from re-entering.
 */
package br.com.ellalix;

import br.com.meldano.UteisDate;
import br.com.meldano.UteisMetodos;

import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("serial")
public class DateTimer extends com.vaadin.ui.HorizontalLayout
{
	/**
	 * Holds the two selects so the listeners, getValue and setValue can all reach them; it is
	 * empty until init runs.
	 */
	private Tela tela = new Tela();
	/**
	 * Created lazily by addListener; while null, setValue notifies nobody.
	 */
	private List<ValueChangeListener> listeners;
	// true while setValue moves both selects, so their listeners leave the notice to it
	private boolean setting;
	
	/**
	 * Controls are built only on the first attach to a real parent; detaching (null parent) does
	 * nothing.
	 */
	@Override
	public void setParent(HasComponents parent)
	{
		super.setParent(parent);
		if(parent == null || super.getComponentCount() > 0) return;
		
		init();
	}
	private void init()
	{
		super.setWidth("-1px");
		super.setHeight("-1px");
		super.setMargin(false);
		super.setSpacing(true);
		
		super.addComponent(buildHour());
		super.addComponent(new Label(":"));
		super.addComponent(buildMinute());
		
		// Must come after both build calls, because setValue writes into the selects stored in
		// tela; it starts the control at the current hour and minute.
		setValue(System.currentTimeMillis());
	}
	private Component buildHour()
	{
		NativeSelect cb = new NativeSelect()
		{
			@Override
			public void setValue(Object newValue) throws ReadOnlyException
			{
				if(newValue == null) 
				{
					super.setValue(newValue);
					return;
				}
				
				// Items below 10 are stored as zero-padded strings and the rest as Integers, so an
				// int 7 becomes "07" to match its item, while 15 stays an Integer.
				if(Integer.class.isInstance(newValue))
				{
					newValue = (int)newValue;
					newValue = ((int)newValue < 10) ? "0"+newValue : newValue;
				}
				
				super.setValue(newValue);
			}
		};
		cb.setNullSelectionAllowed(false);
		cb.setNewItemsAllowed(false);
		cb.setInvalidAllowed(false);
		cb.addValueChangeListener(new com.vaadin.data.Property.ValueChangeListener()
		{
			@Override
			public void valueChange(com.vaadin.data.Property.ValueChangeEvent event)
			{
				if(setting) return;
				Date date = getValue();
				// getValue already holds the new hour; the hour is read again and passed with date
				// to UteisDate.setHour, then setValue pushes the result back into the selects and
				// notifies.
				int h = UteisMetodos.nz(tela.getHour().getValue(), 0);
				
				UteisDate.setHour(h, date);
				setValue(date);
			}
		});
		
		for(int i = 0; i <= 23; i++)
		{
			// Item ids mix types: 0–9 become "00"–"09" and 10–23 stay Integers, matching the
			// padding done in setValue above.
			cb.addItem((i < 10) ? "0"+i : i);
		}
		
		tela.setHour(cb);
		return cb;
	}
	private Component buildMinute()
	{
		NativeSelect cb = new NativeSelect()
		{
			@Override
			public void setValue(Object newValue) throws ReadOnlyException
			{
				if(newValue == null) 
				{
					super.setValue(newValue);
					return;
				}
				
				if(Integer.class.isInstance(newValue))
				{
					newValue = (int)newValue;
					newValue = ((int)newValue < 10) ? "0"+newValue : newValue;
				}
				
				super.setValue(newValue);
			}
		};
		cb.setNullSelectionAllowed(false);
		cb.setNewItemsAllowed(false);
		cb.setInvalidAllowed(false);
		cb.addListener(new com.vaadin.data.Property.ValueChangeListener()
		{
			@Override
			public void valueChange(com.vaadin.data.Property.ValueChangeEvent event)
			{
				if(setting) return;
				Date date = getValue();
				// Same path as the hour listener, applied to the minute field.
				int m = UteisMetodos.nz(tela.getMin().getValue(), 0);
				
				UteisDate.setMin(m, date);
				setValue(date);
			}
		});
		
		for(int i = 0; i <= 59; i++)
		{
			cb.addItem((i < 10) ? "0"+i : i);
		}
		
		tela.setMin(cb);
		return cb;
	}
	public Date getValue()
	{
		// Starts from the current moment, so the date part is always today; only the hour and
		// minute come from the selects.
		Date date = new Date();
		int h = UteisMetodos.nz(tela.getHour().getValue(), 0);
		int m = UteisMetodos.nz(tela.getMin().getValue(), 0);
		
		UteisDate.setHour(h, date);
		UteisDate.setMin(m, date);
		UteisDate.setSec(0, date);
		return date;
	}
	public void setValue(Date time)
	{
		// A null Date is ignored: the selects keep their values and no listener runs.
		if(time == null) return;
		setValue(time.getTime());
	}
	public void setValue(long time)
	{
		int h = UteisDate.getHour(time);
		int m = UteisDate.getMin(time);
		
		// Example: a time of 07:05 sets the hour select to "07" and the minute select to "05"; the
		// flag makes their change listeners return at once.
		setting = true;
		tela.getHour().setValue(h);
		tela.getMin().setValue(m);
		setting = false;
		
		// Listeners run once on every setValue, including the initial one from init and each
		// select change.
		if(listeners != null)
		{
			for(ValueChangeListener change : listeners)
			{
				// Listeners get the time as passed in, with its own date and seconds, not the
				// value getValue would rebuild.
				change.valueChange(time);
			}
		}
	}
	public long getTime()
	{
		return getValue().getTime();
	}
	/**
	 * Package-private; each call appends, so registering the same listener twice notifies it
	 * twice.
	 */
	void addListener(ValueChangeListener valueChangeListener)
	{
		if(listeners == null) listeners = new LinkedList<>();
		listeners.add(valueChangeListener);
	}
	
	public static abstract class ValueChangeListener
	{
		public abstract void valueChange(long time);
	}
	/**
	 * Serializable so the component that holds it in a field can be serialized along with it.
	 */
	private class Tela implements Serializable
	{
		private NativeSelect hour,min;
		
		public NativeSelect getHour()
		{
			return hour;
		}
		public void setHour(NativeSelect hour)
		{
			this.hour = hour;
		}
		public NativeSelect getMin()
		{
			return min;
		}
		public void setMin(NativeSelect min)
		{
			this.min = min;
		}
	}
}
