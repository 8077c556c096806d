/*
 * Builds a minus button, a value label and a plus button in code and keeps one integer inside a
 * range. Every change, from a press or a setter, goes through setValue, which clamps the value;
 * showValue then writes the text and disables the button that would cross a bound.
 */
package com.branedex.ding.Library.horizontalnumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number between a minimum and a maximum, shown between a minus button on the left and a plus
 * button on the right. Each press steps the value by one and stops at the bounds.
 */
public class HorizontalNumberPicker extends LinearLayout {

    private final Button buttonMinus;
    private final Button buttonPlus;
    private final TextView textValue;

    private int minValue = 0;
    private int maxValue = 100;
    private int value = 0;

    public HorizontalNumberPicker(Context context) {
        this(context, null);
    }

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Fixed left to right so minus stays on the left in right-to-left languages.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);

        buttonMinus = new Button(context);
        buttonMinus.setText("-");
        textValue = new TextView(context);
        textValue.setGravity(Gravity.CENTER);
        buttonPlus = new Button(context);
        buttonPlus.setText("+");

        addView(buttonMinus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 lets the label take all the space the two buttons leave.
        addView(textValue, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(buttonPlus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        buttonMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through setValue means a press at a bound changes nothing.
                setValue(value - 1);
            }
        });
        buttonPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setValue(value + 1);
            }
        });
        showValue();
    }

    public Button getButtonMinusView() {
        return buttonMinus;
    }

    public Button getButtonPlusView() {
        return buttonPlus;
    }

    public TextView getTextValueView() {
        return textValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // A new bound re-clamps the current value, e.g. value 80 with setMaxValue(50) becomes 50.
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValue(value);
    }

    public void setValue(int value) {
        // If min exceeds max the minimum wins: min 10, max 5, value 7 gives min(5, 7) = 5, then
        // max(10, 5) = 10.
        this.value = Math.max(minValue, Math.min(maxValue, value));
        showValue();
    }

    public int getValue() {
        return value;
    }

    private void showValue() {
        textValue.setText(String.valueOf(value));
        // At a bound the button pointing past it is disabled, so with min 0 and value 0 minus is
        // off.
        buttonMinus.setEnabled(value > minValue);
        buttonPlus.setEnabled(value < maxValue);
    }
}
