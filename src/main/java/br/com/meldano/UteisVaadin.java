/*
 * Static helpers that act on the Vaadin UI bound to the calling thread. They find, close and
 * centre windows by class, walk component trees to find, focus, resize or hide components, and
 * read screen size, browser and URL details. They also open byte arrays, files and PDFs in new
 * browser windows or popups. Most methods call UI.getCurrent() or Page.getCurrent(), so they must
 * run where a current UI is set. AppContent.get() is the shared AbsoluteLayout that receives
 * popups and the hidden Links whose references make resources reachable.
 */
package br.com.meldano;

import br.com.talrolor.tela.AppContent;
import br.com.ellalix.ButtonDowload;
import br.com.ellalix.PrintPDFImg;
import br.com.ellalix.SizeComponet;

import com.vaadin.event.ContextClickEvent;
import com.vaadin.event.ShortcutListener;
import com.vaadin.server.DownloadStream;
import com.vaadin.server.FileResource;
import com.vaadin.server.Page;
import com.vaadin.server.Resource;
import com.vaadin.server.ResourceReference;
import com.vaadin.server.Responsive;
import com.vaadin.server.Sizeable;
import com.vaadin.server.StreamResource;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinServlet;
import com.vaadin.server.VaadinServletRequest;
import com.vaadin.server.WebBrowser;
import com.vaadin.shared.ui.BorderStyle;
import com.vaadin.shared.ui.link.LinkConstants;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractComponentContainer;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Image;
import com.vaadin.ui.Link;
import com.vaadin.ui.Panel;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

/**
 * The class has no state: every member is static and works on whatever UI or component is passed
 * in or is current.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class UteisVaadin {

    // Uses the current UI's window collection; with no current UI, UI.getCurrent() returns null
    // and this call fails with a NullPointerException.
    public static Window findWindow(Class winClass) {
        return findWindow(winClass, UI.getCurrent().getWindows());
    }

    // Returns the first window, in the collection's iteration order, that isWindowOf accepts; a
    // null class or null collection gives null rather than an exception.
    public static Window findWindow(Class winClass, Collection<Window> list) {
        if (winClass == null) {
            return null;
        }
        if (list == null) {
            return null;
        }
        for (Window w : list) {
            if (isWindowOf(w, winClass.getName())) {
                return w;
            }

        }
        return null;
    }

    // Unlike the Class overload, this returns win itself when no open window of its class exists,
    // and null when AppContent.get() is null. The window list still comes from UI.getCurrent().
    public static Window findWindow(Window win) {
        if (win == null) {
            return null;
        }
        if (AppContent.get() == null) {
            return null;
        }
        Collection<Window> list = UI.getCurrent().getWindows();
        for (Window w : list) {
            if (isWindowOf(w, win.getClass().getName())) {
                return w;
            }

        }
        return win;
    }

    /**
     * Names containing "$" belong to nested or anonymous classes; unless the class itself is the
     * one sought, its superclasses are compared in turn. A window made as "new MyWindow() {...}"
     * then still matches MyWindow.class.
     */
    private static boolean isWindowOf(Window w, String className) {
        Class<?> c = w.getClass();
        // The climb always ends, since java.lang.Object has no "$" in its name; a top-level class
        // is compared just once.
        while (c.getName().contains("$") && !c.getName().equals(className)) {
            c = c.getSuperclass();
        }
        return c.getName().equals(className);
    }

    public static Window findWindowLast(Class winClass) {
        return findWindowLast(winClass, UI.getCurrent());
    }

    // Scans the window collection from its end, so the last match in iteration order wins, unlike
    // findWindow. The collection is turned into an array again on each step.
    public static Window findWindowLast(Class winClass, UI ui) {
        if (winClass == null) {
            return null;
        }
        if (ui == null) {
            return null;
        }

        Collection<Window> list = ui.getWindows();
        for (int i = list.size() - 1; i >= 0; i--) {
            Window w = (Window) list.toArray()[i];
            if (isWindowOf(w, winClass.getName())) {
                return w;
            }
        }
        return null;
    }

    // Removes the first window of that class in the current UI, as located by findWindow.
    public static void removerWindow(Class win) {
        UI.getCurrent().removeWindow(findWindow(win));
    }

    public static void removerAllWindows() {
        UI ui = UI.getCurrent();
        // The windows are copied to a list first, because removeWindow changes the UI's own window
        // collection and looping over that directly would change it mid-loop.
        List<Window> list = new LinkedList<>(ui.getWindows());
        for (int i = 0; i < list.size(); i++) {
            ui.removeWindow(list.get(i));
        }
        list.clear();
    }

    public static void addPopUp(PopupView pop) {
        // Arguments go top then left, so the popup's anchor sits at half the browser height and
        // half the browser width.
        addPopUp(pop, getScreenHeight() / 2, getScreenWidth() / 2);
    }

    // Places pop in AppContent at absolute pixel coordinates and shows it. In a mobile session it
    // is placed at 0,0, and its content is resized whenever it opens. Each call adds another
    // visibility listener to the same PopupView.
    public static void addPopUp(PopupView pop, final float top, final float left) {
        AbsoluteLayout a = AppContent.get();
        AbsoluteLayout.ComponentPosition p = a.new ComponentPosition();
        float topAbs = top;
        float leftAbs = left;
        if (isMobileSession()) {
            topAbs = 0;
            leftAbs = 0;
        }
        p.setTopValue(topAbs);
        p.setLeftValue(leftAbs);
        pop.addPopupVisibilityListener(new PopupView.PopupVisibilityListener() {
            @Override
            public void popupVisibilityChange(PopupView.PopupVisibilityEvent event) {
                if (event.isPopupVisible() && isMobileSession()) {
                    // Example: a browser 1000 px wide and 700 px tall gives width 800.0 and height
                    // 700.0, set as bare number strings.
                    float width = getScreenWidth(80);
                    float height = getScreenHeight(100);
                    pop.getContent().getPopupComponent().setWidth(width + "");
                    pop.getContent().getPopupComponent().setHeight(height + "");
                }
            }
        });
        // Removing first lets a popup that is already in the layout be added again at the new
        // position.
        AppContent.get().removeComponent(pop);
        AppContent.get().addComponent(pop, p.getCSSString());
        pop.setPopupVisible(true);
    }

    // With enable true, the selected tab is enabled and every other tab disabled; with false, the
    // pattern is reversed.
    public static void fixTabEnabled(TabSheet tab, boolean enable) {
        Iterator<Component> i = tab.iterator();
        while (i.hasNext()) {
            Component c = i.next();
            if (c.equals(tab.getSelectedTab())) {
                c.setEnabled(enable);
            } else {
                c.setEnabled(!enable);
            }
        }
    }

    // Depth-first and children before the node itself. It focuses the first enabled AbstractField
    // that is also Focusable and returns true once something is focused. Disabled containers are
    // still searched.
    public static boolean focusNext(Component root) {
        if (HasComponents.class.isInstance(root)) {
            Iterator<Component> i = ((HasComponents) root).iterator();
            while (i.hasNext()) {
                if (focusNext(i.next())) {
                    return true;
                }
            }
        }
        if (root instanceof Component.Focusable && root instanceof AbstractField && root.isEnabled()) {
            UI.getCurrent().setFocusedComponent((Component.Focusable) root);
            return true;
        }
        return false;
    }

    // Centres every window currently attached to the given UI.
    public static void windowCenter(UI ui) {
        Collection<Window> list = ui.getWindows();
        for (Window w : list) {
            w.center();
        }
    }

    // Finds the nearest Panel ancestor; getParent yields null at the top of the tree, and the
    // isInstance check turns that into a null result.
    public static Panel getPanel(Component component) {
        Component c = getParent(Panel.class, component);
        if (!Panel.class.isInstance(c)) {
            return null;
        }
        return (Panel) c;
    }

    // The component itself is never matched; the search starts at its parent. Once the top is
    // passed, the recursion is called with null and returns null, so a missing ancestor gives null
    // rather than an exception.
    public static <T> T getParent(Class classSearch, Component component) {
        if (component == null) {
            return null;
        }
        Component parent = component.getParent();
        if (!classSearch.isInstance(parent)) {
            return getParent(classSearch, parent);
        }
        return (T) parent;
    }

    // Calls Responsive.makeResponsive on every AbstractComponent in the tree, descendants before
    // the root.
    public static void responsive(Component root) {
        if (HasComponents.class.isInstance(root)) {
            Iterator<Component> i = ((HasComponents) root).iterator();
            while (i.hasNext()) {
                responsive(i.next());
            }
        }
        if (AbstractComponent.class.isInstance(root)) {
            Responsive.makeResponsive(root);
        }
    }

    // Descendants are checked before the root, so a root of the sought type is returned only when
    // none of its descendants matches.
    public static <T> T getComponent(Class<T> classSearch, Component root) {
        if (HasComponents.class.isInstance(root)) {
            Iterator<Component> i = ((HasComponents) root).iterator();
            while (i.hasNext()) {
                T c = getComponent(classSearch, i.next());
                if (c != null) {
                    return c;
                }
            }
        }
        if (classSearch.isInstance(root)) {
            return classSearch.cast(root);
        }
        return null;
    }

    // Consumes the iterator, counting until it is exhausted or yields its first null element;
    // later elements after a null are not counted.
    public static int sizeIterator(Iterator i) {
        int size = 0;
        while (i.hasNext() && i.next() != null) {
            size++;
        }
        return size;
    }

    // Returns a shortcut that moves focus forward from the component holding target to the next
    // direct child of layout. The anonymous fields are scratch state reused on every key press.
    public static ShortcutListener getActionTabindex(final int keycode, final AbstractLayout layout) {
        return new ShortcutListener(null, keycode, null) {
            final AbstractLayout container = layout;
            Iterator<Component> cadastro;
            Object obj;
            Component component;
            AbstractComponentContainer parent;

            @Override
            public void handleAction(Object sender, Object target) {
                try {
                    cadastro = container.iterator();
                    // Climbs target up to its ancestor that is a direct child of container. A
                    // target outside container reaches a null parent, and the resulting exception
                    // is caught below, so the key does nothing.
                    while (!((Component) target).getParent().equals(container)) {
                        target = ((Component) target).getParent();
                    }
                    // The empty body is deliberate: the loop only advances cadastro past the child
                    // found above.
                    while (cadastro.hasNext() && !cadastro.next().equals(target)) {
                    }
                    while (cadastro.hasNext()) {
                        obj = cadastro.next();
                        // The first following container ends the search even if focusNext finds
                        // nothing inside it; a disabled field is skipped and the scan continues.
                        if (obj instanceof AbstractComponentContainer) {
                            focusNext((AbstractComponentContainer) obj);
                            return;
                        }
                        if (obj instanceof AbstractField && ((Component) obj).isEnabled()) {
                            UI.getCurrent().setFocusedComponent((Component.Focusable) obj);
                            return;
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
    }

    // The first check that returns true decides the name, in the order Chrome, Opera, Firefox,
    // Safari, then Internet Explorer.
    public static String getBrowserRun(WebBrowser browser) {
        if (browser.isChrome()) {
            return "Chrome";
        } else
            if (browser.isOpera()) {
                return "Opera";
            } else
                if (browser.isFirefox()) {
                    return "Firefox";
                } else
                    if (browser.isSafari()) {
                        return "Safari";
                    } else
                        if (browser.isIE()) {
                            return "Internet Explorer(IE,IExplorer)";
                        } else {
                            return "unknown";
                        }
    }

    public static WebBrowser getBrowser() {
        return Page.getCurrent().getWebBrowser();
    }

    // Only components whose parent is an AbstractLayout are handled; the overload below further
    // limits this to AbsoluteLayout.
    public static void repaintAbsolute(Component c) {
        if (c.getParent() instanceof AbstractLayout) {
            repaintAbsolute((AbstractLayout) c.getParent(), c);
        }
    }

    // Converts a percentage width or height into pixels, using the size found by getWidthParent or
    // getHeightParent. Example: c at 50% width with a resolved parent width of 800 px becomes 400
    // px wide. Without a pixel-sized ancestor, the fallback keeps c's own unit, so c is left
    // unchanged.
    public static void repaintAbsolute(AbstractLayout parent, Component c) {
        if (!(c instanceof AbsoluteLayout)) {
            return;
        }
        if (c.getWidthUnits().equals(Sizeable.Unit.PERCENTAGE)) {
            SizeComponet wSize = getWidthParent(parent, (AbsoluteLayout) c);
            if (wSize.getUnit().equals(Sizeable.Unit.PIXELS) && wSize.getSize() > -1) {
                float wPercet = c.getWidth();
                c.setWidth(wSize.getSize() * (wPercet / 100f), Sizeable.Unit.PIXELS);
            }
        }
        if (c.getHeightUnits().equals(Sizeable.Unit.PERCENTAGE)) {
            SizeComponet hSize = getHeightParent(parent, (AbsoluteLayout) c);
            if (hSize.getUnit().equals(Sizeable.Unit.PIXELS) && hSize.getSize() > -1) {
                float hPercet = c.getHeight();
                c.setHeight(hSize.getSize() * (hPercet / 100f), Sizeable.Unit.PIXELS);
            }
        }
    }

    public static SizeComponet getWidthParent(AbstractLayout layout) {
        return getWidthParent(layout.getParent(), layout);
    }

    // Walks up the tree, multiplying percentages until it meets an ancestor with a positive pixel
    // width. Example: parents of 50% and then 1000 px give percent 50 and size 500 px. Ancestors
    // with other units, or a width of zero or below, are skipped. The layout's own percentage is
    // not applied here; repaintAbsolute does that.
    public static SizeComponet getWidthParent(HasComponents parent, AbstractLayout layout) {
        float percent = 100;
        SizeComponet s = new SizeComponet();
        while (parent != null) {
            if (parent.getWidthUnits().equals(Sizeable.Unit.PIXELS) && parent.getWidth() > 0) {
                s.setSize(parent.getWidth() * (percent / 100f));
                s.setUnit(Sizeable.Unit.PIXELS);
                return s;
            } else if (parent.getWidthUnits().equals(Sizeable.Unit.PERCENTAGE) && parent.getWidth() > 0) {
                percent *= parent.getWidth() / 100f;
            }
            parent = parent.getParent();
        }
        // Fallback with no pixel-sized ancestor: the layout's own width and unit are returned
        // unchanged.
        s.setSize(layout.getWidth());
        s.setUnit(layout.getWidthUnits());
        return s;
    }

    public static SizeComponet getHeightParent(AbstractLayout layout) {
        return getHeightParent(layout.getParent(), layout);
    }

    // Same walk as getWidthParent, using heights. Example: 80% under a 600 px parent gives 480 px.
    public static SizeComponet getHeightParent(HasComponents parent, AbstractLayout layout) {
        float percent = 100;
        SizeComponet s = new SizeComponet();
        while (parent != null) {
            if (parent.getHeightUnits().equals(Sizeable.Unit.PIXELS) && parent.getHeight() > 0) {
                s.setSize(parent.getHeight() * (percent / 100f));
                s.setUnit(Sizeable.Unit.PIXELS);
                return s;
            } else if (parent.getHeightUnits().equals(Sizeable.Unit.PERCENTAGE) && parent.getHeight() > 0) {
                percent *= parent.getHeight() / 100f;
            }
            parent = parent.getParent();
        }
        s.setSize(layout.getHeight());
        s.setUnit(layout.getHeightUnits());
        return s;
    }

    // Browser window width in pixels as reported by the client for the current Page.
    public static float getScreenWidth() {
        return Page.getCurrent().getBrowserWindowWidth();
    }

    // The int overload widens to float so that getScreenWidth(80) on a 1280 px window gives 1024.
    public static float getScreenWidth(int percent) {
        return getScreenWidth((float) percent);
    }

    public static float getScreenWidth(float percent) {
        return getScreenWidth() * percent / 100f;
    }

    public static float getScreenHeight() {
        return Page.getCurrent().getBrowserWindowHeight();
    }

    public static float getScreenHeight(int percent) {
        return getScreenHeight((float) percent);
    }

    public static float getScreenHeight(float percent) {
        return getScreenHeight() * percent / 100f;
    }

    public static String getIP() {
        // Assumes a servlet deployment; any other VaadinRequest type makes this cast throw
        // ClassCastException.
        HttpServletRequest http = ((VaadinServletRequest) VaadinService.getCurrentRequest()).getHttpServletRequest();
        return getIP(http);
    }

    public static String getIP(VaadinRequest request) {
        return getIP(((VaadinServletRequest) request).getHttpServletRequest());
    }

    public static String getIP(HttpServletRequest request) {
        return UteisMetodos.getIPRemote(request);
    }

    public static String getURLRoot() {
        URI uri = Page.getCurrent().getLocation();
        String url = uri.getScheme() + "://" + uri.getHost();
        if (uri.getPort() > 80) {
            url += ":" + uri.getPort();
        }
        return url;
    }

    public static String getURLContext() {
        URI uri = Page.getCurrent().getLocation();
        String url = uri.toString();
        String path = uri.getPath();
        if (path == null || path.isEmpty() || !path.contains("/")) {
            return url;
        }
        // The first segment of the path, such as "/app" in "/app/tela".
        int end = path.indexOf('/', 1);
        String context = end < 0 ? path : path.substring(0, end);
        // String.replace swaps every occurrence of the path text in the URL, not just the one in
        // the path position.
        url = url.replace(path, context);
        return url;
    }

    public static String getURL() {
        return Page.getCurrent().getLocation().toString();
    }

    // Builds a Link for the resource and returns the absolute URL produced by its overridden
    // toString. Each call attaches one more Link to AppContent.
    public static String getURL(Resource resource) {
        if (resource == null) {
            return null;
        }
        Link link = getLink("", resource);
        // Attached to AppContent, as open() does, so the server serves the resource.
        AppContent.get().addComponent(link);
        return link.toString();
    }

    // A Link subclass that records its resource URL and turns it into an absolute address. getUI
    // is overridden to return the current UI even while the link is not attached.
    public static Link getLink(final String caption, final Resource resource) {
        final Link link = new Link(caption, resource) {
            // No initializer, so the URL stored by setResource while the Link constructor runs is
            // not reset once the subclass fields are initialised.
            String link;

            @Override
            protected void setResource(String key, Resource resource) {
                super.setResource(key, resource);
                link = getState().resources.get(key).getURL();
            }

            @Override
            public UI getUI() {
                return UI.getCurrent();
            }

            @Override
            public String toString() {
                String url = getURL();
                String context = VaadinServlet.getCurrent().getServletContext().getContextPath();
                url = url.substring(0, url.indexOf(context) + context.length());
                return url + "/" + link.replaceFirst("app://", "");
            }
        };
        link.setImmediate(true);
        link.beforeClientResponse(false);
        // A context click on the link attaches it to AppContent.
        link.addContextClickListener(new ContextClickEvent.ContextClickListener() {
            @Override
            public void contextClick(ContextClickEvent event) {
                AppContent.get().addComponent(link);
            }
        });
        return link;
    }

    // Joins the lines with a carriage return only and offers them as a text download in a new
    // window. Example: ("a", "b") becomes the bytes of "a\rb" in the platform default charset.
    // Null or empty input does nothing.
    public static void downloadFile(String... txt) {
        if (txt == null) {
            return;
        }
        if (txt.length == 0) {
            return;
        }
        final byte[] b = UteisMetodos.join(txt, String.valueOf('\r')).getBytes();
        StreamResource.StreamSource source = () -> new ByteArrayInputStream(b);
        Resource resource = new StreamResource(source, null) {
            @Override
            public DownloadStream getStream() {
                String rdname = new Random().nextLong() + ".txt";
                ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(b);
                DownloadStream downloadStream = new DownloadStream(arrayInputStream, "application/txt", rdname);
                downloadStream.setParameter("Content-Disposition", "attachment; filename=" + rdname);
                return downloadStream;
            }
        };
        open(resource, "_blank");
    }

    // Removes every listener that the field reports for eventType; each one is cast to
    // Component.Listener, so another listener type throws ClassCastException.
    public static void removerListeners(AbstractField component, Class<?> eventType) {
        Collection c = component.getListeners(eventType);
        for (Object object : c) {
            component.removeListener((Component.Listener) object);
        }
    }

    public static void addListeners(AbstractField component, Collection c) {
        for (Object object : c) {
            component.addListener((Component.Listener) object);
        }
    }

    // value serves both as the button caption and as the StreamResource file name.
    public static void addLink(final String value, final byte[] b) {
        addLink(value, new StreamResource(new StreamResource.StreamSource() {
            @Override
            public InputStream getStream() {
                return new ByteArrayInputStream(b);
            }
        }, value));
    }

    // Shows a window 20% of the browser wide, with its height fitted to its content, holding a
    // ButtonDowload for the resource.
    public static void addLink(final String value, final Resource resource) {
        ButtonDowload link = new ButtonDowload(value);
        link.setDownload(resource);
        Window w = createWindow(link);
        w.setWidth("20%");
        w.setHeightUndefined();
        UI.getCurrent().addWindow(w);
        link.setDescription(value);
    }

    // Default size: 50% of the browser wide and 80% high.
    public static Window createWindow(Component content) {
        return createWindow(content, 50, 80);
    }

    // w and h are percentages of the browser window, and zero or below means undefined size. The
    // width set before the branch is always replaced inside it.
    public static Window createWindow(Component content, float w, float h) {
        Window win = new Window();
        win.setWidth(w, Sizeable.Unit.PERCENTAGE);
        if (w <= 0) {
            win.setWidthUndefined();
        } else {
            win.setWidth(w, Sizeable.Unit.PERCENTAGE);
        }
        if (h <= 0) {
            win.setHeightUndefined();
        } else {
            win.setHeight(h, Sizeable.Unit.PERCENTAGE);
        }
        win.center();
        win.setContent(content);
        return win;
    }

    // Wraps a fixed component as PopupView content, with a null minimized value.
    public static PopupView.Content createContent(final Component popupContent) {
        return new PopupView.Content() {
            @Override
            public String getMinimizedValueAsHTML() {
                // Textual representation when minimized
                return null;
            }

            @Override
            public com.vaadin.ui.Component getPopupComponent() {
                // The actual popup contents
                return popupContent;
            }
        };
    }

    // Creates a closable popup around content and shows it centred through addPopUp.
    public static void openPopup(Component content) {
        PopupView pop = createPopupView(content);
        addPopUp(pop);
    }

    public static void openWindow(Component content) {
        Window win = createWindow(content);
        UI.getCurrent().addWindow(win);
    }

    // Creates a popup with no content, for callers that supply it later.
    public static PopupView createPopupView() {
        return createPopupView(null);
    }

    public static PopupView createPopupView(Component component) {
        return createPopupView(component, true);
    }

    // Key code 27 (Escape) hides the popup. The popup must sit in an AbstractLayout, because the
    // visibility listener casts its parent.
    public static PopupView createPopupView(Component component, final boolean modal) {
        final PopupView pop = new PopupView(null, component);
        pop.setImmediate(true);
        pop.setHideOnMouseOut(false);
        pop.addShortcutListener(new ShortcutListener(null, 27, null) {
            @Override
            public void handleAction(Object sender, Object target) {
                pop.setPopupVisible(false);
            }
        });
        pop.addPopupVisibilityListener(new PopupView.PopupVisibilityListener() {
            @Override
            public void popupVisibilityChange(PopupView.PopupVisibilityEvent event) {
                if (event.getPopupView().getParent() != null) {
                    if (modal) {
                        ((AbstractLayout) event.getPopupView().getParent()).iterator().next().setEnabled(!event.isPopupVisible());
                    }
                }
                // This runs after the enable step because removing the popup clears its parent,
                // and the enable step would then be skipped.
                if (!event.isPopupVisible() && event.getPopupView().getParent() != null) {
                    ((AbstractLayout) event.getPopupView().getParent()).removeComponent(event.getPopupView());
                }
            }
        });
        return pop;
    }

    // Hides every visible popup under AppContent.
    public static void closePopupAll() {
        closePopupAll(AppContent.get());
    }

    // Children are visited before the node itself, so popups nested inside an excluded popup are
    // still closed. Hiding a popup from createPopupView removes it from its parent, so the
    // children are first gathered through UteisMetodos.iterToColl.
    public static void closePopupAll(Component root, PopupView... noPop) {
        if (HasComponents.class.isInstance(root)) {
            Iterator<Component> i = ((HasComponents) root).iterator();
            Collection<Component> list = UteisMetodos.iterToColl(i);
            for (Component c : list) {
                closePopupAll(c, noPop);
            }
        }
        if (PopupView.class.isInstance(root)) {
            if (noPop != null) {
                for (PopupView p : noPop) {
                    if (root.equals(p)) {
                        return;
                    }
                }
            }
            if (((PopupView) root).isPopupVisible()) {
                ((PopupView) root).setPopupVisible(false);
            }
        }
    }

    // Nearest PopupView ancestor of the component, or null.
    public static PopupView getPopupView(Component component) {
        Component c = getParent(PopupView.class, component);
        if (!PopupView.class.isInstance(c)) {
            return null;
        }
        return (PopupView) c;
    }

    // Nearest Window ancestor of the component, or null.
    public static Window getWindow(Component component) {
        Component c = getParent(Window.class, component);
        if (!Window.class.isInstance(c)) {
            return null;
        }
        return (Window) c;
    }

    // Opens a plain URL in the named browser window through the current Page.
    public static void open(String url, String windowName) {
        UI.getCurrent().getPage().open(url, windowName);
    }

    public static void open(Resource resource) {
        open(resource, "_blank");
    }

    // Opens in a new browser tab or window with default size and border.
    public static void open(Resource resource, String windowName) {
        open(resource, windowName, null, -1, -1, BorderStyle.DEFAULT);
    }

    // Argument order differs from the six-argument form: linkName comes before windowName here.
    public static void open(Resource resource, String linkName, String windowName) {
        open(resource, windowName, linkName, -1, -1, BorderStyle.DEFAULT);
    }

    // aberto no navergador do cliente
    public static void open(final byte[] resource, int width, int height, String mime) {
        // The mime text is appended to a random long to form the file name, so ".pdf" gives a name
        // such as "123.pdf".
        open(new StreamResource(() -> new ByteArrayInputStream(resource), new Random().nextLong() + mime), "_blank", null, width, height, BorderStyle.DEFAULT);
    }

    // A hidden Link gives the resource a ResourceReference URL, and the page then opens that URL.
    // windowName must not be null, because replaceAll is called on it; "_new" in it becomes
    // "_blank". Each call attaches another hidden Link to AppContent.
    public static void open(Resource resource, String windowName, String linkName, int width, int height, BorderStyle border) {
        if (resource == null) {
            return;
        }
        Link link = new Link(linkName, resource) {
            @Override
            public UI getUI() {
                return UI.getCurrent();
            }
        };
        link.setImmediate(true);
        link.setVisible(false);
        link.beforeClientResponse(false);
        if (linkName != null && linkName.trim().length() > 0) {
            link.setTargetName(linkName);
        }
        ResourceReference reference = new ResourceReference(resource, link, LinkConstants.HREF_RESOURCE);
        windowName = windowName.replaceAll("_new", "_blank");
        AppContent.get().addComponent(link);
        UI.getCurrent().getPage().open(reference.getURL(), windowName, width, height, border);
    }

    // Opens PDF bytes in a new tab under a random name such as "123report.pdf", with the MIME type
    // set explicitly. Null or empty bytes only print a message.
    public static void openRptPDF(final byte[] pdfByteArray, String name) {
        if (pdfByteArray == null || pdfByteArray.length == 0) {
            System.out.println("ByteArray RELATORIO ESTA VAZIO");
            return;
        }
        StreamResource.StreamSource source = new StreamResource.StreamSource() {
            @Override
            public InputStream getStream() {
                return new ByteArrayInputStream(pdfByteArray);
            }
        };
        StreamResource resource = new StreamResource(source, new Random().nextLong() + name + ".pdf");
        resource.setMIMEType("application/pdf");
        open(resource, "_blank");
    }

    public static void openRptPop(byte[] pdfByteArray) {
        // Defaults: a pages value of 0, and a popup half the browser width and the full browser
        // height.
        openRptPop(pdfByteArray, 0, (int) getScreenWidth(50), (int) getScreenHeight(100), false);
    }

    public static void openRptPop(byte[] pdfByteArray, int pages, boolean blockImg) {
        openRptPop(pdfByteArray, pages, (int) getScreenWidth(50), (int) getScreenHeight(100), blockImg);
    }

    // Renders the PDF as page images through openRptImage and shows them in a modal popup at the
    // top of the screen. The popup sits at half the browser width, or at 0 in a mobile session.
    // Empty input returns before any popup is made.
    public static void openRptPop(byte[] pdfByteArray, int pages, int width, int height, boolean blockImg) {
        PrintPDFImg content = openRptImage(pdfByteArray, pages, blockImg);
        if (content == null) {
            return;
        }
        PopupView pop = createPopupView(content);
        pop.setSizeFull();
        pop.addPopupVisibilityListener(new PopupView.PopupVisibilityListener() {
            @Override
            public void popupVisibilityChange(PopupView.PopupVisibilityEvent event) {
                if (event.isPopupVisible()) {
                    // Each time the popup opens, the viewer height is reset to the current browser
                    // height in pixels.
                    content.setHeight(getScreenHeight(100) + "");// ajssutamdo
                                                                 // page
                }
            }
        });
        AbsoluteLayout a = AppContent.get();
        AbsoluteLayout.ComponentPosition p = a.new ComponentPosition();
        float topAbs = 0;
        float leftAbs = getScreenWidth() / 2;
        p.setTopValue(topAbs);
        if (!isMobileSession()) {
            p.setLeftValue(leftAbs);
        } else {
            p.setLeftValue(0.0F);
        }
        AppContent.get().addComponent(pop, p.getCSSString());
        pop.setPopupVisible(true);
    }

    /**
     * Abre imagens baseado no tamanho da tela sem perda da resolução
     *
     * @param pdfByteArray
     */
    public static PrintPDFImg openRptImage(byte[] pdfByteArray) {
        return openRptImage(pdfByteArray, 0, false);
    }

    public static PrintPDFImg openRptImage(byte[] pdfByteArray, int pages) {
        return openRptImage(pdfByteArray, pages, false);
    }

    // Converts the PDF pages into PNG images with UteisImage.pdfToImage, passing the pages
    // argument, and shows them in a PrintPDFImg viewer. Each image keeps its natural size unless
    // it is wider or taller than the browser window, in which case UteisImage.getImageScale
    // rescales it.
    public static PrintPDFImg openRptImage(byte[] pdfByteArray, int pages, boolean blockImg) {
        if (pdfByteArray == null || pdfByteArray.length == 0) {
            System.out.println("ByteArray RELATORIO ESTA VAZIO");
            return null;
        }
        ByteArrayInputStream inputPdf = new ByteArrayInputStream(pdfByteArray);
        final byte[][] pagesImg = UteisImage.pdfToImage(inputPdf, pages);
        float wscrenn = getScreenWidth();
        float hscrenn = getScreenHeight();
        Image[] imgPage = new Image[pagesImg.length];
        int i = 0;
        for (final byte[] btyImg : pagesImg) {
            StreamResource.StreamSource sourceImg = new StreamResource.StreamSource() {
                @Override
                public InputStream getStream() {
                    return new ByteArrayInputStream(btyImg);
                }
            };
            // Every page image gets its own StreamResource, named by a random long.
            StreamResource resourceImg = new StreamResource(sourceImg, new Random().nextLong() + "");
            resourceImg.setMIMEType("image/png");
            float[] size = UteisImage.getImageSize(btyImg);
            float w = size[0];
            float h = size[1];
            if (w > wscrenn || h > hscrenn) {
                size = UteisImage.getImageScale(w, h, wscrenn, hscrenn);
                w = size[0];
                h = size[1];
            }
            Image img = new Image(null, resourceImg);
            img.setWidth(w + "");
            img.setHeight(h + "");
            imgPage[i] = img;
            i++;
        }
        PrintPDFImg pdf = new PrintPDFImg("Vizualização");
        pdf.setPagesView(imgPage);
        pdf.setBlockImg(blockImg);
        // With pages above 0, the bytes kept for the viewer are replaced by UteisPDF.getPDF's
        // result for that pages value.
        if (pages > 0) {
            pdfByteArray = UteisPDF.getPDF(pages, new byte[][] { pdfByteArray });
        }
        pdf.setPdfByteArray(pdfByteArray);
        // The viewer takes the size of the first page image, so a PDF that yields no images throws
        // ArrayIndexOutOfBoundsException here.
        pdf.setWidth(imgPage[0].getWidth() + "");
        pdf.setHeight(imgPage[0].getHeight() + "");
        return pdf;
    }

    // Opens the XML text as a file ending in ".xml", converted to bytes in the platform default
    // charset; blank text only prints a message.
    public static void openXML(String xml) {
        if (xml == null || xml.trim().length() == 0) {
            System.out.println("XML ESTA VAZIO");
            return;
        }
        openFile(xml.getBytes(), ".xml");
    }

    // Opens the file in a browser window half the screen wide and half the screen high.
    public static void openFile(File file) {
        if (file == null) {
            System.out.println("ARQUIVO ESTA VAZIO");
            return;
        }
        FileResource resource = new FileResource(file);
        int w = (int) (getScreenWidth() / 2);
        int h = (int) (getScreenHeight() / 2);
        open(resource, "_blank", null, w, h, BorderStyle.DEFAULT);
    }

    public static void openFile(byte[] file) {
        openFile(file, "");
    }

    // Each call prefixes nameFile with a random long, so ".xml" becomes a name such as "123.xml";
    // null or empty bytes only print a message.
    public static void openFile(final byte[] file, String nameFile) {
        if (file == null || file.length == 0) {
            System.out.println("ARQUIVO ESTA VAZIO");
            return;
        }
        nameFile = new Random().nextLong() + nameFile;
        StreamResource.StreamSource source = new StreamResource.StreamSource() {
            @Override
            public InputStream getStream() {
                return new ByteArrayInputStream(file);
            }
        };
        Resource resource = new StreamResource(source, nameFile);
        int w = (int) (getScreenWidth() / 2);
        int h = (int) (getScreenHeight() / 2);
        open(resource, "_blank", null, w, h, BorderStyle.DEFAULT);
    }

    /**
     * @param resource
     * @param w
     * @param h
     */
    public static void openImage(Resource resource, float w, float h) {
        if (resource == null) {
            return;
        }
        // monta a URL da imagem dentro do mesmo contexto da aplicacao
        String context = VaadinServlet.getCurrent().getServletContext().getContextPath();
        String url = getURL();
        url = url.substring(0, url.indexOf(context) + context.length());
        String source = getURL(resource);
        source = source.replaceAll("http://", "");
        source = source.replaceAll("https://", "");
        UI.getCurrent().getPage().open(url + "/imgprint/size=" + w + "_" + h + "/source=" + source, "_blank", (int) getScreenWidth(), (int) getScreenHeight(),
                BorderStyle.DEFAULT);
    }

    public static void printJavaScript(FileResource resource) {
        // sem implementacao
    }

    // Returns null when the file does not exist, otherwise a FileResource for it.
    public static Resource getResource(File f, String type) {
        if (!f.exists()) {
            return null;
        }
        return new FileResource(f);
    }

    // / FUNÇÕES ESPECIAIS ------------------------------------------

    public static float[] getImageScale(File fimg) {
        // Scales the image against the current browser width and height through UteisImage.
        return UteisImage.getImageScale(fimg, getScreenWidth(), getScreenHeight());
    }

    public static float[] getImageScale(byte[] img) {
        return UteisImage.getImageScale(img, getScreenWidth(), getScreenHeight());
    }

    // Mobile means a browser narrower than 600 px, or a touch device that reports Android, iOS,
    // iPhone, Windows Phone or iPad. Example: a desktop window 500 px wide counts as mobile.
    public static boolean isMobileSession() {
        WebBrowser b = getBrowser();
        float width = getScreenWidth();
        if (width < 600) {
            return true;
        }
        if (b.isTouchDevice() && (b.isAndroid() || b.isIOS() || b.isIPhone() || b.isWindowsPhone() || b.isIPad())) {
            return true;
        }
        return false;
    }

    // True only for a touch device whose browser window is at least 1024 px wide.
    public static boolean isTouchDesktop() {
        WebBrowser b = getBrowser();
        float width = getScreenWidth();
        if (width < 1024) {
            return false;
        }
        if (b.isTouchDevice()) {
            return true;
        }
        return false;
    }

    // A plain substring test on the whole page URL: "localhost" or "//192" anywhere in it, path
    // and query included, counts as local.
    public static boolean isLocalSession() {
        URI uri = UI.getCurrent().getPage().getLocation();
        String url = uri.toString();
        if (url.contains("localhost") || url.contains("//192")) {
            return true;
        }
        return false;
    }
}
