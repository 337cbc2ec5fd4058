/*
 * Edits a Properties object whose entry "configfile" names the file it was read from, showing each
 * entry as a row with a read-only key, an editable value and save and delete buttons. Everything
 * is built on attach. init adds a bar to reload, download and upload the file when configfile is
 * set. It then adds a row for new entries, a filter combo box, and a scrolling panel that carregar
 * fills with one row per entry. Saves, deletes and uploads write to the file through UteisMetodos
 * or UteisFile. Each then updates the shared properties field, and refresh rereads the file and
 * rebuilds every row. filter and contentProperties are created in init, so the row and save
 * actions assume init has run.
 */
package br.com.ellalix;

import br.com.meldano.UteisFile;
import br.com.meldano.UteisMetodos;
import br.com.meldano.UteisVaadin;

import com.vaadin.data.Property;
import com.vaadin.server.FileResource;
import com.vaadin.shared.ui.combobox.FilteringMode;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.io.File;
import java.util.Map;
import java.util.Properties;

public class ConfigEdit extends VerticalLayout{

    /**
     * Holds one horizontal row per property; add inserts rows into it and refresh empties it.
     */
    private VerticalLayout contentProperties;
    /**
     * Replaced by a freshly read copy after an upload or refresh, so rows act on whatever the file
     * held last.
     */
    private Properties properties;
    /**
     * Lists every key that has a row; its selection drives the focus search in filter.
     */
    private ComboBox filter;

    public ConfigEdit(Properties properties) {
        this.properties = properties;
    }

    /**
     * init runs on every attach with a non-null parent; a detach builds nothing.
     */
    @Override
    public void setParent(HasComponents parent) {
        super.setParent(parent);
        if(parent==null){
            return;
        }
        init();
    }
    private void init(){
        super.setSizeFull();
        super.setSpacing(true);
        // Without properties the layout stays empty apart from its sizing.
        if(properties==null){
            return;
        }
        String config = properties.getProperty("configfile");
        // The reload, download and upload bar appears only when the file path is set and
        // non-empty; the rest of the editor is built either way.
        if(config!=null && !config.isEmpty()){
            Component c = new Label(config);
            super.addComponent(c);
            super.setComponentAlignment(c, Alignment.MIDDLE_RIGHT);
            super.addComponent(buildBarra());
        }
        super.addComponent(buildNew());
        super.addComponent(buildFilter());
        contentProperties = new VerticalLayout();
        contentProperties.setSpacing(true);
        Panel p = new Panel(contentProperties);
        p.setSizeFull();
        super.addComponent(p);
        // The panel is the only component given an expand ratio, so it takes all the spare height
        // and scrolls the rows.
        super.setExpandRatio(p, 3f);

        // carregar needs filter and contentProperties, so it runs last.
        carregar();
    }

    /**
     * Items are the keys registered by add, and choosing one runs filter over the row panel. Null
     * selection is off and new items cannot be typed, so only existing keys can be picked.
     */
    private ComboBox buildFilter() {
        ComboBox select = new ComboBox();
        select.setWidth("300");
        select.setImmediate(true);
        // CONTAINS matches the typed text anywhere in a key, not only at its start.
        select.setFilteringMode(FilteringMode.CONTAINS);
        select.setNullSelectionAllowed(false);
        select.setNullSelectionItemId("");
        select.setNewItemsAllowed(false);
        select.setMultiSelect(false);
        select.setItemCaptionMode(AbstractSelect.ItemCaptionMode.ITEM);
        select.addContainerProperty("filter", String.class, null);
        select.addListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                filter(contentProperties);
            }
        });
        filter = select;
        return select;
    }

    /**
     * Row for a new entry. Both fields stay enabled, so the save button clears them after reading
     * them.
     */
    private Component buildNew() {
        final TextField field1 = new TextField("New var");
        final TextField field2 = new TextField("New value");
        field2.setWidth("100%");
        
        HorizontalLayout layout = new HorizontalLayout();
        layout.setSpacing(true);
        layout.setWidth("100%");
        layout.addComponent(field1);
        layout.addComponent(field2);
        layout.setExpandRatio(field2, 3f);
        layout.addComponent(buildSalvar(field1,field2));
        super.addComponent(layout);
        return layout;
    }
    /**
     * File picker shown only in rows whose key starts with "path". It starts from the value
     * field's text at attach and writes each chosen path back into that field, which is not saved
     * until the row's save button is clicked.
     */
    private Component buildExplorer(final TextField field){
        ExplorerFile select = new ExplorerFile() {

            @Override
            public void setParent(HasComponents parent) {
                super.setParent(parent);
                super.setStyleName("link");
                super.setValue(field.getValue());
                super.setWidth("50px");
            }
            
        };
        select.setModeView(ExplorerFile.ModeSelect.VIEW_EXPLORER);
        select.setModeSelect(ExplorerFile.ModeSelect.FILE_PATH);
        select.addListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                // A null selection becomes the empty string.
                String path = UteisMetodos.nz(event.getProperty().getValue(), "");
                field.setValue(path);
            }
        });
        return select;
    }

    /**
     * fields[0] is the key and fields[1] the value, and both must be TextFields or the cast fails.
     * The new-key fields are cleared before saving; a row, whose key field is disabled, keeps its
     * own.
     */
    private Component buildSalvar(final Component... fields) {
        Button btn = new Button("salvar");
        btn.addListener(new com.vaadin.ui.Button.ClickListener() {
            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                String key = UteisMetodos.nz(((TextField) fields[0]).getValue(), "");
                String value = UteisMetodos.nz(((TextField) fields[1]).getValue(), "");
                if (fields[0].isEnabled()) {
                    ((TextField) fields[0]).setValue("");
                    ((TextField) fields[1]).setValue("");
                }
                // salvar receives the texts read before the fields were cleared.
                salvar(key, value);
            }
        });
        return btn;
    }

    private Component buildBarra() {
        HorizontalLayout layout = new HorizontalLayout();
        layout.addComponent(buildCarregar());
        layout.addComponent(buildDownload());
        layout.addComponent(buildUpload());

        return layout;
    }

    /**
     * Upload configured with setFileSize(50000f) and setFileFiltro("properties"). When it
     * finishes, the last byte array received goes to gravarConfig; the start and failure hooks do
     * nothing.
     */
    private Component buildUpload() {
        UploadFile up = new UploadFile("Upload Config") {

            @Override
            public void uploadStart() {
            }

            @Override
            public void uploadFinished(File[] files, byte[]... bytes) {
                // The upload component is re-enabled before the write, whatever its outcome.
                super.setEnabled(true);
                gravarConfig(bytes[bytes.length-1]);
            }

            @Override
            public void uploadFailed(File... file) {
            }
        };
        up.setWidth("100%");
        up.setFileSize(50000f);
        up.setFileFiltro("properties");
        return up;
    }

    /**
     * Replaces the config file with uploaded bytes. The current file is first renamed to its own
     * name plus "old" in the same directory, so app.properties becomes app.propertiesold. If the
     * write fails or throws, the partial new file is deleted and the backup renamed back, with no
     * message shown; when there was no backup, the file is left alone. On success the backup stays
     * on disk, and the properties are reread and every row rebuilt.
     */
    private void gravarConfig(byte[] newbty) {
        // An empty upload shows "Arquivo vazio" and touches neither the file nor a backup.
        if(newbty==null || newbty.length==0){
            ShowMensagens.showErro("Arquivo vazio");
            return;
        }
        File file = new File(properties.getProperty("configfile"));
        File fileold = new File(file.getPath()+"old");
        // backup is false when the rename fails, for example when the file does not exist, and
        // then the restore step below is skipped.
        boolean backup = file.renameTo(fileold);
        try {
            if (!UteisFile.write(file, newbty)) {
                throw new Exception("Erro ao gravar");
            }
        } catch (Exception ex) {
            // without a backup the file on disk is still the original
            if (backup) {
                file.delete();
                fileold.renameTo(file);
            }
            return;
        }
        properties = UteisMetodos.getProperties(file);
        refresh();
        ShowMensagens.show("Arquivo gravado");
    }

    /**
     * Delete button for one row. A click opens a WindowConfirm, and only its confirm calls run.
     * run reads the key from the given Label or TextField, with a null value becoming empty; any
     * other component type leaves key null.
     */
    private Component buildExcluir(final Component field) {
        Button btn = new Button("Excluir");
        btn.addListener(new com.vaadin.ui.Button.ClickListener() {

            public void run(){
                String key=null;
                if(Label.class.isInstance(field)){
                    key = UteisMetodos.nz(((Label)field).getValue(), "");
                }else if(TextField.class.isInstance(field)){
                    key = UteisMetodos.nz(((TextField)field).getValue(), "");
                }
                excluir(key);
            }

            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                getUI().addWindow(new WindowConfirm("Excluir ?"){

                    @Override
                    public void confirm() {
                        run();
                    }
                });
                
            }
        });
        return btn;
    }

    /**
     * The FileResource is bound to the path at build time, so later writes to that path are what
     * gets downloaded.
     */
    private Component buildDownload() {
        ButtonDowload btn = new ButtonDowload();
        btn.setDownload(new FileResource(new File(properties.getProperty("configfile"))));
        return btn;
    }

    /**
     * ButtonRefresh whose icon is set on each attach. A click rereads the file and rebuilds all
     * rows, discarding unsaved text in value fields.
     */
    private Component buildCarregar() {
        Button btn = new ButtonRefresh() {

            @Override
            public void setParent(HasComponents parent) {
                super.setParent(parent);
                super.setIcon(new ThemeResource("images/refresh16x16.png"));
            }
            
        };
        btn .addListener(new com.vaadin.ui.Button.ClickListener() {

            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                refresh();
            }
        });
        return btn;
    }

    /**
     * Removes the key from both properties and the file through removerProperties. On success all
     * rows are rebuilt from the file; on failure an alert is shown and the rows stay as they are.
     */
    final boolean excluir(String key) {
        File f = new File(properties.getProperty("configfile"));
        boolean ok = UteisMetodos.removerProperties(properties, f, key);
        if (ok) {
            ShowMensagens.showTray("Alteração gravada");
            refresh();
            return true;
        } else {
            ShowMensagens.showAlerta("Erro ao gravar");
            return false;
        }
    }
    /**
     * add is computed before putProperties, because the put makes the key present. Only a new key
     * gets a row, inserted at position 3 (or last, with fewer rows). An existing key's row is not
     * redrawn.
     */
    private boolean salvar(String key, String value) {
        File f = new File(properties.getProperty("configfile"));
        boolean add = !properties.containsKey(key);
        boolean ok = UteisMetodos.putProperties(properties, f, key, value);
        if (ok) {
            ShowMensagens.showTray("Alteração gravada");
            if (add) {
                // With 2 rows the new row goes last at index 2; with 10 rows it goes to index 3,
                // the fourth position, not in any key order.
                add(key, value, Math.min(3, contentProperties.getComponentCount()));
            }
            return true;
        } else {
            ShowMensagens.showAlerta("Erro ao gravar");
            return false;
        }
    }

    /**
     * Walks the layout tree depth first and compares each field's value with the selected key
     * using equals. A match on an enabled field focuses it. A match on a disabled field, as add
     * builds key fields, passes the field's row to UteisVaadin.focusNext and stops scanning that
     * row. A value field whose text equals the key matches too.
     */
    private void filter(AbstractOrderedLayout content) {
        int size = content.getComponentCount();
        for (int i = 0; i < size; i++) {
            Component c = content.getComponent(i);
            if (AbstractOrderedLayout.class.isInstance(c)) {
                filter((AbstractOrderedLayout) c);
            } else if (AbstractField.class.isInstance(c)) {
                Object value = ((AbstractField) c).getValue();
                if (value != null && value.equals(filter.getValue())) {
                    if(!c.isEnabled()){
                        UteisVaadin.focusNext(c.getParent());
                        return;
                    }
                    ((AbstractField) c).focus();
                }
            }
        }

    }

    /**
     * Appends the row after all existing ones.
     */
    private void add(String key, String value) {
        add(key, value, contentProperties.getComponentCount());
    }

    /**
     * Builds one row: a disabled key field with the key as tooltip, a value field taking the spare
     * width, and save and delete buttons bound to the key field. A file picker is added for keys
     * starting with "path". The key is also registered as a filter item, and carregar clears those
     * items before refilling.
     */
    private void add(String key, String value, int idx) {
        final TextField label = new TextField(null, key);
        label.setEnabled(false);
        label.setDescription(key);
        // A null value shows as an empty field.
        final TextField field = new TextField(null, value==null?"":value);
        field.setWidth("100%");
        HorizontalLayout layout = new HorizontalLayout();
        layout.setSpacing(true);
        layout.setWidth("100%");
        layout.addComponent(label);
        layout.addComponent(field);
        layout.setExpandRatio(field, 3f);
        layout.addComponent(buildSalvar(label, field));
        layout.addComponent(buildExcluir(label));
        if (key.startsWith("path")) {
            layout.addComponent(buildExplorer(field));
        }
        contentProperties.addComponent(layout, idx);
        filter.addItem(key).getItemProperty("filter").setValue(key);
    }

    /**
     * Rereads from the path in the current properties, so the reread copy must also contain
     * configfile for the next refresh, save or delete to find the file.
     */
    private void refresh() {
        properties = UteisMetodos.getProperties(new File(properties.getProperty("configfile")));
        contentProperties.removeAllComponents();
        carregar();
    }

    /**
     * Rows follow the iteration order of Properties, a hash table, not the order of lines in the
     * file. Keys are cast to String, so a non-String key would throw ClassCastException.
     */
    private void carregar() {
        filter.removeAllItems();
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            String key = (String) entry.getKey();
            String value = UteisMetodos.nz(entry.getValue(), "");
            add(key, value);
        }
    }
}
