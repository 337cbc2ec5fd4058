/*
 * On-screen keyboard that types into a target text field. It is laid out as a row holding a CAPS
 * key, a block of digit, letter and email-fragment keys, and a BACKSPACE key. The keys are built
 * on the first attach only, and CAPS clears the layout and rebuilds it with the opposite letter
 * case. Character keys append to the end of the target's text and move the cursor there, while
 * BACKSPACE removes the character before the cursor. A target must be set before any key is
 * clicked.
 */
package br.com.ellalix;

import br.com.meldano.UteisMetodos;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;

public class Teclado extends HorizontalLayout {

    private AbstractTextField target;
    /**
     * True means upper-case letters; it is also the case used for the first build.
     */
    private boolean caps;

    public Teclado() {
        this.caps = true;
    }

    public Teclado(final AbstractTextField target) {
        this.caps = true;
        this.target = target;
    }

    public void setCaps(boolean caps) {
        this.caps = caps;
    }

    public void setTarget(final AbstractTextField target) {
        this.target = target;
    }

    @Override
    public void setParent(HasComponents p) {
        super.setParent(p);
        // Building is skipped when keys already exist, so moving the keyboard to another parent
        // does not add a second set.
        if (p == null || super.getComponentCount() > 0) {
            return; // Getting detached, or keys already built
        }
        init(caps);
    }

    private void init(boolean caps) {
        super.setWidth("100%");

        super.addComponent(buldCaps());
        super.addComponent(buldLetter(caps));
        super.setExpandRatio(3);
        super.addComponent(buldBack());
    }

    private Component buldCaps() {
        VerticalLayout layout = new VerticalLayout();
        layout.setWidthUndefined();
        Button tec = new Button("CAPS");
        tec.setWidthUndefined();
        tec.addClickListener(new com.vaadin.ui.Button.ClickListener() {
            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                // init receives the flipped value before the field itself is flipped, so
                // afterwards the rebuilt keys and the stored state agree.
                Teclado.this.removeAllComponents();
                Teclado.this.init(!Teclado.this.caps);
                Teclado.this.caps = !Teclado.this.caps;
            }
        });
        layout.addComponent(tec);
        return layout;
    }

    private Component buldBack() {
        VerticalLayout layout = new VerticalLayout();
        layout.setWidthUndefined();
        Button tec = new Button("BACKSPACE");
        tec.setWidthUndefined();
        tec.addClickListener(new com.vaadin.ui.Button.ClickListener() {
            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                // Nothing happens at the start of the text, or when the text is empty or only
                // blanks.
                int pos = Teclado.this.target.getCursorPosition();
                if (pos == 0) {
                    return;
                }
                String val = UteisMetodos.nz(Teclado.this.target.getValue(), "");
                if (val.trim().isEmpty()) {
                    return;
                }

                // At the end, the last character is cut; otherwise the character before the cursor
                // is removed. "abc" with the cursor at 2 becomes "ac" with the cursor at 1.
                if (pos == val.length()) {
                    Teclado.this.target.setValue(val.substring(0, pos - 1));
                    Teclado.this.target.setCursorPosition(val.length() - 1);
                } else {
                    Teclado.this.target.setValue(val.substring(0, pos - 1) + val.substring(pos, val.length()));
                    Teclado.this.target.setCursorPosition(pos - 1);
                }
                // Focus returns to the target field after the edit.
                Teclado.this.target.focus();
            }
        });
        layout.addComponent(tec);
        return layout;
    }

    private Component buldLetter(boolean caps) {
        // Each row added here is centred, spaced and given full width; the casts mean only ordered
        // layouts may be added as rows.
        VerticalLayout layout = new VerticalLayout() {
            @Override
            public void addComponent(Component c) {
                super.addComponent(c);
                ((AbstractOrderedLayout) c).setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
                ((AbstractOrderedLayout) c).setSpacing(true);
                c.setWidth("100%");
            }

        };
        layout.setWidth("100%");
        layout.setSpacing(true);

        HorizontalLayout line;
        ButtonTec tec;

        // Digits keep their caption, because the one-argument constructor passes caps as true.
        line = new HorizontalLayout();
        layout.addComponent(line);
        tec = new ButtonTec("1");
        line.addComponent(tec);
        tec = new ButtonTec("2");
        line.addComponent(tec);
        tec = new ButtonTec("3");
        line.addComponent(tec);
        tec = new ButtonTec("4");
        line.addComponent(tec);
        tec = new ButtonTec("5");
        line.addComponent(tec);
        tec = new ButtonTec("6");
        line.addComponent(tec);
        tec = new ButtonTec("7");
        line.addComponent(tec);
        tec = new ButtonTec("8");
        line.addComponent(tec);
        tec = new ButtonTec("9");
        line.addComponent(tec);
        tec = new ButtonTec("0");
        line.addComponent(tec);

        line = new HorizontalLayout();
        layout.addComponent(line);
        // Letter rows follow QWERTY order and take the current case.
        tec = new ButtonTec("Q", caps);
        line.addComponent(tec);
        tec = new ButtonTec("W", caps);
        line.addComponent(tec);
        tec = new ButtonTec("E", caps);
        line.addComponent(tec);
        tec = new ButtonTec("R", caps);
        line.addComponent(tec);
        tec = new ButtonTec("T", caps);
        line.addComponent(tec);
        tec = new ButtonTec("Y", caps);
        line.addComponent(tec);
        tec = new ButtonTec("U", caps);
        line.addComponent(tec);
        tec = new ButtonTec("I", caps);
        line.addComponent(tec);
        tec = new ButtonTec("O", caps);
        line.addComponent(tec);
        tec = new ButtonTec("P", caps);
        line.addComponent(tec);

        line = new HorizontalLayout();
        layout.addComponent(line);
        tec = new ButtonTec("A", caps);
        line.addComponent(tec);
        tec = new ButtonTec("S", caps);
        line.addComponent(tec);
        tec = new ButtonTec("D", caps);
        line.addComponent(tec);
        tec = new ButtonTec("F", caps);
        line.addComponent(tec);
        tec = new ButtonTec("G", caps);
        line.addComponent(tec);
        tec = new ButtonTec("H", caps);
        line.addComponent(tec);
        tec = new ButtonTec("J", caps);
        line.addComponent(tec);
        tec = new ButtonTec("K", caps);
        line.addComponent(tec);
        tec = new ButtonTec("L", caps);
        line.addComponent(tec);

        line = new HorizontalLayout();
        layout.addComponent(line);
        tec = new ButtonTec("Z", caps);
        line.addComponent(tec);
        tec = new ButtonTec("X", caps);
        line.addComponent(tec);
        tec = new ButtonTec("C", caps);
        line.addComponent(tec);
        tec = new ButtonTec("V", caps);
        line.addComponent(tec);
        tec = new ButtonTec("B", caps);
        line.addComponent(tec);
        tec = new ButtonTec("N", caps);
        line.addComponent(tec);
        tec = new ButtonTec("M", caps);
        line.addComponent(tec);

        line = new HorizontalLayout();
        layout.addComponent(line);
        // Fragments are typed whole; they use the one-argument constructor, so lower-case mode
        // never cuts them to one character.
        tec = new ButtonTec(".com");
        line.addComponent(tec);
        tec = new ButtonTec(".br");
        line.addComponent(tec);
        tec = new ButtonTec("@");
        line.addComponent(tec);
        tec = new ButtonTec("@gmail");
        line.addComponent(tec);
        tec = new ButtonTec("@outlook");
        line.addComponent(tec);
        tec = new ButtonTec("@hotmail");
        line.addComponent(tec);

        return layout;
    }

    /**
     * Key that appends its own text to the target field.
     */
    private class ButtonTec extends com.vaadin.ui.Button {

        private String tec;
        private boolean caps;

        public ButtonTec(final String caption) {
            this(caption, true);
        }

        public ButtonTec(String caption, boolean caps) {
            // In lower-case mode only the first character is kept, and A to Z (codes 65 to 90)
            // moves up by 32, the ASCII distance to a to z, so "Q" becomes "q".
            if (!caps) {
                int code = caption.charAt(0);

                /* A a Z */
                if (code >= 65 && code <= 90) {
                    code += 32;
                }
                caption = String.valueOf((char) code);
            }
            this.tec = caption;
            this.caps = caps;
            super.setCaption(caption);
        }

        @Override
        public void setParent(HasComponents p) {
            super.setParent(p);
            if (p == null) {
                return; // Getting detached
            }
            // A click listener is added each time the key is attached to a parent.
            init();
        }

        private void init() {
            super.setImmediate(true);
            super.addClickListener(new com.vaadin.ui.Button.ClickListener() {
                @Override
                public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                    // The text is appended at the end regardless of the cursor, and the cursor is
                    // then placed after it.
                    final String val = UteisMetodos.nz(Teclado.this.target.getValue(), "");
                    Teclado.this.target.setValue(val + ButtonTec.this.tec);
                    Teclado.this.target.setCursorPosition(UteisMetodos.nz(Teclado.this.target.getValue(), "").length());
                }
            });
        }
    }
}
