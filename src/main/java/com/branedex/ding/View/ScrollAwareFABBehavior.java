/*
 * Acts as a CoordinatorLayout behavior that hides a floating action button while content scrolls
 * down and restores it when content scrolls back up. onStartNestedScroll accepts vertical nested
 * scrolls, so onNestedScroll then receives each scroll step's consumed distances. Hiding also
 * shrinks the button to zero size and drops its anchor. Showing re-anchors it to the shift_list
 * view at wrap-content size.
 */
package com.branedex.ding.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.branedex.ding.R;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    /**
     * CoordinatorLayout uses this two-argument signature when it creates a behavior named in
     * layout XML. The arguments themselves are not used.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       FloatingActionButton child, View directTargetChild, View target,
                                       int nestedScrollAxes) {
        // Returning true for a purely vertical scroll makes the coordinator forward its scroll
        // steps here. Other axes defer to the superclass.
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL||super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target,
                nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
                               FloatingActionButton child, View target, int dxConsumed,
                               int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed,
                dyConsumed, dxUnconsumed, dyUnconsumed);
        // Logs the raw scroll deltas for debugging.
        Log.d("RRRRRRRRRR", dyConsumed + "");
        Log.d("XXXXXXXXXX", dxConsumed + "");
        Log.d("dyUnconsumed", dyUnconsumed + "");
        Log.d("dxUnconsumed", dxUnconsumed + "");

        CoordinatorLayout.LayoutParams param= (CoordinatorLayout.LayoutParams)child.getLayoutParams();
        // A zero vertical step matches neither branch. The visibility checks stop repeated steps
        // in one direction from applying the change again.
        if (dyConsumed > 0 &&child.getVisibility() == View.VISIBLE) {
            // user scrolled down and the FAB is currently visible -> hide the FAB
            param.setAnchorId(View.NO_ID);
            // The size is zeroed together with clearing the anchor, so the layout params no longer
            // tie the button to another view or give it any size.
            param.width=0;
            param.height=0;
            child.setLayoutParams(param);
            child.hide();

        } else if (dyConsumed < 0 &&child.getVisibility() != View.VISIBLE) {
            // user scrolled up and the FAB is currently not visible -> show the FAB
            param.setAnchorId(R.id.shift_list);
            param.width=ViewGroup.LayoutParams.WRAP_CONTENT;
            param.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            child.setLayoutParams(param);
            child.show();

        }
    }

}
