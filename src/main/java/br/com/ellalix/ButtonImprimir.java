package br.com.ellalix;

/**
 * Botao de impressao, com o icone de impressora.
 */
public class ButtonImprimir extends Button {

    public ButtonImprimir(String caption) {
        super(caption);
        super.setIcon(new ThemeResource("images/impressora_16x16.png"));
    }
}
