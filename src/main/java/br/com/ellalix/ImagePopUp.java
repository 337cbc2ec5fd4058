/*
 * Image that opens a popup holding the given layout, plus an optional message label, at the point
 * where the user clicks. The popup and its click listener are built once, on the first attach.
 * Each click makes the popup visible and adds it to AppContent.get() at the click's client
 * coordinates. The visibility listener takes it out of its parent again when it closes, so every
 * click adds it anew.
 */
package br.com.ellalix;

import br.com.talrolor.tela.AppContent;

import com.vaadin.event.MouseEvents;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Image;
import com.vaadin.ui.Label;

@SuppressWarnings("serial")
public class ImagePopUp extends Image
{
	private AbstractLayout content;
	/**
	 * Null until the first attach, so getPop and setPopupVisible need the image to be attached
	 * first.
	 */
	private PopupView pop;
	private String msg;
	
	public ImagePopUp(String msg, AbstractLayout content)
	{
		this(msg,new ThemeResource("images/help.png"),content);
	}
	public ImagePopUp(String msg,ThemeResource resource,AbstractLayout content)
	{
		super.setSource(resource);
		this.msg = msg;
		this.content = content;
	}

	/**
	 * The popup and its click listener are created the first time a non-null parent is set.
	 */
	@Override
	public void setParent(HasComponents parent)
	{
		super.setParent(parent);
		if(parent == null || pop != null) return;
		
		init();
	}
	private void init()
	{
		pop = buildPop(msg);
		super.addListener(new MouseEvents.ClickListener() 
		{
			@Override
			public void click(MouseEvents.ClickEvent event)
			{
				pop.setPopupVisible(true);
				// The position string puts the popup at the pointer: a click at x 120, y 40 gives
				// "top:40;left:120".
				AppContent.get().addComponent(pop,"top:"+event.getClientY()+";left:"+event.getClientX());
			}
		});
	}
	public AbstractLayout getContent() 
	{
		return content;
	}
	public PopupView getPop() 
	{
		return pop;
	}
	public void setPopupVisible(boolean value) 
	{
		pop.setPopupVisible(value);
	}
	public void removeComponent(Component component) 
	{
		content.removeComponent(component);
	}
	public final void addComponent(Component component) 
	{
		content.addComponent(component);
	}
	private PopupView buildPop(String msg)
	{
		// The message label is appended to content only once, since buildPop runs only from init;
		// with a null message or null content nothing is added.
		if(msg != null && content != null)
		{
			Label lab = new Label(msg);
			content.addComponent(lab);
		}
		
		PopupView pop = new PopupView(null, content);
		pop.setImmediate(true);
		pop.addPopupVisibilityListener(new com.vaadin.ui.PopupView.PopupVisibilityListener()
		{
			AbstractLayout layout;
			
			@Override
			public void popupVisibilityChange(com.vaadin.ui.PopupView.PopupVisibilityEvent event)
			{
				// Removing the popup from its parent on hide lets the next click add it again at
				// the new position.
				layout = (AbstractLayout)event.getPopupView().getParent();
				if(layout != null)
				{
					if(event.isPopupVisible() == false)
					{
						layout.removeComponent(event.getPopupView());
					}
				}
			}
		});
		
		return pop;
	}
}
