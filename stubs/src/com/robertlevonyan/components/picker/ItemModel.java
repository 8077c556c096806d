// Stand-in for com.robertlevonyan.components:Picker's item (the library is not served by the
// registry). Written from the app's calls: one row of the picker dialog.
package com.robertlevonyan.components.picker;

public class ItemModel {

    public static final int ITEM_CAMERA = 10;
    public static final int ITEM_GALLERY = 11;

    /** Shapes of the icon background. */
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_SQUARE = 1;
    public static final int TYPE_ROUNDED_SQUARE = 2;

    private final int type;
    private final String itemLabel;
    private final int itemIcon;
    private final boolean hasBackground;
    private final int backgroundType;
    private final int itemBackgroundColor;

    /**
     * @param type                ITEM_CAMERA or ITEM_GALLERY; sent back when the item is chosen
     * @param itemLabel           the row's text
     * @param itemIcon            drawable resource of the row's icon, or 0
     * @param hasBackground       whether the icon sits on a coloured shape
     * @param backgroundType      TYPE_CIRCLE, TYPE_SQUARE or TYPE_ROUNDED_SQUARE
     * @param itemBackgroundColor color resource of that shape
     */
    public ItemModel(int type, String itemLabel, int itemIcon, boolean hasBackground, int backgroundType, int itemBackgroundColor) {
        this.type = type;
        this.itemLabel = itemLabel;
        this.itemIcon = itemIcon;
        this.hasBackground = hasBackground;
        this.backgroundType = backgroundType;
        this.itemBackgroundColor = itemBackgroundColor;
    }

    public int getType() {
        return type;
    }

    public String getItemLabel() {
        return itemLabel;
    }

    public int getItemIcon() {
        return itemIcon;
    }

    public boolean isHasBackground() {
        return hasBackground;
    }

    public int getBackgroundType() {
        return backgroundType;
    }

    public int getItemBackgroundColor() {
        return itemBackgroundColor;
    }
}
