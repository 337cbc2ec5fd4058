/*
 * Vaadin upload widget that takes files from a browse button or a drop area and passes the result
 * to three abstract callbacks that a subclass implements. On the button path, startUpload runs
 * first, then the started, progress and finished/failed listeners. All of them share one
 * UploadReceiver, which holds the output stream, the File array, the byte arrays and the names. On
 * the drop path, UploadDrop writes the files and its results are copied into the same receiver.
 * For both paths, start and finished switch polling, a progress window and a cancel button on and
 * off, and the layout itself is built only when a parent is set.
 */
package br.com.ellalix;

import br.com.meldano.UteisMetodos;
import br.com.meldano.UteisVaadin;

import com.vaadin.server.ErrorMessage;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;
import com.vaadin.ui.Upload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Random;

// Upload Simples com drag drop em multiplos arquivos
public abstract class UploadFile extends VerticalLayout {

    // CLASSES
    private Label fileList;
    /**
     * Popup wrapping fileList; it is re-added to this layout and opened whenever a non-null file
     * list is shown.
     */
    private com.vaadin.ui.PopupView popList;
    private Upload upload;
    /**
     * Single receiver shared by the button and drop paths; its fileOut, fileByte and filesName
     * back every getValue and getFilesName getter.
     */
    private UploadReceiver receiver;
    /**
     * Shown by start and removed by finished; the progress listener writes the percentage into it.
     */
    private WindowProgress windowProgress;
    // DIRETORIO DE SAIDA DOS ARQUIVOS. CASO NULL == BLOB!
    private File pathOut;
    // ARQUIVO PERMITIDOS
    private String[] filtro;
    // TAMANHO MAXIMO DO ARQUIVO
    private float fileSize = 1024 * 1024;
    // NUMERO DE ARQUIVOS 
    private int filesLimit = 1;
    // MENSAGENS DE AVISO
    public static final String msgSucess = "Arquivo carregado ";
    public static final String msgProcess = "Processo em andamento";
    public static final String msgFailLoad = "Arquivo não foi carregado ";
    public static final String msgErrType = "Arquivo não permitido";
    /**
     * The progress listener appends the size limit in whole kilobytes to this message.
     */
    public static final String msgFileLarge = "Arquivo muito grande<br>Tamanho máximo ";
    public static final String msgErrWrite = "Erro na gravação do arquivo ";
    public static final String msgFileEmpyt = "Arquivo vazio ";
    public static final String msgMaxFiles = "Limite máximo";
    public static final String msgDirNotExist = "Diretório não existe ";
    public static final String msgFileExist = "Arquivo já existe ";
    /**
     * Visible only between start and finished; its click interrupts the button upload.
     */
    private Button btnCancelar;
    private MultLayout topbar;
    /**
     * Single listener; addPathValueChange replaces any previous one.
     */
    private PathValueChange pathValueChange;

    public UploadFile() {
        this(null);
    }

    public UploadFile(String caption) {
        // CRIA o upload basico
        super.setCaption(caption);
        upload = buildUp();
        // filesLimit is still its initial 1 when this runs, so fileOut always starts as a one-slot
        // array holding null.
        receiver = new UploadReceiver();
        windowProgress = new WindowProgress();
    }

    // AO SER ADICIONADO NO LAYOUT MONTA O COMPONENTE.
    // O CAPTION É USADO COMO TEXTO DO BOTÃO E DEPOIS FICA NULO.
    @Override
    public void setParent(HasComponents parent) {
        super.setParent(parent);
        // Detaching passes null and only calls super; every non-null parent runs init.
        if (parent == null) {
            return;
        }
        init();
    }

    public void addPathValueChange(PathValueChange pathValueChange) {
        this.pathValueChange = pathValueChange;
    }

    private void init() {
        super.setWidth("100%");
        super.setSpacing(false);
        super.setMargin(false);
        super.addStyleName("backgroundtransparent");
        // TOP BAR
        topbar = new MultLayout();
        topbar.addStyleName("backgroundtransparent");
        topbar.setWidth("100%");
        topbar.setMargin(false);
        super.addComponent(topbar);
        // BOTÃO 
        upload.setButtonCaption(super.getCaption() == null ? "Upload" : super.getCaption());
        super.setCaption(null);
        // DROP
        topbar.addComponent(buildDrop(upload));
        // CANCELAR BUTTON
        topbar.addComponent(buildCancelar());
        // LISTAGEM DO ARQUIVO
        super.addComponent(buldPopList());
    }

    private Button buildCancelar() {
        // cancelar button
        btnCancelar = new Button();
        btnCancelar.setVisible(false);
        btnCancelar.setIcon(new ThemeResource("images/cancelar16x16.png"));
        btnCancelar.addListener(new com.vaadin.ui.Button.ClickListener() {
            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                // Goes through the interruptUpload override in buildUp, which also runs finished,
                // deletes the partial file and clears stored values.
                upload.interruptUpload();
            }
        });
        return btnCancelar;
    }

    private Upload buildUp() {
        Upload up = new Upload() {
            // NAO PERMITE UPLOAD CONSECUTIVO. APENAS UM POR VEZ
            @Override
            public void startUpload() {
                // A start while a transfer is running interrupts that transfer and warns, instead
                // of running two at once.
                if (isUploading()) {
                    super.interruptUpload();
                    ShowMensagens.showAlerta(msgProcess);
                    return;
                }
                // start must run first because it creates pathOut, which the FileOutputStream
                // opened just below needs.
                start();
                // GRAVA EM ARQUIVO COM NOME ALEATORIO OU EM MEMORIA (O DROP GRAVA OS SEUS)
                if (getPathOut() != null) {
                    // The temporary name is a random long inside pathOut (4711 gives
                    // pathOut/4711); the finished listener renames it to the client name later,
                    // and setOut(File) resets fileOut to a one-element array holding this file.
                    receiver.setOut(new File(getPathOut().getPath() + File.separator + new Random().nextLong()));
                } else {
                    receiver.setOut(new ByteArrayOutputStream());
                }
                // Setting the receiver on each start makes receiveUpload return the stream
                // prepared just above.
                super.setReceiver(receiver);
                super.startUpload();
            }

            @Override
            public void interruptUpload() {
                // Besides stopping the transfer, this runs finished to close the stream, deletes
                // the temporary file when writing to pathOut and clears stored values; the
                // listeners below cancel through this override.
                super.interruptUpload();
                finished();
                if (getPathOut() != null) {
                    receiver.getFileOut().delete();
                }
                clear();
            }
        };
        up.setButtonCaption("Procurar...");
        up.setImmediate(true);
        up.addListener(new Upload.StartedListener() {
            public void uploadStarted(Upload.StartedEvent event) {
                // OLHAR O UPLOAD TODO TEMPO
                getUI().setPollInterval(500);
                // CASO OUTPUT == NULL
                if (receiver.getOut() == null) {
                    ShowMensagens.showErro(msgErrWrite);
                    upload.interruptUpload();
                }
                // VALIDAR O TIPO DO ARQUIVO
                String file = event.getFilename();
                // A null filtro accepts any name; otherwise the suffix is matched
                // case-insensitively, so filtro pdf accepts report.PDF but not reportpdf.
                if (filtro != null) {
                    for (String f : filtro) {
                        if (file.toUpperCase().endsWith("." + f.toUpperCase())) {
                            return;
                        }
                    }
                    // ERRO DE TIPO DE UPLOAD: OS BYTES VAO PARA UM DESCARTE ATE A INTERRUPCAO
                    ShowMensagens.showErro(msgErrType);
                    upload.interruptUpload();
                    receiver.setOut(new ByteArrayOutputStream());
                }
            }
        });
        up.addListener(new Upload.ProgressListener() {
            public void updateProgress(long readBytes, long contentLength) {
                // conteudo total
                receiver.contentLength = contentLength;
                // this will happen if no file is choosed
                if (receiver.contentLength == 0) {
                    upload.interruptUpload();
                    return;
                }
                // this will happen if the upload size is to large
                if (contentLength > fileSize && fileSize > 0) {
                    ShowMensagens.showErro(msgFileLarge + (int) fileSize / 1024 + "kb");
                    upload.interruptUpload();
                    return;
                }
                receiver.readBytes = readBytes;
                //calculate the procentage
                int percent = (int) (receiver.readBytes * 100 / contentLength);
                windowProgress.setMsg(percent + " %");
            }
        });
        up.addListener(new Upload.FinishedListener() {
            public void uploadFinished(Upload.FinishedEvent event) {
                finished();
                // UMA FALHA TAMBEM CHEGA AQUI
                if (receiver.contentLength == 0 || event instanceof Upload.FailedEvent) {
                    return;
                }
                // A transfer that ended before readBytes reached contentLength, such as an
                // interrupted one, is not reported as finished.
                if (receiver.readBytes < receiver.contentLength) {
                    return;
                }
                ShowMensagens.showTray(msgSucess + " " + receiver.fileName);
                // The client name is HTML-escaped because fileList renders HTML.
                fileList.setValue(VaadinServlet.safeEscapeForHtml(receiver.fileName));
                upload.setDescription("Load file " + receiver.fileName);
                // TODA APLICAÇÃO DO ARQUIVO VAI RODAR AQUI
                if (getPathOut() != null) {
                    // The random temporary file gets the client name inside pathOut; rename
                    // returns null if that name leaves the directory or the rename fails, and then
                    // the subclass callback is skipped.
                    File fRandom = receiver.getFileOut();
                    File newfile = rename(fRandom, receiver.fileName);
                    if (newfile == null) {
                        ShowMensagens.showErro(msgFailLoad + receiver.fileName);
                        return;
                    }
                    // rename already stores newfile in the last slot; the array passed to
                    // uploadFinished therefore holds the final file.
                    receiver.fileOut[receiver.fileOut.length - 1] = newfile;
                    UploadFile.this.uploadFinished(receiver.fileOut, (byte[][]) null);
                } else {
                    // BYTES
                    byte[] b = ((ByteArrayOutputStream) receiver.getOut()).toByteArray();
                    receiver.fileByte = new byte[][]{b};
                    UploadFile.this.uploadFinished(null, new byte[][]{b});
                }
            }
        });
        up.addListener(new Upload.FailedListener() {
            public void uploadFailed(Upload.FailedEvent event) {
                // ATIVAR DE NOVO O COMPONETE A SE-LO
                upload.setEnabled(true);
                // FALHOU A GRAVAÇÃO
                UploadFile.this.uploadFailed(receiver.getFileOut());
                finished();
                // DELETA O ARQUIVO TEMPORARIO
                if (receiver.getFileOut() != null) {
                    receiver.getFileOut().delete();
                    System.out.println(msgFailLoad + getPathOut());
                }
                System.out.println(event.getReason());
                ShowMensagens.showErro(msgFailLoad);
            }
        });
        return up;
    }

    /**
     * Wraps the given component in an UploadDrop whose hooks call the same start, finished and
     * abstract callbacks as the button path.
     */
    protected Component buildDrop(Component c) {
        UploadDrop drop = new UploadDrop(c) {
            @Override
            public void uploadStart() {
                // TRATAMENTO DE UPLOAD
                UploadFile.this.start();
                // SETA O DIRETORIO TEMPORARIO 
                super.setPathOut(UploadFile.this.getPathOut());
            }

            // FILES APENAS COM BYTE == null!
            @Override
            public void uploadFinished(byte[][] bytes, File... files) {
                UploadFile.this.finished();
                // The subclass gets files and bytes as arguments before the receiver fields below
                // are updated, so getters called inside the callback still return the earlier
                // values.
                UploadFile.this.uploadFinished(files, bytes);
                // NAME E RECEIVER
                UploadFile.this.receiver.fileByte = bytes;
                UploadFile.this.receiver.fileOut = files;
                UploadFile.this.receiver.filesName = super.getFilesName();
                // Cloning before escaping keeps the raw names in the array stored on the receiver.
                String[] names = super.getFilesName().clone();
                for (int i = 0; i < names.length; i++) {
                    names[i] = VaadinServlet.safeEscapeForHtml(names[i]);
                }
                // Several names are joined with <br> so the HTML label shows one per line; a
                // single name is shown alone.
                if (names.length > 1) {
                    UploadFile.this.fileList.setValue(UteisMetodos.join(names, "<br>"));
                } else {
                    UploadFile.this.fileList.setValue(names[0]);
                }
            }

            @Override
            public void uploadFailed(File... file) {
                UploadFile.this.finished();
                UploadFile.this.uploadFailed(file);
            }
        };
        // -> DROP ATRIBUTOS QUE DEPENDEM DO UD
        drop.setPathOut(getPathOut());
        drop.setFilesLimitUpload(filesLimit);
        drop.setFileSize(fileSize / 1024);
        drop.setWidth("100%");
        return drop;
    }

    // RENOMEAR O ARQUIVO
    protected File rename(File file, String newname) {
        // Returns the renamed File, or null when either argument is null, the new name resolves
        // outside the file's directory, or renameTo fails.
        if (file == null) {
            return null;
        }
        if (newname == null) {
            return null;
        }
        // VERIFICAR SE TERMINA EM.EXTENSAO
        if (!newname.toLowerCase().endsWith(UteisMetodos.getExtension(file).toLowerCase())) {
            newname += "." + UteisMetodos.getExtension(file);
        }
        // CREATE FILE WITH NEW NAME
        File newfile = new File(file.getParent() + File.separator + newname);
        // O NOVO ARQUIVO DEVE FICAR DENTRO DO DIRETORIO DO ARQUIVO ORIGINAL
        if (!isInsideDir(file.getAbsoluteFile().getParentFile(), newfile)) {
            return null;
        }
        // SE O ARQUIVO DE OUT FOR O MESMO ENTAO NÃO FAZ NADA
        if (file.getPath().equals(newfile.getPath())) {
            return newfile;
        }
        // SE EXISTIR DELETA
        if (newfile.exists()) {
            newfile.delete();
        }
        if (!file.renameTo(newfile)) {
            return null;
        }
        // TROCA NO FILE OUT
        receiver.fileOut[receiver.fileOut.length - 1] = newfile;
        return newfile;
    }

    /**
     * True only when f's canonical path starts with dir's canonical path plus a trailing
     * separator, which keeps /data/up from matching /data/upload/a; a null dir, f equal to dir, or
     * an IOException gives false.
     */
    private static boolean isInsideDir(File dir, File f) {
        if (dir == null) {
            return false;
        }
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return f.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opening step shared by button and drop uploads: polling every 500 ms lets progress reach the
     * client, and the file list is cleared before uploadStart fires.
     */
    protected void start() {
        // OLHAR O UPLOAD TODO TEMPO
        getUI().setPollInterval(500);
        // WINdow
        getUI().addWindow(windowProgress);
        // cancelar 
        btnCancelar.setVisible(true);
        // setValue(null) on fileList hides the popup rather than storing null.
        fileList.setValue(null);
        // START EVENT
        uploadStart();
        // This check runs after uploadStart, so a subclass can still change pathOut in that
        // callback before the directory is created.
        if (getPathOut() != null) {
            // SE O DIRETORIO NÃO EXISTE
            if (!getPathOut().exists()) {
                getPathOut().mkdirs();
            }
        }
    }

    /**
     * Undoes start: a poll interval of -1 turns polling off, and stream exceptions are ignored so
     * the cancel button is still hidden afterwards.
     */
    private void finished() {
        // PARA DE OLHAR O UPLOAD
        getUI().setPollInterval(-1);
        super.getUI().removeWindow(windowProgress);
        try {
            // FLUSH E CLOSE!
            if (receiver.getOut() != null) {
                receiver.getOut().flush();
                receiver.getOut().close();
            }
        } catch (Exception e) {
        }
        btnCancelar.setVisible(false);
    }

    public String getFileName() {
        return receiver.getFileName();
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // ATUAIS PROCEDIMENTOS
    public abstract void uploadStart();

    /**
     * On the button path this receives files with null bytes when pathOut is set, or null files
     * with one byte array when it is not; on the drop path it receives UploadDrop's values.
     */
    public abstract void uploadFinished(File[] ofiles, byte[]... obytes);

    /**
     * Receives the file being written, which is null when the upload was going to memory.
     */
    public abstract void uploadFailed(File... ofile);
    ////////////////////////////////////////////////////////////////////////////////////

    // CLEAR     
    public void clear() {
        // Resets for a new upload: re-enables the button, closes the stream ignoring errors,
        // deletes the last stored file from disk and drops all stored values.
        upload.setEnabled(true);
        // FECHA A SAIDA DO RECEPTOR
        if (receiver.out != null) {
            try {
                receiver.out.close();
            } catch (IOException e) {
            }
        }
        if (receiver.getFileOut() != null) {
            receiver.getFileOut().delete();
        }
        setValueNull();
    }

    // UPLOAD
    public Upload getUpload() {
        return upload;
    }

    // TOPBAR
    public MultLayout getTopbar() {
        return topbar;
    }

    public File getValueFile() {
        // The last slot is the only file for a single upload; null when nothing is stored.
        if (receiver.fileOut == null) {
            return null;
        }
        return receiver.fileOut[receiver.fileOut.length - 1];
    }

    public File[] getValueFiles() {
        return receiver.fileOut;
    }

    public void setValueNull() {
        // Only forgets references; unlike clear, it neither closes the stream nor deletes files.
        receiver.fileOut = null;
        receiver.out = null;
        receiver.fileByte = null;
    }

    public void setValue(File... file) {
        receiver.fileOut = file;
    }

    public void setValue(File file) {
        // Replaces only the last slot, so fileOut must be non-null and non-empty.
        receiver.fileOut[receiver.fileOut.length - 1] = file;
    }

    public void setValue(byte[]... value) {
        receiver.fileByte = value;
    }

    public void setFileSize(float fileSize) {
        // The argument is in kilobytes and is stored as bytes: setFileSize(500) stores 512000, and
        // 0 disables the progress listener's size check.
        this.fileSize = 1024 * fileSize;
    }

    public static abstract class PathValueChange implements Serializable {

        public abstract void valueChange(File value);
    }

    public void setPathOut(File pathOut) {
        this.pathOut = pathOut;
        // The listener fires only for a non-null path; the String overload's null branch clears
        // the path without notifying.
        if (pathOut == null) {
            return;
        }
        if (pathValueChange != null) {
            pathValueChange.valueChange(pathOut);
        }
    }

    public void setPathOut(String pathOut) {
        if (pathOut == null) {
            this.pathOut = null;
            return;
        }
        setPathOut(new File(pathOut));
    }

    public File getPathOut() {
        return pathOut;
    }

    public void setImmediate(boolean immediate) {
        upload.setImmediate(immediate);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the Upload's enabled state changes; the drop area and the cancel button keep
        // theirs.
        upload.setEnabled(enabled);
    }

    // FILTRO DE EXTENSOES
    public void setFileFiltro(String... filtro) {
        // Extensions are given without the dot and matched case-insensitively in the started
        // listener; null allows any file.
        this.filtro = filtro;
    }

    public void setFilesLimit(int filesLimit) {
        // Read only by buildDrop, so it must be set before the component is attached.
        this.filesLimit = filesLimit;
    }

    public byte[] getValueByte() {
        if (receiver.fileByte == null) {
            return null;
        }
        // Newest byte array, or null when no bytes are stored.
        return receiver.fileByte[receiver.fileByte.length - 1];
    }

    public byte[][] getValueBytes() {
        return receiver.fileByte;
    }

    public String[] getFilesName() {
        return receiver.filesName;
    }

    public void setComponentError(ErrorMessage componentError) {
        upload.setComponentError(componentError);
    }

    // LISTAGEM DOS ARQUIVOS CARREGADOS
    private Component buldPopList() {
        // Null hides the popup instead of clearing the text; any other value is stored, and the
        // popup is re-added to this layout and opened so the new names are visible.
        fileList = new Label() {
            @Override
            public void setValue(String newStringValue) {
                if (newStringValue == null) {
                    popList.setVisible(false);
                    return;
                }
                super.setValue(newStringValue);
                // popList is assigned only after this label is created, so the check covers calls
                // made before buldPopList finishes.
                if (popList != null) {
                    popList.setVisible(true);
                    UploadFile.this.addComponent(popList);
                    popList.setPopupVisible(true);
                }
            }
        };
        // HTML mode is why names are escaped and joined with <br> before they reach this label.
        fileList.setContentMode(ContentMode.HTML);
        popList = UteisVaadin.createPopupView(fileList, false);
        return popList;
    }

    // RECEIVER = DESCRIÇÃO DO FILE
    private class UploadReceiver implements Upload.Receiver {

        /**
         * Stream returned to Vaadin by receiveUpload; startUpload prepares it before each button
         * upload.
         */
        private OutputStream out;
        private String fileName;
        private String mimetype;
        /**
         * Announced total and last reported count from the progress listener; equal values mark a
         * complete upload.
         */
        public long contentLength;
        public long readBytes;
        /**
         * Files of the last upload, with the newest in the last slot read by getFileOut.
         */
        private File[] fileOut;
        public byte[][] fileByte;
        public String[] filesName;

        public UploadReceiver() {
            fileOut = new File[filesLimit];
        }
        // DIFERENTES TIPOS DE OUTPUSTREAM
        // -> FILE
        // -> BYTES

        public void setOut(File out) {
            // fileOut is replaced before the stream is opened; a FileNotFoundException is
            // swallowed and out keeps its previous value.
            try {
                // UM UPLOAD GRAVA UM ARQUIVO
                fileOut = new File[]{out};
                this.out = new FileOutputStream(out);
            } catch (FileNotFoundException e) {
            }
        }

        public void setOut(OutputStream out) {
            this.out = out;
        }

        public File getFileOut() {
            if (fileOut == null) {
                return null;
            }
            return fileOut[fileOut.length - 1];
        }

        public OutputStream getOut() {
            return out;
        }

        // TIPOS DE FILES
        public OutputStream receiveUpload(String filename, String mimetype) {
            // Vaadin calls this for each button upload; it only records the name and type and
            // returns the stream chosen in startUpload, and the one-name filesName replaces any
            // names left by a drop.
            this.fileName = filename;
            this.filesName = new String[]{filename};
            this.mimetype = mimetype;
            return out;
        }

        public String getMimetype() {
            return mimetype;
        }

        public String getFileName() {
            return fileName;
        }
    }
}
