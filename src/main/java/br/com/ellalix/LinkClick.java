/*
 * Link whose download first runs the registered ClickListeners and then serves the stream. The
 * StreamResource constructor wraps the given resource, so every stream request calls onClick on
 * each listener in order before delegating. The FileResource and ExternalResource constructors
 * convert their source into a StreamResource and go through that same constructor.
 */
package br.com.ellalix;

import com.vaadin.server.DownloadStream;
import com.vaadin.server.ExternalResource;
import com.vaadin.server.FileResource;
import com.vaadin.server.StreamResource;
import com.vaadin.ui.Link;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class LinkClick extends Link
{
	private List<ClickListener> clickListener;
	
	public LinkClick()
	{
		super();
	}
	public LinkClick(String caption, final StreamResource resource) 
	{
		super.setCaption(caption);
		
		StreamResource streamResource = new StreamResource(resource.getStreamSource(), resource.getFilename()) 
		{
			@Override
			public DownloadStream getStream()
			{
				// With no listeners registered, the stream is served directly.
				if(clickListener == null) return resource.getStream();
				
				for(ClickListener click : clickListener)
				{
					click.onClick();
				}
				return resource.getStream();
			}
		};
		
		super.setResource(streamResource);
	}
	public LinkClick(String caption, final FileResource resource) 
	{
		this(caption,new StreamResource(new StreamResource.StreamSource()
		{
			@Override
			public InputStream getStream()
			{
				return resource.getStream().getStream();
			}
		},resource.getFilename()));
		
	}
	public LinkClick(String caption, final ExternalResource resource) 
	{
		// The download name is the text after the URL's last "/"; a URL ending in docs/report.pdf
		// gives report.pdf.
		this(caption,new StreamResource(new StreamResource.StreamSource()
		{
			@Override
			public InputStream getStream()
			{
				try
				{
					URL url = new URL(resource.getURL());
			        HttpURLConnection httpcon = (HttpURLConnection)url.openConnection();
			        
			        // Sends a browser-like User-Agent header with the request; any failure to
			        // connect or read yields a null stream.
			        httpcon.addRequestProperty("User-Agent", "Mozilla/4.76");
			        return httpcon.getInputStream();
				}
				catch(Exception e)
				{
					return null;
				}
			}
		},resource.getURL().split("/")[resource.getURL().split("/").length-1]));	
	}
	public void addClickListener(ClickListener listener)
	{
		if(clickListener == null)
		{
			clickListener = new ArrayList<>();
		}
		
		clickListener.add(listener);
	}
	public void removeClickListener(ClickListener listener)
	{
		if(clickListener == null) return;
		// Removes one matching entry, so a listener added twice stays registered once.
		clickListener.remove(listener);
	}
	public static abstract class ClickListener
	{
		public abstract void onClick();
	}
}
