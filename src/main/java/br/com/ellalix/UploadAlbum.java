/*
 * Shows the files of one folder as a responsive grid of upload items, with a drop area, a refresh
 * button, a delete-all button and a PDF catalog button above it. The whole UI is rebuilt by init
 * each time the component gets a parent, so every setter it reads (filter, paths, miniature, view,
 * shared, select, properties, listeners) must be called before attaching. New uploads arrive
 * through the uploadDefault item or the drop area; for each finished file addNewUp appends a
 * display-mode item and setValueLast gives it the file. All items and the drop area read the live
 * pathOut through their getPathOut overrides, and carregarPath rebuilds the grid from a folder.
 */
package br.com.ellalix;

import static br.com.ellalix.UploadMedia.ModeMedia.IMAGE;
import static br.com.ellalix.UploadMedia.ModeMedia.MOVIE;

import br.com.ellalix.UploadMedia.ModeMedia;
import br.com.meldano.UteisFile;
import br.com.meldano.UteisImage;
import br.com.meldano.UteisMetodos;
import br.com.meldano.UteisPDF;
import br.com.meldano.UteisVaadin;

import com.vaadin.data.Property.ValueChangeEvent;
import com.vaadin.data.Property.ValueChangeListener;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.Button.ClickListener;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import java.io.File;
import java.io.FilenameFilter;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class UploadAlbum extends VerticalLayout {

    /**
     * Parent size as returned by getSize, in the unit held by szWIDTH and szHEIGTH; init
     * overwrites both from the parent on every attach.
     */
    private float WIDTH;
    private float HEIGTH;

    private SizeComponet szWIDTH;
    private SizeComponet szHEIGTH;

    /**
     * Size given to each grid cell layout in buildUpload, in the same unit as the parent size.
     */
    private float IMG_WIDTH;
    private float IMG_HEIGTH;

    /**
     * Passed to every upload item and to the drop area.
     */
    private float fileSize = 1024 * 1024;
    /**
     * Only handed to the drop area; the upload button items get no such limit from here.
     */
    private int filesLimitUpload = 10;
    /**
     * Extensions accepted when carregarPath lists a folder; left null, init fills in the default
     * image, PDF and movie list.
     */
    private String[] filterMedia;
    private boolean editPath = false;

    /**
     * pathOut is where uploads are written and pathSrc is what refresh reloads; setPathOut(File)
     * sets both, setPathSrc only pathSrc.
     */
    private File pathOut;
    private File pathSrc;
    /**
     * Display items in grid order, never including uploadDefault; setValueLast and addNewUp rely
     * on the newest item being the last element.
     */
    private List<UploadMedia> listUploadMedia;
    private ResponsiveRow page;
    /**
     * Empty input item that receives new uploads; the IMG/MOV combo swaps in a fresh one.
     */
    private UploadMedia uploadDefault;
    private boolean miniature = false;
    private boolean view = false;
    private boolean shared = false;
    private boolean select = true;
    private String urlShared;
    private UploadMedia.Resolution resolutionDefault;
    private UploadMedia.FinishedListener finishedListener;
    private UploadMedia.StartedListener startedListener;
    private Properties properties;

    public UploadAlbum() {
        this(null);
    }

    /**
     * The caption stays on the layout only until init turns it into a Label and clears it.
     */
    public UploadAlbum(String caption) {
        super.setCaption(caption);
        listUploadMedia = new LinkedList<>();
    }

    @Override
    public void setParent(HasComponents parent) {
        super.setParent(parent);
        if (parent == null) {
            return;
        }
        init();
    }

    public void init() {
        // Clearing first keeps a repeated init from stacking a second copy of the UI.
        super.removeAllComponents();
        super.addStyleName("backgroundtransparent");
        super.setSpacing(true);
        super.addStyleName("boxshadow");
        super.setMargin(false);
        if (filterMedia == null) {
            filterMedia = "jpe,jpg,jpeg,png,ico,bmp,gif,tif,pdf,avi,mp4,3gp,wmv,flv,mov,mkv".split(",");
        }
        szWIDTH = UteisVaadin.getWidthParent(this);
        szHEIGTH = UteisVaadin.getHeightParent(this);
        WIDTH = szWIDTH.getSize();
        HEIGTH = szHEIGTH.getSize();
        // thumbnail size derived from the container size, capped at the container size
        IMG_WIDTH = (float) Math.pow(100f / WIDTH * 100f, 2);
        IMG_HEIGTH = (float) Math.pow(100f / HEIGTH * 100f, 2);
        // For WIDTH 800: 100 / 800 * 100 = 12.5, squared 156.25, below 800 so kept; for WIDTH 50
        // the formula gives 40000 and is capped to 50; WIDTH 0 gives Infinity and is capped to 0.
        if (IMG_WIDTH > WIDTH) {
            IMG_WIDTH = WIDTH;
        }
        if (IMG_HEIGTH > HEIGTH) {
            IMG_HEIGTH = HEIGTH;
        }
        super.setWidth(WIDTH, szWIDTH.getUnit());
        super.setHeight("100%");
        super.addComponent(new Label(super.getCaption()));
        super.setCaption(null);
        // The explorer shows pathSrc.getPath(), so pathSrc has to be set before attaching when
        // editPath is on.
        if (editPath) {
            final ExplorerFile explorer = new ExplorerFile();
            explorer.setWidth("100%");
            explorer.setReadOnly(true);
            explorer.setStaticDir(true);
            explorer.setModeSelect(ExplorerFile.ModeSelect.FILE_PATH);
            super.addComponent(explorer);
            explorer.setValue(pathSrc.getPath());
            explorer.addListener(new ValueChangeListener() {
                @Override
                public void valueChange(ValueChangeEvent event) {
                    // A chosen folder resets pathOut and pathSrc but does not reload the grid; the
                    // refresh button does that.
                    setPathOut(explorer.getValueFile());
                }

            });
        }
        super.addComponent(buildTop());
        Component c = buildAlbum();
        super.addComponent(c);
        // The album takes the expand ratio so it fills the height left under the label and the top
        // bar.
        super.setExpandRatio(c, 3f);
    }

    public void setFilterMedia(String... filterMedia) {
        this.filterMedia = filterMedia;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getUrlShared() {
        return urlShared;
    }

    public void setUrlShared(String urlShared) {
        this.urlShared = urlShared;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setMiniature(boolean miniature) {
        this.miniature = miniature;
    }

    public UploadMedia getUpload() {
        return uploadDefault;
    }

    public void setEditPath(boolean editPath) {
        this.editPath = editPath;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    public File getValue() {
        return pathOut;
    }

    /**
     * Does nothing when no display item exists; callers invoke it right after addNewUp so the last
     * item is the new one.
     */
    public void setValueLast(File file) {
        if (listUploadMedia.isEmpty()) {
            return;
        }
        listUploadMedia.get(listUploadMedia.size() - 1).setValue(file);
    }

    /**
     * The paths are updated even for null or a missing folder; items are only reloaded when the
     * folder exists.
     */
    public void setValue(File pathSave) {
        setPathOut(pathSave);
        if (pathSave == null) {
            return;
        }
        if (!pathSave.exists()) {
            return;
        }
        carregarPath(pathSave);
    }

    /**
     * Empty hooks; every item and the drop area call them, so an overriding subclass sees each
     * upload event.
     */
    public void uploadStart() {
    }

    public void uploadFailed(File... file) {
    }

    public void uploadFinished(File[] file, byte[]... data) {
    }

    private Component buildTop() {
        final HorizontalLayout layout = new HorizontalLayout();
        layout.setWidth("100%");
        layout.setSpacing(true);
        Component c;
        // The drop area is left out in mobile sessions, so there only the item button uploads.
        if (!UteisVaadin.isMobileSession()) {
            c = buildDrop();
            layout.addComponent(c);
            layout.setExpandRatio(c, 3f);
            c.setHeight(UteisVaadin.getScreenHeight(10) + "");
        }
        c = buildRefresh();
        layout.addComponent(c);
        layout.setComponentAlignment(c, Alignment.MIDDLE_RIGHT);
        c = buildExluirTudo();
        layout.addComponent(c);
        layout.setComponentAlignment(c, Alignment.MIDDLE_RIGHT);
        c = buildPDF();
        layout.addComponent(c);
        layout.setComponentAlignment(c, Alignment.MIDDLE_RIGHT);
        return  layout;
    }

    private Button buildExluirTudo() {
        // Deletion of every item runs from confirm() rather than from a plain click.
        ButtonConfirm btn = new ButtonConfirm("Exluir Tudo") {

            @Override
            public void confirm() {
                excluirTudo();
            }
        };
        btn.setIcon(new ThemeResource("images/delete16x16.png"));
        btn.addStyleName("link");
        return btn;
    }

    private Button buildPDF() {
        ButtonImprimir btn = new ButtonImprimir("PDF Catálogo");
        btn.addStyleName("link");
        btn.addClickListener(new ClickListener() {
            @Override
            public void buttonClick(ClickEvent event) {
                imprimirCatalogo();
            }
        });
        return btn;
    }

    private Button buildRefresh() {
        ButtonRefresh btn = new ButtonRefresh(null);
        btn.addStyleName("link");
        btn.addClickListener(new ClickListener() {

            @Override
            public void buttonClick(ClickEvent event) {
                // Reloads from pathSrc, which setPathOut and the folder explorer keep equal to
                // pathOut.
                carregarPath(pathSrc);
            }
        });
        return btn;
    }

    private Component buildGallery() {
        // addComponent is overridden so that every child is wrapped in a ResponsiveColumn with the
        // rules 12, 6, 4, 3 before joining the row.
        page = new ResponsiveRow() {

            @Override
            public void addComponent(Component component) {
                ResponsiveColumn column = new ResponsiveColumn();
                column.setComponent(component);
                column.withDisplayRules(12, 6, 4, 3);
                super.addColumn(column);
            }
        };
        page.setSpacing(true);
        page.addStyleName("backgroundtransparent");
        return page;
    }

    private Component buildAlbum() {
        Panel panel = new Panel();
        panel.setWidth("100%");
        panel.setHeight("100%");
        panel.addStyleName("backgroundtransparent");
        panel.setContent(buildGallery());
        // buildUpload appends the new item to listUploadMedia, so it is read back as element 0
        // here.
        page.addComponent(buildUpload(false, IMAGE));
        // the first upload is the default one and is not tracked among the album items
        uploadDefault = listUploadMedia.get(0);
        // Emptying the list leaves the grid with only the default input cell and no display items.
        listUploadMedia.clear();
        return panel;
    }

    private Component buildDrop() {
        // Events are forwarded to uploadDefault, so drops go through the same finish handling as
        // the upload button, including adding display items.
        UploadDrop drop = new UploadDrop() {

            @Override
            public File getPathOut() {
                return UploadAlbum.this.pathOut;
            }

            @Override
            public void uploadFailed(File... file) {
                uploadDefault.uploadFailed(file);
            }

            @Override
            public void uploadStart() {
                // As the upload button does, a folder deleted with its last file is made again.
                if (getPathOut() != null) {
                    getPathOut().mkdirs();
                }
                UploadAlbum.this.uploadStart();
                uploadDefault.uploadStart();
            }

            @Override
            public void uploadFinished(byte[][] data, File... file) {
                uploadDefault.uploadFinished(file, data);
            }
        };
        // Only a starting value; the getPathOut override above always returns the current album
        // field.
        drop.setPathOut(pathOut);
        drop.setFilesLimitUpload(filesLimitUpload);
        drop.setFileSize(fileSize);
        drop.setWidth("100%");
        return drop;
    }

    /**
     * With modeView false this builds the input cell (optional combo, visible upload, no delete,
     * rename or tool); with true it builds a display cell with the upload hidden and delete,
     * rename and tool on.
     */
    private Component buildUpload(final boolean modeView, final ModeMedia modeMedia) {        
        final VerticalLayout layout = new VerticalLayout();
        layout.setSpacing(true);
        layout.setWidth(IMG_WIDTH, szWIDTH.getUnit());
        layout.setHeight(IMG_HEIGTH, szHEIGTH.getUnit());
        
        layout.addStyleName("backgroundtransparent");
        // When the combo is shown it is component 0, which makes the UploadMedia component 1, the
        // index the listener replaces.
        if (select && !modeView) {
            final ComboSelect select = new ComboSelect();
            select.setWidth("100%");
            select.setNullSelectionAllowed(false);
            select.setNewItemsAllowed(false);
            select.setTextInputAllowed(false);
            select.addItems("IMG", "MOV");
            select.setValue("IMG");
            select.addValueChangeListener(new ValueChangeListener() {
                @Override
                public void valueChange(ValueChangeEvent event) {
                    // Drops the current input item at index 1; the new one is added at the end,
                    // after the combo.
                    layout.removeComponent(layout.getComponent(1));
                    UploadMedia c = buildUploadMedia();
                    if ("IMG".equals(select.getValue())) {
                        c.setModeMedia(IMAGE);
                    }
                    if ("MOV".equals(select.getValue())) {
                        c.setModeMedia(MOVIE);
                    }
                    layout.addComponent(c);
                    layout.setExpandRatio(c, 3f);
                    // The replacement becomes the default but is not added to listUploadMedia;
                    // modeView is false here, so delete and rename stay off.
                    uploadDefault = c;
                    
                    c.setDelete(modeView);
                    c.setRename(modeView);
                }
            });
            layout.addComponent(select);
        }
        UploadMedia up = buildUploadMedia();
        up.setModeMedia(modeMedia);
        // View and shared apply only to display cells, even when the album flags are on.
        up.setView(view && modeView);
        up.setShared(shared && modeView);
        up.getUpload().setVisible(!modeView);
        layout.addComponent(up);
        layout.setExpandRatio(up, 3f);
        up.setDelete(modeView);
        up.setRename(modeView);
        up.setTool(modeView);
        // Every item built here is appended, which is how buildAlbum finds the default at index 0
        // and addNewUp finds the new one at the end.
        listUploadMedia.add(up);
        return layout;
    }

    private UploadMedia buildUploadMedia() {
        // The caption is chosen per session: mobile sessions get the photo wording.
        UploadMedia up = new UploadMedia(UteisVaadin.isMobileSession() ? "Tirar Foto" : "Carregar") {

            @Override
            public File getPathOut() {
                return UploadAlbum.this.pathOut;
            }

            @Override
            public void uploadFailed(File... file) {
                super.uploadFailed(file);
                UploadAlbum.this.uploadFailed(file);
                // Re-enabled after a failure so the user can try again.
                super.setEnabled(true);
            }

            @Override
            public void uploadStart() {
                // The value is cleared before the hooks run, so the input cell does not keep a
                // previous file.
                super.setValueNull();
                UploadAlbum.this.uploadStart();
                super.uploadStart();
            }

            @Override
            public void uploadFinished(File[] file, byte[]... data) {
                // Album hook first, then this item's own handling, then the item is reset for the
                // next upload; e.g. two files finished give two new display cells in the order of
                // the array.
                UploadAlbum.this.uploadFinished(file, data);
                super.uploadFinished(file, data);
                super.setValueNull();
                super.refresh();
                super.setEnabled(true);
                if (file == null) {
                    return;
                }
                for (File f : file) {
                    // Names matching MOVIE_FILTER become movie cells, everything else an image
                    // cell.
                    addNewUp(UteisFile.FileExtention.validate(f.getName(), UteisFile.FileExtention.MOVIE_FILTER) ? MOVIE : IMAGE);
                    setValueLast(f);
                }
            }

            @Override
            public void clear() {
                // Removes this item from the grid if it is a display item; for the default item
                // removeUp finds nothing and only super.clear runs.
                removeUp(this);
                super.clear();
            }
        };
        up.setProperties(properties);
        up.setMiniature(miniature);
        up.setView(view);
        up.setShared(shared);
        up.setUrlShared(urlShared);
        up.setPathOut(pathOut);
        up.setFileSize(fileSize);
        up.setResolutionDefault(resolutionDefault);
        up.setModeMedia(IMAGE);
        up.setFinishedListener(finishedListener);
        up.setStartedListener(startedListener);
        return up;
    }

    private void removeUp(UploadMedia up) {
        // The contains check makes repeated calls and calls for uploadDefault do nothing.
        if (listUploadMedia.contains(up)) {
            page.removeComponent(up.getParent());
            listUploadMedia.remove(up);
        }
    }

    private void addNewUp(ModeMedia mode) {
        // buildUpload already gives the item this mode and appends it, so the next line reaches
        // the same item through the list.
        Component c = buildUpload(true, mode);
        listUploadMedia.get(listUploadMedia.size() - 1).setModeMedia(mode);
        page.addComponent(c);
    }

    public float getWIDTH() {
        return WIDTH;
    }

    /**
     * The new value lasts only until the next attach, since init reads the width from the parent
     * again.
     */
    public void setWIDTH(float WIDTH) {
        this.WIDTH = WIDTH;
        IMG_WIDTH = (float) Math.pow(100f / WIDTH * 100f, 2);
        if (IMG_WIDTH > WIDTH) {
            IMG_WIDTH = WIDTH;
        }
    }

    public float getHEIGTH() {
        return HEIGTH;
    }

    public void setHEIGTH(float HEIGTH) {
        this.HEIGTH = HEIGTH;
        IMG_HEIGTH = (float) Math.pow(100f / HEIGTH * 100f, 2);
        if (IMG_HEIGTH > HEIGTH) {
            IMG_HEIGTH = HEIGTH;
        }
    }

    public File getPathOut() {
        return pathOut;
    }

    /**
     * A null string clears only pathOut and leaves pathSrc as it was, unlike the File overload.
     */
    public void setPathOut(String pathOut) {
        if (pathOut == null) {
            this.pathOut = null;
            return;
        }
        setPathOut(new File(pathOut));
    }

    public void setPathSrc(File pathSrc) {
        this.pathSrc = pathSrc;
    }

    public void setPathOut(File pathOut) {
        this.pathOut = pathOut;
        this.pathSrc = pathOut;
    }

    public void setResolutionDefault(UploadMedia.Resolution resolutionDefault) {
        this.resolutionDefault = resolutionDefault;
    }

    public void setFileSize(float fileSize) {
        this.fileSize = fileSize;
    }

    public void setFinishedListener(UploadMedia.FinishedListener finishedListener) {
        this.finishedListener = finishedListener;
    }

    public void setStartedListener(UploadMedia.StartedListener startedListener) {
        this.startedListener = startedListener;
    }

    private void resizeImg() {
    }

    private void removerTudo() {
        // Walks backwards because removeUp shrinks the list; the files themselves are not touched.
        for (int i = listUploadMedia.size() - 1; i >= 0; i--) {
            UploadMedia up = listUploadMedia.get(i);
            removeUp(up);
        }
    }

    private void excluirTudo() {
        for (int i = listUploadMedia.size() - 1; i >= 0; i--) {
            UploadMedia up = listUploadMedia.get(i);
            // The overridden clear already calls removeUp, so the removeUp that follows finds
            // nothing left to do.
            up.clear();
            removeUp(up);
        }
    }

    private void imprimirCatalogo() {
        // One slot per display item, indexed as in the grid; movie cells leave their slot null.
        byte[][] listByt = new byte[listUploadMedia.size()][];
        for (int i = listUploadMedia.size() - 1; i >= 0; i--) {
            UploadMedia up = listUploadMedia.get(i);
            if (IMAGE.equals(up.getModeMedia())) {
                File f = up.getValueFile();
                byte[] byt = up.getValueByte();
                if (byt != null) {
                    listByt[i] = byt;
                }
                // Taken after the in-memory bytes, so when both exist the file content wins.
                if (f != null) {
                    listByt[i] = UteisMetodos.toByte(f);
                }
                // Each image is scaled to the sizes getImageScale returns for a 256 by 256 box
                // before the PDF is built.
                float[] sizeScale = UteisImage.getImageScale(listByt[i], 256f, 256f);
                listByt[i] = UteisImage.imageResize(listByt[i], sizeScale[0], sizeScale[1]);
            }
        }
        byte[] byt = UteisPDF.imageToPDF(listByt);
        // A null PDF is reported to the user and nothing is opened.
        if (byt == null) {
            ShowMensagens.showErro("Impressão falhou");
            return;
        }
        UteisVaadin.openRptPDF(byt, "");
    }

    private void carregarPath(File pathSave) {
        // The grid is emptied first, so a folder that cannot be listed leaves an empty album.
        removerTudo();
        // Only names whose extension is in filterMedia are listed; listFiles gives no guaranteed
        // order, so the cell order follows the file system.
        File[] listFile = pathSave.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return UteisFile.FileExtention.validate(name, filterMedia);               
            }
        });
        // listFiles returns null when the path is not a directory or cannot be read.
        if (listFile == null) {
            return;
        }
        for (File f : listFile) {
            addNewUp(UteisFile.FileExtention.validate(f.getName(), UteisFile.FileExtention.MOVIE_FILTER) ? MOVIE : IMAGE);
            setValueLast(f);
        }
    }

}
