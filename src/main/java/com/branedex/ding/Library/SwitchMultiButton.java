/*
 * Draws a rounded frame split into equal tabs, fills the selected one and turns a finger lift into
 * a tab index. The constructor takes titles, selection, color, radius, stroke and text size from
 * XML attributes, falling back to built-in defaults. onMeasure derives the height from the text
 * size, onDraw and onTouchEvent share the same equal-width split, and both read selectedTab, which
 * touches change with a listener call and setSelectedTab changes silently.
 */
package com.branedex.ding.Library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.branedex.ding.R;

/**
 * A row of tabs in a rounded frame; one tab is selected (filled) at a time. Tapping another tab
 * selects it and tells the listener its index and title. Titles come from the switchTabs
 * string-array attribute.
 */
public class SwitchMultiButton extends View {

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }

    /**
     * Empty by default: with no switchTabs attribute only the frame is drawn and touches select
     * nothing.
     */
    private String[] tabTexts = new String[0];
    /**
     * Not range-checked; a value outside 0..length-1 leaves no tab filled.
     */
    private int selectedTab;
    private int selectedColor;
    private float strokeRadius;
    private float strokeWidth;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private OnSwitchListener onSwitchListener;

    public SwitchMultiButton(Context context) {
        this(context, null);
    }

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        selectedColor = Color.parseColor("#eb7b00");
        // Density turns dp into pixels, e.g. at density 3 the radius is 12 px and the stroke 3 px.
        strokeRadius = 4 * density;
        strokeWidth = 1 * density;
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchMultiButton);
            int tabsId = a.getResourceId(R.styleable.SwitchMultiButton_switchTabs, 0);
            if (tabsId != 0) {
                tabTexts = getResources().getStringArray(tabsId);
            }
            selectedTab = a.getInteger(R.styleable.SwitchMultiButton_selectedTab, 0);
            selectedColor = a.getColor(R.styleable.SwitchMultiButton_selectedColor, selectedColor);
            strokeRadius = a.getDimension(R.styleable.SwitchMultiButton_strokeRadius, strokeRadius);
            strokeWidth = a.getDimension(R.styleable.SwitchMultiButton_strokeWidth, strokeWidth);
            textSize = a.getDimension(R.styleable.SwitchMultiButton_textSize, textSize);
            a.recycle();
        }
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        setClickable(true);
    }

    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }

    /** Selects a tab without telling the listener. */
    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 3 with 14sp text (42 px): 42 × 2.5 = 105, plus 2 × 3 stroke = 111 px;
        // resolveSize still obeys an exact or at-most spec.
        int height = (int) (textPaint.getTextSize() * 2.5f + strokeWidth * 2);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centered on the rect edge, so insetting by half its width keeps the whole
        // line inside the view.
        float half = strokeWidth / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        strokePaint.setColor(selectedColor);
        strokePaint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(rect, strokeRadius, strokeRadius, strokePaint);
        if (tabTexts.length == 0) {
            return;
        }
        // Example: width 300 with a 3 px stroke gives a 297 px rect, so 3 tabs are 99 px each.
        float tabWidth = rect.width() / tabTexts.length;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so this puts the middle of the text on the middle of the view.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < tabTexts.length; i++) {
            float left = rect.left + tabWidth * i;
            if (i == selectedTab) {
                fillPaint.setColor(selectedColor);
                canvas.drawRoundRect(new RectF(left, rect.top, left + tabWidth, rect.bottom),
                        strokeRadius, strokeRadius, fillPaint);
                textPaint.setColor(Color.WHITE);
            } else {
                textPaint.setColor(selectedColor);
            }
            // Dividers use the stroke paint and sit on the left edge of every tab after the first.
            if (i > 0) {
                canvas.drawLine(left, rect.top, left, rect.bottom, strokePaint);
            }
            canvas.drawText(tabTexts[i], left + tabWidth / 2, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled() && tabTexts.length > 0) {
            // Example: width 300 and 3 tabs give 100 px per tab, so x = 250 is tab 2; lifts
            // outside the view are clamped to the first or last tab.
            int tab = (int) (event.getX() / (getWidth() / (float) tabTexts.length));
            tab = Math.max(0, Math.min(tabTexts.length - 1, tab));
            // Tapping the tab already selected neither redraws nor calls the listener.
            if (tab != selectedTab) {
                selectedTab = tab;
                invalidate();
                if (onSwitchListener != null) {
                    onSwitchListener.onSwitch(tab, tabTexts[tab]);
                }
            }
        }
        // The view is clickable, so the super call still runs the normal click and press handling.
        return super.onTouchEvent(event);
    }
}
