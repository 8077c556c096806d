package com.branedex.ding.Library.slidetounlock.slider;

import android.view.View;

import com.branedex.ding.Library.slidetounlock.SlideLayout;

/**
 * Turns the finger's sideways movement into slide progress. The child may travel from where it
 * is laid out to the far edge of the layout in the slide direction.
 */
public class DefaultSlider {

    private final SlideDirection direction;

    public DefaultSlider() {
        this(SlideDirection.NORMAL);
    }

    public DefaultSlider(SlideDirection direction) {
        this.direction = direction;
    }

    public SlideDirection getDirection() {
        return direction;
    }

    /** The distance in pixels the child can move, measured from its laid out place. */
    public float getTrackLength(SlideLayout parent, View child) {
        if (direction == SlideDirection.INVERSE) {
            // The INVERSE track runs from the child's left edge to the left padding. The NORMAL
            // track runs from its right edge to the right padding.
            return Math.max(0, child.getLeft() - parent.getPaddingLeft());
        }
        return Math.max(0, parent.getWidth() - parent.getPaddingRight() - child.getRight());
    }

    /** Progress (0 to 1) after the finger moved deltaX pixels from where the slide started. */
    public float getPercentage(SlideLayout parent, View child, float startPercentage, float deltaX) {
        float track = getTrackLength(parent, child);
        // With no room to move, the progress stays as it was and nothing is divided by zero.
        if (track <= 0) {
            return startPercentage;
        }
        float moved = direction == SlideDirection.INVERSE ? -deltaX : deltaX;
        // With a track of 200, a start of 0.25 and a move of 100 pixels, the progress is 0.75. The
        // result is clamped to 0 to 1.
        return Math.max(0f, Math.min(1f, startPercentage + moved / track));
    }
}
