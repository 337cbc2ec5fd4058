/*
 * Lists entries read from an XML stream as a panel of blocks, each with a title, a description and
 * a file link. On every attach, init sizes the panel, places the optional caption label and the
 * inner list layout, then calls carregarElementos with the stored stream. carregarElementos clears
 * the old entries and uses getElementos and getNodeValue to turn the nodes named by nodeTag
 * (default "data") into ElementoXml blocks, which it adds to layoutXML. A block adds its labels
 * and link only once attached. A link either points straight at an http address or streams the
 * file when clicked.
 */
package br.com.ellalix;

import br.com.meldano.ExceptionLog;
import br.com.meldano.Ftp;
import br.com.meldano.UteisFile;

import com.vaadin.server.ExternalResource;
import com.vaadin.server.Resource;
import com.vaadin.server.StreamResource;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;
import com.vaadin.ui.Link;
import com.vaadin.ui.Panel;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlList extends Panel {

	private Label caption;
	/**
	 * Parsed by init on each attach; setValue replaces it.
	 */
	private InputStream fileXML;
	private String nodeTag;
	private List<ElementoXml> listElementoXml;
	private com.vaadin.ui.VerticalLayout content;
	private com.vaadin.ui.VerticalLayout layoutXML;

	public XmlList() {
		this(null);
	}

	public XmlList(InputStream fileXML) {
		this(fileXML, "data");
	}

	public XmlList(InputStream fileXML, String nodeTag) {
		this.fileXML = fileXML;
		this.nodeTag = nodeTag;
		this.content = new com.vaadin.ui.VerticalLayout();
		this.layoutXML = new com.vaadin.ui.VerticalLayout();
	}

	@Override
	public void setParent(HasComponents parent) {
		super.setParent(parent);
		if (parent == null) {
			return;
		}
		init();
	}

	private void init() {
		super.setSizeFull();

		content.setSizeFull();
		content.setMargin(new MarginInfo(false, true, true, true));
		content.setSpacing(true);

		super.setContent(content);

		// setCaption builds the caption label, and only this line places it, at the top.
		if (caption != null) {
			content.addComponent(caption, 0);
		}
		content.addComponent(layoutXML);

		carregarElementos(fileXML);
	}

	@Override
	public void setCaption(String caption) {
		// The old label is removed at once, but the new one only appears at the next attach,
		// because only init adds it; a null caption just removes the old one.
		if (this.caption != null) {
			content.removeComponent(this.caption);
		}
		if (caption == null) {
			return;
		}
		this.caption = new Label("<strong><font color=#208B00>" + caption
				+ "</font></strong>", ContentMode.HTML);
	}

	public String getNodeTag() {
		return nodeTag;
	}

	public void setNodeTag(String nodeTag) {
		this.nodeTag = nodeTag;
	}

	public InputStream getValue() {
		return fileXML;
	}

	public void setValue(final String fileXML) {
		try {
			// Strings starting with http are opened as URLs and anything else as a file path; on
			// any failure the previous stream is kept. The new stream is read at the next attach.
			if (fileXML.startsWith("http")){
				this.fileXML = UteisFile.getInputStream(new URL(fileXML));
				return;
			}
			this.fileXML = new FileInputStream(fileXML);
		} catch (Exception e) {

		}
	}

	public void addComponent(Component c) {
		content.addComponent(c);
	}

	private void limparElementos() {
		if (listElementoXml == null) {
			return;
		}
		List<ElementoXml> list = new LinkedList<>(listElementoXml);
		// Each previous entry is removed from whichever layout holds it.
		for (ElementoXml e : list) {
			if (e instanceof ElementoXml) {
				((AbstractLayout) e.getParent()).removeComponent(e);
			}
		}
	}

	public void carregarElementos(InputStream fileXML) {
		limparElementos();
		layoutXML.removeAllComponents();
		// A null stream leaves the list layout empty after clearing.
		if (fileXML == null) {
			return;
		}
		listElementoXml = getElementos(fileXML);
		for (ElementoXml elementoXml : listElementoXml) {
			layoutXML.addComponent(elementoXml);
		}
	}

	private List<ElementoXml> getElementos(final InputStream fileXML) {
		List<ElementoXml> list = new ArrayList<>();
		NodeList node;
		try {
			node = UteisFile.readFileXML(fileXML, nodeTag);
		} catch (Exception ex) {
			System.out.println(ex);
			// Parse errors are printed and give an empty list, so the panel shows no entries.
			return list;
		}
		if (node == null) {
			return list;
		}

		for (int i = 0; i < node.getLength(); i++) {
			// Non-element nodes are skipped so that the Element cast below holds.
			if (node.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			ElementoXml elementoXml = new ElementoXml();
			Element itm = (Element) node.item(i);
			elementoXml.setTitulo(getNodeValue(itm, "titulo"));
			elementoXml.setDescricao(getNodeValue(itm, "descricao"));
			// A missing child tag gives null, and a null arquivo leaves the entry without a link.
			elementoXml.setArquivoLink(getNodeValue(itm, "arquivo"),
								getNodeValue(itm, "newWindow"),
								getNodeValue(itm, "tipoLink"));
			list.add(elementoXml);
		}

		return list;
	}

	private String getNodeValue(Element itm, String tagName) {
		// Searches all descendants but reads only the first match's first child, e.g.
		// <titulo>Report</titulo> gives Report, while <titulo/> gives null.
		NodeList node = itm.getElementsByTagName(tagName);
		if (node == null || node.getLength() == 0) {
			return null;
		}
		if (!node.item(0).hasChildNodes()) {
			return null;
		}
		if (node.item(0).getFirstChild() == null) {
			return null;
		}
		return node.item(0).getFirstChild().getNodeValue();
	}

	private class ElementoXml extends com.vaadin.ui.VerticalLayout {

		private Label titulo;
		private Label descricao;
		private Link link;

		public ElementoXml() {
			super.setWidth("100%");
			super.setStyleName("backgroundtransparent");
			super.addStyleName("layouthover");
		}

		@Override
		public void setParent(HasComponents parent) {
			// Children are added only once attached, after getElementos has run the setters.
			super.setParent(parent);
			if (parent == null) {
				return;
			}
			if (titulo != null){
				super.addComponent(titulo);
			}
			if (descricao != null) {
				super.addComponent(descricao);
			}
			if (link != null) {
				// The link copies the block's width, which is 100%.
				link.setWidth(super.getWidth(), super.getWidthUnits());
				super.addComponent(link);
			}
		}
		
		public String getTitulo() {
			return titulo.getValue();
		}

		public void setTitulo(String titulo) {
			if (titulo == null) {
				return;
			}
			this.titulo = new Label("<strong><font color=#208B00>" + titulo
					+ "</font></strong>");
			this.titulo.setContentMode(ContentMode.HTML);
		}

		public String getDescricao() {
			return descricao.getValue();
		}

		public void setDescricao(String descricao) {
			if (descricao == null) {
				return;
			}
			this.descricao = new Label(descricao);
			this.descricao.setContentMode(ContentMode.HTML);
			this.descricao.setStyleName("small");
		}

		public String getArquivoLink() {
			return link.getDescription();
		}

		public void setArquivoLink(String arquivo, String target, String tipo) {
			if (arquivo == null) {
				return;
			}
			Resource resource = null;
			// The last path segment names the link, e.g. docs/report.pdf shows report.pdf and is
			// downloaded under that name.
			String[] split = arquivo.split("/");
			String file = split[split.length - 1];
			// http addresses are opened directly; any other path is streamed through
			// getStreamSource when clicked.
			if (arquivo.startsWith("http")) {
				resource = new ExternalResource(arquivo);
			} else {
				resource = new StreamResource(getStreamSource(arquivo), file);
			}
			link = new Link(file, resource);
			// The description shows the full path and the resource type, such as ExternalResource
			// or StreamResource.
			link.setDescription(arquivo + "<br>" + resource.getClass().getSimpleName());
			link.setStyleName("linkblue");
			// target comes from the newWindow tag and may be null.
			link.setTargetName(target);
		}
		
		private StreamResource.StreamSource getStreamSource(final String fileXML) {
			return new StreamResource.StreamSource() {

				public InputStream getStream() {
					try {
						InputStream stream;
						// Uses contains rather than startsWith, so a path containing http anywhere
						// is treated as a URL, and one containing ftp but not http goes through
						// Ftp.
						if (fileXML.contains("http")) {
							stream = UteisFile.getInputStream(new URL(fileXML));
						} else if (fileXML.contains("ftp")) {
							stream = UteisFile.getInputStream(new Ftp(fileXML));
						} else {
							stream = new FileInputStream(fileXML);
						}
						return stream;
					} catch (Exception ex) {
						ShowMensagens.showErro("Link indisponível");
						ExceptionLog.log(ex);
						return null;
					}
				}
			};
		}
	}

}
