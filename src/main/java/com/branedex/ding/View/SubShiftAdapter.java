/*
 * Shows sub-shifts in a RecyclerView, one row each with a start time and an end time.
 * onCreateViewHolder and onBindViewHolder delegate to createSubShiftHolder and bindSubShift. These
 * copy the model's two time strings into the row's text views unchanged.
 */
package com.branedex.ding.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.Model.SubShiftModel;
import com.branedex.ding.R;
import com.branedex.ding.util.AppHelper;

import java.util.List;

public class SubShiftAdapter extends RecyclerView.Adapter {
    private List<SubShiftModel> subShifts;
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return createSubShiftHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because createSubShiftHolder supplies every holder for this adapter.
        bindSubShift((SubShiftViewHolder) holder, position);
    }

    public SubShiftAdapter(List<SubShiftModel> subShifts, Context context) {
        this.subShifts = subShifts;
        this.context = context;
    }

    public SubShiftViewHolder createSubShiftHolder(final ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_subshift_list_item, viewGroup, false);
        AppHelper.applyTypefaceRecursive(view);
        return new SubShiftViewHolder(view);
    }

    public void bindSubShift(SubShiftViewHolder holder, int position) {
        SubShiftModel tmp = subShifts.get(position);
        // Times are shown exactly as stored, with no placeholder for missing values.
        holder.startText.setText(tmp.getStartTime());
        holder.endText.setText(tmp.getEndTime());
    }

    @Override
    public int getItemCount() {
        return subShifts.size();
    }


    public class SubShiftViewHolder extends RecyclerView.ViewHolder {
        public TextView startText, endText;

        /**
         * These views use the enter_txt and exit_txt ids, the same ids the report time rows look
         * up.
         */
        public SubShiftViewHolder(View itemView) {
            super(itemView);
            startText = itemView.findViewById(R.id.enter_txt);
            endText = itemView.findViewById(R.id.exit_txt);

        }
    }
}
