package com.branedex.ding.Library.slidetounlock;

/**
 * Told when a slide begins, as it moves (progress from 0 to 1) and when the finger lets go
 * (done is true when the progress reached the layout's threshold).
 */
public interface SlideListener {

    void onSlideStart(SlideLayout slideLayout);

    /**
     * Called on every drag move and on every frame of a spring-back.
     */
    void onSlideChanged(SlideLayout slideLayout, float percentage);

    void onSlideDone(SlideLayout slideLayout, boolean done);
}
