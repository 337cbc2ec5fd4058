/*
 * A Vaadin vertical layout that takes files dropped from the browser and streams each one either
 * into memory or into a directory, reporting through three abstract callbacks. When attached to a
 * parent, it adds a hidden progress bar above a drag-and-drop wrapper. The wrapper holds either
 * the given component or a panel built here. Each drop checks count limits, clears the previous
 * results and gives each file that passes a StreamVariable. Stream events drive the progress bar
 * and UI polling and fill the shared lists. uploadFinished fires when the number of completed
 * files reaches the number of accepted files.
 */
package br.com.ellalix;

import br.com.meldano.ExceptionLog;
import br.com.meldano.UteisVaadin;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.acceptcriteria.AcceptAll;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.server.StreamVariable;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.DragAndDropWrapper;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Html5File;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.UI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class UploadDrop extends com.vaadin.ui.VerticalLayout {

  /**
   * Maximum bytes per file. setFileSize takes kilobytes, so 500 becomes 512000; the default is
   * 1048576.
   */
  private float fileSize = 1024 * 1024; // default 1M
  private ProgressBar progress;
  /**
   * listFile holds the files written to pathOut and listByte holds the in-memory contents.
   * filesName is filled in both modes, in the order the files finish, and all three are cleared
   * when a drop passes its checks.
   */
  private List<File> listFile;
  private List<byte[]> listByte;
  private List<String> filesName;
  /**
   * Compared with the number of files in one drop.
   */
  private int filesLimitUpload = 10; // default 10 upload
  /**
   * Target directory for uploaded files; null keeps the uploads in memory as byte arrays.
   */
  private File pathOut;
  /**
   * The component wrapped as the drop target; when null, init replaces it with the panel from
   * buildDrop.
   */
  private Component extend;
  // Files of the current drop handed a stream; uploadFinished waits for all of them.
  private int filesAccepted;
  // Lists the dropped names; shown only in the drop area that buildDrop makes.
  private com.vaadin.ui.VerticalLayout content = new com.vaadin.ui.VerticalLayout();

  public UploadDrop() {
    this(null);
  }

  /**
   * The lists are created here so the getters work before any drop.
   */
  public UploadDrop(Component extend) {
    this.extend = extend;
    this.filesName = new ArrayList<>();
    this.listByte = new ArrayList<>();
    this.listFile = new ArrayList<>();
  }

  /**
   * Called once per drop after the limit checks pass and before the lists are cleared, so the
   * previous results can still be read here.
   */
  public abstract void uploadStart();

  /**
   * Exactly one argument carries data: the bytes in memory mode, the files when pathOut is set.
   */
  public abstract void uploadFinished(byte[][] value, File... values);

  /**
   * Receives the files stored so far, which is null in memory mode or when none have finished.
   */
  public abstract void uploadFailed(File... values);

  /**
   * Detaching calls this with null, which is skipped, so init runs only when the layout is
   * attached.
   */
  @Override
  public void setParent(HasComponents parent) {
    super.setParent(parent);
    if (parent == null) {
      return;
    }
    init();
  }

  /**
   * The progress bar is added first so it sits above the drop area. buildDrop reads the caption
   * into its label before the caption is cleared here.
   */
  private void init() {
    super.setSizeFull();
    super.addComponent(buildProgress());
    if (extend == null) {
      extend = buildDrop();
      super.setCaption(null);
    }
    Drop drop = new Drop(extend);
    drop.setSizeFull();
    super.addComponent(drop);
    super.setComponentAlignment(drop, Alignment.MIDDLE_CENTER);
  }

  public File getPathOut() {
    return pathOut;
  }

  /**
   * Se esxistir será colocado o arquivo no path, Senão será colocado em memória como byte[][]
   */
  public void setPathOut(File pathOut) {
    this.pathOut = pathOut;
  }

  public int getFilesLimitUpload() {
    return filesLimitUpload;
  }

  public void setFilesLimitUpload(int filesLimitUpload) {
    this.filesLimitUpload = filesLimitUpload;
  }

  /**
   * @param fileSize Tamanho máximo de cada arquivo em kb
   */
  public void setFileSize(float fileSize) {
    // Converts kilobytes to bytes to match Html5File.getFileSize.
    this.fileSize = fileSize * 1024;
  }

  /**
   * Se o path for nullo será nullo
   */
  public File[] getValueFiles() {
    // Returns null rather than an empty array when nothing is stored.
    if (listFile == null || listFile.isEmpty()) {
      return null;
    }
    return listFile.toArray(new File[listFile.size()]);
  }

  /**
   * Se setPathOut não for nullo será nullo
   */
  public byte[][] getValueBytes() {
    if (listByte == null || listByte.isEmpty()) {
      return null;
    }
    return listByte.toArray(new byte[listByte.size()][]);
  }

  public String[] getFilesName() {
    if (filesName.isEmpty()) {
      return null;
    }
    return filesName.toArray(new String[filesName.size()]);
  }

  /**
   *  Pega o ultimo nome retrona nulo se nõ fou enviado nenhum arquivo
   */
  public String getFileName() {
    String[] list = getFilesName();
    if (list == null) {
      return null;
    }
    // The last entry is the most recently finished file, e.g. names a.txt then b.txt give b.txt.
    return list[list.length - 1];
  }

  /**
   * Called when a stream finishes or fails, to hide the popup opened during progress.
   */
  private void closePopProgress() {
    com.vaadin.ui.PopupView pop = UteisVaadin.getPopupView(progress);
    // Only the popup that showPopProgress made around the bar, not one this area sits in.
    if (pop != null && pop.getContent().getPopupComponent() == progress) {
      pop.setPopupVisible(false);
    }
  }

  /**
   * Opens a popup only when the bar has no parent and no popup exists. It sizes the bar to this
   * layout's parent width and adds the popup to that parent, which must be an AbstractLayout.
   */
  private void showPopProgress() {
    com.vaadin.ui.PopupView pop = UteisVaadin.getPopupView(progress);
    if (pop == null && progress.getParent() == null) {
      SizeComponet sz = UteisVaadin.getWidthParent(this);
      progress.setWidth(sz.getSize(), sz.getUnit());
      pop = UteisVaadin.createPopupView(progress);
      ((AbstractLayout) super.getParent()).addComponent(pop);
      pop.setPopupVisible(true);
    }
  }

  private Component buildDrop() {
    Panel panel = new Panel();
    panel.setSizeFull();
    panel.addStyleName("boxshadow");
    content =
        new com.vaadin.ui.VerticalLayout() {
          // keeps the first component (the drop label)
          @Override
          public void removeAllComponents() {
            // Removes index 1 until only the label at index 0 is left, e.g. a label plus 3 names
            // takes 3 removals.
            while (super.getComponentCount() > 1) {
              super.removeComponent(super.getComponent(1));
            }
          }
        };
    content.setWidth("100%");
    content.setMargin(false);
    panel.setContent(content);
    // The caption is appended to the prompt text, or nothing when it is null.
    String caption = getCaption() != null ? getCaption() : "";
    Label lab = new Label("Arraste o Arquivo" + caption);
    lab.setIcon(new ThemeResource("images/upload24x24.png"));
    content.addComponent(lab);
    content.setComponentAlignment(lab, Alignment.MIDDLE_CENTER);
    return panel;
  }

  /**
   * Hidden until a stream starts; immediate so value changes reach the client.
   */
  private ProgressBar buildProgress() {
    progress = new ProgressBar();
    progress.setWidth("100%");
    progress.setVisible(false);
    progress.setImmediate(true);
    return progress;
  }

  /**
   * Wraps the drop area and installs the handler when it is attached.
   */
  private class Drop extends DragAndDropWrapper {

    public Drop(Component root) {
      super(root);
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
      super.setDropHandler(
          new DropHandler() {

            @Override
            public void drop(final DragAndDropEvent event) {
              // getFiles is null when the drag carries no files, such as dragged text.
              WrapperTransferable transferable = (WrapperTransferable) event.getTransferable();
              final Html5File[] listHtmlFile = transferable.getFiles();

              if (listHtmlFile == null) {
                ShowMensagens.showErro("Arquivo vazio ");
                return;
              }

              // With the limit 10, a drop of 11 files is rejected whole, while 10 are accepted.
              if (listHtmlFile.length > filesLimitUpload) {
                ShowMensagens.showErro("Limite máximo " + filesLimitUpload);
                return;
              }

              // Checks the counts kept from the previous drop, before they are cleared below.
              if (listByte.size() > filesLimitUpload || listFile.size() > filesLimitUpload) {
                ShowMensagens.showErro("Limite máximo " + filesLimitUpload);
                return;
              }

              uploadStart();
              listByte.clear();
              listFile.clear();
              filesName.clear();
              content.removeAllComponents();
              // Counts only files that get a stream, so oversized files skipped below do not count
              // toward completion.
              filesAccepted = 0;
              for (final Html5File html5File : listHtmlFile) {
                final String fileName = html5File.getFileName();
                // An oversized file is reported and skipped, while the other files of the same
                // drop go on.
                if (html5File.getFileSize() > fileSize) {
                  ShowMensagens.showErro(
                      "Arquivo muito grande<br>Tamanho máximo <br>"
                          + html5File.getFileName()
                          + "<br>Tamanho máximo "
                          + (int) fileSize / 1024
                          + "kb");
                  uploadFailed(getValueFiles());
                  continue;
                }

                // A missing directory stops the loop, but files already given a stream in this
                // drop still upload.
                if (getPathOut() != null && !getPathOut().exists()) {
                  ShowMensagens.showErro("Diretório não existe " + getPathOut());
                  uploadFailed(getValueFiles());
                  return;
                }
                StreamVariable streamVariable =
                    new StreamVariable() {

                      // Per-file state created lazily by getOutputStream and reused if it is
                      // called again.
                      OutputStream out;
                      File fRandom = null;

                      @Override
                      public OutputStream getOutputStream() {
                        if (out != null) {
                          return out;
                        }

                        if (getPathOut() == null) {
                          out = new ByteArrayOutputStream();
                          return out;
                        }

                        try {
                          // The upload goes to a file with a random numeric name inside pathOut
                          // and is renamed when streaming finishes. On failure the error is logged
                          // and null is returned.
                          fRandom = new File(getPathOut(), new Random().nextLong() + "");
                          fRandom.createNewFile();
                          out = new FileOutputStream(fRandom);
                          return out;

                        } catch (Exception ex) {
                          ExceptionLog.log(ex);
                        }
                        return null;
                      }

                      @Override
                      public boolean listenProgress() {
                        return true;
                      }

                      @Override
                      public void onProgress(StreamingProgressEvent event) {
                        final long totalsize = event.getContentLength();
                        final long read = event.getBytesReceived();
                        // Fraction of the content length, e.g. 512 of 2048 bytes gives 0.25.
                        final double fraction = (read * 1d) / totalsize;
                        if (progress != null) {
                          progress.setValue((float) fraction);
                        }

                        // Shows the bar in a popup when it is not attached to any layout.
                        if (progress.getParent() == null) {
                          showPopProgress();
                        }
                      }

                      @Override
                      public void streamingStarted(StreamingStartEvent event) {
                        // Polls every 500 ms so progress reaches the client during the upload; -1
                        // turns polling off again on finish or failure.
                        UI.getCurrent().setPollInterval(500);
                        if (progress != null) {
                          progress.setValue(0f);
                          progress.setVisible(true);
                        }
                      }

                      @Override
                      public void streamingFinished(StreamingEndEvent event) {

                        try {
                          // Errors while closing are ignored, and the file is still recorded
                          // below.
                          out.flush();
                          out.close();
                        } catch (Exception ex) {

                        }

                        if (progress != null) {
                          progress.setVisible(false);
                        }

                        closePopProgress();

                        ShowMensagens.showTray("Arquivo carregado  " + fileName);
                        // The name is recorded and listed in the drop area before the data is
                        // stored.
                        filesName.add(fileName);
                        content.addComponent(new Label(fileName));

                        if (getPathOut() == null) {
                          // The cast holds because getOutputStream made a ByteArrayOutputStream
                          // when pathOut was null.
                          listByte.add(((ByteArrayOutputStream) out).toByteArray());
                          // uploadFinished fires once, when the count of completed files equals
                          // the number of accepted files. In memory mode the file array is null; in
                          // pathOut mode the byte array is null.
                          if (listByte.size() == filesAccepted) {
                            uploadFinished(getValueBytes(), null);
                          }

                        } else {

                          // only the base name, so the client cannot write outside pathOut
                          final File fout = new File(getPathOut(), new File(fileName).getName());
                          listFile.add(fout);
                          // Any file with the same name is deleted first, since File.renameTo may
                          // fail when the target exists.
                          if (fout.exists()) {
                            fout.delete();
                          }
                          fRandom.renameTo(fout);
                          if (listFile.size() == filesAccepted) {
                            uploadFinished(null, getValueFiles());
                          }
                        }
                        UI.getCurrent().setPollInterval(-1);
                      }

                      @Override
                      public void streamingFailed(StreamingErrorEvent event) {
                        // A failed file adds nothing to the lists, so it never counts toward
                        // filesAccepted. In directory mode its temporary random file is deleted.
                        UI.getCurrent().setPollInterval(-1);

                        if (progress != null) {
                          progress.setVisible(false);
                        }

                        closePopProgress();
                        ShowMensagens.showErro("Arquivo não foi carregado ");
                        System.out.println(event.getException());

                        if (getPathOut() != null) {
                          fRandom.delete();
                        }
                        uploadFailed(getValueFiles());
                      }

                      @Override
                      public boolean isInterrupted() {
                        // Streams are never interrupted from the server side.
                        return false;
                      }
                    };
                html5File.setStreamVariable(streamVariable);
                filesAccepted++;
              }
            }

            @Override
            public AcceptCriterion getAcceptCriterion() {
              // Every drag is accepted here; all filtering happens in drop.
              return AcceptAll.get();
            }
          });
    }
  }
}
