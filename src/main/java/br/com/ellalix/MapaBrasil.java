/*
 * Shows a 500 by 500 map of Brazil in an AbsoluteLayout: a base image at the origin and one
 * clickable image per state, each placed by pixel offsets. Clicking a state writes its two-letter
 * code, kept as the image id, into the optional bound field. It then re-enables every child of the
 * layout and disables the clicked one, so the current choice is the single disabled state. With no
 * field given, clicks only change which image is disabled.
 */
package br.com.ellalix;

import com.vaadin.event.MouseEvents;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Component;
import com.vaadin.ui.Image;

import java.util.Iterator;

@SuppressWarnings("serial")
public class MapaBrasil extends AbsoluteLayout
{
	/**
	 * Receives the selected state code; it may be null, and then no value is written.
	 */
	private AbstractField component;
	
	public MapaBrasil()
	{
		this(null);
	}
	public MapaBrasil(AbstractField component)
	{
		this.component = component;
		super.setStyleName("noExpand");
		super.setWidth("500");
		super.setHeight("500");
		
		addComponent(new Image(null, new ThemeResource("images/mapa/brasil2.png")), 0f, 0f);
		addComponent(new ImgEstado("AM","Amazonas.png"), 43f, 12f);
		addComponent(new ImgEstado("PA","Para.png"), 38f, 183f);
		addComponent(new ImgEstado("AC","Acre.png"), 157f, 10f);
		addComponent(new ImgEstado("AP","Amapa.png"), 18f, 232f);
		addComponent(new ImgEstado("BA","Bahia.png"), 170f, 327f);
		addComponent(new ImgEstado("CE","Ceara.png"), 103f, 389f);
		addComponent(new ImgEstado("PI","Piaui.png"), 103f, 334f);
		addComponent(new ImgEstado("MA","Maranha.png"), 82f, 308f);
		addComponent(new ImgEstado("MT","MatoGrosso.png"), 155f, 154f);
		addComponent(new ImgEstado("RO","Rondonia.png"), 160f, 92f);
		addComponent(new ImgEstado("MS","MatoGrossoSul.png"), 266f, 194f);
		addComponent(new ImgEstado("MG","MinasgGerais.png"), 233f, 274f);
		addComponent(new ImgEstado("RS","RioGrandeSul.png"), 382f, 206f);
		addComponent(new ImgEstado("RR","Roraima.png"), 7f, 120f);
		addComponent(new ImgEstado("SP","SaoPaulo.png"), 296f, 255f);
		addComponent(new ImgEstado("PR","Parana.png"), 328f, 235f);
		addComponent(new ImgEstado("SC","SantaCatarina.png"), 368f, 242f);
		addComponent(new ImgEstado("RN","RioGrandeNorte.png"), 128f, 422f);
		addComponent(new ImgEstado("PB","Paraiba.png"), 142f, 419f);
		addComponent(new ImgEstado("PE","Pernambuco.png"), 155f, 391f);
		addComponent(new ImgEstado("AL","Alagoas.png"), 174f, 424f);
		addComponent(new ImgEstado("SE","Sergipe.png"), 183f, 422f);
		addComponent(new ImgEstado("ES","EspiritoSantos.png"), 278f, 373f);
		addComponent(new ImgEstado("RJ","RioJaneiro.png"), 313f, 344f);
		addComponent(new ImgEstado("TO","Tocantins.png"), 126f, 279f);
		addComponent(new ImgEstado("GO","Goias.png"), 218f, 249f);
		addComponent(new ImgEstado("DF","DF.png"), 229f, 289f);
	}
	/**
	 * Takes top before left, the reverse of x then y: SP at 296, 255 sits 296 down and 255 across.
	 * The offsets are turned into the position CSS string that AbsoluteLayout.addComponent
	 * accepts.
	 */
	private void addComponent(Component c,float top,float left)
	{
		AbsoluteLayout.ComponentPosition position = new ComponentPosition();
		position.setTopValue(top);
		position.setLeftValue(left);
		super.addComponent(c, position.getCSSString());
	}
	private class ImgEstado extends Image
	{
		public ImgEstado(String caption,String source) 
		{
			addStyleName("opacityactive");
			addStyleName("opacityactive");
			// The id carries the state code that the click handler reads back as the selected
			// value.
			setId(caption);
			setSource(new ThemeResource("images/mapa/"+source));
			addClickListener(new MouseEvents.ClickListener() 
			{
				Iterator<Component> iterator;
				Component c;
				@Override
				public void click(MouseEvents.ClickEvent event) 
				{
					if(component != null)
					{
						component.setValue(event.getComponent().getId());
					}
					// The loop re-enables every child, the base map included, to clear the
					// previous selection before the clicked image is disabled.
					iterator = MapaBrasil.this.getComponentIterator();
					while (iterator.hasNext()) 
					{
						c = iterator.next();
						c.setEnabled(true);
					}
					event.getComponent().setEnabled(false);
				}
			});
		}
	}
}
