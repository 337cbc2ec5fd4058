/*
 * Base screen for an application module: on first attach it places an accordion side bar with the
 * subclass's register, report and option sections next to a panel that holds viewLayout.
 * viewLayout shows one component at a time and starts with a title bar built from getTitulo and
 * getIcon. Adding a component replaces whatever viewLayout shows, and removing one brings the
 * title bar back. ButtonView places a screen in that area, while ButtonWindow and ButtonLink open
 * a new window on each click. Subclasses supply the sections, title and icon, and fill opcoes
 * through its addComponent.
 */
package br.com.ellalix;

import br.com.meldano.UteisVaadin;

import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.server.Resource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Image;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;

@SuppressWarnings({"serial"})
public abstract class ViewModulo extends VerticalLayout {

    private Accordion accordion;
    // Single-content work area built by buildView; ButtonView adds its panels here by default.
    protected VerticalLayout viewLayout;
    // Options tab, disabled until its first component is added.
    protected VerticalLayout opcoes;
    protected int usuarioLogado;
    
    // Must return an AbstractLayout, since buildBarra casts the result before adding the tab.
    public abstract Component buildCadastro();

    public abstract AbstractLayout buildRelatorios();

    // ICON E TITULO DA TELA
    public abstract String getTitulo();

    public abstract Resource getIcon();

    @Override
    public void setParent(HasComponents parent) {
        // The layout is built only on the first attach; re-attaching or detaching with existing
        // children only changes the parent.
        if (super.getComponentCount() > 0) {
            super.setParent(parent);
            return;
        }
        super.setParent(parent);
        if (parent == null) {
            return;
        }
        init();
    }

    private void init() {
        com.vaadin.ui.HorizontalLayout layout = new com.vaadin.ui.HorizontalLayout();
        layout.setSpacing(true);
        layout.setWidth("100%");
        layout.setHeight("100%");
        super.addComponent(layout);
        // ACCORDION
        layout.addComponent(buildBarra());
        // VERTICALLAYOUT PARA A PLICAÇÂO
        viewLayout = buildView();
        viewLayout.addComponent(buildTopBar());
        Panel panel = new Panel(viewLayout);
        panel.setWidth("100%");
        panel.setHeight("100%");
        // VIEW
        layout.addComponent(panel);
        // Only the panel has an expand ratio, so it takes all width left after the accordion.
        layout.setExpandRatio(panel, 3);
        // ATALHO CTRL+SHIFT+M (SEM AÇÃO)
        super.addShortcutListener(new ShortcutListener(null, ShortcutAction.KeyCode.M, new int[]{ShortcutAction.ModifierKey.CTRL, ShortcutAction.ModifierKey.SHIFT}) {
            @Override
            public void handleAction(Object sender, Object target) {
            }
        });
    }

    private Component buildBarra() {
        accordion = new Accordion();
        accordion.setWidth(UteisVaadin.getScreenWidth(20) + "");
        accordion.setHeight("100%");
        // CAD
        accordion.addTab("Cadastros", (AbstractLayout) buildCadastro());
        // REL
        accordion.addTab("Relatórios", buildRelatorios(), new ThemeResource("images/impressora_16x16.png"));
        // OPCOES
        accordion.addTab("Opções", buildOpcoes(), new ThemeResource("images/engrenagem_16x16.png"));
        return accordion;
    }

    // VIEWLAYOUT
    private Component buildTopBar() {
        com.vaadin.ui.HorizontalLayout layout = new com.vaadin.ui.HorizontalLayout();
        layout.setWidth("100%");
        layout.setSpacing(true);
        // IMAGE
        Image icon = new Image(null, getIcon());
        layout.addComponent(icon);
        // TITULO
        String t = getTitulo();
        // The title is placed inside HTML markup as given, so getTitulo can carry its own tags.
        Label title = new Label("<font size=6 face=arial-black>" + t + "</font>", ContentMode.HTML);
        layout.addComponent(title);
        // WIDTH
        layout.setExpandRatio(title, 3);
        layout.setComponentAlignment(title, Alignment.MIDDLE_LEFT);
        return layout;
    }

    // MONTA AMBIENTE DE TRABALHO
    private VerticalLayout buildView() {
        VerticalLayout v = new VerticalLayout() {
            @Override
            public void addComponent(Component c) {
                // Keeps at most one child: the earlier one is removed through
                // super.removeComponent, which bypasses the override below and so does not re-add
                // the title bar.
                if (getComponentCount() > 0) {
                    super.removeComponent(getComponent(0));
                }
                super.addComponent(c);
            }

            @Override
            public void removeComponent(Component c) {
                // Any removal from outside, such as a ButtonView panel dropping itself, clears the
                // caption and restores the title bar; super.addComponent skips the replacement
                // logic above.
                super.removeComponent(c);
                super.setCaption(null);
                super.addComponent(buildTopBar());
            }
        };
        v.setSizeFull();
        v.setMargin(false);
        return v;
    }

    // OPCOES
    public AbstractLayout buildOpcoes() {
        opcoes = new VerticalLayout() {
            @Override
            public void addComponent(Component c) {
                // Each added component is centred and enabled, and the first one enables the
                // options layout, which starts disabled.
                super.addComponent(c);
                super.setComponentAlignment(c, Alignment.MIDDLE_CENTER);
                c.setEnabled(true);
                super.setEnabled(true);
            }
        };
        opcoes.setEnabled(false);
        return opcoes;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    ////   TELAS E TAMBEM FECHA ELAS  E CRIACA DE NOVAS WINDOWS
    //////////////////////////////////////////////////////////////////////////////////////////
    // VIEW
    public abstract class ButtonView extends Button {

        /**
         * Button that on each click wraps a fresh getLayout() result in a panel and adds it to
         * getContent(), replacing the screen shown there.
         */
        public ButtonView(String caption) {
            this(caption, null);
        }

        public ButtonView(String caption, String source) {
            if (source != null) {
                setIcon(new ThemeResource(source));
            }
            super.setCaption(caption);
            super.setImmediate(true);
            super.setWidth("90%");
            super.setStyleName("btnhouver");
            super.addStyleName("link");
            super.addListener(new com.vaadin.ui.Button.ClickListener() {
                @Override
                public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                    // getLayout is called on every click, so whether a new screen instance appears
                    // each time depends on the subclass.
                    Component content = getLayout();
                    Panel panel = new Panel(content) {
                        @Override
                        public void setContent(Component content) {
                            // Setting the content to null closes the screen: the panel removes
                            // itself from its parent, which must be an AbstractLayout, and for
                            // viewLayout this brings back the title bar.
                            super.setContent(content);
                            if (content == null) {
                                ((AbstractLayout) super.getParent()).removeComponent(this);
                            }
                        }
                    };
                    panel.focus();
                    // viewLayout's addComponent removes the previous child first, so only this
                    // panel remains.
                    getContent().addComponent(panel);
                    // SIZE
                    panel.setSizeFull();
                    // The panel takes the content's caption, so a screen names itself through its
                    // own caption.
                    panel.setCaption(content.getCaption());
                }
            });
        }
        // LAYOUT TELA

        public abstract Component getLayout();

        // CONTENT
        public AbstractLayout getContent() {
            // Overridable target; by default the module's shared work area.
            return viewLayout;
        }
    }
    // CRIA WINDOW
    public abstract class ButtonWindow extends Button {

        /**
         * Called on every click, and the result is added to the UI immediately.
         */
        public abstract Window getNewWindow();

        public ButtonWindow(String caption) {
            this(caption, null);
        }

        public ButtonWindow(String caption, String source) {
            super(caption);
            super.setImmediate(true);
            super.addStyleName("link");
            if (source != null) {
                super.setIcon(new ThemeResource(source));
            }
            super.addListener(new com.vaadin.ui.Button.ClickListener() {
                @Override
                public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                    getUI().addWindow(getNewWindow());
                }
            });
        }
    }

    protected abstract class ButtonLink extends ButtonWindow {

        @Override
        public abstract Window getNewWindow();

        public ButtonLink(String caption) {
            super(caption);
            // setStyleName replaces the styles set by ButtonWindow, leaving link and then
            // btnblack, with a fixed width of 200.
            super.setStyleName("link");
            super.addStyleName("btnblack");
            super.setWidth("200");
        }
    }
}
