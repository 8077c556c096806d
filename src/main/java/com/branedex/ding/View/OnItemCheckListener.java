/*
 * Callback reporting a row position and a boolean checked flag.
 */
package com.branedex.ding.View;

public interface OnItemCheckListener {
    void onItemChecked(int position, boolean checked);
}
