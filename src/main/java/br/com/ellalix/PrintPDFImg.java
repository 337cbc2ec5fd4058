/*
 * Shows a full-size layout: a top bar with an optional title, print and save links for a PDF, and
 * a close button, above a scrolling panel of page images. The PDF bytes and the page images are
 * set from outside. The bar is built once, on the first attach, so setPdfByteArray must run before
 * then for print and save to be enabled. Both links share one stream resource, which reads the
 * byte field when the file is requested.
 */
package br.com.ellalix;

import br.com.meldano.UteisVaadin;

import com.vaadin.server.StreamResource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Image;
import com.vaadin.ui.Label;
import com.vaadin.ui.Link;
import com.vaadin.ui.Panel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Random;

public class PrintPDFImg extends VerticalLayout {

    private byte[] pdfByteArray;
    private String titulo;
    private boolean blockImg;
    /**
     * Holds the page images; it is created in the constructor so setPagesView works before or
     * after attach.
     */
    private VerticalLayout layoutPage;

    public PrintPDFImg() {
        this(null);
    }

    public PrintPDFImg(String titulo) {
        this.titulo = titulo;
        layoutPage = new VerticalLayout();
    }

    @Override
    public void setParent(HasComponents parent) {
        super.setParent(parent);
        // built once, on the first attach
        if (parent == null || super.getComponentCount() > 0) {
            return;
        }
        init();
    }

    private void init() {

        super.setSizeFull();

        HorizontalLayout top = new HorizontalLayout();
        top.setWidth("100%");
        top.setSpacing(true);
        top.setStyleName("borderbottom");
        super.addComponent(top);

        if (titulo != null) {
            // The title goes into the HTML as is, inside a font tag.
            top.addComponent(new Label("<font face=Arialblack  color=deepskyblue>" + titulo + "</font>", ContentMode.HTML));
        }

        top.addComponent(buildBarra());
        top.setComponentAlignment(Alignment.TOP_RIGHT);

        layoutPage.setWidth("100%");

        final Panel panel = new Panel();
        panel.setSizeFull();
        panel.setContent(layoutPage);
        super.addComponent(panel);

        // Only the panel has a ratio, so it takes all the height left after the top bar.
        super.setExpandRatio(panel, 3);
    }

    public Component buildBarra() {

        HorizontalLayout barra = new HorizontalLayout();
        barra.setSpacing(true);

        final StreamResource resourcePDF = getStreamResource();

        Link link = new Link("Imprimir", resourcePDF);
        // The enabled state is fixed here from the bytes present now; a later setPdfByteArray does
        // not change it.
        link.setEnabled(pdfByteArray != null);
        link.setTargetName("_blank");
        link.setIcon(new ThemeResource("images/impressora_16x16.png"));
        barra.addComponent(link);

        ButtonDowload buttonDowload = new ButtonDowload("Salvar");
        buttonDowload.setEnabled(pdfByteArray != null);
        buttonDowload.setStyleName("link");
        buttonDowload.setDownload(resourcePDF);
        barra.addComponent(buttonDowload);

        barra.addComponent(buildFechar());

        return barra;
    }

    public Component buildFechar() {
        Button btn = new Button();
        btn.addClickListener(new com.vaadin.ui.Button.ClickListener() {

            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                // Closes the popup view that UteisVaadin.getPopupView finds for the button; when
                // none is found, the click does nothing.
                com.vaadin.ui.PopupView pop = UteisVaadin.getPopupView(event.getButton());
                if (pop != null) {
                    pop.setPopupVisible(false);
                }
            }
        });
        btn.setIcon(new ThemeResource("images/close16x16.png"));
        btn.setStyleName("link");
        // Tab index -1 leaves the button out of the keyboard tab order.
        btn.setTabIndex(-1);
        return btn;
    }

    public StreamResource getStreamResource() {
        StreamResource.StreamSource sourcePDF = new StreamResource.StreamSource() {

            @Override
            public InputStream getStream() {
                // Reads the field at request time, so it serves the bytes that were set last.
                return new ByteArrayInputStream(pdfByteArray);
            }
        };
        // A random long gives each resource its own file name, and that number may be negative.
        return new StreamResource(sourcePDF, new Random().nextLong() + ".pdf");
    }

    public byte[] getPdfByteArray() {
        return pdfByteArray;
    }

    public void setPdfByteArray(byte[] pdfByteArray) {
        this.pdfByteArray = pdfByteArray;
    }

    /**
     * Appends rather than replaces: each call adds its images after those already shown.
     */
    public void setPagesView(Image... page) {

        for (Image p : page) {
            layoutPage.addComponent(p);
        }
    }

    public void setBlockImg(boolean blockImg) {
        this.blockImg = blockImg;
    }
}
