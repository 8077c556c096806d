/*
 * Turns a horizontal drag that begins on the slide child into a progress value and drives the
 * renderer and the listeners from it. onInterceptTouchEvent watches gestures that start over other
 * children and takes them over once the finger moves past the touch slop; onTouchEvent handles the
 * rest and passes each move to the slider, which maps the pixel offset from the down point onto
 * progress starting from startPercentage. Every progress change goes through setPercentage, which
 * moves the child through the renderer and notifies the listeners. reset animates along that same
 * path back to zero.
 */
package com.branedex.ding.Library.slidetounlock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.branedex.ding.Library.slidetounlock.renderer.DefaultRenderer;
import com.branedex.ding.Library.slidetounlock.slider.DefaultSlider;

import java.util.ArrayList;
import java.util.List;

/**
 * A slide-to-confirm control. The child set by setChildId is dragged along the layout; listeners
 * hear when the slide starts, each change of progress (0 to 1), and when it is let go, with
 * done = true once the progress reached the threshold. A slide let go short of the threshold
 * springs back; a done slide stays at the end until reset(). A tap without a slide is a click.
 */
public class SlideLayout extends RelativeLayout {

    /**
     * Length in milliseconds of the spring-back animation that reset runs.
     */
    private static final long RESET_DURATION = 250;

    private DefaultRenderer renderer = new DefaultRenderer();
    private DefaultSlider slider = new DefaultSlider();
    private final List<SlideListener> listeners = new ArrayList<>();
    /**
     * While this stays NO_ID, getSlideChild uses the first child.
     */
    private int childId = View.NO_ID;
    private float threshold = 0.8f;

    /**
     * Sideways distance in pixels the finger must move from downX before a slide starts, so taps
     * and small jitters stay clicks.
     */
    private final int touchSlop;
    private float downX;
    private boolean downOnChild;
    private boolean sliding;
    /**
     * Progress at the moment the current slide began. Grabbing the child during a spring-back
     * continues from where it is instead of jumping.
     */
    private float startPercentage;
    private float percentage;
    /**
     * Kept so that a new reset or a new slide can cancel a running spring-back before it
     * overwrites percentage.
     */
    private ValueAnimator resetAnimator;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRenderer(DefaultRenderer renderer) {
        this.renderer = renderer;
    }

    public void setSlider(DefaultSlider slider) {
        this.slider = slider;
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }

    /** The progress (0 to 1) a slide must reach to count as done. */
    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void addSlideListener(SlideListener listener) {
        listeners.add(listener);
    }

    /** Brings the child back to its start. */
    public void reset() {
        sliding = false;
        if (resetAnimator != null) {
            resetAnimator.cancel();
        }
        // Animates from wherever the child is now, for example 0.6 down to 0 over 250 ms. Each
        // frame passes through setPercentage, so listeners also see the falling values.
        resetAnimator = ValueAnimator.ofFloat(percentage, 0f);
        resetAnimator.setDuration(RESET_DURATION);
        resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPercentage((Float) animation.getAnimatedValue());
            }
        });
        resetAnimator.start();
    }

    private View getSlideChild() {
        // Looked up on every call rather than cached, so a child added or replaced later is still
        // found. An id that matches no view falls back to the first child, and with no children
        // the result is null.
        View child = childId != View.NO_ID ? findViewById(childId) : null;
        if (child == null && getChildCount() > 0) {
            child = getChildAt(0);
        }
        return child;
    }

    private void setPercentage(float value) {
        percentage = value;
        View child = getSlideChild();
        if (child != null) {
            renderer.render(this, child, slider, value);
        }
        // Iterates over a copy, so a listener may add listeners during the callback without a
        // ConcurrentModificationException.
        for (SlideListener listener : new ArrayList<>(listeners)) {
            listener.onSlideChanged(this, value);
        }
    }

    private boolean isOnChild(float x, float y) {
        View child = getSlideChild();
        if (child == null) {
            return false;
        }
        // The hit rect is in this layout's coordinates, the same space as the event's x and y.
        Rect hit = new Rect();
        child.getHitRect(hit);
        return hit.contains((int) x, (int) y);
    }

    private void startSlide() {
        sliding = true;
        if (resetAnimator != null) {
            resetAnimator.cancel();
        }
        startPercentage = percentage;
        // Once a slide starts, parent scroll containers may not take over the rest of the gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        for (SlideListener listener : new ArrayList<>(listeners)) {
            listener.onSlideStart(this);
        }
    }

    private void finishSlide() {
        sliding = false;
        // With the default 0.8, letting go at 0.75 reports done = false and springs back, while
        // 0.8 or more leaves the child at the end.
        boolean done = percentage >= threshold;
        for (SlideListener listener : new ArrayList<>(listeners)) {
            listener.onSlideDone(this, done);
        }
        if (!done) {
            reset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // A disabled layout never starts a slide; this only records whether the down
                // landed on the child.
                downOnChild = isEnabled() && isOnChild(ev.getX(), ev.getY());
                sliding = false;
                // Returning false here lets the child receive the gesture first; interception can
                // only happen on a later move.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downOnChild && !sliding && Math.abs(ev.getX() - downX) > touchSlop) {
                    startSlide();
                    // Returning true takes over the stream: the child gets ACTION_CANCEL and later
                    // events arrive at onTouchEvent.
                    return true;
                }
                return sliding;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, no slide or click comes from this code, only the plain layout behaviour.
        if (!isEnabled()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downOnChild = isOnChild(ev.getX(), ev.getY());
                sliding = false;
                // Returning true claims the gesture so that the later moves and the up arrive
                // here. This path runs when no child consumed the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (downOnChild && !sliding && Math.abs(ev.getX() - downX) > touchSlop) {
                    startSlide();
                }
                if (sliding) {
                    View child = getSlideChild();
                    if (child != null) {
                        // deltaX is measured from the down point, not from the previous move. With
                        // start 0 and a 400 px track, a finger 100 px to the right gives 0.25.
                        setPercentage(slider.getPercentage(this, child, startPercentage, ev.getX() - downX));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (sliding) {
                    finishSlide();
                } else {
                    // A gesture that never passed the slop counts as a click, including one that
                    // began off the child.
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    // A cancelled slide sends no onSlideDone and always springs back, whatever
                    // progress it had reached.
                    reset();
                }
                return true;
            default:
                return true;
        }
    }
}
