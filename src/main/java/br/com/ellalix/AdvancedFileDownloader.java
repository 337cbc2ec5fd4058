/*
 * Extends Vaadin's FileDownloader so the served resource can be swapped at run time from a
 * resource, a byte array or a file path, and notifies one listener just before each download.
 * Until a real resource is set, a placeholder stream resource with a null stream makes requests
 * return false, so nothing is sent. handleConnectorRequest locks the session, fires the listener,
 * then writes the current resource as an attachment. FileResourceUtil turns a path into a stream
 * resource that opens the file only when a download asks for it.
 */
package br.com.ellalix;

import br.com.meldano.ExceptionLog;

import com.vaadin.server.ConnectorResource;
import com.vaadin.server.DownloadStream;
import com.vaadin.server.FileDownloader;
import com.vaadin.server.Resource;
import com.vaadin.server.StreamResource;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinResponse;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.AbstractComponent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Random;

@SuppressWarnings("serial")
public class AdvancedFileDownloader extends FileDownloader implements Serializable {
	private DownloaderListener downloaderListener;
	private FileResourceUtil fileResource;
	/**
	 * Resource handed to the listener; setFileDownloadResource(null) leaves it unchanged.
	 */
	private Resource resource;
	
	public AdvancedFileDownloader() {
		this(instanceResource());
	}
	public AdvancedFileDownloader(Resource resource) {
		super(resource);
		this.resource = resource;
	}
	
	/**
	 * Placeholder with a random numeric name whose null stream makes handleConnectorRequest
	 * decline.
	 */
	private static Resource instanceResource() {
		StreamResource.StreamSource stream = new StreamResource.StreamSource() {
			@Override
			public InputStream getStream() {
				return null;
			}
		};
		return new StreamResource(stream, new Random().nextLong() + "");
	}
	
	@Override
	public void setFileDownloadResource(Resource resource) {
		if (resource == null) {
			super.setFileDownloadResource(instanceResource()); 
			return;
		}
		super.setFileDownloadResource(resource);
		this.resource = resource;
	}
	
	/**
	 * Null bytes give a null resource and so the placeholder. ext is appended as is, so ".pdf"
	 * yields a name like "-81234.pdf", since nextLong can be negative.
	 */
	public void setFileDownloadResource(byte[] resource, String ext) {
		setFileDownloadResource(getStreamResource(resource, ext));
	}
	
	public Resource getResource() {
		return resource;
	}
    
    private StreamResource getStreamResource(byte[] bs, String ext) {
    	if (bs == null) return null;
    	StreamResource.StreamSource sourcePDF = new StreamResource.StreamSource() {
			public InputStream getStream() {
				// A new stream per call lets the same bytes be downloaded repeatedly from the
				// start.
				return new ByteArrayInputStream(bs);
			}
		};
		return new StreamResource(sourcePDF, new Random().nextLong() + ext);
    }
    
	@Override
	public void extend(AbstractComponent extend) {
		super.extend(extend);
	}
	
	private void fireEvent() {
		if (downloaderListener != null) {
			downloaderListener.beforeDownload(resource);
		}
	}
	
	/**
	 * Replaces any earlier listener; only one is kept.
	 */
	public void addAdvancedDownloaderListener(DownloaderListener listener) {
		this.downloaderListener = listener;
	}
	public String getFilePath() {
		return fileResource == null ? null : fileResource.getFilePath();
	}

	/**
	 * Null paths are ignored. The helper is created once and reused, and each call builds a fresh
	 * resource from it.
	 */
	public void setFilePath(String filePath) {
		if (filePath == null) return;
		if (fileResource == null) fileResource = new FileResourceUtil();
		fileResource.setFilePath(filePath);
		setFileDownloadResource(fileResource.getResource());
	}
    
	
	@Override
	public boolean handleConnectorRequest(VaadinRequest request,
			VaadinResponse response, String path) throws IOException {
		// Only paths "dl" or "dl/..." are handled; returning false leaves other requests to other
		// handlers.
		if (!path.matches("dl(/.*)?")) {
            return false;
        }

        // Lock the session to execute the stream variable consistently
        VaadinSession session = getSession();
        session.lock();
        try {
            // The listener runs before the resource is read, so a listener that calls
            // setFileDownloadResource changes what this request serves.
            fireEvent();
			Resource resourceDownload = getFileDownloadResource();
			if (resourceDownload == null)
				return false;

			if (!(resourceDownload instanceof ConnectorResource))
				return false;

			final DownloadStream stream = ((ConnectorResource) resourceDownload)
					.getStream();
			// Declines when the source yields no stream, as the placeholder and a missing file do.
			if (stream.getStream() == null) {
				return false;
			}

			// An existing disposition is kept; otherwise the file name is offered as an
			// attachment.
			if (stream.getParameter("Content-Disposition") == null) {
				stream.setParameter(
						"Content-Disposition",
						"attachment; filename=\"" + stream.getFileName()
								+ "\"");
			}
			if (isOverrideContentType()) {
				stream.setContentType("application/octet-stream;charset=UTF-8");
			}
			stream.writeResponse(request, response);

			return true;
		} finally {
            // Runs after every return and exception, so the session is never left locked.
            session.unlock();
        }
	}
	
	public interface DownloaderListener {
		public void beforeDownload(Resource resource);
	}
	
	private static class FileResourceUtil implements Serializable {
		private String filePath;
		private String fileName = "";
		private File file;
		
		public FileResourceUtil() {
		}
		
		public String getFilePath() {
			return filePath;
		}

		/**
		 * fileName only changes when the path names an existing non-directory, so a missing file
		 * keeps the previous name, initially empty.
		 */
		public void setFilePath(String filePath) {
			this.filePath = filePath;
			
			file = new File(filePath);
			if (file.exists() && !file.isDirectory()) {
				fileName = file.getName();
			}
		}

		public StreamResource getResource() {
			StreamResource.StreamSource stream = new StreamResource.StreamSource() {
				@Override
				public InputStream getStream() {
					// Checks run at download time against the helper's current fields, so a later
					// setFilePath also changes what earlier resources stream.
					if (filePath == null || file == null) {
						return null;
					}
					if (!file.exists() || file.isDirectory()) {
						return null;
					}
					try {
						return new FileInputStream(file);
					} catch (FileNotFoundException ex) {
						ExceptionLog.log(ex);
						return null;
					}
				}
			};
			return new StreamResource(stream, fileName);
		}
	}
}
