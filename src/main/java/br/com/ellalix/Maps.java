/*
 * Popup button that shows a map frame for a latitude and longitude, with an optional button that
 * opens the same point in Google Maps. Each time the popup opens, it clears the error state. If no
 * frame URL can be built, it sets an error, shows an alert and closes again. Otherwise it builds
 * the content on the first opening and points the frame at the current coordinates. Both URLs need
 * non-empty coordinates and a base URL set through setUrlMap or setUrlGoogle.
 */
package br.com.ellalix;

import br.com.meldano.UteisVaadin;

import com.vaadin.server.ExternalResource;
import com.vaadin.server.UserError;
import com.vaadin.shared.ui.BorderStyle;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.BrowserFrame;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;

@SuppressWarnings("serial")
public class Maps extends ButtonPopUp
{
	private String latitude,longitude;
	private BrowserFrame map;
	private Label localDescription;
	private String urlMap,urlGoogle;
	/**
	 * Text used both as the component error and as the alert when the frame URL cannot be built.
	 */
	private final String errCoord="Coordenadas(lat,lon) não existem";
	/**
	 * Sent as the z parameter of the frame URL; a change takes effect on the next load.
	 */
	private int zoomMap=15;
	
	public Maps()
	{
		this(null,null);
	}
	public Maps(String lat,String log)
	{
		super.setCaption("Map");
		latitude=lat;longitude=log;
	}
	public void setZoomMap(int zoomMap)
	{
		this.zoomMap=zoomMap;
	}
	/**Indica se existe algum error na seleção.*/
	@SuppressWarnings("deprecation")
	public void setComponentError(String componentError)
	{
		if(componentError!=null && !componentError.isEmpty())
		{
			super.setComponentError(new UserError(componentError));
		}	
		else
		{
			super.setComponentError(null);
		}	
	}
	@Override
	public void setParent(HasComponents parent) 
	{
		super.setParent(parent);
		// init runs on each attach to a non-null parent, not only the first.
		if(parent == null) return;
		init();
	}
	private void init()
	{
		super.setIcon(new ThemeResource("images/maps16x16.png"));
		super.setTabIndex(-1);
		super.addPopupVisibilityListener(new com.vaadin.ui.PopupView.PopupVisibilityListener()
		{		
			@Override
			public void popupVisibilityChange(com.vaadin.ui.PopupView.PopupVisibilityEvent event)
			{
				if(event.getPopupView().isPopupVisible()==false) return;
				setComponentError("");//sempre limpar o state error
				if(getUrlMap(latitude,longitude)==null)
				{
					setComponentError(errCoord);
					ShowMensagens.showAlerta(errCoord);
					event.getPopupView().setPopupVisible(false);
					return;
				}
				// map doubles as the built flag: the content is created once, and later openings
				// only reload the frame.
				if(map==null)
				{
					Component c=buildMap();
					setPopupComponent(c);
				}
				loadMap();				
			}		
		});		
	}
	private Component buildMap()
	{
		com.vaadin.ui.VerticalLayout layout=new com.vaadin.ui.VerticalLayout();
		layout.setSizeFull();
		layout.setSpacing(true);		
		// The Google button is added only if its URL can be built when the content is first built;
		// setting urlGoogle later does not add it.
		if(getUrlGoogle(latitude,longitude)!=null)
		{
			layout.addComponent(buildGoogleMap());
		}		
		map=new BrowserFrame();
		map.setSizeFull();
		layout.addComponent(map);
		layout.setExpandRatio(map,3);
		// localDescription stays null until this first build, so getLocalDescription returns null
		// before the popup has opened.
		layout.addComponent(localDescription=new Label("",ContentMode.HTML));
		return layout;
	}
	public Label getLocalDescription()
	{
		return localDescription;
	}
	public void setLocalDescription(Label localDescription)
	{
		this.localDescription = localDescription;
	}
	private String getUrlMap(String latitude,String longitude)
	{
		if(latitude==null || latitude.isEmpty())return null;
		if(longitude==null || longitude.isEmpty())return null;
		if(urlMap==null || urlMap.isEmpty())return null;
		// The slash is appended to the stored field itself, so later calls find it already there.
		// Example: base b with lat -23.5, lon -46.6 and zoom 15 gives
		// b/#lang=pt&lat=-23.5&lon=-46.6&z=15.
		if(!urlMap.endsWith("/"))
		{
			urlMap+="/";
		}
		return urlMap+"#lang=pt&lat="+latitude+"&lon="+longitude+"&z="+zoomMap;
	}
	private Component buildGoogleMap()
	{
		Button btn=new Button("Google Maps");
		btn.setIcon(new ThemeResource("images/maps16x16.png"));
		btn.setTabIndex(-1);
		btn.addClickListener(new com.vaadin.ui.Button.ClickListener()
		{
			@Override
			public void buttonClick(com.vaadin.ui.Button.ClickEvent event) 
			{
				buscarGooMap();
			}
		});
		return btn;
	}
	private void buscarGooMap()
	{
		if(urlGoogle==null || urlGoogle.isEmpty())return;
		String url=getUrlGoogle(latitude,longitude);	
		// Passes 50 and 80 to UteisVaadin to size the new window that opens on the Google URL.
		int w=(int)UteisVaadin.getScreenWidth(50);
		int h=(int)UteisVaadin.getScreenHeight(80);
		UteisVaadin.open(new ExternalResource(url),"_blank",null,w,h,BorderStyle.NONE);
	}
	private void loadMap()
	{
		String url=getUrlMap(latitude,longitude);
		// Does nothing without coordinates, a base URL or a built frame, so setLatiLong can be
		// called before the popup has opened.
		if(url==null) return;
		if(map==null) return;
		map.setSource(new ExternalResource(url));
	}
	public String getUrlMap()
	{
		return urlMap;
	}
	public void setUrlMap(String urlMap)
	{
		this.urlMap = urlMap;
	}
	private String getUrlGoogle(String latitude,String longitude)
	{
		if(latitude==null || latitude.isEmpty())return null;
		if(longitude==null || longitude.isEmpty())return null;
		if(urlGoogle==null || urlGoogle.isEmpty())return null;
		if(!urlGoogle.endsWith("/"))
		{
			urlGoogle+="/";
		}
		// Example: base g with lat -23.5 and lon -46.6 gives g/maps?q=loc:-23.5,-46.6.
		return urlGoogle+"maps?q=loc:"+latitude+","+longitude;
	}	
	public String getUrlGoogle()
	{
		return urlGoogle;
	}
	public void setUrlGoogle(String urlGoogle)
	{
		this.urlGoogle = urlGoogle;
	}
	public String getLatitude()
	{
		return latitude;
	}
	public void setLatitude(String latitude)
	{
		// Unlike setLatiLong, this only stores the value; the frame updates on the next popup
		// opening.
		this.latitude = latitude;
	}
	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}
	/**
	 * Also loads the frame on the new coordinates if it is built.
	 */
	public void setLatiLong(String latitude,String longitude)
	{
		this.latitude=latitude;
		this.longitude=longitude;
		loadMap();
	}
	public String getLongitude()
	{
		return longitude;
	}
	
}
