/*
 * Abstract check panel that shows a text image from UteisCaptcha with a refresh link, an input for
 * that text and a verify button, and calls executar only when the typed text matches the current
 * code. The parts are built on first attach; Enter in the panel and the button both run
 * verificarDigito, which on a mismatch marks the field and sets a new image source. A caption or
 * icon given to the panel before attach moves onto the verify button. lengthCode sizes the
 * generated code and the input's maximum length.
 */
package br.com.ellalix;

import br.com.meldano.UteisCaptcha;
import br.com.meldano.UteisMetodos;

import com.vaadin.data.Property;
import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.server.Resource;
import com.vaadin.server.StreamResource;
import com.vaadin.server.UserError;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Image;
import com.vaadin.ui.Label;

import java.io.InputStream;
import java.util.Random;

public abstract class Captcha extends VerticalLayout {

    private Image captcha;
    private TextField txtVerif;
    private int lengthCode = 3;
    private Button btnVerif;
    /**
     * Sum expected by verificarEqu, set by refreshEquacao.
     */
    private int resultadoEqu;
    private Label labelEqu;
    private TextField textFieldEqu;
    /**
     * Produces the code and its image; replaced whenever the length changes.
     */
    private UteisCaptcha captchaUtil;

    /**
     * Run after a passed check, whether it came from the button or from Enter.
     */
    public abstract void executar();

    public Captcha() {
        this(null);
    }

    public Captcha(int lengthCode) {
        this(lengthCode, null);
    }

    public Captcha(String captionBtn) {
        super.setCaption(captionBtn);
        // The helper gets the default length of 3.
        captchaUtil = new UteisCaptcha(lengthCode);
    }

    public Captcha(int lengthCode, String captionBtn) {
        super.setCaption(captionBtn);
        // The length is used as given, with no fallback.
        this.lengthCode = lengthCode;
        captchaUtil = new UteisCaptcha(lengthCode);
    }

    @Override
    public void setParent(HasComponents parent) {
        super.setParent(parent);
        // built once, on the first attach
        if (parent == null || btnVerif != null) {
            return;
        }
        init();
    }

    public void setTabIndex(int tab) {
        txtVerif.setTabIndex(tab);
        btnVerif.setTabIndex(tab++);
    }

    /**
     * refresh runs last because the image only exists after buildCaptcha, and the caption is
     * copied before it is cleared so the button keeps it.
     */
    private void init() {
        super.setStyleName("darker");
        super.setSizeFull();
        super.setSpacing(true);
        // Registered on the whole layout, so Enter in the input submits like the button.
        super.addShortcutListener(new ShortcutListener(null, ShortcutAction.KeyCode.ENTER, null) {
            @Override
            public void handleAction(Object sender, Object target) {
                if (verificarDigito()) {
                    executar();
                }
            }
        });
        //<editor-fold defaultstate="collapsed" desc="Iniciar Objetos">
        super.addComponent(buildCaptcha());
        super.setExpandRatio(3);
        super.addComponent(buildTxtVerif());
        btnVerif = buildVerificarCaptcha();
        // Copy the caption, when there is one, to the button before clearing it from the layout.
        if (super.getCaption() != null) {
            btnVerif.setCaption(super.getCaption());
        }
        if (super.getIcon() != null) {
            btnVerif.setIcon(super.getIcon());
            super.setIcon(null);
        }
        // retirar o caption apra não ter 3 label caption, captcha, txtVerif e button
        super.setCaption(null);
        super.addComponent(btnVerif);
        refresh();
        //</editor-fold>
    }

    public void setIcon(Resource icon) {
        // before attach the layout holds it, and init moves it to the button
        if (btnVerif == null) {
            super.setIcon(icon);
            return;
        }
        btnVerif.setIcon(icon);
    }

    private Component buildEquacao() {
        VerticalLayout layout = new VerticalLayout();
        layout.setSpacing(true);
        layout.setWidth("100%");
        //<editor-fold defaultstate="collapsed" desc="labelquation">
        Label label = new Label();
        layout.addComponent(label);
        labelEqu = label;
        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="textFieldEqu">
        TextField field = new TextField("Resultado");
        layout.addComponent(field);
        textFieldEqu = field;
        //</editor-fold>
        layout.addComponent(buildVerificarEqu());
        return layout;
    }

    private Component buildTxtVerif() {
        txtVerif = new TextFieldLetras(null, TextFieldLetras.UpperCase) {
            @Override
            public void setParent(HasComponents parent) {
                super.setParent(parent);
                super.setWidth("100%");
            }
        };
        txtVerif.setInputPrompt("Digite o texto da imagem");
        txtVerif.setMaxLength(lengthCode);
        // Turns the typed text to upper case; empty or null input is left as it is.
        txtVerif.addListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                String value = UteisMetodos.nz(event.getProperty().getValue(), "");
                if (value.isEmpty()) {
                    return;
                }
                event.getProperty().setValue(value.toUpperCase());
            }
        });
        return txtVerif;
    }

    private Component buildCaptcha() {
        HorizontalLayout layout = new HorizontalLayout();
        layout.setSizeFull();
        captcha = new Image();
        captcha.setSizeFull();
        layout.addComponent(captcha);
        layout.setExpandRatio(3);
        layout.addComponent(buildRefresh());
        return layout;
    }

    private Button buildRefresh() {
        Button btn = new Button();
        btn.setIcon(new ThemeResource("images/refresh16x16.png"));
        btn.setTabIndex(-1);
        btn.setStyleName("link");
        btn.addListener(new com.vaadin.ui.Button.ClickListener() {
            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                refresh();
            }
        });

        return btn;
    }

    private Button buildVerificarCaptcha() {

        Button btn = new Button("Verificar");
        btn.addListener(new com.vaadin.ui.Button.ClickListener() {
            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                if (verificarDigito()) {
                    executar();
                }
            }
        });
        btn.setWidth("100%");
        return btn;
    }

    private Button buildVerificarEqu() {

        Button btn = new Button("Verificar");
        btn.addListener(new com.vaadin.ui.Button.ClickListener() {
            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                if (verificarEqu()) {
                    executar();
                }
            }
        });
        return btn;
    }

    private void refresh() {
        // Each refresh gives the image a resource named with a random number, so the browser
        // requests a new image instead of reusing a cached one; captchaUtil is asked for the
        // stream only when the image is fetched.
        captcha.setSource(new StreamResource(new StreamResource.StreamSource() {

            @Override
            public InputStream getStream() {
                return captchaUtil.getCaptcha();
            }

        }, new Random().nextInt() + "image.png"));
    }

    private void refreshEquacao() {
        // Two numbers from 0 to 9, so the expected sum is 0 to 18; for 4 and 7 the label reads "4
        // + 7 =" and 11 is expected.
        int val1 = new Random().nextInt(10);
        int val2 = new Random().nextInt(10);
        resultadoEqu = val1 + val2;
        labelEqu.setValue("" + val1 + " + " + val2 + " =");
    }

    /**
     * Zero or negative falls back to 3. The code and image get the new length; the input's
     * maximum length is read at attach.
     */
    public void setLengthCode(int lengthCode) {
        if (lengthCode <= 0) {
            lengthCode = 3;
        }
        this.lengthCode = lengthCode;
        captchaUtil = new UteisCaptcha(lengthCode);
    }

    /**
     * The answer is read through UteisMetodos.nz with 0 as fallback; when it is wrong, the field
     * is flagged and focused, the typed digits are selected and a new sum is drawn.
     */
    public boolean verificarEqu() {
        textFieldEqu.setComponentError(null);

        int value = UteisMetodos.nz(textFieldEqu.getValue(), 0);
        if (value != resultadoEqu) {
            //<editor-fold defaultstate="collapsed" desc="ShowMensagens">
            ShowMensagens.showAlerta("Incorreto");
            //</editor-fold>
            textFieldEqu.setComponentError(new UserError("Incorreto"));
            textFieldEqu.focus();
            textFieldEqu.setSelectionRange(0, ("" + value).length());
            refreshEquacao();
            return false;
        }
        return true;

    }

    /**
     * The trimmed input is compared with the current code ignoring case, so " abc " matches "ABC".
     * The old error is cleared first, so a correct retry shows none; a mismatch flags and focuses
     * the field, selects its text and refreshes the image.
     */
    public boolean verificarDigito() {
        txtVerif.setComponentError(null);

        String value = UteisMetodos.nz(txtVerif.getValue(), "");

        if (!value.trim().equalsIgnoreCase(captchaUtil.getCaptchaCode())) {
            //<editor-fold defaultstate="collapsed" desc="ShowMensagens">
            ShowMensagens.showAlerta("Incorreto");
            //</editor-fold>
            txtVerif.setComponentError(new UserError("Incorreto"));
            txtVerif.focus();
            txtVerif.setSelectionRange(0, value.length());
            refresh();
            return false;
        }
        return true;

    }

}
