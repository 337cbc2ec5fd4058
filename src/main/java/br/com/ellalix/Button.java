/*
 * Vaadin button that, once attached, is kept out of tab order, disables itself on click and is
 * enabled again by its own click listener. It also tells registered VisibilityListener objects
 * about each setVisible call, and can run a RunThread on a new ThreadVaadin for each click.
 */
package br.com.ellalix;

import br.com.meldano.ThreadVaadin;

import com.vaadin.ui.HasComponents;

import java.util.ArrayList;
import java.util.List;

public class Button extends com.vaadin.ui.Button {

    private List<VisibilityListener> visibilityListener;

    public Button() {
        this(null);
    }

    public Button(String caption) {
        this(caption, null);
    }

    public Button(String caption, ClickListener listener) {
        super(caption);
        if (listener != null) {
            super.addClickListener(listener);
        }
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
        // Disable-on-click and the listener below work as a pair: the click disables the button
        // and that listener enables it again.
        super.setDisableOnClick(true);
        // Tab index -1 keeps the button out of keyboard tab order.
        super.setTabIndex(-1);
        super.addClickListener(new ClickListener() {
            @Override
            public void buttonClick(ClickEvent event) {
                event.getButton().setEnabled(true);
            }
        });
    }

    public void addListener(VisibilityListener listener) {
        if (listener == null) {
            return;
        }
        if (visibilityListener == null) {
            visibilityListener = new ArrayList<VisibilityListener>();
        }
        visibilityListener.add(listener);
    }

    public void addClickListener(final RunThread listener) {
        super.addClickListener(new ClickListener() {

            @Override
            public void buttonClick(ClickEvent event) {
                // A new ThreadVaadin is made per click, so repeated clicks start separate runs of
                // the same listener.
                ThreadVaadin thread = new ThreadVaadin();
                thread.addMetodo(listener);
                thread.start();
            }
        });
    }

    @Override
    public void setVisible(boolean visible) {
        // Listeners hear every call, hiding or showing, with the new value, after the component
        // has changed.
        super.setVisible(visible);
        if (visibilityListener == null) {
            return;
        }
        for (VisibilityListener visibility : visibilityListener) {
            visibility.onVisible(visible);
        }
    }

    public static abstract class RunThread implements Runnable {

        @Override
        public abstract void run();

    }

    public static abstract class VisibilityListener {

        public abstract void onVisible(boolean visible);

    }

}
