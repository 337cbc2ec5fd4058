package br.com.ellalix;

@SuppressWarnings("serial")
public class Item 
{
	private com.vaadin.data.Item item;
	
	public Item(com.vaadin.data.Item item) 
	{
		this.item = item;
	}
	/**
	 * A null column returns null. Otherwise a new wrapper is made around the underlying property
	 * on every call.
	 */
	public Property getItemProperty(String column)
	{
		if(column == null) return null;
		
		com.vaadin.data.Property property1 = item.getItemProperty(column);
		Property property2 = new Property(property1);
		
		return property2;
	}
	protected com.vaadin.data.Item getInstance()
	{
		return item;
	}
}
