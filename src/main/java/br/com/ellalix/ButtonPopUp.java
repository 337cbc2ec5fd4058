/*
 * A button that opens a PopupView when clicked; its content is a VerticalLayout held in
 * popUpComponent, wrapped in a bar with a title and a close button and then in a panel. The popup
 * is built on the first click from the header, closeable and listener settings in force at that
 * moment, and reused afterwards. Each opening places it in AppContent at the click point or at the
 * configured position and size. A visibility listener detaches it again when it hides, toggles the
 * enabled state of the first component of the layout that holds it when modal, and attaches the
 * registered shortcut listeners only while it is visible.
 */
package br.com.ellalix;

import br.com.talrolor.tela.AppContent;
import br.com.meldano.UteisVaadin;

import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.event.ShortcutListener;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.AbsoluteLayout.ComponentPosition;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.PopupView.PopupVisibilityEvent;
import com.vaadin.ui.PopupView.PopupVisibilityListener;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/***
 * - button que ao click abre uma pop 
 *     nesta pop tem um content
 *     este content default é um AbstractOrderedLayout (verticallayout)
 * - para criar o popuplayout é necessario criar a chamada da classe
 * 
 *   ButtonPopUp pop = new ButtonPopUp("facture"); 
 *     
 *   pop.addComponent(layout) 
 *   - aponta a dimensao  
 *   pop.setWidthPop(300) or "300px" 
 *   pop.setHeightPop(300) or "100%" ... setWidth/setHeight layout 
 *   pop.setCloseable(true) - create a button close in top panel 
 *   pop.setTabIndex(100) - by default the button has no focus 
 *   pop.setModal(boolean) - by default is false 
 *   pop.setShowHeader(true) - by default is true 
 *   pop.setTitulo("caption do painel") 
 *   
 *   pop.setPositionX or setPositionY
 */
@SuppressWarnings({ "serial", "rawtypes", "unchecked" })
public class ButtonPopUp extends Button{

	// Null until the first click (or setPop); closePopup and removeListener check for that.
	private PopupView pop;
	
	// Always created as a VerticalLayout in the main constructor, which the casts to
	// VerticalLayout elsewhere rely on.
	private AbstractOrderedLayout popUpComponent;
	
	
	private Alignment componentAlignment=Alignment.MIDDLE_LEFT;
	private boolean showHeader=true;
	private boolean closeable=true;
	private boolean modal=false;
	
	// Zero means unset: openPop applies size and position only when the value is positive.
	private float widthPop;
	private float heightPop;
	private float positionX;
	private float positionY;

	// Copied onto the popup only when it is built, so listeners added after the first click never
	// reach it.
	private List<PopupVisibilityListener> listPopupVisibilityListener;
	private List<CloseListener> clickClose;
	private Label titulo;
	// Added to the popup each time it becomes visible and removed each time it hides.
	private List<ShortcutListener> actionListener;

	public ButtonPopUp() {
		this("");
	}
public ButtonPopUp(String caption) {
		this(caption,null);
	}
 	public ButtonPopUp(Component... layouts) {
		this("");
		((VerticalLayout)popUpComponent).addComponents(layouts);
	}
	// A null listener is accepted and skipped, and then only the popup-opening click listener is
	// registered.
	public ButtonPopUp(String caption,com.vaadin.ui.Button.ClickListener listener) {
		super(caption);
		if(listener!=null){
			super.addListener(listener);
		}
		
		popUpComponent=new VerticalLayout();
		popUpComponent.setWidth("100%");
		
		
		init();
	}
	private void init() {
		// A tab index of -1 takes the button out of keyboard tab order.
		super.setTabIndex(-1);
		
		
		super.addClickListener(new com.vaadin.ui.Button.ClickListener() {
			public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
				// Built once; later changes to the header, the closeable flag or the caption do
				// not rebuild the container.
				if(pop==null){
					pop=buildPop(popUpComponent);
				}
				openPop(pop,event);
			}
		});
		
	}
	// On desktop the popup goes to the click point unless a position is set; for example, a click
	// at (120, 40) with positionY 200 opens it at top 200, left 120.
	private void openPop(PopupView pop, com.vaadin.ui.Button.ClickEvent event) {
		AbsoluteLayout layout=new AbsoluteLayout();
		ComponentPosition position=layout.new ComponentPosition();
		if(!UteisVaadin.isMobileSession()){
			position.setTopValue(event.getClientY()+0f);
			position.setLeftValue(event.getClientX()+0f);
			
			if(positionY>0){
				position.setTopValue(positionY);
			}
			if(positionX>0){
				position.setLeftValue(positionX);
			}
		}else{
			// Overwrites the configured size fields, so these values also apply to every later
			// opening. Removing the style name first keeps it from being added twice.
			setWidthPop("80%");
			setHeightPop("100%");
			
			pop.removeStyleName("opacity9");
			pop.addStyleName("opacity9");

		}
		
		// Size is reapplied on every opening, so changing it takes effect the next time the popup
		// is opened.
		if(this.widthPop>0){
			pop.getContent().getPopupComponent().setWidth(this.widthPop+"");
		}
		
		if(this.heightPop>0){
			pop.getContent().getPopupComponent().setHeight(this.heightPop+"");
		}
		
		// The popup is added to AppContent on each opening; the visibility listener removes it on
		// hide, so it is not attached twice.
		AppContent.get().addComponent(pop,position.getCSSString());
		pop.setPopupVisible(true);
	}
	
	public Alignment getComponentAlignment() {
		return componentAlignment;
	}
	public void setDefaultComponentAlignment(Alignment componentAlignment) {
		this.componentAlignment = componentAlignment;
	}
	
	public boolean isModal() {
		return modal;
	}
	public void setModal(boolean modal) {
		this.modal = modal;
	}
	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}
	
	public void setCloseable(boolean closeable) {
		this.closeable = closeable;
	}
	public void setSpacing(boolean spacing) {
		popUpComponent.setSpacing(spacing);
		
	}
	public void setMargin(boolean spacing) {
		popUpComponent.setMargin(spacing);
		
	}
	public void setComponentAlignment(Alignment alignment) {
		// Aligns the most recently added child; with no children the index is -1 and getComponent
		// fails.
		popUpComponent.setComponentAlignment(popUpComponent.getComponent(popUpComponent.getComponentCount()-1), alignment);
		
	}
	
	public void setComponentAlignment(Component childComponent, Alignment alignment) {
		popUpComponent.setComponentAlignment(childComponent, alignment);;
		
	}
	public void setExpandRatio(Component component, float ratio) {
		popUpComponent.setExpandRatio(component, ratio);
		
	}
	public void removeAllComponents() {
		popUpComponent.removeAllComponents();
		
	}

	public void removeComponent(int idx) {
		popUpComponent.removeComponent(popUpComponent.getComponent(idx));
		
	}
	
	public void removeComponent(Component c) {
		popUpComponent.removeComponent(c);
		
	}
	
	public Component getComponent(int index) {
		return popUpComponent.getComponent(index);
	}
	public int getComponentCount() {
		return popUpComponent.getComponentCount();
	}
	// Does nothing before the first click, because the popup does not exist yet.
	public void closePopup(){
		if(pop!=null){
			pop.setPopupVisible(false);
		}
	}

	public PopupView getPop() {
		return pop;
	}
	
	public void setPop(PopupView pop) {
		this.pop=pop;	
	}
	
	public void addComponent(Component c) {
		((VerticalLayout)popUpComponent).addComponent(c);
	}
	
	// Replaces all content with a single component and sizes the layout to full, so that component
	// fills the popup.
	public void setPopupComponent(Component component){
		VerticalLayout v=(VerticalLayout)popUpComponent;
		v.removeAllComponents();
		v.setSizeFull();
		v.addComponent(component);
		v.setExpandRatio(component, 3);
		
	}
	public Component getPopUpComponent(){
		return popUpComponent;
	}
	
	// The layout is a top bar with the optional title and close button, followed by a panel that
	// holds the content and takes the remaining space.
	private Component buildContainer(Component content){
		VerticalLayout layout=new VerticalLayout();
		layout.setMargin(false);
		layout.setSpacing(false);
		layout.setSizeFull();
		HorizontalLayout top=new HorizontalLayout();
		top.setWidth("100%");
		layout.addComponent(top);
		if(showHeader){
			top.addStyleName("borderbottom");
			// The caption is used only when no title was set earlier through setTitulo; setTitulo
			// afterwards updates this same label.
			if(titulo==null){
				titulo=buildTitulo();
				titulo.setValue(getCaption());
			}
			top.addComponent(titulo);
			top.setExpandRatio(titulo,3);
		}
		if(closeable){
			Button btn=new Button(null, new com.vaadin.ui.Button.ClickListener() {
				public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
					// Hiding the popup triggers the visibility listener cleanup, and the
					// registered close listeners are notified afterwards.
					pop.setPopupVisible(false);
					if(clickClose==null){
						return;
					}
					for (CloseListener close : clickClose) {
						close.popClickClose(event);
					}
				}
			});
			btn.setIcon(new ThemeResource("images/close16x16.png"));
			btn.setStyleName("link");
			btn.setTabIndex(-1);
			top.addComponent(btn);
			top.setComponentAlignment(btn, Alignment.TOP_RIGHT);
		}
		// With no content, only the top bar is returned.
		if(content==null){
			return layout;
		}
		Panel panel=new Panel();
		panel.setWidth("100%");
		panel.setHeight("100%");
		panel.setContent(content);
		layout.addComponent(panel);
		layout.setExpandRatio(panel,3);
		
		return layout;
		
	}
	private PopupView buildPop(Component content) {
		if(content==null){
			System.out.println("POPUP CONTENT NULL");
		}
		final PopupView p=new PopupView(UteisVaadin.createContent(buildContainer(content)));
		p.setImmediate(true);
		// The popup stays open when the mouse leaves it; Escape or the close button hide it.
		p.setHideOnMouseOut(false);
		p.addShortcutListener(new ShortcutListener(null,KeyCode.ESCAPE,null) {
			public void handleAction(Object sender, Object target) {
				if(p.isPopupVisible()){
					p.setPopupVisible(false);
				}
			}
		});
		p.addPopupVisibilityListener(new PopupVisibilityListener() {
			public void popupVisibilityChange(PopupVisibilityEvent event) {
				// Hide path: re-enable the first component of the parent layout when modal, detach
				// the popup, then drop the shortcut listeners.
				if(!event.isPopupVisible()){
					if(event.getPopupView().getParent()!=null){
						if(modal){
							((AbstractLayout)event.getPopupView().getParent()).iterator().next()
							.setEnabled(true);
						}
						((AbstractLayout)event.getPopupView().getParent())
						.removeComponent(event.getPopupView());
					}
					
					removeAction(event.getPopupView());
						
					return;
				}
				// The modal flag is read at each show, so it can be changed after the popup is
				// built.
				if(modal&&event.getPopupView().getParent()!=null){
					((AbstractLayout)event.getPopupView().getParent()).iterator().next()
					.setEnabled(false);
				}
				addAction(event.getPopupView());
				// Focuses the Button returned by UteisVaadin.getComponent for this popup, if one
				// is found.
				Button btn = UteisVaadin.getComponent(Button.class, event.getPopupView());
				if(btn!=null){
					btn.focus();
				}
				
			}
		});
		if(listPopupVisibilityListener!=null){
			for (PopupVisibilityListener listener : listPopupVisibilityListener) {
				p.addPopupVisibilityListener(listener);
			}
		}
		return p;
	}
	
	private void removeAction(PopupView p){
		if(actionListener!=null){
			for (ShortcutListener listener : actionListener) {
				p.removeShortcutListener(listener);
			}	
		}
		
	}
	private void addAction(PopupView p){
		if(actionListener!=null){
			for (ShortcutListener listener : actionListener) {
				p.addShortcutListener(listener);
			}				
		}

	}
	
	// Every value is wrapped in an HTML font tag and rendered as HTML, so the text is not escaped.
	public Label buildTitulo(){
		return new Label("",ContentMode.HTML){
			public void setValue(String newStringValue) {
				super.setValue("<font face=Arialblack  color=deepskyblue>"+newStringValue+"</font>");
			}
		};
	}
	
	public void setTitulo(String t) {
		if(titulo==null){
			titulo=buildTitulo();
		}
		titulo.setValue(t);
	}
	
	
	public abstract static class CloseListener{
		public abstract void popClickClose(com.vaadin.ui.Button.ClickEvent event);
	}
	
	public void addListener(CloseListener event){
		if(clickClose==null){
			clickClose=new ArrayList<CloseListener>();
		}
		clickClose.add(event);
	}
	
	public void addPopupVisibilityListener(PopupVisibilityListener listener){
		if(listPopupVisibilityListener==null){
			listPopupVisibilityListener=new ArrayList<PopupVisibilityListener>();
		}
		listPopupVisibilityListener.add(listener);
	}
	// Removes the listener from the stored list and also from the popup if it has already been
	// built.
	public void removeListener(PopupVisibilityListener listener){
		if(listPopupVisibilityListener==null){
			return;
		}
		listPopupVisibilityListener.remove(listener);
		if(pop!=null){
			pop.removePopupVisibilityListener(listener);
		}
	}
	public void removeListener(CloseListener listener){
		if(clickClose==null){
			return;
		}
		clickClose.remove(listener);
	}
	

	public void addShortcutListener(ShortcutListener shortcut) {
		if(actionListener==null){
			actionListener=new LinkedList<ShortcutListener>();
		}
		actionListener.add(shortcut);
	}
	
	
	public float getWidthPop() {
		return widthPop;
	}
	public float getHeightPop() {
		return heightPop;
	}
	public void setWidthPop(float widthPop) {
		this.widthPop = widthPop;
	}
	public void setPositionX(float positionX) {
		this.positionX = positionX;
	}
	public void setPositionY(float positionY) {
		this.positionY = positionY;
	}
	// A value ending in "%" is converted through UteisVaadin.getScreenWidth; otherwise letters are
	// stripped, so "300px" becomes 300.0. A null or non-numeric value throws.
	public void setWidthPop(String widthPop) {
		if(widthPop.endsWith("%")){	
			widthPop=widthPop.replace("%","");
			this.widthPop=UteisVaadin.getScreenWidth(Float.valueOf(widthPop));
			return;
		}
		widthPop=widthPop.replaceAll("[a-zA-Z]", "");
		this.widthPop=Float.valueOf(widthPop);
	}
	public void setHeightPop(String heigthPop) {
		
		// Same parsing as setWidthPop, using the screen height for percentages.
		if(heigthPop.endsWith("%")){	
			heigthPop=heigthPop.replace("%","");
			this.heightPop=UteisVaadin.getScreenHeight(Float.valueOf(heigthPop));
			return;
		}
		heigthPop=heigthPop.replaceAll("[a-zA-Z]", "");
		this.heightPop=Float.valueOf(heigthPop);

	}
	public void setHeightPop(float heigthPop) {
		this.heightPop=heigthPop;
	}
	
	

}
