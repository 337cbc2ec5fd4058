/*
 * Shows image and video files as cards in a responsive grid inside a Panel. When attached to a
 * non-null parent, init sizes the panel from its parent. It then adds an optional delete-all
 * button and the gallery row, which is reused across attaches. addMedia(File) filters by extension
 * and by the optional filter, builds a card through buildMedia, and records the file in listFiles.
 * A card holds a thumbnail or video, a creation date and a bar with download, popup view and
 * delete buttons. Thumbnails come from a sibling "mini" folder. The show flags are read only when
 * init or buildMedia runs, so they must be set before the cards they should affect are built.
 */
package br.com.ellalix;

import br.com.meldano.ExceptionLog;
import br.com.meldano.UteisDate;
import br.com.meldano.UteisMetodos;
import br.com.meldano.UteisVaadin;

import com.vaadin.server.ExternalResource;
import com.vaadin.server.FileResource;
import com.vaadin.server.Resource;
import com.vaadin.server.StreamResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Image;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Video;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Album extends Panel implements Serializable {

    private float WIDTH;
    private float HEIGTH;

    /**
     * Keep the measured size and its unit so cards and the panel use the same unit as the parent.
     */
    private SizeComponet szWIDTH;
    private SizeComponet szHEIGTH;

    private float IMG_WIDTH;
    private float IMG_HEIGTH;

    private ResponsiveRow page;

    /**
     * Comma-joined lists that are searched with String.contains, not split into entries.
     */
    private static final String IMAGENS = "jpe,jpg,jpeg,png,ico,bmp,gif,tif";
    private static final String MOVIES = "avi,mp4,3gp,wmv,flv,mov,mkv";

    /**
     * Null means no extra filter; when set, it holds lowercased extensions and only those pass.
     */
    private String[] filtroMedia;
    /**
     * When set, videos load from urlVideo + "/" + file name instead of from the local file.
     */
    private String urlVideo;
    private boolean showDelete = true;
    private boolean showInfo = true;
    private boolean showDownload = true;
    private boolean showMaximized = true;
    /**
     * Files added through addMedia(File), in insertion order; deleteAll deletes exactly these from
     * disk.
     */
    private List<File> listFiles = new ArrayList<>();
    /**
     * When set, this single instance is added at the top of every card built afterwards.
     */
    private Component componentInfo;

    /**
     * Each time a non-null parent is set, the content is rebuilt around the same gallery, so the
     * cards shown and the file list are kept. Detaching passes null and leaves the content alone.
     */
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

        // A new layout is created on each attach, and setContent replaces the previous one.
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
        // 100 / WIDTH is float division, then the result is squared and capped at the panel size.
        // For WIDTH 1000: 100/1000*100 = 10, squared 100, which is kept. For WIDTH 50: 200 squared
        // is 40000, capped to 50. The height uses the same formula against HEIGTH.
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

        // Whether to add the delete-all button is decided at attach time, so setShowDelete must be
        // called before the album is attached.
        if (showDelete) {
            Component c = buildDeleteAll();
            content.addComponent(c);
            content.setComponentAlignment(c, Alignment.TOP_RIGHT);
        }

        // Criar galeria
        content.addComponent(page == null ? buildGallery() : page);
    }

    /**
     * page exists only after the first attach, so the album must be attached before media is
     * added. Resources added here are not put in listFiles, so deleteAll never touches them,
     * although removeAll still drops their cards.
     */
    public Component addMedia(Resource resource) {
        Component c = buildImage(resource);
        page.addComponent(c);
        return c;
    }

    /**
     * The extension lists are plain strings, so contains is a substring test on the lowercased
     * extension: "JPG" is accepted, and so is "pe".
     */
    public void addMedia(File resource) {
        String tipo = UteisMetodos.getExtension(resource).toLowerCase();

        if (!IMAGENS.contains(tipo) && !MOVIES.contains(tipo)) {
            return;
        }

        // tipo is already lowercase, and this test runs after the built-in lists, so the filter
        // can only narrow them.
        if (filtroMedia != null && !Arrays.asList(filtroMedia).contains(tipo.toLowerCase())) {
            return;
        }

        // The card is placed on the page before the file is recorded, so listFiles follows the
        // order of the cards.
        page.addComponent(buildMedia(resource));
        listFiles.add(resource);
    }

    /*
     * Criar Video
     */
    private Component buildVideo(File file) {
        // The int cast applies to the length before dividing by the double 1000.0, so 2500 bytes
        // gives "2.5 kb".
        String info = file.getName() + " " + ((int) file.length() / Math.pow(10, 3)) + " kb";

        Resource resource;
        if (urlVideo != null) {
            resource = new ExternalResource(urlVideo + "/" + file.getName());
        } else {
            // Without urlVideo, the thumbnail copy is used if present, otherwise the file itself;
            // the result is null if the file is missing.
            resource = getMiniResource(file);
        }
        Video video = new Video(null, resource);
        video.setDescription(info);
        video.setHtmlContentAllowed(true);
        video.setSizeFull();
        return video;
    }

    /**
     * Popup variant of buildVideo: it takes its size from the UteisVaadin screen helpers instead
     * of filling its slot, and its size text divides the long length without a cast.
     */
    private Component buildVideoZoo(File file) {
        String info = file.getName() + " " + (file.length() / Math.pow(10, 3)) + " kb";
        Resource resource;
        if (urlVideo != null) {
            resource = new ExternalResource(urlVideo + "/" + file.getName());
        } else {
            resource = getMiniResource(file);
        }
        Video video = new Video(null, resource);
        video.setDescription(info);
        video.setHtmlContentAllowed(true);
        video.setWidth(UteisVaadin.getScreenWidth(70) + "");
        video.setHeight(UteisVaadin.getScreenHeight(70) + "");
        return video;
    }

    /**
     * confirm() runs deleteAll, which removes the files from disk as well as the cards.
     */
    private Component buildDeleteAll() {
        ButtonConfirm btn = new ButtonConfirm("Exlcuir Tudo") {

            @Override
            public void confirm() {
                deleteAll();
            }
        };
        btn.setIcon(new ThemeResource("images/delete16x16.png"));
        btn.setStyleName("link");
        btn.setMsg("Deletar tudo");
        return btn;
    }

    /**
     * @param file
     * @param c
     * @return Componete botão para deletar imagem do albuum
     */
    private Component buildDelete(final File file, final Component c) {
        ButtonConfirm btn = new ButtonConfirm() {
            @Override
            public void confirm() {
                file.delete();
                file.deleteOnExit();
                page.removeComponent(c);
                // Apgar imagem small
                File fMin = new File(file.getParentFile() + File.separator + "mini" + File.separator + file.getName());
                fMin.delete();
                listFiles.remove(file);
            }
        };
        btn.setMsg("Deletar");
        btn.setIcon(new ThemeResource("images/delete16x16.png"));
        btn.setStyleName("link");
        return btn;
    }

    /**
     * Builds one card. For a directory it returns null instead of a layout.
     */
    private Component buildMedia(File file) {

        if (file.isDirectory()) {
            return null;
        }

        VerticalLayout layout = new VerticalLayout();
        // The width uses the panel's own unit, which init set to the parent's width unit; the
        // height uses the measured height unit.
        layout.setWidth(IMG_WIDTH, super.getWidthUnits());
        layout.setHeight(IMG_HEIGTH, szHEIGTH.getUnit());

        if (componentInfo != null) {
            layout.addComponent(componentInfo);
        }

        String tipo = UteisMetodos.getExtension(file).toLowerCase();

        Component img = null;

        // The type is chosen by which list contains the extension; addMedia has already rejected
        // extensions found in neither list.
        if (IMAGENS.contains(tipo)) {
            img = buildImage(file);
        }
        if (MOVIES.contains(tipo)) {
            img = buildVideo(file);
        }

        layout.addComponent(img);
        // The expand ratio gives the media the spare vertical space of the card, ahead of the
        // label and the bar.
        layout.setExpandRatio(img, 3);

        if (showInfo) {
            BasicFileAttributes attr = null;
            try {
                // The creation time comes from the file's basic attributes. On IOException it is
                // logged, the date label is left out and the card is still built.
                attr = Files.getFileAttributeView(file.toPath(), BasicFileAttributeView.class).readAttributes();
                String data = UteisDate.convertDate(attr.creationTime().toMillis(), UteisDate.FormatData.DATA_HORA);
                Label label = new Label(data);
                layout.addComponent(label);
            } catch (IOException ex) {
                ExceptionLog.log(ex);
            }

        }

        // Adiconar barra de controle
        HorizontalLayout bar = new HorizontalLayout();
        bar.setSpacing(true);
        layout.addComponent(bar);

        // Componet download
        if (showDownload) {
            // A download button is added for both images and videos, each served as a FileResource
            // of the original file.
            if (IMAGENS.contains(tipo)) {
                bar.addComponent(buildDownload(file));
            }
            if (MOVIES.contains(tipo)) {
                bar.addComponent(buildDownload(file));
            }
        }

        // Imagem maximizada
        if (showMaximized) {

            // The popup viewer is chosen by media type.
            if (IMAGENS.contains(tipo)) {
                bar.addComponent(buildViewImagem(file));
            }

            if (MOVIES.contains(tipo)) {
                bar.addComponent(buildViewVideo(file));
            }
        }

        if (showDelete) {
            // The delete button gets the whole card so confirming removes the card from the grid.
            bar.addComponent(buildDelete(file, layout));
        }

        return layout;

    }

    /**
     * Cria albuns de imagens em uma pagina ResponsiveRow
     *
     * @return Component
     */
    private Component buildGallery() {
        // Cria uma página de linha
        page = new ResponsiveRow() {
            // Overriding addComponent makes every call to page.addComponent, including those from
            // addMedia, wrap the component in its own ResponsiveColumn with display rules (12, 6,
            // 4, 2).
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

    private Component buildImage(File file) {

        // The grid shows the thumbnail; the name and size tooltip is added only when showInfo is
        // true.
        Image img = buildImage(getMiniResource(file));
        img.setStyleName("bordaRadius10");
        if (showInfo) {
            String info = file.getName() + " " + ((int) file.length() / Math.pow(10, 3)) + " kb";
            img.setDescription(info);
        }

        return img;
    }

    private Image buildImage(Resource resource) {
        Image img = new Image(null, resource);
        img.setSizeFull();
        return img;
    }

    /**
     * Byte-array variant: the download is set from raw bytes with ".jpg" passed as the second
     * argument.
     */
    private Component buildDownload(byte[] resource) {
        ButtonDowload buttonDowload = new ButtonDowload();
        buttonDowload.setStyleName("link");
        buttonDowload.setDownload(resource, ".jpg");
        return buttonDowload;
    }

    private Component buildDownload(File file) {
        ButtonDowload buttonDowload = new ButtonDowload();
        buttonDowload.setStyleName("link");
        buttonDowload.setDownload(new FileResource(file));
        return buttonDowload;
    }

    private Component buildImagemZoo(byte[] resource, String name) {
        // The intersection cast makes the lambda Serializable, as StreamResource keeps its source
        // with the session. Each read opens a new stream over the same array.
        StreamResource streamResource = new StreamResource((StreamResource.StreamSource & Serializable) () -> new ByteArrayInputStream(resource), name);
        Image img = new Image(null, streamResource);
        img.setWidth(UteisVaadin.getScreenWidth(70) + "");
        img.setHeight(UteisVaadin.getScreenHeight(70) + "");
        return img;
    }

    private Component buildImagemZoo(File resource) {
        FileResource streamResource = new FileResource(resource);
        Image img = new Image(null, streamResource);
        img.setWidth(UteisVaadin.getScreenWidth(70) + "");
        img.setHeight(UteisVaadin.getScreenHeight(70) + "");
        return img;
    }

    /**
     * The popup holds an optional download button above the zoomed image, and the button shows
     * name as its title.
     */
    private Component buildViewImagem(byte[] resource, String name) {
        VerticalLayout layout = new VerticalLayout();
        layout.setSpacing(true);

        if (showDownload) {
            layout.addComponent(buildDownload(resource));
        }

        layout.addComponent(buildImagemZoo(resource, name));

        ButtonPopUp button = new ButtonPopUp(layout);
        button.setIcon(new ThemeResource("images/fullscreen16x16.png"));
        button.setTitulo(name);
        button.setDescription("zoom+");
        button.setStyleName("link");
        return button;
    }

    private Component buildViewImagem(File resource) {
        VerticalLayout layout = new VerticalLayout();
        layout.setSpacing(true);

        if (showDownload) {
            layout.addComponent(buildDownload(resource));
        }

        layout.addComponent(buildImagemZoo(resource));

        ButtonPopUp button = new ButtonPopUp(layout);
        button.setIcon(new ThemeResource("images/fullscreen16x16.png"));
        button.setTitulo(resource.getName());
        button.setDescription("zoom+");
        button.setStyleName("link");
        return button;
    }

    /**
     * Unlike buildViewImagem, this always adds the download button whatever showDownload holds,
     * and sets no description.
     */
    private Component buildViewVideo(File file) {
        VerticalLayout layout = new VerticalLayout();
        layout.setSpacing(true);

        layout.addComponent(buildDownload(file));

        layout.addComponent(buildVideoZoo(file));

        ButtonPopUp button = new ButtonPopUp(layout);
        button.setIcon(new ThemeResource("images/fullscreen16x16.png"));
        button.setTitulo(file.getName());
        button.setStyleName("link");
        return button;
    }

    /**
     * Clears the cards and the list but leaves the files on disk.
     */
    public void removeAll() {
        page.removeAllComponents();
        listFiles.clear();
    }

    /**
     * Deletes each listed file and its thumbnail, then clears the grid and the list. A failed
     * delete is not reported, and the list is cleared anyway.
     */
    private void deleteAll() {
        for (File file : listFiles) {
            file.delete();
            File fMin = new File(file.getParentFile() + File.separator + "mini" + File.separator + file.getName());
            fMin.delete();
        }
        removeAll();
    }

    /**
     * The thumbnail path is parent/mini/name, e.g. photos/a.jpg looks for photos/mini/a.jpg. It
     * falls back to the original when there is no thumbnail and returns null when the original
     * does not exist.
     */
    private Resource getMiniResource(File file) {
        if (!file.exists()) {
            return null;
        }
        File fMin = new File(file.getParentFile() + File.separator + "mini" + File.separator + file.getName());
        if (!fMin.exists()) {
            return new FileResource(file);
        }
        return new FileResource(fMin);
    }

    /**
     * Only cards built after this call include the component.
     */
    public void setComponentInfo(Component componentInfo) {
        this.componentInfo = componentInfo;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public boolean isShowInfo() {
        return showInfo;
    }

    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
    }

    public boolean isShowDownload() {
        return showDownload;
    }

    public boolean isShowMaximized() {
        return showMaximized;
    }

    public void setShowMaximized(boolean showMaximized) {
        this.showMaximized = showMaximized;
    }

    public void setShowDownload(boolean showDownload) {
        this.showDownload = showDownload;
    }

    public void setUrlVideo(String urlVideo) {
        this.urlVideo = urlVideo;
    }

    /**
     * Entries are lowercased so they compare with the lowercased extension in addMedia; passing
     * null removes the filter.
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
