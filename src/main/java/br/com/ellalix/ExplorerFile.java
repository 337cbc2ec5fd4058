/*
 * Provides a file-picker field for a Vaadin screen: a text field holding the chosen path or name,
 * plus a button that opens a popup explorer over the server's file system. Each time the popup
 * opens, its whole content is rebuilt: roots panel, directory box, search, new-folder popup, file
 * table with upload drop, name box and type filter. openExplorer then loads the start folder. Most
 * navigation sets the directory combo box's value, which fires refreshPath, which relists the
 * folder into the table and the Nome box through carregarTabela. The inner Tela object holds every
 * widget so builders, listeners and context actions can share them. Tela also keeps the copied
 * file between actions.
 */
package br.com.ellalix;

import br.com.meldano.AppVariables;
import br.com.meldano.ExceptionLog;
import br.com.meldano.UteisDate;
import br.com.meldano.UteisFile;
import br.com.meldano.UteisMetodos;
import br.com.meldano.UteisVaadin;
import br.com.meldano.UteisZip;

import com.vaadin.data.Container;
import com.vaadin.data.Property.ValueChangeEvent;
import com.vaadin.data.Property.ValueChangeListener;
import com.vaadin.data.util.IndexedContainer;
import com.vaadin.data.util.filter.Compare;
import com.vaadin.data.util.filter.Or;
import com.vaadin.event.Action;
import com.vaadin.event.FieldEvents;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.event.MouseEvents;
import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.server.FileResource;
import com.vaadin.server.UserError;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.combobox.FilteringMode;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Image;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.Panel;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.PopupView.PopupVisibilityEvent;
import com.vaadin.ui.PopupView.PopupVisibilityListener;
import com.vaadin.ui.VerticalLayout;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

/**
 * The layout holds the text field (unless modeView is VIEW_EXPLORER) and the open button. Neither
 * is added until the component gets a parent, so modeView, staticDir and popup size must be set
 * before attaching. readOnly, filters and maxSize are read later, when the popup opens or a file
 * is picked.
 */
public class ExplorerFile extends HorizontalLayout implements Serializable {

    /**
     * FILE_NAME and FILE_PATH choose what selecionarFile writes into the text field. VIEW_EXPLORER
     * is only compared against modeView, where it hides that field.
     */
    public enum ModeSelect implements Serializable {

        FILE_NAME, FILE_PATH, VIEW_EXPLORER;
    }
    /**
     * Start folder for the explorer. getRootPath may replace it with a fallback, and
     * carregarTabela overwrites it with each folder it lists successfully, so the next opening can
     * resume there.
     */
    private String rootPath;
    /**
     * When true, the type filter lets every file through, both in filtrar(String) and in
     * filtrar().
     */
    private boolean filtroAllFile;
    /**
     * Checked when the table is built on each popup opening. When true, the table has no upload
     * drop wrapper and its context menu offers no actions.
     */
    private boolean readOnly;
    /**
     * When true, navigation controls are disabled and refreshPath does nothing, so the explorer
     * stays on the folder getRootPath returns.
     */
    private boolean staticDir;
    /**
     * Maximum file size in bytes that selecionarFile accepts. A value of zero or less disables the
     * check.
     */
    private double maxSize;
    private Tela tela;
    /**
     * Read at selection time. null behaves like FILE_PATH-free, path-writing selection: folders
     * navigate and files write their full path.
     */
    private ModeSelect modeSelect;
    private ModeSelect modeView;
    /**
     * Extensions, without the dot, offered in the type filter; carregarFiltro upper-cases them.
     * FILE_PATH mode sets this to the single entry PASTA, the Tipo given to folders.
     */
    private String[] filtro;
    private Image viewImg;
    /**
     * Popup size passed to the open button in buildOpen. The constructor replaces these defaults
     * with half the screen size.
     */
    private float widthPop = 50;
    private float heightPop = 50;

    public ExplorerFile() {
        this(null);
    }

    public ExplorerFile(String caption) {
        this(caption, AppVariables.pathWeb + File.separator + "WEB-INF");
    }

    /**
     * rootPath must be non-null, since it goes straight into new File. When it does not exist,
     * getRootPath runs while the field is still null, so the start folder falls back to WEB-INF
     * under the web path, or to the Java home folder.
     */
    public ExplorerFile(String caption, String rootPath) {
        if (!new File(rootPath).exists()) {
            rootPath = getRootPath();
        }
        this.rootPath = rootPath;
        super.setCaption(caption);
        widthPop = UteisVaadin.getScreenWidth(50);
        heightPop = UteisVaadin.getScreenHeight(50);
        // Tela must exist before buildFile, because buildFile stores the text field in it. The
        // open button is built later, in init.
        tela = new Tela();
        buildFile();
    }

    /**
     * Attaching is what builds the visible widgets: each time a non-null parent is set, init runs.
     * Detaching (null parent) builds nothing.
     */
    @Override
    public void setParent(HasComponents parent) {
        super.setParent(parent);
        if (parent == null) {
            return;
        }
        init();
    }

    private void init() {
        super.setSpacing(true);
        super.setWidth("100%");
        // In VIEW_EXPLORER mode only the open button is shown, and the caption stays on the
        // layout. In other modes the caption moves to the text field and is cleared on the layout,
        // so it appears once.
        if (!ModeSelect.VIEW_EXPLORER.equals(this.modeView)) {
            // The field starts at the root path, so openExplorer can open in that folder when
            // nothing has been picked yet.
            tela.getFile().setValue(getRootPath());
            super.addComponent(tela.getFile());
            super.setExpandRatio(tela.getFile(), 3f);
            tela.getFile().addListener(new ValueChangeListener() {
                @Override
                public void valueChange(ValueChangeEvent event) {
                    // getValueFile returns null for empty values and in FILE_NAME mode, so the
                    // existence alert only fires for non-empty path values.
                    File f = getValueFile();
                    if (f == null) {
                        return;
                    }
                    if (!f.exists()) {
                        ShowMensagens.showAlerta("Arquivo nao existe");
                    }
                }
            });
            tela.getFile().setEnabled(!staticDir);
            tela.getFile().setCaption(super.getCaption());
            super.setCaption(null);
        }
        super.addComponent(buildOpen());
        super.setComponentAlignment(tela.getOpen(), Alignment.BOTTOM_LEFT);
    }

    public void setStaticDir(boolean staticDir) {
        this.staticDir = staticDir;
    }

    public ModeSelect getModeView() {
        return modeView;
    }

    public void setModeView(ModeSelect modeView) {
        this.modeView = modeView;
    }

    /**
     * tela.getOpen() is only set by buildOpen during init, so these button setters need the
     * component to be attached first.
     */
    public void setCaptionButton(String caption) {
        tela.getOpen().setCaption(caption);
    }

    /**
     * Overridden so the style goes to the open button instead of this layout.
     */
    @Override
    public void setStyleName(String style) {
        tela.getOpen().setStyleName(style);
    }

    public void setTabIndex(int tabIndex) {
        tela.getFile().setTabIndex(tabIndex);
    }

    public void setInputPrompt(String inputPrompt) {
        tela.getFile().setInputPrompt(inputPrompt);
    }

    /**
     * Listeners go to the inner text field, so they fire when a selection writes the chosen name
     * or path.
     */
    public void addListener(ValueChangeListener listener) {
        tela.getFile().addListener(listener);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void focus() {
        tela.getFile().focus();
    }

    public void setValue(String newValue) {
        tela.getFile().setValue(newValue);
    }

    public String getValue() {
        return tela.getFile().getValue();
    }

    /**
     * Returns null for a null or empty value, and always in FILE_NAME mode, because the field then
     * holds a bare name and not a path.
     */
    public File getValueFile() {
        if (getValue() == null) {
            return null;
        }
        if (getValue().isEmpty()) {
            return null;
        }
        if (ModeSelect.FILE_NAME.equals(modeSelect)) {
            return null;
        }
        return new File(getValue());
    }

    /**
     * Either flag value replaces the extension list with the single entry *.*. The flag itself is
     * what makes filtrar accept every type.
     */
    public void setFiltroAllFile(boolean filtroAllFile) {
        this.filtroAllFile = filtroAllFile;
        this.filtro = new String[]{"*.*"};
    }

    public void setMaxSize(double maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Appends one path segment. For example, root /srv/app and "docs" give /srv/app/docs. If that
     * folder does not exist, getRootPath later falls back to its defaults.
     */
    public void addPathRoot(String path) {
        this.rootPath += File.separatorChar + path;
    }

    /**
     * FILE_PATH also restricts the type filter to PASTA. Since filtrar(String) then finds no file
     * extension in the filter box, only folders are listed unless filtroAllFile is set.
     */
    public void setModeSelect(ModeSelect modeSelect) {
        this.modeSelect = modeSelect;
        if (modeSelect == null) {
            return;
        }
        if (ModeSelect.FILE_PATH.equals(modeSelect)) {
            setFiltroFile("PASTA");
        }
    }

    /**
     * Resolves the start folder in order. First the stored root if it exists, else WEB-INF under
     * the web path, else the Java home folder; the fallback is written back into the field. In
     * static mode the pathPublic property wins when it is set and names an existing path.
     */
    public String getRootPath() {
        if (rootPath == null || !new File(rootPath).exists()) {
            rootPath = AppVariables.pathWeb + File.separator + "WEB-INF";
        }
        if (!new File(rootPath).exists()) {
            rootPath = System.getProperty("java.home");
        }
        if (!staticDir) {
            return rootPath;
        }
        String path = AppVariables.properties.getProperty("pathPublic");
        if (path == null || path.isEmpty()) {
            return rootPath;
        }
        if (!new File(path).exists()) {
            return rootPath;
        }
        return path;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * Called once from the constructor. The text field is created before attaching so setters like
     * setValue and setInputPrompt work early.
     */
    private Component buildFile() {
        TextField edit = new TextField();
        edit.setWidth("100%");
        tela.setFile(edit);
        return edit;
    }

    /**
     * The popup content is rebuilt on every opening, and openExplorer then loads it, so no widget
     * state from an earlier opening survives. When the popup closes, focus goes back to the text
     * field.
     */
    private Component buildOpen() {
        ButtonPopUp pop = new ButtonPopUp();
        pop.setTabIndex(-1);
        pop.setTitulo("Selecionar Arquivo");
        pop.setIcon(new ThemeResource("images/SelectFile/folder16x16.png"));
        pop.addPopupVisibilityListener(new PopupVisibilityListener() {
            @Override
            public void popupVisibilityChange(PopupVisibilityEvent event) {
                if (!event.isPopupVisible()) {
                    tela.getFile().focus();
                    return;
                }
                pop.setPopupComponent(buildContent());
                openExplorer();
            }
        });
        // Sizes are read here during init, so setWidthPop and setHeightPop only matter before
        // attaching.
        pop.setWidthPop(widthPop + "");
        pop.setHeightPop(heightPop + "");
        tela.setOpen(pop);
        return pop;
    }

    /**
     * The inner layout is kept in Tela so refreshDevices can refill it with one button per
     * file-system root.
     */
    private Component buildContentDevice() {
        Panel panel = new Panel();
        panel.setHeight("100%");
        VerticalLayout layout = new VerticalLayout();
        layout.setSpacing(true);
        layout.setMargin(new MarginInfo(false, true, true, true));
        panel.setContent(layout);
        tela.setDevices(layout);
        return panel;
    }

    /**
     * Devices panel on the left, and the browsing area on the right, which takes the spare width.
     */
    private Component buildContent() {
        HorizontalLayout layout = new HorizontalLayout();
        layout.setSpacing(true);
        layout.setSizeFull();
        layout.addComponent(buildContentDevice());
        Component c = buildContentView();
        layout.addComponent(c);
        layout.setExpandRatio(c, 3f);
        return layout;
    }

    private Component buildContentView() {
        VerticalLayout layout = new VerticalLayout();
        layout.setSpacing(true);
        layout.setSizeFull();
        // One Enter shortcut serves the whole browsing area. It acts on whichever of the directory
        // box, Nome box or table is the target.
        layout.addShortcutListener(getShortcutENTER());
        layout.addComponent(buildTop());
        layout.addComponent(buildBarra());
        // The table (or its upload wrapper) gets the expand ratio, so it takes the vertical space
        // between the bars and the footer.
        Component c = buildTabela();
        layout.addComponent(c);
        layout.setExpandRatio(c, 3f);
        layout.addComponent(buildFooter());
        return layout;
    }

    private Component buildTop() {
        HorizontalLayout layout = new HorizontalLayout();
        layout.setWidth("100%");
        layout.setSpacing(true);
        layout.addComponent(buildDiretorio());
        layout.setComponentAlignment(layout.getComponent(0), Alignment.BOTTOM_CENTER);
        layout.setExpandRatio(layout.getComponent(0), 3f);
        layout.addComponent(buildRefresh());
        layout.setComponentAlignment(layout.getComponent(1), Alignment.TOP_LEFT);
        layout.addComponent(buildParent());
        layout.setComponentAlignment(layout.getComponent(2), Alignment.TOP_LEFT);
        return layout;
    }

    private Component buildBarra() {
        HorizontalLayout layout = new HorizontalLayout();
        layout.setWidth("100%");
        layout.setSpacing(true);
        layout.addComponent(buildNewPasta());
        Component c = buildBuscar();
        layout.addComponent(c);
        layout.setExpandRatio(c, 3f);
        return layout;
    }

    /**
     * Footer order is Nome box (expanding), type filter, then the Selecionar button. Each
     * alignment is applied to the component just added, via getComponentCount() - 1.
     */
    private Component buildFooter() {
        HorizontalLayout layout = new HorizontalLayout();
        layout.setSpacing(true);
        layout.setWidth("100%");
        layout.addComponent(buildEscolido());
        layout.setExpandRatio(layout.getComponent(layout.getComponentCount() - 1), 3f);
        // The filter is kept in Tela before the table exists. Its change listener therefore guards
        // against a missing table.
        tela.setFiltroTipo((NativeSelect) buildFiltroTipo());
        layout.addComponent(tela.getFiltroTipo());
        layout.addComponent(buildSelecionar());
        layout.setComponentAlignment(layout.getComponent(layout.getComponentCount() - 1), Alignment.MIDDLE_CENTER);
        return layout;
    }

    private Component buildFiltroTipo() {
        // Starts hidden and shows itself on the first addItem, so the filter only appears when
        // carregarFiltro loads some extensions.
        NativeSelect select = new NativeSelect("Tipo") {
            @Override
            public com.vaadin.data.Item addItem(Object itemId) throws UnsupportedOperationException {
                super.setVisible(true);
                return super.addItem(itemId);
            }
        };
        select.setTabIndex(-1);
        select.setNullSelectionAllowed(false);
        select.setNewItemsAllowed(false);
        select.setVisible(false);
        select.setImmediate(true);
        // Changing the filter re-applies container filters on the table. It does not relist the
        // folder.
        select.addListener(new ValueChangeListener() {
            @Override
            public void valueChange(ValueChangeEvent event) {
                if (tela.getTabela() == null) {
                    return;
                }
                filtrar();
            }
        });
        return select;
    }

    private Component buildDiretorio() {
        // Directory box that also acts as the navigation history. Every path added or typed
        // becomes an option sorted by its dir property.
        ComboBox cb = new ComboBox() {

            @Override
            public com.vaadin.data.Item addItem(Object itemId) throws UnsupportedOperationException {
                // Each new option copies its id into the dir property, which is what the container
                // sorts on. The sort is ascending, so /a comes before /a/b.
                com.vaadin.data.Item item = super.addItem(itemId);
                if (item == null) {
                    return item;
                }
                com.vaadin.data.Property property = item.getItemProperty("dir");
                if (property == null) {
                    return item;
                }
                item.getItemProperty("dir").setValue(itemId);
                // Assumes the combo box keeps its default IndexedContainer, since the cast needs
                // sort support.
                IndexedContainer idx = (IndexedContainer) super.getContainerDataSource();
                idx.sort(new String[]{"dir"}, new boolean[]{true});
                return item;
            }

            @Override
            public void setValue(Object newValue) throws ReadOnlyException {
                if (newValue == null) {
                    super.setValue(newValue);
                    return;
                }
                addItem(newValue);
                super.setValue(newValue);
                super.commit();
            }
        };
        cb.setWidth("100%");
        cb.setEnabled(!staticDir);
        cb.setImmediate(true);
        cb.setFilteringMode(FilteringMode.STARTSWITH);
        cb.setNullSelectionAllowed(true);
        cb.setNewItemsAllowed(true);
        // Invalid values are allowed and committed, so a typed path that is not yet an option
        // still reaches the change listener.
        cb.setInvalidCommitted(true);
        cb.setInvalidAllowed(true);
        cb.addContainerProperty("dir", String.class, null);
        // Every value change relists the folder, which makes this box the main entry point for
        // navigation.
        cb.addListener(new ValueChangeListener() {

            @Override
            public void valueChange(ValueChangeEvent event) {
                refreshPath();
            }
        });
        tela.setDiretorio(cb);
        return cb;
    }

    /**
     * Holds the names of listed files that pass the type filter. Picking one moves the table
     * selection to the matching row.
     */
    private Component buildEscolido() {
        ComboBox cb = new ComboBox("Nome");
        cb.setWidth("100%");
        cb.setFilteringMode(FilteringMode.STARTSWITH);
        cb.setImmediate(true);
        cb.setNullSelectionAllowed(false);
        cb.setNewItemsAllowed(false);
        cb.setInvalidCommitted(false);
        cb.setInvalidAllowed(false);
        cb.addValueChangeListener(new ValueChangeListener() {

            @Override
            public void valueChange(ValueChangeEvent event) {
                String file = UteisMetodos.nz(tela.getEscolido().getValue(), "");
                selectEscolido(file);
            }
        });
        tela.setEscolido(cb);
        return cb;
    }

    private Component buildRefresh() {
        ButtonRefresh button = new ButtonRefresh(null);
        button.setEnabled(!staticDir);
        button.setTabIndex(-1);
        button.addListener(new com.vaadin.ui.Button.ClickListener() {

            @Override
            public void buttonClick(ClickEvent event) {
                refreshPath();
            }
        });
        return button;
    }

    /**
     * Text changes are sent after a 100 ms pause. buscarFile reloads the plain folder for queries
     * of two characters or fewer.
     */
    private Component buildBuscar() {
        TextFieldSearch edit = new TextFieldSearch();
        edit.setEnabled(!staticDir);
        edit.setTextChangeTimeout(100);
        edit.setTextChangeEventMode(AbstractTextField.TextChangeEventMode.TIMEOUT);
        edit.setInputPrompt("Pesquisar(mín 3)");
        edit.setWidth("100%");
        edit.addTextChangeListener(new FieldEvents.TextChangeListener() {
            @Override
            public void textChange(FieldEvents.TextChangeEvent event) {
                buscarFile(event.getText());
            }
        });
        return edit;
    }

    /**
     * The popup body is built on each opening and removed on closing, so the name field always
     * starts empty.
     */
    private Component buildNewPasta() {
        final ButtonPopUp pop = new ButtonPopUp("Novo Diretório");
        pop.setTabIndex(-1);
        pop.setWidthPop(UteisVaadin.getScreenWidth(25));
        pop.setIcon(new ThemeResource("images/add16x16.png"));
        pop.addPopupVisibilityListener(new PopupVisibilityListener() {
            @Override
            public void popupVisibilityChange(PopupVisibilityEvent event) {
                if (!event.isPopupVisible()) {
                    pop.removeAllComponents();
                    return;
                }
                final TextField edit = new TextField();
                edit.setInputPrompt("Nome do Diretório");
                edit.setWidth("100%");
                pop.addComponent(edit);
                Button button = new Button();
                button.setTabIndex(-1);
                button.setIcon(new ThemeResource("images/add16x16.png"));
                button.addListener(new com.vaadin.ui.Button.ClickListener() {
                    @Override
                    public void buttonClick(ClickEvent event) {
                        novoDir(UteisMetodos.nz(edit.getValue(), ""));
                        UteisVaadin.getPopupView(event.getButton()).setPopupVisible(false);
                    }
                });
                pop.addComponent(button);
            }
        });
        return pop;
    }

    private Component buildParent() {
        Button button = new Button();
        button.setTabIndex(-1);
        button.setEnabled(!staticDir);
        button.setIcon(new ThemeResource("images/SelectFile/parent16x16.png"));
        button.addListener(new com.vaadin.ui.Button.ClickListener() {

            @Override
            public void buttonClick(ClickEvent event) {
                carregarParent();
            }
        });
        return button;
    }

    /**
     * Picks the first selected table row, the same as Enter on the table.
     */
    private Component buildSelecionar() {
        Button button = new Button("Selecionar");
        button.setTabIndex(-1);
        button.addListener(new com.vaadin.ui.Button.ClickListener() {

            @Override
            public void buttonClick(ClickEvent event) {
                selecionar();
            }
        });
        return button;
    }

    /**
     * Folder rows get a link-style button as their icon. Clicking it goes through selecionarFile,
     * so it navigates in normal modes and picks the folder in FILE_PATH mode.
     */
    private Component buildItemPath(final File file) {
        ButtonTabela button = new ButtonTabela();
        button.setStyleName("link");
        button.setTabIndex(-1);
        button.setIcon(new ThemeResource("images/SelectFile/folder16x16.png"));
        button.addListener(new com.vaadin.ui.Button.ClickListener() {

            @Override
            public void buttonClick(ClickEvent event) {
                selecionarFile(file);
            }
        });
        return button;
    }

    /**
     * The click behaviour and the icon are chosen separately. The checks are substring searches in
     * comma-joined lists, tried in order, so pdf gets the pdf icon before the image check, yet
     * still opens the preview on click.
     */
    private Component buildIcon(final String tipo, final File file) {
        Image img = new Image();
        if (tipo == null || tipo.isEmpty()) {
            img.setSource(new ThemeResource("images/SelectFile/document.png"));
            return img;
        }
        // Image-like types (and pdf) open the in-page preview. Every other typed file goes to
        // openFile.
        if ("jpe,jpg,jpeg,png,ico,bmp,gif,tif,pdf".contains(tipo.toLowerCase())) {
            img.addClickListener(new MouseEvents.ClickListener() {
                @Override
                public void click(MouseEvents.ClickEvent event) {
                    vizualizarImage(file);
                }
            });
        } else {
            img.addClickListener(new MouseEvents.ClickListener() {
                @Override
                public void click(MouseEvents.ClickEvent event) {
                    openFile(file);
                }
            });
        }
        if ("sql".equalsIgnoreCase(tipo)) {
            img.setSource(new ThemeResource("images/SelectFile/sqlquery16x16.png"));
            return img;
        }
        if ("pdf".equalsIgnoreCase(tipo)) {
            img.setSource(new ThemeResource("images/SelectFile/document-pdf16x16.png"));
            return img;
        }
        if ("txt".equalsIgnoreCase(tipo)) {
            img.setSource(new ThemeResource("images/SelectFile/document-txt16x16.png"));
            return img;
        }
        if ("doc".equalsIgnoreCase(tipo)) {
            img.setSource(new ThemeResource("images/SelectFile/document-doc16x16.png"));
            return img;
        }
        if ("xsl".equalsIgnoreCase(tipo)) {
            img.setSource(new ThemeResource("images/SelectFile/document-xsl16x16.png"));
            return img;
        }
        if ("jasper".equalsIgnoreCase(tipo)) {
            img.setSource(new ThemeResource("images/SelectFile/ireport16x16.png"));
            return img;
        }
        if ("exe".equalsIgnoreCase(tipo)) {
            img.setSource(new ThemeResource("images/SelectFile/exe16x16.png"));
            return img;
        }
        // For example, tipo "GZ" is lowered to "gz", which appears in this list, so the archive
        // icon is used.
        if ("rar,zip,tar,gz,iso,7z".contains(tipo.toLowerCase())) {
            img.setSource(new ThemeResource("images/SelectFile/rar16x16.png"));
            return img;
        }
        if ("fdb,ib,gdb,mdb".contains(tipo.toLowerCase())) {
            img.setSource(new ThemeResource("images/SelectFile/database16x16.png"));
            return img;
        }
        if ("java,jar,war".contains(tipo.toLowerCase())) {
            img.setSource(new ThemeResource("images/SelectFile/java16x16.png"));
            return img;
        }
        if ("xml,htm,html".contains(tipo.toLowerCase())) {
            img.setSource(new ThemeResource("images/SelectFile/document-web16x16.png"));
            return img;
        }
        // For example, "JPG" lowered to "jpg" matches none of the earlier lists and lands here,
        // getting the image icon.
        if ("jpe,jpg,jpeg,png,ico,bmp,gif,tif,pdf".contains(tipo.toLowerCase())) {
            img.setSource(new ThemeResource("images/SelectFile/document-image16x16.png"));
            return img;
        }

        img.setSource(new ThemeResource("images/SelectFile/document16x16.png"));
        return img;
    }

    /**
     * Rows are keyed by their File object, apart from the Acesso negado placeholder, which is
     * keyed by a String. That is why the listeners and actions check instanceof File.
     */
    private Component buildTabela() {
        Table tabela = new Table();
        tabela.setTabIndex(-1);
        tabela.setSelectable(true);
        tabela.setNullSelectionAllowed(false);
        tabela.setNewItemsAllowed(false);
        tabela.setMultiSelect(true);
        tabela.setImmediate(true);
        tabela.setWidth("100%");
        tabela.setHeight("100%");
        tabela.addContainerProperty("icon", Component.class, null);
        tabela.addContainerProperty("Nome", String.class, null);
        tabela.setColumnExpandRatio("Nome", 3f);
        tabela.addContainerProperty("Data", Date.class, null);
        tabela.setColumnIcon("Data", new ThemeResource(true, "images/calendario16x16.png"));
        tabela.addContainerProperty("Tipo", String.class, null);
        tabela.setColumnHeaders(new String[]{"", "Nome", "Data Modificação", "Tipo"});
        // Tooltip with creation time and size. The size is length divided by 10^3, so a 2048-byte
        // file shows 2.048 kb.
        tabela.setItemDescriptionGenerator(new AbstractSelect.ItemDescriptionGenerator() {
            @Override
            public String generateDescription(Component source, Object itemId, Object propertyId) {
                if (!(itemId instanceof File)) {
                    return null;
                }
                File f = (File) itemId;
                try {
                    BasicFileAttributes attr = Files.getFileAttributeView(f.toPath(), BasicFileAttributeView.class).readAttributes();
                    return UteisDate.convertDate(attr.creationTime().toMillis(), UteisDate.FormatData.DATA_ESCRITO.value + " " + UteisDate.FormatData.HORA_COMPLETA.value)
                            + "<br>" + f.length() / Math.pow(10, 3) + " kb";
                } catch (IOException ex) {
                    ExceptionLog.log(ex);
                    return null;
                }

            }
        });
        tabela.addListener(new ValueChangeListener() {

            @Override
            public void valueChange(ValueChangeEvent event) {
                // The action handler is replaced on every selection change. This is why the copied
                // file lives in Tela and not in the handler.
                tela.getTabela().removeAllActionHandlers();
                tela.getTabela().addActionHandler(getActionTabela());
                Object[] files = tela.getTabela().getSelecteds();
                // the "Acesso negado" row is no file
                if (files == null || !(files[0] instanceof File)) {
                    return;
                }
                // Mirrors the first selected file into the Nome box, whose own listener then
                // re-selects the same row by name.
                tela.getEscolido().setValue(((File) files[0]).getName());
            }
        });

        tabela.addListener(new ItemClickEvent.ItemClickListener() {
            @Override
            public void itemClick(ItemClickEvent event) {
                // Only double clicks pick the file. Single clicks are left to the selection
                // listener.
                if (!event.isDoubleClick()) {
                    return;
                }
                Object[] files = tela.getTabela().getSelecteds();
                if (files == null || !(files[0] instanceof File)) {
                    return;
                }
                selecionarFile((File) files[0]);
            }
        });
        tela.setTabela(tabela);
        // In read-only mode the bare table is returned, so drag-and-drop upload is not offered.
        if (readOnly) {
            return tabela;
        }
        UploadDrop drop = new UploadDrop(tabela) {

            @Override
            public void uploadStart() {
            }

            @Override
            public File getPathOut() {
                String dir = UteisMetodos.nz(tela.getDiretorio().getValue(), "");
                if (dir.isEmpty()) {
                    return null;
                }
                return new File(dir);
            }

            @Override
            public void uploadFinished(byte[][] bytes, File... files) {
                if (files == null) {
                    return;
                }
                // After upload the folder is relisted, and the last uploaded file's row is
                // selected by name.
                refreshPath();
                selectEscolido(files[files.length - 1].getName());
            }

            @Override
            public void uploadFailed(File... file) {
                ShowMensagens.showErro("Falha no upload");
            }
        };
        drop.setWidth("100px");
        // The file count cap is 9999 per upload.
        drop.setFilesLimitUpload(9999);
        drop.setFileSize(5000000000f);//5 gigas
        return drop;
    }

    private Component buildViewImg() {
        Image image = new Image(null);
        image.setWidth(UteisVaadin.getScreenWidth(25) + "");
        image.setHeight(UteisVaadin.getScreenHeight(25) + "");
        return image;
    }

    /**
     * Ignored in static mode. Folders are treated like a selection, so they navigate or get
     * picked, and only regular files go to UteisVaadin.openFile.
     */
    private void openFile(File file) {
        if (staticDir) {
            return;
        }
        if (file == null) {
            return;
        }
        if (file.isDirectory()) {
            selecionarFile(file);
            return;
        }
        UteisVaadin.openFile(file);
    }

    /**
     * Shows the file in a popup next to the open button. A file whose extension is not in the
     * image list is ignored.
     */
    private void vizualizarImage(final File file) {
        if (file == null) {
            return;
        }
        String tipo = UteisMetodos.getExtension(file);
        if (!"jpe,jpg,jpeg,png,ico,bmp,gif,tif,pdf".contains(tipo.toLowerCase())) {
            return;
        }
        viewImg = (Image) buildViewImg();
        viewImg.setSource(new FileResource(file));
        PopupView pop = new PopupView(null, viewImg);
        // On closing, the preview removes itself from its parent, so previews do not pile up in
        // the layout.
        pop.addPopupVisibilityListener(new PopupVisibilityListener() {
            @Override
            public void popupVisibilityChange(PopupVisibilityEvent event) {
                if (!event.isPopupVisible()) {
                    ((AbstractLayout) event.getPopupView().getParent()).removeComponent(event.getPopupView());
                }
            }
        });
        // The preview is placed in the same layout as the component returned by the open button's
        // getPop. In an AbsoluteLayout it reuses that component's CSS position so both appear at
        // the same spot.
        AbstractLayout layout = (AbstractLayout) tela.getOpen().getPop().getParent();
        if (layout instanceof AbsoluteLayout) {
            AbsoluteLayout absoluteLayout = (AbsoluteLayout) layout;
            AbsoluteLayout.ComponentPosition position = absoluteLayout.getPosition(tela.getOpen().getPop());
            absoluteLayout.addComponent(pop, position.getCSSString());
        } else {
            layout.addComponent(pop);
        }
        pop.setPopupVisible(true);
    }

    /**
     * Builds the context menu from the first selected row. A new handler is made on each selection
     * change, so these Action objects only need to match within one handler.
     */
    private Action.Handler getActionTabela() {
        return new Action.Handler() {
            Action IMG_VIEW = new Action("Vizualizar");
            Action FILE_SEL = new Action("Selecionar");
            Action FILE_OPEN = new Action("Abrir");
            Action FILE_DELETE = new Action("Deletar");
            Action FILE_EXTRACT = new Action("Extrair");
            Action COPY = new Action("Copiar");
            Action PASTE = new Action("Colar");
            Action RENAME = new Action("Renomear");

            @Override
            public Action[] getActions(Object target, Object sender) {
                if (readOnly) {
                    return null;
                }
                Object[] files = tela.getTabela().getSelecteds();
                if (files == null || !(files[0] instanceof File)) {
                    return null;
                }
                File file = (File) files[0];
                if (file.isDirectory()) {
                    return new Action[]{FILE_SEL, FILE_DELETE, COPY, PASTE, RENAME};
                }
                String tipo = UteisMetodos.getExtension(file);
                if (tipo != null && "jpe,jpg,jpeg,png,ico,bmp,gif,tif,pdf".contains(tipo.toLowerCase())) {
                    return new Action[]{IMG_VIEW, FILE_OPEN, FILE_SEL, FILE_DELETE, COPY, RENAME};
                }
                if (tipo != null && "rar,zip,tar,gz,iso,7z".contains(tipo.toLowerCase())) {
                    return new Action[]{FILE_OPEN, FILE_SEL, FILE_DELETE, FILE_EXTRACT, COPY, RENAME};
                }
                if (file.isFile()) {
                    return new Action[]{FILE_OPEN, FILE_SEL, FILE_DELETE, COPY, RENAME};
                }
                return null;
            }

            @Override
            public void handleAction(Action action, Object sender, Object target) {
                Object[] files = tela.getTabela().getSelecteds();
                if (files == null) {
                    return;
                }
                if (IMG_VIEW.equals(action)) {
                    vizualizarImage((File) files[0]);
                }
                if (FILE_OPEN.equals(action)) {
                    openFile((File) files[0]);
                }
                if (FILE_SEL.equals(action)) {
                    selecionarFile((File) files[0]);
                }
                if (FILE_DELETE.equals(action)) {
                    deleteFile(Arrays.asList(files).toArray(new File[files.length]));
                }
                if (FILE_EXTRACT.equals(action)) {
                    extractFile((File) files[0]);
                }
                if (COPY.equals(action)) {
                    // Copy only remembers the file in Tela. Paste later copies it into the
                    // selected folder, since Colar is only offered for folders.
                    tela.fcopy = (File) files[0];
                    ShowMensagens.showTop("Copy");
                }
                if (PASTE.equals(action)) {
                    copyFile(tela.fcopy, (File) files[0]);
                }
                if (RENAME.equals(action)) {
                    renameFile((File) files[0]);
                }
            }
        };
    }

    /**
     * Returns true when the filter box has no items, when it holds the upper-cased extension, or
     * when filtroAllFile is set. For example, filtro {"pdf","txt"} gives items PDF|TXT, PDF and
     * TXT, so "pdf" passes and "doc" does not.
     */
    private boolean filtrar(String tipo) {
        //SE VISIBLE FALSE NAO POSSUI FILTRO
        if (this.tela.getFiltroTipo() == null || this.tela.getFiltroTipo().size() == 0) {
            return true;
        }
        if (this.tela.getFiltroTipo().containsId(tipo.toUpperCase()) || filtroAllFile) {
            return true;
        }
        return false;
    }

    /**
     * Folders bypass the type filter and get Tipo PASTA with a folder button. Files that fail
     * filtrar(String) get no row at all.
     */
    private void addTabela(File file) {
        if (file == null) {
            return;
        }
        String tipo = null;
        if (!file.isDirectory()) {
            tipo = UteisMetodos.getExtension(file);
            if (!filtrar(tipo)) {
                return;
            }
        }
        com.vaadin.data.Item item = tela.getTabela().addItem(file);
        item.getItemProperty("Nome").setValue(file.getName());
        item.getItemProperty("Data").setValue(new Date(file.lastModified()));
        if (file.isDirectory()) {
            item.getItemProperty("icon").setValue(buildItemPath(file));
            item.getItemProperty("Tipo").setValue("PASTA");
        } else {
            // Tipo is stored upper-cased so it matches the upper-cased filter values used by
            // filtrar().
            item.getItemProperty("Tipo").setValue(tipo.toUpperCase());
            item.getItemProperty("icon").setValue(buildIcon(tipo, file));
        }
    }

    private void selecionar() {
        Object[] files = tela.getTabela().getSelecteds();
        if (files == null) {
            return;
        }
        selecionarFile((File) files[0]);
    }

    /**
     * Runs only after the user confirms. Each entry is removed with deleteFile or deleteFolder
     * depending on whether it is a folder, and the folder is relisted afterwards.
     */
    private void deleteFile(final File[] file) {
        PopupConfirm confim = new PopupConfirm() {

            @Override
            public void executar() {
                for (File f : file) {
                    if (!f.isDirectory()) {
                        UteisFile.deleteFile(f);
                    } else {
                        UteisFile.deleteFolder(f);
                    }
                }
                ShowMensagens.showFooter("Deletado");
                refreshPath();
            }
        };
        UteisVaadin.addPopUp(confim);
    }

    /**
     * The new name is kept in the same parent folder. For example, a.txt renamed to " b.txt " is
     * trimmed to b.txt, becomes parent/b.txt, and its row is selected after relisting.
     */
    private void renameFile(final File file) {
        final TextField edit = new TextField();
        edit.setInputPrompt("Novo nome");
        edit.setValue(file.getName());
        Button ok = new Button("Ok");
        ok.addClickListener(new com.vaadin.ui.Button.ClickListener() {
            @Override
            public void buttonClick(ClickEvent event) {
                // The popup is closed before the rename is tried, so a failure is only reported
                // through the error message.
                UteisVaadin.getPopupView(event.getButton()).setPopupVisible(false);
                String name = UteisMetodos.nz(edit.getValue(), "").trim();
                if (name.isEmpty() || !file.renameTo(new File(file.getParentFile(), name))) {
                    ShowMensagens.showErro("Erro ao renomear");
                    return;
                }
                refreshPath();
                selectEscolido(name);
            }
        });
        UteisVaadin.openPopup(new VerticalLayout(edit, ok));
    }

    /**
     * On success it selects the row named like the target and shows a message. No relisting is
     * done here.
     */
    private void copyFile(File file1, File file2) {
        if (!UteisFile.copyFile(file1, file2)) {
            ShowMensagens.showErro("Erro ao copiar");
            return;
        }
        selectEscolido(file2.getName());
        ShowMensagens.showFooter("Sucess");
    }

    /**
     * The extension check is a substring search in the archive list. The target folder is the
     * archive path without its last extension, for example /data/backup.zip extracts to
     * /data/backup.
     */
    private void extractFile(final File file) {
        if (!"rar,zip,tar,gz,iso,7z".contains(UteisMetodos.getExtension(file).toLowerCase())) {
            return;
        }
        PopupConfirm confim = new PopupConfirm() {

            @Override
            public void executar() {
                String dest = file.getParent() + File.separator + file.getName();
                dest = dest.substring(0, dest.lastIndexOf("."));
                // Collapses doubled backslashes into one in the target path.
                dest = dest.replace("\\\\", "\\");
                String tipo = UteisMetodos.getExtension(file);
                try {
                    // zip and rar both go through unZipFile; other listed archive types fall to
                    // the error branch below.
                    if ("war".equalsIgnoreCase(tipo) || "jar".equalsIgnoreCase(tipo)) {
                        if (!UteisZip.unZipJar(file, dest)) {
                            ShowMensagens.showErro("Erro ao Extrair");
                            return;
                        }
                    } else if ("zip".equalsIgnoreCase(tipo)) {
                        if (!UteisZip.unZipFile(file, dest)) {
                            ShowMensagens.showErro("Erro ao Extrair");
                            return;
                        }
                    } else if ("rar".equalsIgnoreCase(tipo)) {
                        if (!UteisZip.unZipFile(file, dest)) {
                            ShowMensagens.showErro("Erro ao Extrair");
                            return;
                        }
                    } else {
                        // no extractor for tar, gz, iso or 7z
                        ShowMensagens.showErro("Erro ao Extrair");
                        return;
                    }
                } catch (Exception e) {
                    ShowMensagens.showErro(e.getMessage());
                    return;
                }
                ShowMensagens.showFooter("Extraido");
                refreshPath();
                // After extraction the folder is relisted and the new folder's row is selected by
                // name.
                selectEscolido(new File(dest).getName());
            }
        };
        // The same target path is computed again outside the confirmation, only to show it in the
        // caption.
        String dest = file.getParent() + File.separator + file.getName();
        dest = dest.substring(0, dest.lastIndexOf("."));
        dest = dest.replace("\\\\", "\\");
        confim.setCaption("Extrair p/ " + dest);
        UteisVaadin.addPopUp(confim);
    }

    /**
     * Central selection rule. In FILE_PATH mode only folders are accepted, writing their path and
     * closing the popup, and files are ignored. Otherwise folders navigate through the directory
     * box, and files are checked against maxSize and then written as a name or full path.
     */
    private void selecionarFile(File file) {
        if (file == null) {
            return;
        }
        if (ModeSelect.FILE_PATH.equals(modeSelect)) {
            if (file.isDirectory()) {
                tela.getFile().setValue(file.getPath());
                tela.getOpen().getPop().setPopupVisible(false);
            }
            return;
        }
        if (file.isDirectory()) {
            tela.getDiretorio().setValue(file.getPath());
            return;
        }
        // maxSize is in bytes, and the alert shows it divided by 1000. For example, 2,000,000 is
        // shown as 2000.0.
        if (file.isFile() && maxSize > 0) {
            if (file.length() > maxSize) {
                ShowMensagens.showAlerta("Arquivo maior que o permitido:" + maxSize / Math.pow(10, 3) + "kg");
                return;
            }
        }
        tela.getOpen().getPop().setPopupVisible(false);
        if (ModeSelect.FILE_NAME.equals(modeSelect)) {
            tela.getFile().setValue(file.getName());
        } else {
            tela.getFile().setValue(file.getPath());
        }
    }

    /**
     * Adds every ancestor as a directory option, so /a/b/c adds /a/b, /a and /. Because these are
     * added with addItem, the box can jump straight to any level above the start folder.
     */
    private void carregarAllParents(File file) {
        String p = file.getParent();
        while (p != null) {
            tela.getDiretorio().addItem(p);
            p = new File(p).getParent();
        }
        IndexedContainer idx = (IndexedContainer) tela.getDiretorio().getContainerDataSource();
        idx.sort(new String[]{"dir"}, new boolean[]{true});
    }

    /**
     * Selects the first row, in container order, whose Tipo equals tipo. It also scrolls so that
     * row is at the top of the page.
     */
    private void selectTipo(String tipo) {
        Collection c = tela.getTabela().getItemIds();
        int idx = -1;
        for (Object object : c) {
            idx++;
            if (tela.getTabela().getContainerProperty(object, "Tipo").getValue().equals(tipo)) {
                tela.getTabela().setCurrentPageFirstItemIndex(idx);
                tela.getTabela().select(object);
                break;
            }
        }
    }

    /**
     * Selects the first row whose Nome equals name, scrolling it to the top. A name with no row
     * leaves the selection unchanged.
     */
    private void selectEscolido(String name) {
        Collection c = tela.getTabela().getItemIds();
        int idx = -1;
        for (Object object : c) {
            idx++;
            if (tela.getTabela().getContainerProperty(object, "Nome").getValue().equals(name)) {
                tela.getTabela().setCurrentPageFirstItemIndex(idx);
                tela.getTabela().select(object);
                break;
            }
        }
    }

    /**
     * Replaces the table's container filters. With filtroAllFile there is none; otherwise the
     * filter value is split on | into Equal filters on Tipo, OR-ed with PASTA so folders stay
     * visible. For example, "PDF|TXT" shows PDF, TXT and PASTA rows and then selects the first PDF
     * row.
     */
    private void filtrar() {
        Container.Filterable filtraTabela = (Container.Filterable) tela.getTabela().getContainerDataSource();
        filtraTabela.removeAllContainerFilters();
        if (filtroAllFile) {
            return;
        }
        // An empty value splits into one empty string, which leaves only the PASTA rows visible.
        String value = UteisMetodos.nz(tela.getFiltroTipo().getValue(), "");
        String[] split = value.split("\\|");
        Container.Filter[] fil = new Container.Filter[split.length + 1];
        for (int i = 0; i <= split.length - 1; i++) {
            fil[i] = new Compare.Equal("Tipo", split[i]);
        }
        fil[split.length] = new Compare.Equal("Tipo", "PASTA");
        filtraTabela.addContainerFilter(new Or(fil));
        selectTipo(split[0]);
    }

    /**
     * Moves the directory box to the parent folder. At a root, getParent is null and the box keeps
     * its value.
     */
    private void carregarParent() {
        String file = UteisMetodos.nz(tela.getDiretorio().getValue(), "");
        File f = new File(file);
        if (f.getParent() != null) {
            tela.getDiretorio().setValue(f.getParent());
        }
        tela.getDiretorio().focus();
    }

    /**
     * Lists one folder into the table and the Nome box. A missing path or a regular file only
     * shows an alert and leaves the old rows.
     */
    private void carregarTabela(String dir) {
        tela.getDiretorio().setComponentError(null);
        if (dir == null || dir.isEmpty()) {
            return;
        }
        File f = new File(dir);
        if (!f.exists()) {
            ShowMensagens.showAlerta("Caminho não existe");
            return;
        }
        if (!f.isDirectory()) {
            ShowMensagens.showAlerta("Caminho não é diretório");
            return;
        }
        File[] list = f.listFiles();
        // The old rows are cleared before the null check, so an unreadable folder shows only the
        // Acesso negado placeholder row plus an error on the directory box.
        tela.getTabela().removeAllItems();
        tela.getEscolido().removeAllItems();
        if (list == null) {
            String err = "Acesso negado";
            tela.getDiretorio().setComponentError(new UserError(err));
            tela.getTabela().addItem("Acesso negado").getItemProperty("Nome").setValue("Acesso negado");
            return;
        }
        if (list.length == 0) {
            return;
        }
        for (File file : list) {
            addTabela(file);
            if (file.isDirectory()) {
                // Subfolders become directory options, so they can be reached by typing or picking
                // in the box.
                tela.getDiretorio().addItem(file.getPath());
            } else {
                String tipo = UteisMetodos.getExtension(file);
                if (filtrar(tipo)) {
                    tela.getEscolido().addItem(file.getName());
                }
            }
        }
        // Sorting on Tipo groups rows by type name, with folders among them alphabetically. For
        // example, JPG comes before PASTA, which comes before TXT.
        tela.getTabela().sort(new String[]{"Tipo"}, new boolean[]{true});
        tela.getTabela().setCurrentPageFirstItemIndex(0);
        // Only reached for a readable folder, so rootPath always names a folder that was listed.
        rootPath = f.getPath();

    }

    private ShortcutListener getShortcutBACKSPACE() {
        return new ShortcutListener(null, ShortcutAction.KeyCode.BACKSPACE, null) {
            @Override
            public void handleAction(Object sender, Object target) {
                if (target.equals(tela.getDiretorio())) {
                    carregarParent();
                }
            }
        };
    }

    /**
     * Enter in the directory box re-sets its value so a typed path becomes an option and is
     * loaded. In the Nome box, Enter joins the current folder and the name into a path for
     * selecionarFile; on the table, it picks the first selected row.
     */
    private ShortcutListener getShortcutENTER() {
        return new ShortcutListener(null, ShortcutAction.KeyCode.ENTER, null) {
            @Override
            public void handleAction(Object sender, Object target) {
                if (target.equals(tela.getDiretorio())) {
                    String dir = UteisMetodos.nz(tela.getDiretorio().getValue(), "");
                    tela.getDiretorio().setValue(dir);
                    return;
                }
                if (target.equals(tela.getEscolido())) {
                    String dir = UteisMetodos.nz(tela.getDiretorio().getValue(), "");
                    String file = dir + File.separator + UteisMetodos.nz(tela.getEscolido().getValue(), "");
                    selecionarFile(new File(file));
                    return;
                }
                if (target.equals(tela.getTabela())) {
                    selecionar();
                }
            }
        };
    }

    /**
     * Read by carregarFiltro on each popup opening, so a change applies the next time the explorer
     * opens.
     */
    public void setFiltroFile(String... filtro) {
        this.filtro = filtro;
    }

    /**
     * With several extensions, an extra combined item joined by | comes first and is selected by
     * default, so every listed type shows at once. For example, {"pdf","txt"} gives PDF|TXT, PDF
     * and TXT with PDF|TXT chosen; a single entry is selected on its own.
     */
    private void carregarFiltro() {
        tela.getFiltroTipo().removeAllItems();
        if (filtro == null || filtro.length == 0) {
            return;
        }
        String all = null;
        if (filtro.length > 1) {
            all = String.join("|", filtro);
            all = all.toUpperCase();
            tela.getFiltroTipo().addItem(all.toUpperCase());
        }
        for (String f : filtro) {
            tela.getFiltroTipo().addItem(f.toUpperCase());
        }
        tela.getFiltroTipo().setValue(all == null ? filtro[0].toUpperCase() : all);
    }

    /**
     * Opens the explorer by clicking the open button. That button only exists after the component
     * has been attached.
     */
    public void showExplorer() {
        tela.getOpen().click();
    }

    /**
     * Queries of two characters or fewer (after trimming) reload the current folder. Longer ones
     * replace the rows with UteisFile.findFile results from the current directory, using the START
     * search mode.
     */
    private void buscarFile(String text) {
        String dir = UteisMetodos.nz(tela.getDiretorio().getValue(), "");
        if (text.trim().length() <= 2) {
            carregarTabela(dir);
            return;
        }
        tela.getTabela().removeAllItems();
        tela.getEscolido().removeAllItems();
        File[] list = UteisFile.findFile(new File(dir), UteisFile.FileSearchMode.START, new String[]{text});
        if (list == null) {
            return;
        }
        // Rows are added as in carregarTabela, but not sorted, and rootPath is left unchanged.
        for (File file : list) {
            addTabela(file);
            if (file.isDirectory()) {
                tela.getDiretorio().addItem(file.getPath());
            } else {
                String tipo = UteisMetodos.getExtension(file);
                if (filtrar(tipo)) {
                    tela.getEscolido().addItem(file.getName());
                }
            }
        }
    }

    /**
     * Starts from getRootPath. When not in static mode, it starts instead from the current field
     * value if that exists: a file's parent folder, or the folder itself.
     */
    private void openExplorer() {
        tela.getEscolido().focus();
        refreshDevices();
        String path = getRootPath();
        File f = getValueFile();
        if (!staticDir && f != null && f.exists()) {
            if (!f.isDirectory()) {
                path = f.getParent();
            } else {
                path = f.getPath();
            }
        }
        // The type filter is loaded first, so the list and the Nome box both follow it.
        carregarFiltro();
        // Setting the box fires refreshPath. That call does nothing in static mode, so the
        // explicit carregarTabela below is what fills the list there.
        tela.getDiretorio().setValue(path);
        carregarTabela(path);
        carregarAllParents(new File(path));
    }

    /**
     * Creates one folder level under the current directory. A blank name, an existing path or a
     * failed mkdir each stop with an alert.
     */
    private void novoDir(String name) {
        String dir = UteisMetodos.nz(tela.getDiretorio().getValue(), "");
        if (name.trim().isEmpty()) {
            ShowMensagens.showAlerta("Defina um nome");
            return;
        }
        File fPath = new File(dir + File.separator + name);
        if (fPath.exists()) {
            ShowMensagens.showAlerta("Diretório já existe");
            return;
        }
        if (!fPath.mkdir()) {
            ShowMensagens.showAlerta("Erro ao criar diretório " + fPath);
            return;
        }
        refreshPath();
        // Selecting the new folder navigates into it, or in FILE_PATH mode picks it and closes the
        // popup.
        selecionarFile(fPath);
        ShowMensagens.showTray("Diretório criado");
    }

    /**
     * Relists whatever the directory box holds. In static mode it does nothing, which also makes
     * directory box changes inert.
     */
    private void refreshPath() {
        if (staticDir) {
            return;
        }
        String dir = UteisMetodos.nz(tela.getDiretorio().getValue(), "");
        carregarTabela(dir);
    }

    /**
     * Refills the devices panel with one button per existing file-system root. If listRoots
     * returns null, the panel stays empty.
     */
    private void refreshDevices() {
        File[] dev = File.listRoots();
        tela.getDevices().removeAllComponents();
        if (dev == null) {
            return;
        }
        tela.getDevices().addComponent(new Label("Disks:"));
        for (File file : dev) {
            if (!file.exists()) {
                continue;
            }
            Button b = new ButtonDevices(file.getPath());
            tela.getDevices().addComponent(b);
        }
    }

    /**
     * Shared holder for the explorer's widgets. Each one is set by its build method and stays null
     * until then, which is why some listeners check for a missing table.
     */
    protected class Tela implements Serializable {

        private TextField file;
        private ComboBox diretorio;
        private ComboBox escolido;
        private NativeSelect filtroTipo;
        private ButtonPopUp open;
        private Table tabela;
        private com.vaadin.ui.VerticalLayout devices;
        /**
         * File remembered by the Copiar action and used by Colar. It outlives the action handlers
         * that are replaced on each selection change.
         */
        private File fcopy;


        public com.vaadin.ui.VerticalLayout getDevices() {
            return devices;
        }

        public void setDevices(com.vaadin.ui.VerticalLayout devices) {
            this.devices = devices;
        }

        public NativeSelect getFiltroTipo() {
            return filtroTipo;
        }

        public void setFiltroTipo(NativeSelect filtroTipo) {
            this.filtroTipo = filtroTipo;
        }

        public ComboBox getEscolido() {
            return escolido;
        }

        public void setEscolido(ComboBox escolido) {
            this.escolido = escolido;
        }

        public ComboBox getDiretorio() {
            return diretorio;
        }

        public void setDiretorio(ComboBox diretorio) {
            this.diretorio = diretorio;
        }

        public Table getTabela() {
            return tabela;
        }

        public void setTabela(Table tabela) {
            this.tabela = tabela;
        }

        public ButtonPopUp getOpen() {
            return open;
        }

        public void setOpen(ButtonPopUp open) {
            this.open = open;
        }

        public TextField getFile() {
            return file;
        }

        public void setFile(TextField file) {
            this.file = file;
        }
    }

    private class ButtonTabela extends com.vaadin.ui.Button {

    }

    /**
     * The caption is the root's path, and clicking sets it as the directory box value, which
     * navigates there.
     */
    private class ButtonDevices extends Button {

        public ButtonDevices(String caption) {
            super(caption);
            super.addClickListener(new com.vaadin.ui.Button.ClickListener() {
                @Override
                public void buttonClick(ClickEvent event) {
                    tela.getDiretorio().setValue(event.getButton().getCaption());
                }
            });
        }

    }

    public float getWidthPop() {
        return widthPop;
    }

    /**
     * Only read when the open button is built during attaching, so it must be called before the
     * component gets a parent.
     */
    public void setWidthPop(float widthPop) {
        this.widthPop = widthPop;
    }

    public float getHeightPop() {
        return heightPop;
    }

    /**
     * Same timing rule as setWidthPop: only read during attaching.
     */
    public void setHeightPop(float heightPop) {
        this.heightPop = heightPop;
    }

}
