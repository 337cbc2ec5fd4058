/*
 * Wraps a Vaadin data Item so that its properties come back as this package's Property; a null
 * column name returns null without a lookup.
 */
package br.com.ellalix;

@SuppressWarnings("serial")
public class Item 
{
	private com.vaadin.data.Item item;
	
	public Item(com.vaadin.data.Item item) 
	{
		this.item = item;
	}
	public Property getItemProperty(String column)
	{
		if(column == null) return null;
		
		return new Property(item.getItemProperty(column));
	}
	protected com.vaadin.data.Item getInstance()
	{
		return item;
	}
}
