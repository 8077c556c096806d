/*
 * Callback that reports an action on a list row by position, id and flag.
 */
package com.branedex.ding.View;

public interface OnItemActionListener {
    void onItemAction(int position, long id,int flag);
}
