/*
 * Search text field whose getValue can strip accents and upper-case the text. Its own
 * TextChangeListener subclass sees event text with the same changes. The flags are copied into
 * such a listener when it is added, so changing them later does not reach listeners already
 * registered. The search style name is added on attach, and setNumber can borrow the digit-alert
 * listener of a TextFieldNumeric.
 */
package br.com.ellalix;

import br.com.meldano.UteisMetodos;

import com.vaadin.event.FieldEvents;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;

/**
 * TextField para pesquisas
 * 
 */
public class TextFieldSearch extends TextField {

	private FieldEvents.TextChangeListener textChangeNumeric;
	/**
	 * getValue reads these flags on each call; listeners get a copy only when they are added.
	 */
	private boolean removeAcentos;

	private boolean upperCase;

	public TextFieldSearch() {
        // The one-string constructor passes null first, so "Buscar" ends up as the input prompt
        // and the caption stays null.
        this("Buscar");
	}

	public TextFieldSearch(String caption) {
        this(null, caption);
	}

    public TextFieldSearch(String caption, boolean removeAcentos) {
        // Here too the caption argument becomes the input prompt.
        this(null, caption);
        this.removeAcentos = removeAcentos;
    }

	public TextFieldSearch(String caption, String input) {
		super(caption);
		super.setInputPrompt(input);
	}

	@Override
	public void setParent(HasComponents parent) {
		super.setParent(parent);
        if (parent == null) {
			return;
        }
		// This runs on every non-null attach, adding the style name each time.
		init();
	}

	private void init() {
		super.addStyleName("textfieldsearch");
	}

	/**
	 * Ao definir como true adiciona um numeric ao listener.
	 * 
	 * @param enabled
	 */
	public void setNumber(boolean enabled) {
        if (!enabled) {
			// Turning it off removes only the listener borrowed most recently; each true call
			// borrows a new one and leaves earlier ones in place.
			removeTextChangeListener(textChangeNumeric);
			return;
		}

		// A throwaway TextFieldNumeric is built only to take the first text-change listener its
		// init registered, which alerts on non-digit text.
		TextFieldNumeric numeric = new TextFieldNumeric();
		textChangeNumeric = (FieldEvents.TextChangeListener) numeric.getListeners(FieldEvents.TextChangeEvent.class)
				.iterator().next();

        if (textChangeNumeric != null) {
			addListener(textChangeNumeric);
        }
	}

	/**
	 * Retorna se ao chamar getValue() removerá acentos
	 */
	public boolean isRemoveAcentos() {
		return removeAcentos;
	}

	/**
	 * Remover acentos, aplicado em getValue()
	 */
	public void setRemoverAcentos(boolean removeAcentos) {
		this.removeAcentos = removeAcentos;
	}

	public boolean isUpperCase() {
		return upperCase;
	}

	public void setUpperCase(boolean upperCase) {
		this.upperCase = upperCase;
	}

	@Override
	public String getValue() {
		String value = super.getValue();

        if (value == null) {
			return null;
        }

        if (removeAcentos) {
			// Accent removal runs before upper-casing.
			value = UteisMetodos.removerAcentos(value);
        }

        if (upperCase) {
			value = value.toUpperCase();
        }

		return value;
	}

    public void addListener(TextChangeListener listener) {
		// The flags are copied now, so later setRemoverAcentos or setUpperCase calls don't change
		// this listener.
		listener.setRemoveAcentos(removeAcentos);
		listener.setUpperCase(upperCase);
		super.addListener(listener);
	}

    public void addTextChangeListener(TextChangeListener listener) {
		listener.setRemoveAcentos(removeAcentos);
		listener.setUpperCase(upperCase);

		super.addTextChangeListener(listener);
	}

	@Deprecated
	@Override
	public void addListener(FieldEvents.TextChangeListener listener) {
		super.addListener(listener);
	}

	@Deprecated
	@Override
	public void addTextChangeListener(FieldEvents.TextChangeListener listener) {
		// Both deprecated overloads go straight to plain listener registration, skipping the flag
		// copy.
		super.addListener(listener);
	}

	/**
	 * Ao método textChange será aplicado recursos como getValue()
	 *
	 */
	public static abstract class TextChangeListener implements
			FieldEvents.TextChangeListener {

		private boolean removeAcentos;
		private boolean upperCase;

		public void setUpperCase(boolean upperCase) {
			this.upperCase = upperCase;
		}

		public void setRemoveAcentos(boolean removeAcentos) {
			this.removeAcentos = removeAcentos;
		}

		public abstract void textChange(TextChangeEvent event);

		@Deprecated
        @Override
		public void textChange(final FieldEvents.TextChangeEvent event) {
			// The wrapper computes getText on each call from the original event, applying accent
			// removal and then upper-casing, and passes the cursor position through unchanged.
			TextChangeEvent textEvent = new TextChangeEvent(event
					.getComponent()) {

				@Override
                public String getText() {
					String value = event.getText();

                    if (removeAcentos) {
						value = UteisMetodos.removerAcentos(value);
                    }

                    if (upperCase) {
						value = value.toUpperCase();
                    }
					return value;
				}

				@Override
                public int getCursorPosition() {
					return event.getCursorPosition();
				}
			};

			textChange(textEvent);
		}

	}

	/**
	 * This is abstract so that the wrapper above supplies getText and getCursorPosition.
	 */
	public static abstract class TextChangeEvent extends
			com.vaadin.event.FieldEvents.TextChangeEvent {

		public TextChangeEvent(Component source) {
			super(source);
		}
	}

}
