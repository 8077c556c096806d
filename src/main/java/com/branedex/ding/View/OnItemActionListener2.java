/*
 * Callback carrying a row position, an item id and an action string.
 */
package com.branedex.ding.View;

public interface OnItemActionListener2 {
    void onItemAction(int position, long id, String action);
}
