/*
 * Shows a modal, headerless busy indicator that cannot be closed, with an animated image from the
 * theme beside a text label. init runs on each attach: it sets the window's modes and styles,
 * calls the registered OpenListeners, then builds a vertical layout that holds a row with the
 * image and the label. setMsg only stores the text while the label does not exist yet, so text
 * given before attaching is shown by init. The constructor's argument goes to the window
 * description, not to the message.
 */
package br.com.ellalix;

import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.AbstractComponentContainer;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Image;
import com.vaadin.ui.Label;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class WindowProgress extends com.vaadin.ui.Window {

    /**
     * Default text, which setMsg replaces only until the label exists.
     */
    private String msg = "Aguarde...";
    private Label lab;
    private List<OpenListener> openListener;

    public WindowProgress() {
        this(null);
    }

    public WindowProgress(String msg) {
        super.setDescription(msg);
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
        super.setModal(true);
        super.addStyleName("dialog");
        super.addStyleName("v-window-top-toolbar");
        super.addStyleName("opacity");
        super.addStyleName("window_noheader");
        super.addStyleName("sizeauto");
        super.setResizable(false);
        super.setImmediate(true);
        super.setClosable(false);
        // Listeners run before setContent, so a listener sees the window without its layout.
        if (openListener != null) {
            for (OpenListener open : openListener) {
                open.onOpen(new OpenListener.EventWindow(this));
            }
        }

        com.vaadin.ui.VerticalLayout v = new com.vaadin.ui.VerticalLayout();

        v.addStyleName("backgroundBlue3");
        v.addStyleName("backgroundtransparent");
        v.addStyleName("sizeauto");
        v.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
        // No top margin; the right, bottom and left margins are on.
        v.setMargin(new MarginInfo(false, true, true, true));

        super.setContent(v);

        com.vaadin.ui.HorizontalLayout h = new com.vaadin.ui.HorizontalLayout();
        h.addStyleName("backgroundtransparent");
        h.addStyleName("sizeauto");
        h.setSpacing(true);

        v.addComponent(h);

        Image img = new Image();
        img.setSource(new ThemeResource("images/loading-indicator-wait.gif"));
        h.addComponent(img);

        lab = new Label();
        lab.setValue(msg);
        h.addComponent(lab);
    }

    public void addComponent(Component c) {
        ((AbstractComponentContainer) getContent()).addComponent(c);
    }

    public void setMsg(String msg) {
        // Before attaching, only the field changes. After attaching, only the label changes and
        // getMsg keeps returning the earlier text.
        if (lab == null) {
            this.msg = msg;
            return;
        }
        lab.setValue(msg);
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String getDescription() {
        // Reads the label's description, so it relies on init having created the label.
        return lab.getDescription();
    }

    public void addOpenListener(OpenListener listener) {
        // Same as addListener.
        addListener(listener);
    }

    public void addListener(OpenListener listener) {
        if (openListener == null) {
            openListener = new ArrayList<>();
        }
        openListener.add(listener);
    }

    public void removeListener(OpenListener listener) {
        if (openListener == null) {
            return;
        }
        openListener.remove(listener);
    }

    public abstract static class OpenListener {

        public abstract void onOpen(EventWindow event);

        public static class EventWindow {

            private com.vaadin.ui.Window target;

            public EventWindow(com.vaadin.ui.Window target) {
                this.target = target;
            }

            public com.vaadin.ui.Window getTarget() {
                return target;
            }

            /**
             * Takes this package's Window, while the field can hold any Vaadin window.
             */
            public void setTarget(Window target) {
                this.target = target;
            }
        }
    }

}
