package br.com.ellalix;

import br.com.meldano.UteisVaadin;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;

import java.util.Iterator;

/**
 * Esse layout adiciona os componentes linha a baixo, você deve informar a
 * linha que deseja separar o componente. Obs: você pôde criar por conta propria
 * cada linha e separador.
 */
public class AutoResponsiveLayout extends com.vaadin.ui.VerticalLayout {

    /**
     * Highest row number asked for so far, counted from 1; 0 means no row yet.
     */
    private int linhaAnterior = 0;

    public AutoResponsiveLayout() {
        init();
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
        // Runs again on each attach, resetting to full width with no margin and no spacing.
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
        // Each plain add asks for one past the row count, which opens a new row whenever that
        // number is above linhaAnterior.
        int idx = getComponentCount();
        addComponent(c, idx + 1);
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
        // Rows start at 1; smaller numbers go to the first row.
        if (linha < 1) {
            linha = 1;
        }
        ResponsiveRow line = null;
        // Only one row is appended even when the number jumps ahead. linhaAnterior keeps the
        // asked-for number and is pulled back when a later call goes past the real row count.
        if (linhaAnterior < linha) {
            // Each component added to the row is wrapped in its own column with display rules 12,
            // 6, 4, 2.
            line = new ResponsiveRow() {
                @Override
                public void addComponent(Component component) {
                    ResponsiveColumn column = new ResponsiveColumn();
                    column.setComponent(component);
                    column.withDisplayRules(12, 6, 4, 2);
                    super.addColumn(column);
                }
            };
            super.addComponent(line);
        } else if (linhaAnterior >= linha) {
            if (linha > super.getComponentCount()) {
                linha = super.getComponentCount();
                linhaAnterior = linha;
            }
            line = (ResponsiveRow) super.getComponent(linha - 1);
        }
        line.addComponent(c);
        // A percentage width becomes pixels when the parent's width is in pixels: 25% of 1200px
        // gives 300px. Otherwise it becomes a ratio where 100% is 3, so 25% gives 0.75.
        if (c.getWidthUnits().equals(Sizeable.Unit.PERCENTAGE)) {
            SizeComponet wSize = UteisVaadin.getWidthParent(this);
            if (wSize.getUnit().equals(Unit.PIXELS)) {
                float w = wSize.getSize() * (c.getWidth() / 100f);
                if (w < -1f) {
                    w = -1f;
                }
                c.setWidth(w, Sizeable.Unit.PIXELS);
            } else {
                line.setExpandRatio(c, (c.getWidth() * 3) / 100f);
            }
        }
        if (linhaAnterior < linha) {
            linhaAnterior = linha;
        }
    }

    @Override
    public void setDefaultComponentAlignment(Alignment defaultAlignment) {
        super.setDefaultComponentAlignment(defaultAlignment);
    }

    /**
     * Unlike AutoLayout, this does not force the row or this layout to full size before setting
     * the ratios.
     */
    @Override
    public void setExpandRatio(Component component, float ratio) {
        // The component sits in a column of its row.
        ResponsiveRow row = (ResponsiveRow) component.getParent().getParent();
        row.setExpandRatio(component, ratio);
        super.setExpandRatio(row, ratio);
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
    public void setComponentAlignment(Component childComponent, Alignment alignment) {
        // o alinhamento é ignorado neste layout
    }

    /**
     * Numbers above the row count go to the last row. The number must be at least 1 and a row must
     * exist.
     */
    public void setSpacing(int linha, boolean spacing) {
        if (linha > super.getComponentCount()) {
            linha = super.getComponentCount();
        }
        ResponsiveRow layout = (ResponsiveRow) super.getComponent(linha - 1);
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
