/*
 * Builds demo screens from the responsive grid classes: rows are added to a ResponsiveLayout,
 * columns are added to rows, and each column holds one Vaadin component. Nothing is built in the
 * constructor; attaching calls init, which places the result of createNestedLayout in the only
 * column of one full-size row. createBasicLayout and createSampleLayout build other arrangements
 * the same way and return them to the caller without attaching them.
 */
package br.com.ellalix;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Image;
import com.vaadin.ui.Label;

public class ResposiveDemo extends ResponsiveLayout {

	public ResposiveDemo() {
		super();
	}

	/**
	 * Building waits until the component is attached. A null parent means it is being detached, so
	 * init is skipped.
	 */
	@Override
	public void setParent(HasComponents parent) {
		super.setParent(parent);
		if(parent==null){
			return;
		}
		init();
	}

	private void init() {
		super.setSizeFull();
		ResponsiveRow row = super.addRow();
		row.setSizeFull();
		// These are four display-rule values, in the same form passed to withDisplayRules below.
		// The nested layout is the only component in this root row.
		ResponsiveColumn c1 = new ResponsiveColumn(12, 12, 12, 6);
		row.addColumn(c1);
		c1.setComponent(createNestedLayout());
	}

	/**
	 * Builds three icon-only buttons with empty captions, each filling its column. The theme style
	 * names danger, primary and friendly style them. All three share the same display rules, so
	 * they change layout together.
	 */
	public ResponsiveLayout createBasicLayout() {
		ResponsiveLayout responsiveLayout = new ResponsiveLayout();
		responsiveLayout.setSizeFull();
		
		ResponsiveRow row = responsiveLayout.addRow();
		
		com.vaadin.ui.Button delete = new com.vaadin.ui.Button("", FontAwesome.TRASH);
		delete.addStyleName("danger");
		delete.setSizeFull();
		
		com.vaadin.ui.Button comments = new com.vaadin.ui.Button("", FontAwesome.COMMENT);
		comments.addStyleName("primary");
		comments.setSizeFull();
		
		com.vaadin.ui.Button editButton = new com.vaadin.ui.Button("", FontAwesome.EDIT);
		editButton.addStyleName("friendly");
		editButton.setSizeFull();
		
		row.addColumn().withDisplayRules(12, 6, 4, 4).withComponent(delete);
		row.addColumn().withDisplayRules(12, 6, 4, 4).withComponent(comments);
		row.addColumn().withDisplayRules(12, 6, 4, 4).withComponent(editButton);
		
		return responsiveLayout;
	}
	
	/**
	 * Follows the same three-column pattern as createBasicLayout, but holds a label, an icon
	 * button and a text field. The text field shows Description as its input prompt while it is
	 * empty.
	 */
	public ResponsiveLayout createNestedLayout(){
		ResponsiveLayout responsiveLayout	= new ResponsiveLayout();
		
		responsiveLayout.setSizeFull();
	
		ResponsiveRow nestedLayoutRow = responsiveLayout.addRow();
		
		Label title = new Label("Title!");
		title.setSizeFull();
		
		com.vaadin.ui.Button save = new com.vaadin.ui.Button("", FontAwesome.ANCHOR);
		save.addStyleName("primary");
		save.setSizeFull();
		
		com.vaadin.ui.TextField description = new com.vaadin.ui.TextField();
		description.setInputPrompt("Description");
		description.setSizeFull();
		
		nestedLayoutRow.addColumn().withDisplayRules(12, 6, 4, 4).withComponent(title);
		nestedLayoutRow.addColumn().withDisplayRules(12, 6, 4, 4).withComponent(save);
		nestedLayoutRow.addColumn().withDisplayRules(12, 6, 4, 4).withComponent(description);

		return responsiveLayout;
	}

	/**
	 * Builds a two-column page: a side menu column and a main column. The main column holds its
	 * own ResponsiveLayout, so rows nest inside a column.
	 */
	public ResponsiveLayout createSampleLayout() {
		ResponsiveLayout responsiveLayout = new ResponsiveLayout();
		responsiveLayout.setSizeFull();
		
		ResponsiveRow rootRow = responsiveLayout.addRow();
		rootRow.setSizeFull();
		rootRow.setHeight("100%");

		ResponsiveColumn sideMenuCol = new ResponsiveColumn(12, 12, 2, 2);
		rootRow.addColumn(sideMenuCol);
		
		// The menu row is built on its own and then set as the side column's component, so its
		// columns sit inside that column.
		ResponsiveRow menu = new ResponsiveRow();
		
		ResponsiveColumn profileCol = new ResponsiveColumn(12);
		profileCol.setComponent(new Image(null, new ThemeResource("images/album.ico")));
		
		ResponsiveColumn homeCol = new ResponsiveColumn(12, 3, 12, 12);
		homeCol.setComponent(new com.vaadin.ui.Button("homeCol"));
		ResponsiveColumn testersCol = new ResponsiveColumn(12, 3, 12, 12);
		testersCol.setComponent(new com.vaadin.ui.Button("testersCol"));
		ResponsiveColumn analyzeCol = new ResponsiveColumn(12, 3, 12, 12);
		analyzeCol.setComponent(new com.vaadin.ui.Button("analyzeCol"));
		// The four flags pair with the four display rules. false hides analyzeCol at the first
		// size, and reportCol gets the same rule below.
		analyzeCol.withVisibilityRules(false, true, true, true);
		
		menu.addColumn(profileCol);
		menu.addColumn(homeCol);
		menu.addColumn(testersCol);
		menu.addColumn(analyzeCol);
		
		// The fluent with-methods set the same things that the constructor arguments set for the
		// columns above.
		ResponsiveColumn reportCol = new ResponsiveColumn();
		reportCol.withDisplayRules(12, 3, 12, 12);
		reportCol.withVisibilityRules(false, true, true, true);
		reportCol.withComponent(new com.vaadin.ui.Button("reportCol"));
		menu.addColumn(reportCol);
		
		sideMenuCol.setComponent(menu);
		
		ResponsiveLayout mainContentLayout = new ResponsiveLayout();
		mainContentLayout.setSizeFull();
		ResponsiveColumn mainContentCol = new ResponsiveColumn(12, 12, 2, 2);
		rootRow.addColumn(mainContentCol);
		mainContentCol.setComponent(mainContentLayout);
		
		ResponsiveRow titleRow = new ResponsiveRow();
		titleRow.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
		mainContentLayout.addRow(titleRow);

		Label title = new Label("Test Subjects");
		
		titleRow.setMargin(true);
		
		ResponsiveColumn titleCol = new ResponsiveColumn(3);
		titleCol.setComponent(title);
		
		titleRow.addColumn(titleCol);
		
		ResponsiveRow testSubjectsRow = new ResponsiveRow();

		// Ten buttons, labelled Button0 to Button9, share one row. Spacing and margin are set once
		// on the row, not on each column.
		for (int x = 0; x < 10; x++) {
			ResponsiveColumn testerCol = new ResponsiveColumn(12, 6, 4, 3);
			testerCol.setComponent(new com.vaadin.ui.Button("Button" + x));
			testSubjectsRow.addColumn(testerCol);
		}

		testSubjectsRow.setHorizontalSpacing(true);
		testSubjectsRow.setVerticalSpacing(true);
		testSubjectsRow.setMargin(true);
		mainContentLayout.addRow(testSubjectsRow);

		return responsiveLayout;
	}
}
