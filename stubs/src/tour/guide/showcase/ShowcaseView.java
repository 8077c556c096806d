// Stand-in for the showcase tour library's overlay view and its builder (the library is not served
// by the registry). Written from the app's calls: it dims the activity, leaves a hole over the
// target view, shows the given custom layout on top and goes away on hide().
package tour.guide.showcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ShowcaseView extends FrameLayout {

    private static final int OVERLAY_COLOR = Color.argb(0xCC, 0, 0, 0);

    private final Activity activity;
    private final View target;
    private final ShowcaseShape shape;
    private final int cornerRadius;
    private final double scale;
    private final boolean blockTouch;
    private final boolean dismissOnTouch;
    private final boolean fitSystemWindows;
    private final boolean overlayEnabled;

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole = new RectF();

    private ShowcaseView(ShowcaseViewBuilder builder) {
        super(builder.activity);
        activity = builder.activity;
        target = builder.target;
        shape = builder.shape;
        cornerRadius = builder.cornerRadius;
        scale = builder.scale;
        blockTouch = builder.blockTouch;
        dismissOnTouch = builder.dismissOnTouch;
        fitSystemWindows = builder.fitSystemWindows;
        overlayEnabled = builder.overlayEnabled;
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setClickable(true);
        if (builder.layoutRes != 0) {
            View custom = LayoutInflater.from(activity).inflate(builder.layoutRes, this, false);
            addView(custom);
            if (builder.inflateListener != null) {
                builder.inflateListener.onViewInflated(custom);
            }
        }
    }

    /** Adds the overlay over the activity's content. */
    public void show() {
        if (getParent() != null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null) {
            content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            bringToFront();
        }
    }

    /** Removes the overlay. */
    public void hide() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    // Finds the target's place in this view, grown by the scale.
    private boolean findHole() {
        if (target == null || target.getWidth() == 0 || target.getHeight() == 0) {
            return false;
        }
        int[] targetPos = new int[2];
        int[] ownPos = new int[2];
        target.getLocationInWindow(targetPos);
        getLocationInWindow(ownPos);
        float left = targetPos[0] - ownPos[0];
        float top = targetPos[1] - ownPos[1];
        float w = target.getWidth();
        float h = target.getHeight();
        float cx = left + w / 2;
        float cy = top + h / 2;
        if (shape == ShowcaseShape.ROUNDED_RECTANGLE) {
            float hw = (float) (w * scale / 2);
            float hh = (float) (h * scale / 2);
            hole.set(cx - hw, cy - hh, cx + hw, cy + hh);
        } else {
            float r = (float) (Math.max(w, h) * scale / 2);
            hole.set(cx - r, cy - r, cx + r, cy + r);
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (overlayEnabled) {
            int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(OVERLAY_COLOR);
            if (findHole()) {
                if (shape == ShowcaseShape.ROUNDED_RECTANGLE) {
                    canvas.drawRoundRect(hole, cornerRadius, cornerRadius, clearPaint);
                } else {
                    canvas.drawOval(hole, clearPaint);
                }
            }
            canvas.restoreToCount(saved);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without blocking, a touch on the highlighted target goes through to it.
        if (!blockTouch && findHole() && hole.contains(event.getX(), event.getY())) {
            return false;
        }
        super.onTouchEvent(event);
        if (dismissOnTouch && event.getActionMasked() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    public static class ShowcaseViewBuilder {
        private final Activity activity;
        private View target;
        private ShowcaseShape shape = ShowcaseShape.CIRCLE;
        private int cornerRadius;
        private double scale = 1;
        private boolean blockTouch = true;
        private boolean dismissOnTouch = true;
        private boolean fitSystemWindows;
        private boolean overlayEnabled = true;
        private int layoutRes;
        private ShowcaseInflateListener inflateListener;

        public ShowcaseViewBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShowcaseViewBuilder setTarget(View target) {
            this.target = target;
            return this;
        }

        public ShowcaseViewBuilder setShape(ShowcaseShape shape) {
            this.shape = shape;
            return this;
        }

        public ShowcaseViewBuilder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /** How much larger than the target the highlight is. */
        public ShowcaseViewBuilder setScale(double scale) {
            this.scale = scale;
            return this;
        }

        public ShowcaseViewBuilder setBlockTouch(boolean blockTouch) {
            this.blockTouch = blockTouch;
            return this;
        }

        public ShowcaseViewBuilder setDismissOnTouch(boolean dismissOnTouch) {
            this.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public ShowcaseViewBuilder setOverlayEnabled(boolean overlayEnabled) {
            this.overlayEnabled = overlayEnabled;
            return this;
        }

        public ShowcaseViewBuilder fitSystemWindows(boolean fitSystemWindows) {
            this.fitSystemWindows = fitSystemWindows;
            return this;
        }

        public ShowcaseViewBuilder setCustomView(int layoutRes, ShowcaseInflateListener listener) {
            this.layoutRes = layoutRes;
            this.inflateListener = listener;
            return this;
        }

        public ShowcaseView build() {
            return new ShowcaseView(this);
        }
    }
}
