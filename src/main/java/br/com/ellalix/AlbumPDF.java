/*
 * Abstract Panel that shows media files as priced-item cards in a responsive grid. Each card has a
 * bold label, a "Resumo" button, the image or video, a description and a cart button. The Resumo
 * button opens a PDF found in the media file's folder. The cart button passes the card's key to
 * runCommerce, which a subclass supplies. Sizing and the gallery row are built in init on each
 * attach to a non-null parent, and the row is reused so cards survive re-attaching. addMedia must
 * be called after attachment, since page is created then.
 */
package br.com.ellalix;

import br.com.meldano.UteisMetodos;
import br.com.meldano.UteisVaadin;

import com.vaadin.server.ExternalResource;
import com.vaadin.server.FileResource;
import com.vaadin.server.Resource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Image;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Video;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AlbumPDF extends Panel implements Serializable {

    private float WIDTH;
    private float HEIGTH;

    private SizeComponet szWIDTH;
    private SizeComponet szHEIGTH;

    private float IMG_WIDTH;
    private float IMG_HEIGTH;

    private ResponsiveRow page;

    /**
     * Both lists are tested with String.contains on the lowercased extension, so partial matches
     * pass too.
     */
    private static final String IMAGENS = "jpe,jpg,jpeg,png,ico,bmp,gif,tif";
    private static final String MOVIES = "avi,mp4,3gp,wmv,flv,mov,mkv";

    private String[] filtroMedia;
    private String urlVideo;
    /**
     * Off by default, so name and size tooltips appear only after setShowInfo(true).
     */
    private boolean showInfo = false;
    private List<File> listFiles = new ArrayList<>();

    @Override
    public void setParent(HasComponents parent) {
        super.setParent(parent);
        if (parent == null) {
            return;
        }
        init();
    }

    /*
     *  Depois da classe componente nasceu criar em Parent
     */
    private void init() {

        VerticalLayout content = new VerticalLayout();
        content.setSpacing(true);
        content.setMargin(false);
        content.setWidth("100%");
        super.setContent(content);

        // Calcula o Tamanho
        szWIDTH = UteisVaadin.getWidthParent(content);
        szHEIGTH = UteisVaadin.getHeightParent(content);
        WIDTH = szWIDTH.getSize();
        HEIGTH = szHEIGTH.getSize();
        // 100 / WIDTH is float division, squared and then capped. For WIDTH 500: 100/500*100 = 20,
        // squared 400, kept below 500. The height follows the same rule.
        IMG_WIDTH = (float) Math.pow(100 / WIDTH * 100, 2);
        IMG_HEIGTH = (float) Math.pow(100 / HEIGTH * 100, 2);
        if (IMG_WIDTH > WIDTH) {
            IMG_WIDTH = WIDTH;
        }
        if (IMG_HEIGTH > HEIGTH) {
            IMG_HEIGTH = HEIGTH;
        }
        super.setWidth(WIDTH, szWIDTH.getUnit());
        super.setHeight("100%");

        // The first attach creates the row; later attaches put the existing row in the new
        // content.
        content.addComponent(page == null ? buildGallery() : page);

    }

    /**
     * fpdf is the card's media file, so the search covers the folder that file is in, matching
     * ".pdf" in any letter case.
     */
    public void openResumo(File fpdf) {
        File[] list = fpdf.getParentFile().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".pdf");
            }
        });
        // null covers a parent that cannot be listed; both null and an empty result show an error
        // and open nothing.
        if (list == null || list.length == 0) {
            ShowMensagens.showErro("Erro no PDF");
            return;
        }
        // File.listFiles gives no order guarantee, so with several PDFs in the folder the one
        // opened is not fixed.
        File pdf = list[0];
        byte[] bty = UteisMetodos.toByte(pdf);
        UteisVaadin.openRptPop(bty, 5, true);
    }

    /**
     * Called from a card's cart button with the key given to addMedia for that card.
     */
    public abstract void runCommerce(int key);

    public void removeAll() {
        page.removeAllComponents();
        listFiles.clear();
    }

    /**
     * The resource is shown as a full-size image and is not put in listFiles.
     */
    public Component addMedia(Resource resource) {
        Component c = buildImage(resource);
        page.addComponent(c);
        return c;
    }

    /**
     * Returns null when the extension is rejected, so callers must check the result before using
     * it.
     */
    public Component addMedia(File resource, String label, String description, int key) {
        String tipo = UteisMetodos.getExtension(resource).toLowerCase();

        if (!IMAGENS.contains(tipo) && !MOVIES.contains(tipo)) {
            return null;
        }

        // tipo is already lowercase; the filter only narrows the built-in lists.
        if (filtroMedia != null && !Arrays.asList(filtroMedia).contains(tipo.toLowerCase())) {
            return null;
        }

        // The card is added before the file is listed, keeping listFiles in card order.
        Component c = buildMedia(resource, label, description, key);
        page.addComponent(c);
        listFiles.add(resource);
        return c;
    }

    private Component buildGallery() {
        // Cria uma página de linha
        page = new ResponsiveRow() {
            @Override
            public void addComponent(Component component) {
                ResponsiveColumn column = new ResponsiveColumn();
                column.setComponent(component);
                column.withDisplayRules(12, 6, 4, 2);
                super.addColumn(column);
            }
        };
        page.setSpacing(true);
        return page;
    }

    private Component buildImagem(File file) {
        // The grid uses the mini thumbnail when one exists, otherwise the original.
        Image img = buildImage(getMiniResource(file));
        img.setStyleName("bordaRadius10");
        if (showInfo) {
            String info = file.getName() + " " + ((int) file.length() / Math.pow(10, 3)) + " kb";
            img.setDescription(info);
        }
        return img;
    }

    private Component buildVideo(File file) {
        Resource resource;
        if (urlVideo != null) {
            resource = new ExternalResource(urlVideo + "/" + file.getName());
        } else {
            // Without urlVideo the video is served from the thumbnail copy or the file itself, or
            // null if the file is missing.
            resource = getMiniResource(file);
        }
        Video video = new Video(null, resource);
        video.setHtmlContentAllowed(true);
        video.setSizeFull();
        return video;
    }

    private Component buildMedia(File file, String label, String description, int key) {
        VerticalLayout layout = new VerticalLayout();
        layout.setWidth(IMG_WIDTH, super.getWidthUnits());
        layout.setHeight(IMG_HEIGTH, szHEIGTH.getUnit());
        // A directory yields an empty layout of card size, with no buttons.
        if (file.isDirectory()) {
            return layout;
        }

        String tipo = UteisMetodos.getExtension(file).toLowerCase();

        // label is inserted into HTML mode, so any markup in it is rendered rather than shown as
        // text.
        Label lab = new Label("<strong>" + label + "</strong>", ContentMode.HTML);
        lab.setWidthUndefined();
        layout.addComponent(lab);

        // The Resumo button is given the media file so openResumo searches that file's folder.
        layout.addComponent(buildResumo(file));

        Component img = null;
        if (IMAGENS.contains(tipo)) {
            img = buildImagem(file);
        }
        if (MOVIES.contains(tipo)) {
            img = buildVideo(file);
        }

        layout.addComponent(img);
        layout.setExpandRatio(img, 3);

        // Adiconar barra de controle
        HorizontalLayout bar = new HorizontalLayout();
        bar.setWidth("100%");
        bar.setSpacing(true);
        layout.addComponent(bar);

        // The description is also rendered as HTML; expand ratio 3 gives it the bar's spare width,
        // leaving the rest to the cart button.
        lab = new Label("<strong><font color=#8DD7FC>" + description + "</font></strong>", ContentMode.HTML);
        lab.setWidthUndefined();
        bar.addComponent(lab);
        bar.setExpandRatio(lab, 3);

        bar.addComponent(buildComprar(key));

        return layout;

    }

    private Component buildComprar(final int key) {
        Button btn = new Button();
        btn.addStyleName("link");
        btn.setIcon(new ThemeResource("images/compras32x32.png"));
        // A tab index of -1 keeps the button out of the keyboard tab order.
        btn.setTabIndex(-1);
        btn.addClickListener(new com.vaadin.ui.Button.ClickListener() {
            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                runCommerce(key);
            }
        });
        return btn;
    }

    private Component buildResumo(final File fpdf) {
        Button btn = new Button("Resumo");
        btn.addStyleName("link");
        btn.addStyleName("btn3d");
        btn.setIcon(new ThemeResource("images/lupaCadastro24x24.png"));
        btn.setTabIndex(-1);
        btn.addClickListener(new com.vaadin.ui.Button.ClickListener() {
            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                openResumo(fpdf);
            }
        });
        return btn;
    }

    private Image buildImage(Resource resource) {
        Image img = new Image(null, resource);
        img.setSizeFull();
        return img;
    }

    private Resource getMiniResource(File file) {
        if (!file.exists()) {
            return null;
        }
        // The thumbnail is looked up at parent/mini/name, e.g. items/x.png maps to
        // items/mini/x.png.
        File fMin = new File(file.getParentFile() + File.separator + "mini" + File.separator + file.getName());
        if (!fMin.exists()) {
            return new FileResource(file);
        }
        return new FileResource(fMin);
    }

    public boolean isShowInfo() {
        return showInfo;
    }

    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
    }

    public void setUrlVideo(String urlVideo) {
        this.urlVideo = urlVideo;
    }

    /**
     * Entries are lowercased to match the lowercased extension; null removes the filter.
     */
    public void setFiltroMedia(String... filtroMedia) {
        if (filtroMedia != null) {
            for (int i = 0; i < filtroMedia.length; i++) {
                filtroMedia[i] = filtroMedia[i].toLowerCase();
            }
        }
        this.filtroMedia = filtroMedia;
    }

}
