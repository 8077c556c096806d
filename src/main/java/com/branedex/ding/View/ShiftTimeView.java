/*
 * A horizontal row that inflates the employee shift item layout into itself. It exposes that
 * layout's enter and exit text views as start and end time text, which callers can set and read
 * back.
 */
package com.branedex.ding.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branedex.ding.R;
import com.branedex.ding.util.AppHelper;

public class ShiftTimeView extends LinearLayout {
    TextView startTimeText;
    TextView endTimeText;

    public ShiftTimeView(Context context) {
        super(context);

        setOrientation(HORIZONTAL);
        // setPadding takes pixels, so this padding is 15 px on each side regardless of screen
        // density.
        setPadding(15, 15, 15, 15);
        setBackgroundResource(R.drawable.recycler_bg);

        // Inflate the custom layout for the view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's views are added to this view and inflate returns
        // this view itself, so the lookups below search this row.
        View view = inflater.inflate(R.layout.employee_shift_list_item, this, true);

        // Initialize and configure any other elements of the view
        startTimeText = (TextView) view.findViewById(R.id.enter_txt);
        endTimeText = (TextView) view.findViewById(R.id.exit_txt);

        AppHelper.applyTypefaceRecursive(endTimeText);
        AppHelper.applyTypefaceRecursive(startTimeText);
        AppHelper.applyTypefaceRecursive(view);
    }

    public void setStartTime(String startTime) {
        startTimeText.setText(startTime);
    }
    public void setEndTime(String startTime) {
        endTimeText.setText(startTime);
    }
    /**
     * The getters read back the text views' current content as strings.
     */
    public String getStartTime() {
        return startTimeText.getText().toString();
    }
    public String getEndTime() {
        return endTimeText.getText().toString();
    }

}
