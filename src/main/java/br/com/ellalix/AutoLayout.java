/*
 * Stacks components in numbered rows. Each row is a MultLayout appended as a child of this
 * vertical layout, and linhaAnterior holds the highest row number requested so far. Adding a
 * component picks or creates its row, removes any spacer, and turns a percentage width into pixels
 * or an expand ratio. It then puts a SpaceLabel spacer back when nothing in the row expands.
 * Alignment and ratio calls go to the layout that holds the component.
 */
package br.com.ellalix;

import br.com.meldano.UteisVaadin;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;

import java.util.Iterator;

/**
 * Esse layout adiciona os componentes linha a baixo, você deve informar a
 * linha que deseja separar o componente. Obs: você pôde criar por conta propria
 * cada linha e separador.
 */
public class AutoLayout extends com.vaadin.ui.VerticalLayout {

    /**
     * Highest 1-based row number requested so far; a larger request creates a new row.
     */
    private int                 linhaAnterior = 0;

    public AutoLayout() {
        init();
    }

    @Override
    public void setParent(HasComponents parent) {
        super.setParent(parent);
        if (parent == null) {
            return;
        }
        // Runs on every attach, so full width with no margin or spacing is restored each time,
        // undoing an earlier setSpacing(true).
        init();
    }

    private void init() {
        super.setWidth("100%");
        super.setMargin(false);
        super.setSpacing(false);
    }

    /**
     * Adiciona um componente abaixo do ultimo componente.
     *
     * @param c
     *            - componente a ser adicionado.
     */
    @Override
    public void addComponent(Component c) {
        // With 2 rows and linhaAnterior 2, this asks for row 3, which creates a new row.
        int idx = getComponentCount();
        addComponent(c, idx + 1);
    }

    public void addComponent(Label c, int linha) {
        // The alignment goes to the ordered layout that holds the label after the add, not to this
        // layout.
        addComponent((Component) c, linha);
        ((AbstractOrderedLayout) c.getParent())
                .setComponentAlignment(c, Alignment.BOTTOM_LEFT);
    }

    public void addComponent(Button c, int linha) {
        addComponent((Component) c, linha);
        ((AbstractOrderedLayout) c.getParent())
                .setComponentAlignment(c, Alignment.BOTTOM_LEFT);
    }

    public void addComponent(CheckBox c, int linha) {
        addComponent((Component) c, linha);
        ((AbstractOrderedLayout) c.getParent())
                .setComponentAlignment(c, Alignment.BOTTOM_LEFT);
    }

    @Override
    public void setSpacing(boolean spacing) {
        super.setSpacing(spacing);
    }

    /**
     * Adiciona um componente abaixo de uma linha.
     * <p>
     * Se a linha for maior que a quantidade de linhas existentes o componente
     * sera adicionado abaixo da ultima linha.
     *
     * @param c
     *            - componente a ser adicionado.
     * @param linha
     *            - em que linha o componente deve ser adicionado.
     */
    @Override
    public void addComponent(Component c, int linha) {
        if (linha < 1) {
            linha = 1;
        }
        MultLayout line = null;
        // A new row is appended at the bottom whatever linha is: with 2 rows, linha 5 adds the
        // third row and sets linhaAnterior to 5.
        if (linhaAnterior < linha) {
            line = new MultLayout();
            line.setWidth("100%");
            super.addComponent(line);
        } else if (linhaAnterior >= linha) {
            // Continuing that case, linha 4 exceeds the 3 rows, so it becomes 3 and linhaAnterior
            // drops to 3.
            if (linha > super.getComponentCount()) {
                linha = super.getComponentCount();
                linhaAnterior = linha;
            }
            line = (MultLayout) super.getComponent(linha - 1);
        }
        line.addComponent(c);
        // The spacer is removed first so it doesn't share free space with the new component;
        // hasExpandRatio decides below whether it comes back.
        removerSpace((AbstractOrderedLayout) line.getCompositionRoot());
        if (c.getWidthUnits().equals(Sizeable.Unit.PERCENTAGE)) {
            SizeComponet wSize = UteisVaadin.getWidthParent(this);
            if (wSize.getUnit().equals(Unit.PIXELS)) {
                // Example: an 800 px parent and a 50 % width give 400 px; results below -1 become
                // -1, Vaadin's undefined size.
                float w = wSize.getSize() * (c.getWidth() / 100f);
                if (w < -1f) {
                    w = -1f;
                }
                c.setWidth(w, Sizeable.Unit.PIXELS);
            } else {
                // Without a pixel parent width, the percentage becomes a ratio on the spacer's
                // scale of 3: 100 % gives 3, 50 % gives 1.5.
                line.setExpandRatio(c, (c.getWidth() * 3) / 100f);
            }
        }
        // If no child has a ratio above 0, a spacer with ratio 3 takes the row's free space.
        if (!hasExpandRatio(line)) {
            addSpaceExpand(line);
        }
        if (linhaAnterior < linha) {
            linhaAnterior = linha;
        }
    }

    @Override
    public void setDefaultComponentAlignment(Alignment defaultAlignment) {
        super.setDefaultComponentAlignment(defaultAlignment);
    }

    @Override
    public void setExpandRatio(Component component, float ratio) {
        AbstractOrderedLayout layout = (AbstractOrderedLayout) component
                .getParent();
        // Both levels are made full size so the ratio can act in each; the holding layout's parent
        // must be a direct row of this layout.
        layout.setSizeFull();
        layout.getParent().setSizeFull();
        layout.setExpandRatio(component, ratio);
        super.setExpandRatio(layout.getParent(), ratio);
        removerSpace(layout);
    }

    private void addSpaceExpand(MultLayout line) {
        SpaceLabel space = new SpaceLabel();
        line.addComponent(space);
        line.setExpandRatio(space, 3f);
    }

    public void removeExpandRatio(AbstractOrderedLayout line) {
        for (Iterator<Component> i = line.iterator(); i.hasNext();) {
            Component c = i.next();
            line.setExpandRatio(c, 0);
        }
    }

    @Override
    public void setComponentAlignment(Component childComponent,
            Alignment alignment) {
        ((AbstractOrderedLayout) childComponent.getParent())
                .setComponentAlignment(childComponent, alignment);
    }

    /**
     * linha is only clamped from above, so it must be at least 1; a value past the last row picks
     * the last row.
     */
    public void setSpacing(int linha, boolean spacing) {
        if (linha > super.getComponentCount()) {
            linha = super.getComponentCount();
        }
        MultLayout layout = (MultLayout) super.getComponent(linha - 1);
        layout.setSpacing(spacing);
    }

    private boolean hasExpandRatio(MultLayout layout) {
        for (int i = 0; i < layout.getComponentCount(); i++) {
            Component c = layout.getComponent(i);
            if (layout.getExpandRatio(c) > 0) {
                return true;
            }
        }
        return false;
    }

    private void removerSpace(AbstractOrderedLayout layout) {
        for (int i = 0; i < layout.getComponentCount(); i++) {
            Component c = layout.getComponent(i);
            if (c instanceof SpaceLabel) {
                layout.removeComponent(c);
            }
        }
    }

}
