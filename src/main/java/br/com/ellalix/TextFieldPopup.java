/*
 * Abstract masked-input field. Subclasses supply a validator, a pattern of characters to strip
 * (noRegex), a partial-format pattern (regexFormat), a full-format pattern (regex), a shared
 * replacement and a completeness length (maxLen), and the listeners apply them. Focus strips
 * formatting back to raw text and may open a popup. Each keystroke is validated; while the
 * stripped text is shorter than maxLen, a red hint ending in " (?)" fills the popup label,
 * otherwise a check image shows. Blur and value changes apply the full format. The popup holds the
 * hint label and the check image and is placed inside an AbsoluteLayout parent.
 */
package br.com.ellalix;

import br.com.meldano.UteisMetodos;

import com.vaadin.data.validator.RegexpValidator;
import com.vaadin.event.FieldEvents;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.Field;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Image;
import com.vaadin.ui.Label;

public abstract class TextFieldPopup extends TextField {

	/**
	 * The pattern fields and the validator are read only when events fire, so a subclass must set
	 * them before the field gets focus or input; a null there throws at that point.
	 */
	private RegexpValidator validar;
	private String noRegex;
	private String regex;
	private String regexFormat;
	private String replacement;
	/**
	 * maxLen is the stripped length that counts as complete input.
	 */
	private int maxLen, maxLen2;
	private PopupView pop;
	private Label lab;
	private Image imgOK;
	private FieldEvents.TextChangeListener textChangeListener;
	private Component.Listener valueChangeListener;
	/**
	 * showPop lets focus and hints open the popup; validCaption sends hint text to the caption
	 * instead.
	 */
	private boolean showPop = true;
	private boolean validCaption = false;
	/**
	 * This is the caption given at construction, and it is restored whenever the hint is cleared.
	 */
	private String caption;

	public TextFieldPopup() {
		this(null);
	}

	public TextFieldPopup(String caption) {
		super.setCaption(caption);
		this.caption = caption;
		init();
	}

	private void init() {
		setImmediate(true);
		setNullRepresentation("");
		setInvalidCommitted(false);
		setNullRepresentation("");
		setTextChangeTimeout(0);
		setTextChangeEventMode(AbstractTextField.TextChangeEventMode.TIMEOUT);

		HorizontalLayout hLayout = new HorizontalLayout();
		hLayout.setHeight("16");
		hLayout.setSpacing(true);

		// The popup wraps hLayout, so the label and check image added next show inside it.
		pop = buildPopUp(hLayout);

		lab = new Label("", ContentMode.HTML);
		hLayout.addComponent(lab);

		imgOK = new Image(null, new ThemeResource("images/check16x16.png"));
		imgOK.setVisible(false);

		hLayout.addComponent(imgOK);
        hLayout.setComponentAlignment(imgOK, Alignment.TOP_RIGHT);

		addListener(new FieldEvents.FocusListener() {
			TextFieldPopup edit;
			String valor1;
			String valor2;

            @Override
            public void focus(FieldEvents.FocusEvent event) {
                // While the popup is open, focus events leave the text alone.
                if (pop.isPopupVisible()) {
					return;
                }
				edit = (TextFieldPopup) event.getComponent();

				valor1 = UteisMetodos.nz(edit.getValue(), "");

                if (valor1.trim().length() < 1) {
					return;
                }
				valor2 = valor1.replaceAll(noRegex, "");
				// Both listeners are detached around setValue so that this change from code is not
				// formatted again by them, then they are reattached.
				edit.removeListener(textChangeListener);
				edit.removeListener(valueChangeListener);
				edit.setValue(valor2);
				edit.addListener(textChangeListener);
				edit.addListener(valueChangeListener);

                if (isShowPop()) {
					pop.setPopupVisible(true);
                }
				// The cursor goes to the end of the stripped text, for example position 4 for
				// "1234".
				setCursorPosition(valor2.length());
			}
		});

        addListener(new FieldEvents.BlurListener() {
			TextFieldPopup edit;
			String value;

            @Override
            public void blur(FieldEvents.BlurEvent event) {
				// Hiding the hint first also restores the constructor caption.
				showPopHelp(null);

				edit = (TextFieldPopup) event.getComponent();

				value = UteisMetodos.nz(edit.getValue(), "");

                if (value.trim().length() < 1) {
					return;
                }
                if (validar.isValid(value)) {
					edit.removeListener(textChangeListener);
					edit.removeListener(valueChangeListener);
					// The full format is applied only to text the validator accepts; invalid text
					// stays as typed.
					edit.setValue(value.replaceAll(regex, replacement));
					edit.addListener(textChangeListener);
					edit.addListener(valueChangeListener);
				}
			}
		});

		textChangeListener = new FieldEvents.TextChangeListener() {
			String txtHelp;
			String value;

            @Override
            public void textChange(FieldEvents.TextChangeEvent event) {
				value = event.getText();

                if (value.length() < 1) {
					showPopHelp(null);
					return;
				}

                // Text that fails raises an alert and hides the hint, but it stays in the field.
                if (!validar.isValid(value)) {
					ShowMensagens.showAlerta(validar.getErrorMessage());
					showPopHelp(null);
					return;
				}
				value = value.replaceAll(noRegex, "");
				// For example, with maxLen 8, a stripped "1234" (length 4) is partly formatted and
				// shown in red with " (?)". At 8 or more characters the label is cleared and the
				// check shows.
				if (value.length() < maxLen) {
					value = value.replaceAll(regexFormat, replacement);
					value += "  (?)";
					txtHelp = "<font color=red>" + value + "</font>";
					imgOK.setVisible(false);
					showPopHelp(txtHelp);
				} else {
					// Complete input: the help goes away and the check image shows.
					setTxtPopHelp(null);
					imgOK.setVisible(true);
				}
			}
		};
		addListener(textChangeListener);

		valueChangeListener = new Component.Listener() {
			String value;
			String txtHelp;
			TextFieldPopup edit;

            @Override
            public void componentEvent(Component.Event event) {
                if (!(event instanceof Field.ValueChangeEvent)) {
					return;
                }
				edit = (TextFieldPopup) event.getComponent();

				value = UteisMetodos.nz(edit.getValue(), "");

                if (value.trim().length() < 1) {
					return;
                }
                if (validar.isValid(value)) {
					edit.removeListener(textChangeListener);
					// this is removed along with the text listener so that its own setValue does
					// not call it again.
					edit.removeListener(this);
					edit.setValue(value.replaceAll(regex, replacement));
					edit.addListener(textChangeListener);
					edit.addListener(this);
					// The hint is rebuilt from the stripped text, so a full-length value shows the
					// check even when it is set from code.
					value = value.replaceAll(noRegex, "");
					value = value.replaceAll(regexFormat, replacement);
					if (value.length() < maxLen) {
						value += "  (?)";
						txtHelp = "<font color=red>" + value + "</font>";
						imgOK.setVisible(false);
					} else {
						txtHelp = null;
						imgOK.setVisible(true);
					}
					setTxtPopHelp(txtHelp);
				} else {
					imgOK.setVisible(false);
					// An invalid value clears the label and hides the check, but the popup's
					// visibility is left as it is.
					lab.setValue(null);
				}
			}
		};

		addListener(valueChangeListener);

	}

	@Override
	public void setParent(HasComponents parent) {
		super.setParent(parent);
        if (parent == null) {
			return;
        }
	}

	public boolean isValidCaption() {
		return validCaption;
	}

	public void setValidCaption(boolean validCaption) {
		this.validCaption = validCaption;
	}

	protected boolean isPopSuported() {
		// Only an AbsoluteLayout parent lets the popup be positioned next to the field.
		return getParent() instanceof AbsoluteLayout;
	}

	protected boolean isShowPop() {
		return showPop;
	}

	protected void setShowPop(boolean showPop) {
        // Enabling without an AbsoluteLayout parent is ignored: the exception is caught at once
        // and the flag keeps its old value.
        if (showPop && !isPopSuported()) {
            try {
				throw new Exception(TextFieldPopup.class.getName()
                        + " Parent nao suporta showPop.Somente AbsoluteLayout");
            } catch (Exception e) {
				return;
			}
        }
        this.showPop = showPop;
	}

	public PopupView getPop() {
		return pop;
	}

	public Image getImgOK() {
		return imgOK;
	}

	public int getMaxLen() {
		return maxLen;
	}

	public void setMaxLen(int maxLen) {
		this.maxLen = maxLen;
	}

	public int getMaxLen2() {
		return maxLen2;
	}

	public void setMaxLen2(int maxLen2) {
		super.setMaxLength(maxLen2);
		// maxLen2 caps typing through the field's own max length, while maxLen only decides when
		// the hint turns into the check.
		this.maxLen2 = maxLen2;
	}

	protected void setRegex(String regex) {
		this.regex = regex;
	}

	protected void setRegexFormat(String regexFormat) {
		this.regexFormat = regexFormat;
	}

	public String getRegexFormat() {
		return regexFormat;
	}

	protected void setReplacement(String replacement) {
		this.replacement = replacement;
	}

	protected void setValidar(RegexpValidator validar) {
		this.validar = validar;
	}

	protected void setNoRegex(String noRegex) {
		this.noRegex = noRegex;
	}

	public RegexpValidator getValidar() {
		return validar;
	}

	public void setErrorMessage(String msg) {
		RegexpValidator validator = getValidar();
		// This changes the shared validator, so later alerts show the new message.
		validator.setErrorMessage(msg);
	}

	public String getRegex() {
		return regex;
	}

	public String getNoRegex() {
		return noRegex;
	}

	public String getReplacement() {
		return replacement;
	}

	protected void showPopHelp(String txt) {

		setTxtPopHelp(txt);

		if (txt == null) {
			pop.setPopupVisible(false);
			super.setCaption(caption);
			return;
		}

		if (isValidCaption()) {
			// This strips an enclosing tag pair and keeps the text between, so "<font color=red>12
			// (?)</font>" gives "12  (?)". That text is then formatted again with regexFormat.
			String caption = txt.replaceAll("\\<.*\\>(.*)\\<\\/.*\\>", "$1");
			caption = caption.replaceAll(regexFormat, replacement);
			super.setCaption(caption);
		} else {
			// With validCaption on, the hint replaces the caption and this call does not open the
			// popup.
			if (isShowPop()) {
				pop.setPopupVisible(true);
			}
		}
	}

	public String getTxtPopHelp() {
		return UteisMetodos.nz(lab.getValue(), "");
	}

	protected void setTxtPopHelp(String txt) {
		lab.setValue(txt);
	}

	@Override
    public void addListener(FieldEvents.TextChangeListener listener) {
		// Removing before adding keeps a listener that is reattached from being registered twice.
		super.removeListener(listener);
		super.addListener(listener);
	}

	@Override
    public void addListener(com.vaadin.data.Property.ValueChangeListener listener) {
		super.removeListener(listener);
		super.addListener(listener);
	}

	/**
	 * Configura um pop com suas callback methods.
	 * 
	 * @param large
	 */
	private PopupView buildPopUp(Component large) {
		PopupView pop = new PopupView(null, large);
		pop.setHideOnMouseOut(false);
		pop.addPopupVisibilityListener(new com.vaadin.ui.PopupView.PopupVisibilityListener() {

            @Override
            public void popupVisibilityChange(com.vaadin.ui.PopupView.PopupVisibilityEvent event) {
				// This assumes the parent is an AbstractLayout; the popup is added to it when
				// shown and removed from it when hidden.
				AbstractLayout layout = (AbstractLayout) getParent();

                if (!event.isPopupVisible()) {
					layout.removeComponent(event.getPopupView());
					return;
				} else {
					// gambi para apontar foco no campo
					focus();
                    if (!(layout instanceof AbsoluteLayout)) {
						return;
					}
					AbsoluteLayout absLayout = (AbsoluteLayout) layout;
					Float tPos = absLayout.getPosition(TextFieldPopup.this)
							.getTopValue();
					Float lPos = absLayout.getPosition(TextFieldPopup.this)
							.getLeftValue();
					float top = 0;
					float left = 0;
                    if (tPos != null) {
						// The popup sits 30 units above the field at the same left offset. For
						// example, a field at top 100, left 20 gets the popup at top 70, left 20;
						// a missing offset leaves that coordinate at 0.
						top = tPos - 30;
                    }
                    if (lPos != null) {
						left = lPos;
                    }
					absLayout.addComponent(event.getPopupView(), "top:" + top
							+ ";left:" + left);
				}

			}
		});

		return pop;
	}
}
