package br.com.ellalix;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;

/**
 * Pergunta (o caption) com "Sim" e "Não"; "Sim" executa a acao. Ao se esconder, sai do layout.
 */
public abstract class PopupConfirm extends com.vaadin.ui.PopupView {

	private final Label text = new Label("", ContentMode.HTML);

	public PopupConfirm() {
		super(null, new VerticalLayout());
		VerticalLayout content = (VerticalLayout) getContent().getPopupComponent();
		content.setMargin(true);
		content.setSpacing(true);
		content.addComponent(text);

		HorizontalLayout bar = new HorizontalLayout();
		bar.setSpacing(true);
		content.addComponent(bar);
		Button ok = new Button(WindowConfirm.DEFAULT_OK_CAPTION, event -> {
			setPopupVisible(false);
			executar();
		});
		ok.setStyleName("primary");
		bar.addComponent(ok);
		bar.addComponent(new Button(WindowConfirm.DEFAULT_CANCEL_CAPTION, event -> setPopupVisible(false)));

		setHideOnMouseOut(false);
		addPopupVisibilityListener(event -> {
			HasComponents parent = getParent();
			if (!event.isPopupVisible() && parent instanceof com.vaadin.ui.AbstractLayout) {
				((com.vaadin.ui.AbstractLayout) parent).removeComponent(this);
			}
		});
	}

	public abstract void executar();

	@Override
	public void setCaption(String caption) {
		text.setValue("<strong>" + caption + "</strong>");
	}
}
