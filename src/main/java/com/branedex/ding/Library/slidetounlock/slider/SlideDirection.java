package com.branedex.ding.Library.slidetounlock.slider;

/** NORMAL slides from left to right, INVERSE from right to left. */
public enum SlideDirection {
    NORMAL,
    /**
     * INVERSE flips the sign of both the finger's movement and the child's offset.
     */
    INVERSE
}
