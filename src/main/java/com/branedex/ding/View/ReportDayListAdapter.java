/*
 * Shows one day's attendance entries as rows of enter and exit times. Each time gets a mission or
 * leave label when the entry has that type. Owners get edit and remove icons. Both report the row
 * position and entry id to the OnItemActionListener2 with the action "edit" or "remove", and the
 * caller carries out the change.
 */
package com.branedex.ding.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.ReportTimeModel;
import com.branedex.ding.R;
import com.branedex.ding.util.AppHelper;

import java.util.List;

public class ReportDayListAdapter extends RecyclerView.Adapter<ReportDayListAdapter.TimeEntryViewHolder> {
    private List<ReportTimeModel> timeEntries;
    private Context context;
    private OnItemActionListener2 actionListener;
    /**
     * Stored from the constructor and joined with the row position during bind.
     */
    private String keyPrefix;

    public class TimeEntryViewHolder extends RecyclerView.ViewHolder {
        public TextView enterText;
        public TextView exitText;
        public ImageView removeButton;
        public ImageView editButton;

        public TimeEntryViewHolder(View view) {
            super(view);
            enterText = view.findViewById(R.id.enter_txt);
            exitText = view.findViewById(R.id.exit_txt);
            removeButton = view.findViewById(R.id.remove_btn);
            editButton = view.findViewById(R.id.edit_btn);

            // Visibility is decided once, when a holder is created, from the owner flag at that
            // moment, and bind does not revisit it. INVISIBLE rather than GONE keeps the icons'
            // space in the row.
            if (!DingApplication.getInstance().isOwner()) {
                editButton.setVisibility(View.INVISIBLE);
                removeButton.setVisibility(View.INVISIBLE);
            } else {
                editButton.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public ReportDayListAdapter(List<ReportTimeModel> timeEntries, Context context, String keyPrefix, OnItemActionListener2 actionListener) {
        this.timeEntries = timeEntries;
        this.context = context;
        this.keyPrefix = keyPrefix;
        this.actionListener = actionListener;
    }

    @Override
    public TimeEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_day_list_item, parent, false);
        AppHelper.applyTypefaceRecursive(view);
        return new TimeEntryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TimeEntryViewHolder holder, final int position) {
        final ReportTimeModel entry = timeEntries.get(position);
        final String key = keyPrefix + "!" + String.valueOf(position);

        // A time counts as present unless it is null, empty or the --:-- placeholder. Absent times
        // show the placeholder.
        if (entry.getEnterTime() != null && !entry.getEnterTime().isEmpty() && !entry.getEnterTime().equals("--:--")) {
            String strType = "";
            // The type is checked only when a time is present. Any type besides mission or leave
            // gives an empty prefix, so the text then starts with a space.
            if (entry.getEnterTypr().equals("mission")) {
                strType = context.getResources().getString(R.string.mission_attendance_title2);
            } else if (entry.getEnterTypr().equals("leave")) {
                strType = context.getResources().getString(R.string.leave_attendance_title);
            }
            holder.enterText.setText(strType + " " + entry.getEnterTime());
        } else {
            holder.enterText.setText("--:--");
        }

        if (entry.getExitTime() != null && !entry.getExitTime().isEmpty() && !entry.getExitTime().equals("--:--")) {
            String strType = "";
            if (entry.getExitType().equals("mission")) {
                strType = context.getResources().getString(R.string.mission_attendance_title2);
            } else if (entry.getExitType().equals("leave")) {
                strType = context.getResources().getString(R.string.leave_attendance_title);
            }
            holder.exitText.setText(strType + " " + entry.getExitTime());
        } else {
            holder.exitText.setText("--:--");
        }

        // The action strings are the only thing that tells edit from remove for the listener.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onItemAction(position, entry.getId(), "edit");

            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onItemAction(position, entry.getId(), "remove");
            }
        });
    }

    @Override
    public int getItemCount() {
        return timeEntries.size();
    }

}
