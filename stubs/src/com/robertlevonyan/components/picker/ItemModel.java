// Stand-in for com.robertlevonyan.components:Picker's item (the library is not served by the
// registry). Written from the app's calls: one row of the picker dialog; its icon and icon
// background are not shown.
package com.robertlevonyan.components.picker;

public class ItemModel {

    public static final int ITEM_CAMERA = 10;

    private final int type;
    private final String itemLabel;

    /** type (ITEM_CAMERA, or 11 for the gallery) is sent back when the item is chosen. */
    public ItemModel(int type, String itemLabel, int itemIcon, boolean hasBackground, int backgroundType, int itemBackgroundColor) {
        this.type = type;
        this.itemLabel = itemLabel;
    }

    public int getType() {
        return type;
    }

    public String getItemLabel() {
        return itemLabel;
    }
}
