/*
 * Wraps a Vaadin button around one AdvancedFileDownloader that the button itself extends, so
 * clicking it starts a download. The downloader is created lazily by whichever of the two
 * setDownload overloads or addListener runs first; later calls reuse that instance and only change
 * its resource or add listeners. Each created downloader overrides handleConnectorRequest, so the
 * button is disabled for as long as the response is being written.
 */
package br.com.ellalix;

import com.vaadin.server.Resource;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinResponse;

import java.io.IOException;

/****
 * 
 * Botão que dispara o download de um arquivo; enquanto o download é
 * processado o botão fica desabilitado.
 * 
 *         ButtonDowload download = new ButtonDowload("Exportar Arquivo");
 *         download.setDownload(anexo.getDados(), anexo.getExtension());
 * 
 */

@SuppressWarnings("serial")
public class ButtonDowload extends com.vaadin.ui.Button {

	/**
	 * Shared by all three entry points and null until the first of them runs; the null checks
	 * ensure the button is extended only once.
	 */
	private AdvancedFileDownloader downloader;

	public ButtonDowload() {
		this(null);
	}

	public ButtonDowload(final String caption) {
		super(caption);
		// The icon is loaded from the theme, so the theme must contain this image path.
		super.setIcon(new ThemeResource("images/download16x16.png"));
	}

	public void setDownload(byte[] resource, final String ext) {
		if (downloader == null) {
			downloader = new AdvancedFileDownloader() {
				@Override
				public boolean handleConnectorRequest(VaadinRequest request, VaadinResponse response, String path)
						throws IOException {
					// The button stays disabled while the superclass writes the response and is
					// re-enabled once it returns or fails.
					ButtonDowload.this.setEnabled(false);
					try {
						return super.handleConnectorRequest(request, response, path);
					} finally {
						ButtonDowload.this.setEnabled(true);
					}
				}
			};

			downloader.extend(this);
		}
		// Runs on every call, so each new byte array and extension replaces the previous download.
		downloader.setFileDownloadResource(resource, ext);
	}

	public void setDownload(Resource resource) {
		if (downloader == null) {
			// When this overload creates the downloader, it passes the resource to the constructor
			// and then sets it again just below.
			downloader = new AdvancedFileDownloader(resource) {
				@Override
				public boolean handleConnectorRequest(VaadinRequest request, VaadinResponse response, String path)
						throws IOException {
					ButtonDowload.this.setEnabled(false);
					try {
						return super.handleConnectorRequest(request, response, path);
					} finally {
						ButtonDowload.this.setEnabled(true);
					}
				}
			};

			downloader.extend(this);
		}
		downloader.setFileDownloadResource(resource);
	}

	/**
	 * If a listener is added before any setDownload call, the downloader is created here with no
	 * resource; a later setDownload only sets the resource on it.
	 */
	public void addListener(AdvancedFileDownloader.DownloaderListener listener) {
		if (downloader == null) {
			downloader = new AdvancedFileDownloader() {
				@Override
				public boolean handleConnectorRequest(VaadinRequest request, VaadinResponse response, String path)
						throws IOException {
					ButtonDowload.this.setEnabled(false);
					try {
						return super.handleConnectorRequest(request, response, path);
					} finally {
						ButtonDowload.this.setEnabled(true);
					}
				}
			};

			downloader.extend(this);
		}
		downloader.addAdvancedDownloaderListener(listener);
	}

}
