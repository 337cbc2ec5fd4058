/*
 * Extends the Vaadin window with open notifications and with shortcuts that set spacing and
 * margins on its content. Each time the window gets a non-null parent, setParent runs init. init
 * sets the window's tab index to -1 and then calls every registered OpenListener with a new event
 * that points at this window, so listeners must be added before attaching to hear about that
 * attach. The margin and spacing setters reach the content only when it is an ordered layout or a
 * grid; for any other content they do nothing.
 */
package br.com.ellalix;

import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HasComponents;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class Window extends com.vaadin.ui.Window {

    /**
     * Created lazily by addListener and null until the first listener is added, which is why init
     * and removeListener both check it.
     */
    private List<OpenListener> openListener;

    public Window() {
        this("");
    }

    public Window(String caption) {
        super(caption);
    }

    @Override
    public void setParent(HasComponents parent) {
        super.setParent(parent);
        // Detaching also comes through here with a null parent; returning early keeps init and the
        // listeners from running on close.
        if (parent == null) {
            return;
        }
        init();
    }

    /**
     * Runs on every attach, not only the first, so reattaching the window notifies the listeners
     * again.
     */
    private void init() {
        super.setTabIndex(-1);
        if (openListener == null) {
            return;
        }
        for (OpenListener listener : openListener) {
            listener.onOpen(new OpenListener.EventWindow(this));
        }
    }

    public abstract static class ContentMoveListener {

        public abstract void moveParent(HasComponents parent);
    }

    public void setSpacing(boolean spacing) {
        Component content = super.getContent();
        if (content instanceof AbstractOrderedLayout) {
            ((AbstractOrderedLayout) content).setSpacing(spacing);
        }
        if (content instanceof GridLayout) {
            ((GridLayout) content).setSpacing(spacing);
        }
    }

    public void setMargin(boolean enabled) {
        // One flag covers all four sides, e.g. true becomes MarginInfo(true, true, true, true).
        setMargin(enabled, enabled, enabled, enabled);
    }

    public void setMargin(boolean top, boolean right, boolean bottom, boolean left) {
        setMargin(new MarginInfo(top, right, bottom, left));
    }

    public void setMargin(MarginInfo marginInfo) {

        Component content = super.getContent();

        // A null content or a null margin info is ignored rather than passed on.
        if (content == null || marginInfo == null) {
            return;
        }

        if (content instanceof AbstractOrderedLayout) {
            ((AbstractOrderedLayout) content).setMargin(marginInfo);
        }
        if (content instanceof GridLayout) {
            ((GridLayout) content).setMargin(marginInfo);
        }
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

    protected abstract static class OpenListener {

        public abstract void onOpen(EventWindow event);

        public static class EventWindow {

            private Window target;

            public EventWindow(Window target) {
                this.target = target;
            }

            public Window getTarget() {
                return target;
            }

            public void setTarget(Window target) {
                this.target = target;
            }
        }

    }

}
