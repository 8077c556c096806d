/*
 * Positions the child by translation only, so its layout bounds and therefore the slider's track
 * length stay fixed during a slide.
 */
package com.branedex.ding.Library.slidetounlock.renderer;

import android.view.View;

import com.branedex.ding.Library.slidetounlock.SlideLayout;
import com.branedex.ding.Library.slidetounlock.slider.DefaultSlider;
import com.branedex.ding.Library.slidetounlock.slider.SlideDirection;

/** Moves the child along the track to match the slide progress. */
public class DefaultRenderer {

    public void render(SlideLayout parent, View child, DefaultSlider slider, float percentage) {
        // A 300 px track at 0.5 gives 150 px. INVERSE negates the offset to move left.
        float offset = slider.getTrackLength(parent, child) * percentage;
        child.setTranslationX(slider.getDirection() == SlideDirection.INVERSE ? -offset : offset);
    }
}
