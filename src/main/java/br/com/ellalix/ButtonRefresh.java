package br.com.ellalix;

/**
 * Botao de atualizar, com o icone de refresh.
 */
public class ButtonRefresh extends Button {

    public ButtonRefresh() {
        this(null);
    }

    public ButtonRefresh(String caption) {
        super(caption);
        super.setIcon(new ThemeResource("images/refresh16x16.png"));
    }
}
