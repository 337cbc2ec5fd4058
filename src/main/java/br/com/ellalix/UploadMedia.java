/*
 * Upload component for a single image or video that shows the current value, keeps a 160x120
 * thumbnail in a "mini" subfolder beside each image, and can scale images down to a configured
 * resolution. Once attached to a parent, init builds the top bar buttons and the media area
 * according to modeMedia, view and shared, so those flags and the properties must be set before
 * attaching. Uploads flow through uploadStart, which remembers the previous file, and
 * uploadFinished, which converts a PDF to a JPG, deletes the replaced file, writes the thumbnail
 * and the scaled copy, then stores the value. Every setValue variant ends in refresh, which picks
 * the resource to display. In shared image mode the file can also be printed as a PDF, e-mailed on
 * a background thread, or announced by SMS, with SMS that hit an offline host queued for retry.
 */
package br.com.ellalix;

import br.com.meldano.AppVariables;
import br.com.meldano.ExceptionLog;
import br.com.meldano.ThreadUtil;
import br.com.meldano.UteisEmail;
import br.com.meldano.UteisFile;
import br.com.meldano.UteisImage;
import br.com.meldano.UteisMetodos;
import br.com.meldano.UteisPDF;
import br.com.meldano.UteisSMS;
import br.com.meldano.UteisSecurity;
import br.com.meldano.UteisVaadin;

import com.vaadin.event.FieldEvents;
import com.vaadin.server.ExternalResource;
import com.vaadin.server.FileResource;
import com.vaadin.server.Resource;
import com.vaadin.server.StreamResource;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Image;
import com.vaadin.ui.Label;
import com.vaadin.ui.Video;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public class UploadMedia extends UploadFile {

    /**
     * Image inside the drop area in IMAGE mode; refresh and the full-screen popup read and replace
     * its source, so both assume init ran in IMAGE mode.
     */
    private Image img;
    /**
     * Video player used only in MOVIE mode; refresh sets its source.
     */
    private Video mov;
    /**
     * Whatever init added to the layout: either the bare player or the drop wrapper around it,
     * depending on whether the upload control is visible.
     */
    private Component media;
    private Button btnLimpar;
    private ButtonPopUp btnRename;
    private ButtonPopUp btnTool;
    private ModeMedia modeMedia = ModeMedia.IMAGE;
    /**
     * Target size for uploaded images; null disables scaling in saveImageResolution. init
     * overwrites it when the imgResolution property parses.
     */
    private Resolution resolutionDefault;
    /**
     * Fixed thumbnail size, 160 by 120.
     */
    private final Resolution resolutionMini = Resolution._160_120;
    /**
     * When false, saveImageMini writes no thumbnail.
     */
    private boolean miniature = true;
    private boolean view = false;
    private boolean shared = false;
    private String urlShared;
    private FinishedListener finishedListener;
    private StartedListener startedListener;
    /**
     * File held as value when an upload starts; uploadFinished deletes it once a new file with
     * another path replaces it, or puts it back as the value if a PDF conversion fails.
     */
    private File oldFile;
    /**
     * Source of the SMS, e-mail, video URL and image resolution keys; init falls back to the
     * application-wide properties when none was set.
     */
    private Properties properties;
    /**
     * Background retry loop for SMS; non-null while pending messages exist, and set back to null
     * by the loop itself once the queue empties.
     */
    private ThreadUtil threadSMS;
    /**
     * Pending SMS keyed by destination number, holding the path of the file to announce; a number
     * queued again keeps only the latest path.
     */
    private Map<String, String> listSMS;

    public UploadMedia() {
        this(null);
    }

    public UploadMedia(String caption) {
        super(caption);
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
        super.setStyleName("darker");
        super.setSizeFull();
        if (properties == null) {
            properties = AppVariables.properties;
        }
        // Delete and tool buttons are always added; btnLimpar and btnTool exist only from here on,
        // so setDelete and addTool need the component attached first.
        getTopbar().addComponent(buildExcluir());
        getTopbar().addComponent(buildToolPop());
        // Full-screen view is only offered for images on non-mobile sessions.
        if (view && !UteisVaadin.isMobileSession() && ModeMedia.IMAGE.equals(modeMedia)) {
            getTopbar().addComponent(buildViewImage());
        }
        // Print, e-mail and SMS actions all work on the current file and are limited to image
        // mode.
        if (shared && ModeMedia.IMAGE.equals(modeMedia)) {
            getTopbar().addComponent(buildImprimir());
            getTopbar().addComponent(buildEmailPop());
            getTopbar().addComponent(buildSMSPop());
        }
        if (ModeMedia.IMAGE.equals(modeMedia)) {
            super.setFileFiltro(UteisFile.FileExtention.IMAGENS_FILTER);
            media = buildImage();
            super.addComponent(media);
            super.setExpandRatio(media, 3f);
        }
        if (ModeMedia.MOVIE.equals(modeMedia)) {
            super.setFileFiltro(UteisFile.FileExtention.MOVIE_FILTER);
            media = buildVideo();
            super.addComponent(media);
            super.setExpandRatio(media, 3f);
        }
        // Expected format: <width>_<height>
        String imgResolution = properties.getProperty("imgResolution");
        if (imgResolution != null && !imgResolution.isEmpty()) {
            try {
                // For example "1024_768" gives w 1024 and h 768; a value without "_" throws at
                // index 1 and the catch leaves resolutionDefault null, so no scaling happens.
                int w = UteisMetodos.nz(imgResolution.split("_")[0], 0);
                int h = UteisMetodos.nz(imgResolution.split("_")[1], 0);
                // The numbers are written into the _CUSTOM constant itself, which is one object
                // shared by every instance in the JVM, replacing its 1280x720 default.
                resolutionDefault = Resolution._CUSTOM;
                resolutionDefault.width = w;
                resolutionDefault.height = h;
            } catch (Exception e) {
                resolutionDefault = null;
            }
        }
    }

    private Button buildExcluir() {
        // Clearing goes through a confirmation button and then this class's clear, which also
        // removes the thumbnail and an emptied folder.
        btnLimpar = new ButtonConfirm() {
            @Override
            public void confirm() {
                UploadMedia.this.clear();
            }
        };
        btnLimpar.setIcon(new ThemeResource("images/delete16x16.png"));
        return btnLimpar;
    }

    private Button buildToolPop() {
        btnTool = new ButtonPopUp();
        btnTool.setIcon(new ThemeResource("images/config16x16.png"));
        btnTool.setWidthPop(UteisVaadin.getScreenWidth(25));
        btnTool.setSpacing(true);
        // Rename is only offered when an output path is set.
        if (getPathOut() != null) {
            btnTool.addComponent(buildRenamePop());
        }
        return btnTool;
    }

    private Button buildRenamePop() {
        TextField edit = new TextField();
        edit.setInputPrompt("Novo nome");
        edit.setWidth("100%");
        ButtonPopUp pop = new ButtonPopUp("Renomear");
        pop.setIcon(new ThemeResource("images/config16x16.png"));
        pop.setWidth("100%");
        pop.setWidthPop(UteisVaadin.getScreenWidth(33));
        pop.addPopupVisibilityListener(new com.vaadin.ui.PopupView.PopupVisibilityListener() {
            public void popupVisibilityChange(com.vaadin.ui.PopupView.PopupVisibilityEvent event) {
                // The popup content is rebuilt each time it opens so the field shows the current
                // file name, or a notice when there is no file.
                if (event.isPopupVisible()) {
                    pop.removeAllComponents();
                    if (getValueFile() == null) {
                        pop.addComponent(new Label("Não existe arquivo"));
                    } else {
                        edit.setValue(getValueFile().getName());
                        pop.addComponent(edit);
                        pop.addComponent(buildRename(edit));
                    }
                }
            }
        });

        btnRename = pop;
        return pop;
    }

    private Button buildViewImage() {
        ButtonPopUp pop = new ButtonPopUp();
        pop.setIcon(new ThemeResource("images/fullscreen16x16.png"));
        pop.addPopupVisibilityListener(new com.vaadin.ui.PopupView.PopupVisibilityListener() {
            @Override
            public void popupVisibilityChange(com.vaadin.ui.PopupView.PopupVisibilityEvent event) {
                if (!event.isPopupVisible()) {
                    return;
                }
                // Copies the preview's current source; getImageScale supplies the display width
                // and height, and a byte value wins over a file because it is checked second.
                Image i = new Image(null, img.getSource());
                File f = getValueFile();
                byte[] b = getValueByte();
                float[] sz = null;
                if (f != null) {
                    sz = UteisVaadin.getImageScale(f);
                }
                if (b != null) {
                    sz = UteisVaadin.getImageScale(b);
                }
                if (sz != null) {
                    i.setWidth(sz[0] + "");
                    i.setHeight(sz[1] + "");
                }
                pop.setPopupComponent(i);
            }
        });
        return pop;
    }

    private Button buildRename(final TextField edit) {
        Button btn = new Button("Ok");
        btn.addClickListener(new com.vaadin.ui.Button.ClickListener() {
            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                // Goes through rename(String), which validates the name, reports the result and
                // refreshes the preview.
                rename(edit.getValue());
            }
        });
        return btn;
    }

    private Component buildImage() {
        img = new Image(null, getEmptyImg());
        img.addStyleName("boxshadow");
        img.setSizeFull();
        // With the upload control hidden, no drop target is wrapped around the image, so files
        // cannot be dropped onto it.
        if (!getUpload().isVisible()) {
            return img;
        }
        Component drop = buildDrop(img);
        drop.setWidth("100%");
        drop.setHeight("100%");
        return drop;
    }

    private Component buildVideo() {
        mov = new Video();
        mov.setHtmlContentAllowed(true);
        mov.setSizeFull();
        mov.setSizeFull();
        if (!getUpload().isVisible()) {
            return mov;
        }
        Component drop = buildDrop(mov);
        drop.setWidth("100%");
        drop.setHeight("100%");
        return drop;
    }

    /**
     * Requires the component to have been attached, because btnTool is created in init.
     */
    public void addTool(Component c) {
        btnTool.addComponent(c);
    }

    public void setDelete(boolean visible) {
        // Like addTool, this only works after init has created btnLimpar.
        btnLimpar.setVisible(visible);
    }

    public Component getMedia() {
        return media;
    }

    public void setRename(boolean visible) {
        // Before attachment the button is null and the call has no effect.
        if (btnRename != null) {
            btnRename.setVisible(visible);
        }
    }

    public void setTool(boolean visible) {
        if (btnTool != null) {
            btnTool.setVisible(visible);
        }
    }

    private Resource getEmptyImg() {
        return new ThemeResource("images/camera256x256_2.png");
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    /**
     * Chooses what to display: the placeholder camera image when there is no value, otherwise a
     * resource for the file, replaced by a stream over the bytes when bytes are set.
     */
    public void refresh() {
        byte[] bty = getValueByte();
        File file = getValueFile();
        Resource resource = null;
        if (file == null && bty == null) {
            resource = getEmptyImg();
        }
        if (file != null) {
            resource = new FileResource(file);
        }
        if (bty != null) {
            // The random numeric name with .jpg or .mp4 gives each stream a new resource name.
            resource = new StreamResource(() -> new ByteArrayInputStream(bty == null ? new byte[0] : bty),
                    new Random().nextLong() + (ModeMedia.IMAGE.equals(modeMedia) ? ".jpg" : ".mp4"));
        }

        if (resource == null) {
            return;
        }
        // For images on disk the thumbnail in the mini subfolder is preferred, so the preview
        // loads the small copy when it exists.
        if (ModeMedia.IMAGE.equals(modeMedia) && file != null) {
            File pathMini = new File(file.getParent() + File.separator + "mini" + File.separator + file.getName());
            if (pathMini.exists()) {
                resource = new FileResource(pathMini);
            } else {
                resource = new FileResource(file);
            }
            // Size in the tooltip is bytes divided by 1000, so a 2048-byte file reads "2.048 kb".
            img.setDescription(file.getName() + " " + (int) file.length() / Math.pow(10, 3) + " kb");
        }
        if (ModeMedia.MOVIE.equals(modeMedia) && file != null) {
            // With urlVideo set, the video is served by URL instead of a FileResource: the parent
            // folder loses its pathROOT prefix and is joined to the base.
            String url = properties.getProperty("urlVideo");
            if (url != null && !url.isEmpty()) {
                String path = file.getParent();
                String root = properties.getProperty("pathROOT");
                System.out.println("pathROOT " + root);
                // Example: base "videos" (gets a trailing "/"), pathROOT "/srv/media", file
                // "/srv/media/c1/a.mp4": the parent "/srv/media/c1" becomes "/c1", then "c1",
                // giving "videos/c1/a.mp4" before encoding. Separators are turned into "/" first
                // so the same steps apply on Windows.
                path = path.replaceAll("\\" + File.separator, "/");
                path = path.replaceAll(root, "");
                System.out.println("path " + path);
                // On Windows a remaining drive prefix such as "C:" is cut by dropping the first
                // two characters.
                if (UteisMetodos.isSystemWin() && path.contains(":")) {
                    path = path.substring(2);
                }
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }
                if (!url.endsWith("/")) {
                    url += "/";
                }
                url = url + path + "/" + file.getName();
                url = UteisMetodos.getURLEncode(url);
                System.out.println("URL VIDEO " + url);
                resource = new ExternalResource(url);
            } else {
                resource = new FileResource(file);
            }
            mov.setDescription(file.getName() + " " + (int) file.length() / Math.pow(10, 3) + " kb");
        }
        if (ModeMedia.IMAGE.equals(modeMedia) && resource != null) {
            img.setSource(resource);
        }
        if (ModeMedia.MOVIE.equals(modeMedia) && resource != null) {
            mov.setSource(resource);
        }
    }

    @Override
    public void clear() {
        // The thumbnail is deleted before the value is cleared, since getImageMini derives its
        // path from the current file.
        File fMini = getImageMini();
        if (fMini != null) {
            fMini.delete();
        }
        if (super.getValueFile() == null) {
            super.clear();
            return;
        }
        // The parent folder is taken before super.clear drops the value; the filter counts only
        // plain files, so a folder left holding just the mini subfolder is handed to
        // UteisFile.deleteFolder.
        File paret = super.getValueFile().getParentFile();
        super.clear();
        File[] list = paret.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return !pathname.isDirectory();
            }
        });
        if (list.length == 0) {
            UteisFile.deleteFolder(paret);
        }
        refresh();
    }

    public void setValue(Blob image) {
        try {
            // A null blob leaves the value unchanged. JDBC blob positions start at 1, so
            // getBytes(1, length) reads the whole blob; an SQLException also leaves the value
            // unchanged.
            if (image == null) {
                return;
            }
            long length = image.length();
            setValue(new byte[][]{image.getBytes(1, (int) length)});
        } catch (SQLException ex) {
        }
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    @Override
    public void setValue(File file) {
        super.setValue(file);
        // A file that does not exist on disk is turned into a null value after being set, so the
        // preview falls back to the placeholder.
        if (file == null) {
            refresh();
            return;
        }
        if (!file.exists()) {
            super.setValueNull();
        }
        refresh();
    }

    @Override
    public void setValue(File... file) {
        super.setValue(file);
        refresh();
    }

    @Override
    public void setValue(byte[]... image) {
        super.setValue(image);
        refresh();
    }

    @Override
    public void setEnabled(boolean enabled) {
        getUpload().setEnabled(enabled);
    }

    @Override
    public void uploadStart() {
        // Remembers the current file so uploadFinished can delete or restore it.
        oldFile = getValueFile();
        if (startedListener != null) {
            startedListener.uploadStarted();
        }
    }

    @Override
    public void uploadFailed(File... file) {
    }

    @Override
    public void uploadFinished(File[] files, byte[]... bytes) {
        // Only the last file in the array is post-processed; earlier entries are passed on
        // unchanged.
        if (files == null && bytes == null) {
            return;
        }
        if (files != null) {
            String ext = UteisMetodos.getExtension(files[files.length - 1]);
            // A PDF is replaced by a JPG of its first page and the PDF itself is deleted. If the
            // conversion fails, the upload ends here keeping the old file as the value, without
            // notifying the listener.
            if ("pdf".equalsIgnoreCase(ext)) {
                File imgPdf = pdfToImage(files[files.length - 1]);
                files[files.length - 1].delete();
                if (imgPdf == null) {
                    ShowMensagens.showErro("Erro ao gerar imagem do pdf");
                    files[files.length - 1] = oldFile;
                    setValue(files);
                    return;
                }
                files[files.length - 1] = imgPdf;
            }
            // When the new file has the same path as the old one, it already replaced it on disk
            // and must not be deleted.
            if (oldFile != null && !oldFile.getPath().equals(files[files.length - 1].getPath())) {
                oldFile.delete();
            }
            // The thumbnail is made from the full-size upload before saveImageResolution may
            // shrink that file in place.
            saveImageMini(files[files.length - 1]);
            saveImageResolution(files[files.length - 1]);
        }
        // setValue ends in refresh, so the preview already shows the new value when the finished
        // listener receives the possibly converted files.
        if (files != null) {
            setValue(files);
        }
        if (bytes != null) {
            setValue(bytes);
        }
        if (finishedListener != null) {
            finishedListener.uploadFinished(files, bytes);
        }
    }

    /**
     * Path of the thumbnail for the current file, parent/mini/name; the file may not exist.
     */
    public File getImageMini() {
        if (super.getValueFile() == null) {
            return null;
        }
        return new File(super.getValueFile().getParent() + File.separator + "mini" + File.separator + super.getValueFile().getName());
    }

    private void saveImageMini(File fimg) {
        if (!ModeMedia.IMAGE.equals(modeMedia)) {
            return;
        }
        // When the default resolution equals the thumbnail size no separate thumbnail is written.
        if (resolutionMini.equals(resolutionDefault)) {
            return;
        }
        if (!miniature) {
            return;
        }
        File pathMini = new File(fimg.getParent(), "mini");
        if (!pathMini.exists()) {
            try {
                if (!pathMini.mkdirs()) {
                    throw new Exception();
                }
            } catch (Exception ex) {
                ExceptionLog.log(ex);
                return;
            }
        }
        File fMini = new File(pathMini, fimg.getName());
        // The resize goes to a random-named file first and only then replaces the thumbnail, so a
        // failed resize keeps any previous thumbnail.
        File fnew = new File(fMini.getParent(), new Random().nextLong() + "");
        if (!UteisImage.imageResize(fimg, fnew, resolutionMini.width, resolutionMini.height)) {
            fnew.delete();
            return;
        }
        if (!fnew.exists()) {
            return;
        }
        fMini.delete();
        fnew.renameTo(fMini);
    }

    private void saveImageMini(byte[] img, File parent, String fileName) {
        if (!ModeMedia.IMAGE.equals(modeMedia)) {
            return;
        }
        byte[] miniByte = UteisImage.imageResize(img, resolutionMini.width, resolutionMini.height);
        if (miniByte == null) {
            return;
        }
        if (parent == null) {
            return;
        }
        File pathMini = new File(parent, "mini");
        if (!pathMini.exists()) {
            try {
                if (!pathMini.mkdirs()) {
                    throw new Exception();
                }
            } catch (Exception ex) {
                ExceptionLog.log(ex);
            }
        }
        File fMini = new File(pathMini, fileName);
        try {
            UteisFile.write(fMini, miniByte);
        } catch (Exception ex) {
        }
    }

    /**
     * Names containing path separators or equal to "." or ".." are rejected before renaming, so
     * the file stays in its folder.
     */
    public File rename(String newname) {
        File file = isPlainFileName(newname) ? rename(getValueFile(), newname) : null;
        if (file == null) {
            ShowMensagens.showErro("Erro ao renomear " + newname);
            return null;
        }
        ShowMensagens.show("Ok " + newname);
        UteisVaadin.closePopupAll();
        refresh();
        return file;
    }

    @Override
    public File rename(File file, String newname) {
        if (file == null) {
            return null;
        }
        if (newname == null || newname.isEmpty()) {
            return null;
        }
        // A missing extension is appended from the current file: renaming "foto.jpg" to "casa"
        // gives "casa.jpg", while "casa.JPG" is kept as is because the check ignores case.
        if (!newname.toLowerCase().endsWith(UteisMetodos.getExtension(file).toLowerCase())) {
            newname = newname + "." + UteisMetodos.getExtension(file);
        }
        // Checked again because the appended extension changes the name.
        if (!isPlainFileName(newname)) {
            return null;
        }
        File newfile = super.rename(file, newname);
        if (newfile == null || !newfile.exists()) {
            return null;
        }
        if (btnRename != null && btnRename.getPop() != null) {
            btnRename.getPop().setPopupVisible(false);
        }
        // The thumbnail in mini follows the file under the same new name; an existing thumbnail
        // with that name is replaced.
        File fMini = new File(file.getParent() + File.separator + "mini" + File.separator + file.getName());
        if (!fMini.exists()) {
            return newfile;
        }
        File newMini = new File(fMini.getParent(), newname);
        if (newMini.exists()) {
            newMini.delete();
        }
        fMini.renameTo(newMini);
        return newfile;
    }

    /**
     * Accepts only a bare name: null, empty, any slash or backslash, and the names "." and ".."
     * return false.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.contains("/") && !name.contains("\\")
                && !name.contains(File.separator) && !".".equals(name) && !"..".equals(name);
    }

    private void saveImageResolution(File fimg) {
        if (!ModeMedia.IMAGE.equals(modeMedia)) {
            return;
        }
        if (fimg == null) {
            return;
        }
        // No default resolution means uploads are kept at their original size.
        if (resolutionDefault == null) {
            return;
        }
        float[] size = UteisImage.getImageSize(fimg);
        // Images smaller than the default in both dimensions are left alone; if either side
        // reaches the limit the image is scaled. With 1280x720, 1000x700 is kept while 1500x700 is
        // resized to the size getImageScale returns.
        if (size[0] < resolutionDefault.width && size[1] < resolutionDefault.height) {
            return;
        }
        // As with the thumbnail, the scaled copy is written under a random name and replaces the
        // original only after the resize succeeds.
        File fnew = new File(fimg.getParent(), new Random().nextLong() + "");
        float[] sizeScale = UteisImage.getImageScale(fimg, resolutionDefault.width, resolutionDefault.height);
        if (!UteisImage.imageResize(fimg, fnew, sizeScale[0], sizeScale[1])) {
            fnew.delete();
            return;
        }
        if (!fnew.exists()) {
            return;
        }
        fimg.delete();
        fnew.renameTo(fimg);
    }

    /**
     * Lets subclasses set the file that uploadFinished treats as the previous value.
     */
    protected void setOldFile(File oldFile) {
        this.oldFile = oldFile;
    }

    public UploadMedia.ModeMedia getModeMedia() {
        return modeMedia;
    }

    public void setModeMedia(UploadMedia.ModeMedia modeMedia) {
        this.modeMedia = modeMedia;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    public void setMiniature(boolean miniature) {
        this.miniature = miniature;
    }

    /**
     * Same field as setStartedListener; either sets the listener called from uploadStart.
     */
    public void setListener(UploadMedia.StartedListener startedListener) {
        this.startedListener = startedListener;
    }

    public void setStartedListener(StartedListener startedListener) {
        this.startedListener = startedListener;
    }

    public void setFinishedListener(FinishedListener listener) {
        finishedListener = listener;
    }

    /**
     * Called after attaching, this overrides the value init parsed from imgResolution.
     */
    public void setResolutionDefault(UploadMedia.Resolution resolutionDefault) {
        this.resolutionDefault = resolutionDefault;
    }

    /**
     * Only the first page is kept. The extension is removed from the end of the name and ".jpg" is
     * added.
     */
    private File pdfToImage(File file) {
        byte[][] bty = UteisImage.pdfToImage(file);
        if (bty == null) {
            return null;
        }
        String ext = UteisMetodos.getExtension(file);
        String name = file.getName();
        // For "doc.pdf" the extension "pdf" plus its dot are cut, giving "doc", so the page is
        // written as "doc.jpg" in the PDF's folder.
        name = name.substring(0, name.length() - ext.length() - 1);
        File img = new File(file.getParentFile(), name + ".jpg");

        try {
            // A false return from write is turned into an exception so both kinds of failure log
            // and return null.
            if (!UteisFile.write(img, bty[0])) {
                throw new Exception("Erro ao gravar imagem");
            }
        } catch (Exception ex) {
            ExceptionLog.log(ex);
            return null;
        }
        return img;
    }

    private Component buildImprimir() {
        Button btn = new ButtonImprimir(null);
        btn.setWidth("100%");
        btn.addClickListener(new com.vaadin.ui.Button.ClickListener() {
            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                imprimir(getValueFile());
            }
        });
        return btn;
    }

    private Component buildImprimir2() {
        Button btn = new ButtonImprimir(null);
        btn.setWidth("100%");
        btn.addClickListener(new com.vaadin.ui.Button.ClickListener() {
            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                imprimir2(getValueFile());
            }
        });
        return btn;
    }

    /**
     * Name and e-mail fields; on touch desktops an on-screen keyboard types into whichever field
     * last got focus, starting with the name.
     */
    private Component buildEmailPop() {
        ButtonPopUp pop = new ButtonPopUp();
        Teclado teclado = new Teclado();
        teclado.setCaps(false);
        TextField nome = new TextField();
        nome.setInputPrompt("Nome");
        nome.setWidth("100%");
        nome.addFocusListener(new FieldEvents.FocusListener() {
            @Override
            public void focus(FieldEvents.FocusEvent event) {
                teclado.setTarget(nome);
            }
        });
        TextField email = new TextField();
        email.setInputPrompt("Email");
        email.setWidth("100%");
        email.addFocusListener(new FieldEvents.FocusListener() {
            @Override
            public void focus(FieldEvents.FocusEvent event) {
                teclado.setTarget(email);
            }
        });
        pop.setSpacing(true);
        pop.setIcon(new ThemeResource("images/email16x16.png"));
        pop.setWidth("100%");
        pop.setWidthPop(UteisVaadin.getScreenWidth(50));
        pop.addPopupVisibilityListener(new com.vaadin.ui.PopupView.PopupVisibilityListener() {
            @Override
            public void popupVisibilityChange(com.vaadin.ui.PopupView.PopupVisibilityEvent event) {
                // Focus moves to the name field each time the popup opens.
                if (event.isPopupVisible()) {
                    nome.focus();
                }
            }
        });
        pop.addComponent(nome);
        pop.addComponent(email);
        pop.addComponent(buildEmail(email, nome));
        if (UteisVaadin.isTouchDesktop()) {
            teclado.setTarget(nome);
            pop.addComponent(teclado);
        }
        return pop;
    }

    private Component buildEmail(final TextField email, final TextField nome) {
        Button btn = new Button("Enviar");
        btn.setWidth("100%");
        btn.addClickListener(new com.vaadin.ui.Button.ClickListener() {
            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                // Sends the current file to the typed address under the typed name.
                enviarEmail(email.getValueStr(), nome.getValueStr(), getValueFile());
            }
        });
        return btn;
    }

    private Component buildSMSPop() {
        TextField edit = new TextField();
        edit.setValue("+55");
        edit.setInputPrompt("Número +55DDD");
        edit.setWidth("100%");
        edit.setValue("");
        ButtonPopUp pop = new ButtonPopUp();
        pop.setIcon(new ThemeResource("images/smartphone16x16.png"));
        pop.setWidth("100%");
        pop.setWidthPop(UteisVaadin.getScreenWidth(25));
        pop.addComponent(edit);
        pop.addComponent(buildSMS(edit));
        return pop;
    }

    private Component buildSMS(final TextField edit) {
        Button btn = new Button("Enviar");
        btn.setWidth("100%");
        btn.addClickListener(new com.vaadin.ui.Button.ClickListener() {
            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                // Sends a link to the current file to the typed number.
                sms(edit.getValueStr(), getValueFile());
            }
        });
        return btn;
    }

    // Queues SMS that could not be sent and retries them in background while the host is reachable
    private void smsThread(String numEnv, File fanexo, String url) {
        // While a retry loop runs, the request is only queued: an identical pending entry is
        // ignored and a different file for the same number replaces the earlier one.
        if (threadSMS != null) {
            if (fanexo.getPath().equals(listSMS.get(numEnv))) {
                return;
            }
            listSMS.put(numEnv, fanexo.getPath());
            return;
        }
        listSMS = new HashMap<>();
        listSMS.put(numEnv, fanexo.getPath());
        threadSMS = new ThreadUtil();
        // Runs without end, pausing 10 seconds between passes, until it finds the queue empty.
        threadSMS.setLIVE(ThreadUtil.ThreadLIVE.INFINITY);
        threadSMS.setTimeSleep(10000L);
        threadSMS.addMetodo(new Runnable() {
            @Override
            public void run() {
                if (listSMS.isEmpty()) {
                    // An empty queue stops the loop and clears threadSMS, so the next queued SMS
                    // starts a new loop.
                    threadSMS.setTimeSleep(0L);
                    threadSMS = null;
                    return;
                }
                // Nothing is tried while the SMS host is unreachable; url here is the host name
                // taken from urlSMS in sms.
                if (!UteisMetodos.isOnline(url)) {
                    return;
                }
                Iterator<Map.Entry<String, String>> it = listSMS.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    String numEnv = entry.getKey();
                    String path = entry.getValue();
                    // Successful sends leave the queue; failures stay for the next pass.
                    if (sms(numEnv, new File(path))) {
                        it.remove();
                    }
                }
            }
        });
        threadSMS.start();
    }

    private boolean sms(String numEnv, File fanexo) {
        // Returns true only when the gateway reply contains "ok"; every other outcome returns
        // false, mostly after showing a message.
        if (fanexo == null || !fanexo.exists()) {
            ShowMensagens.showErro("Anexo não existe");
            return false;
        }
        if (numEnv == null || numEnv.isEmpty()) {
            ShowMensagens.showErro("Número inválido");
            return false;
        }
        // Only the host of urlSMS is checked for reachability; when it is offline the message is
        // queued for background retry and the popups close. A malformed URL returns false without
        // a message.
        String url = properties.getProperty("urlSMS");
        try {
            URL urlTest = new URL(url);
            if (!UteisMetodos.isOnline(urlTest.getHost())) {
                ShowMensagens.showErro("SMS sem conexão");
                smsThread(numEnv, fanexo, urlTest.getHost());
                UteisVaadin.closePopupAll();
                return false;
            }
        } catch (MalformedURLException ex) {
            return false;
        }
        UteisSMS uteisSMS = new UteisSMS();
        uteisSMS.setNumEnv(numEnv);
        uteisSMS.setNumOrg(properties.getProperty("numorgSMS"));
        uteisSMS.setUrl(properties.getProperty("urlSMS"));
        uteisSMS.setUsername(properties.getProperty("userSMS"));
        uteisSMS.setPassword(properties.getProperty("pwSMS"));
        String msg = properties.getProperty("msgSMS");
        // Without msgSMS the message is only the photo link.
        uteisSMS.setMsg((msg == null ? "" : msg + " ") + "Foto: " + getUrl(fanexo));
        url = uteisSMS.getUrl();
        // The number ("+" included) and the message are URL-encoded; the user name and password
        // are appended exactly as stored.
        url = url + "?usuario=" + uteisSMS.getUsername() + "&senha=" + uteisSMS.getPassword() + "&to=" + UteisMetodos.getURLEncode(uteisSMS.getNumEnv()).replace("+", "%2B") + "&mensagem=" + UteisMetodos.getURLEncode(uteisSMS.getMsg());
        uteisSMS.setUrl(url);
        String retorno = UteisSMS.smsURL(uteisSMS);
        // A reply containing "credito", in any case, adds a second message about insufficient
        // credit.
        if (retorno == null || !retorno.toLowerCase().contains("ok")) {
            ShowMensagens.showErro("Erro no envio SMS");
            if (retorno != null && retorno.toLowerCase().contains("credito")) {
                ShowMensagens.showErro("Crédito insuficiente");
            }
            System.out.println(retorno);
            return false;
        }
        ShowMensagens.show("SMS Enviado");
        UteisVaadin.closePopupAll();
        return true;
    }

    private void imprimir(File file) {
        if (file == null || !file.exists()) {
            ShowMensagens.showErro("Arquivo não existe");
            return;
        }
        // The image is wrapped into a PDF and opened as a report; a null result means the
        // conversion failed.
        byte[] byt = UteisPDF.imageToPDF2(file);
        if (byt == null) {
            ShowMensagens.showErro("Impressão falhou");
            return;
        }
        UteisVaadin.openRptPDF(byt, "");
    }

    private void imprimir2(File file) {
        if (file == null || !file.exists()) {
            ShowMensagens.showErro("Arquivo não existe");
            return;
        }
        float[] size = UteisImage.getImageSize(file);
        UteisVaadin.openImage(new FileResource(file), size[0], size[1]);
    }

    private void enviarEmail(String email, String nome, File fanexo) {
        if (fanexo == null || !fanexo.exists()) {
            ShowMensagens.showErro("Anexo não existe");
            return;
        }
        if (nome == null || nome.isEmpty()) {
            ShowMensagens.showErro("Informe o nome");
            return;
        }
        if (!UteisMetodos.validateEmail(email)) {
            ShowMensagens.showErro("Email inválido");
            return;
        }
        // Credentials come from smtpsenha and smtpuser; the threshold for treating them as
        // encrypted is more than 25 characters.
        String pwd = properties.getProperty("smtpsenha");
        String user = properties.getProperty("smtpuser");
        // Long values are stored encrypted
        if (user.length() > 25) {
            user = new UteisSecurity().decrypt(user);
        }
        if (pwd.length() > 25) {
            pwd = new UteisSecurity().decrypt(pwd);
        }
        UteisEmail uteisEmail = new UteisEmail();
        uteisEmail.setAutenticacao(new String[]{user, pwd});
        uteisEmail.setSmtp(properties.getProperty("smtphost"));
        // nz is given 25 as the fallback port.
        uteisEmail.setPort(UteisMetodos.nz(properties.getProperty("smtpport"), 25));
        uteisEmail.setSSL("true".equalsIgnoreCase(properties.getProperty("smtpSSL")));
        uteisEmail.setTLS("true".equalsIgnoreCase(properties.getProperty("smtpTLS")));
        uteisEmail.setEmailTo(new String[]{email});
        uteisEmail.setAssunto("Upload foto: " + fanexo.getName());
        String msg = properties.getProperty("msgEmail");
        String url = properties.getProperty("urlFotos");
        // With urlFotos set, the body links the photo by name under that base; otherwise it holds
        // just the file name. The file is attached in both cases.
        if (!url.trim().isEmpty()) {
            if (!url.endsWith("/")) {
                url += "/";
            }
            uteisEmail.setMsg(msg == null ? "" : msg + "<br>Nome: " + nome + "<br>Foto: " + url + fanexo.getName());
        } else {
            uteisEmail.setMsg("Foto: " + fanexo.getName());
        }
        uteisEmail.setFileAnexoDest(new String[]{fanexo.getPath()});
        // Sending happens on a background thread, so "Enviado" is shown before the mail leaves and
        // send errors never reach the user.
        sendEmailThead(uteisEmail);
        ShowMensagens.show("Enviado");
        UteisVaadin.closePopupAll();
    }

    /**
     * Starts a separate ThreadUtil per e-mail; exceptions from send are logged only.
     */
    public void sendEmailThead(UteisEmail e) {
        ThreadUtil thread = new ThreadUtil();
        thread.addMetodo(new Runnable() {
            @Override
            public void run() {
                try {
                    e.send();
                } catch (Exception ex) {
                    ExceptionLog.log(ex);
                }
            }
        });
        thread.start();
    }

    public void setUrlShared(String urlShared) {
        this.urlShared = urlShared;
    }

    /**
     * Appends the file name to urlShared, adding a trailing "/" to the field itself the first
     * time; a blank urlShared gives an empty link, leaving only "Foto: " in the SMS.
     */
    private String getUrl(File file) {
        if (!urlShared.trim().isEmpty()) {
            if (!urlShared.endsWith("/")) {
                urlShared += "/";
            }
            return urlShared + file.getName();
        } else {
            return "";
        }
    }

    /**
     * Chooses between the image preview with thumbnails and scaling, and the video player.
     */
    public static enum ModeMedia implements Serializable {

        IMAGE, MOVIE;
    }

    /**
     * Width and height are public and mutable; init writes the configured size into _CUSTOM, whose
     * default is 1280x720.
     */
    public static enum Resolution implements Serializable {

        _800_600(800, 600), _160_120(160, 120), _CUSTOM(1280, 720);
        public int width, height;

        private Resolution(int width, int hight) {
            this.width = width;
            this.height = hight;
        }
    }

    /**
     * Called from uploadStart after the old file is remembered.
     */
    public abstract static class StartedListener implements Serializable {

        public abstract void uploadStarted();
    }

    /**
     * Called at the end of uploadFinished with the files after PDF conversion and the raw bytes.
     */
    public abstract static class FinishedListener implements Serializable {

        public abstract void uploadFinished(File[] file, byte[]... by);
    }
}
