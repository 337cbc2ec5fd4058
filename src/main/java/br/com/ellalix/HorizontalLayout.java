/*
 * Adds shorthand to Vaadin's HorizontalLayout: margins from four booleans, plus alignment or
 * expand ratio applied to the last-added component, so those two must follow an addComponent call
 * and need a non-empty layout.
 */
package br.com.ellalix;

import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;

@SuppressWarnings("serial")
public class HorizontalLayout extends com.vaadin.ui.HorizontalLayout
{
	public HorizontalLayout() 
	{
		super();
	}
	public HorizontalLayout(Component... children)
	{
		super(children);
	}
	
	public void setMargin(boolean top, boolean right, boolean bottom, boolean left)
	{
		super.setMargin(new MarginInfo(top, right, bottom, left));
    }
	public void setComponentAlignment(Alignment alignment)
	{
		super.setComponentAlignment(super.getComponent(super.getComponentCount()-1),alignment);
	}
	public void setExpandRatio(float ratio)
	{
		super.setExpandRatio(super.getComponent(super.getComponentCount()-1),ratio);
	}
}
