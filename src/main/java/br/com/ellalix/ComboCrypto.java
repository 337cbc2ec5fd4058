/*
 * Combo box of six crypto coins: each uses its ticker as item id, its name as caption and a theme
 * icon as picture. Typing, new items and an empty choice are not allowed.
 */
package br.com.ellalix;

import com.vaadin.server.Resource;
import com.vaadin.shared.ui.combobox.FilteringMode;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.HasComponents;

public class ComboCrypto extends ComboBox {

    public ComboCrypto() {
        this(null);
    }

    public ComboCrypto(String caption) {
        super(caption);
    }

    @Override
    public void setParent(HasComponents parent) {
        super.setParent(parent);
        // the coins are loaded once, on the first attach
        if (parent == null || super.size() > 0) {
            return;
        }
        init();
    }

    private void init() {
        super.setImmediate(true);
        super.setInvalidAllowed(false);
        super.setNullSelectionAllowed(false);
        super.setTextInputAllowed(false);
        super.setNewItemsAllowed(false);
        super.setMultiSelect(false);
        super.setFilteringMode(FilteringMode.STARTSWITH);
        super.addContainerProperty("img", Resource.class, null);
        super.addContainerProperty("value", String.class, null);

        // Caption and icon are read from item properties, not from the id.
        super.setItemIconPropertyId("img");
        super.setItemCaptionMode(AbstractSelect.ItemCaptionMode.PROPERTY);
        super.setItemCaptionPropertyId("value");
        load();
    }

    private void load() {
        // pairs of caption and ticker
        String[] arr = new String[]{"Bitcoin", "BTC", "Litecoin", "LTC", "Etherium", "ETH","Ripple","XRP",
            "Tron","TRX","EOS","EOS"};

        // Steps two entries at a time, so arr needs an even length; for i = 0 the id is "BTC", the
        // caption "Bitcoin" and the icon images/crypto/BTC24x24.png.
        for (int i = 0; i < arr.length; i += 2) {
            com.vaadin.data.Item itm = super.addItem(arr[i + 1]);
            itm.getItemProperty("value").setValue(arr[i]);
            itm.getItemProperty("img").setValue(new ThemeResource("images/crypto/" + arr[i + 1] + "24x24.png"));
        }
    }
}
