/*
 * Shows one attendance record per row in a RecyclerView, with an enter time and an exit time.
 * createReportTimeHolder builds rows and bindReportTime fills both fields the same way. An absent
 * time shows a placeholder; otherwise the time is prefixed with a mission or leave label chosen by
 * the matching type.
 */
package com.branedex.ding.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.Model.ReportTimeModel;
import com.branedex.ding.R;
import com.branedex.ding.util.AppHelper;

import java.util.List;

public class ReportTimeAdapter extends RecyclerView.Adapter {
    private List<ReportTimeModel> reportTimes;
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return createReportTimeHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindReportTime((ReportTimeViewHolder) holder, position);
    }

    public ReportTimeAdapter(List<ReportTimeModel> reportTimes, Context context) {
        this.reportTimes = reportTimes;
        this.context = context;
    }

    public ReportTimeViewHolder createReportTimeHolder(final ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_time_list_item, viewGroup, false);
        AppHelper.applyTypefaceRecursive(view);
        return new ReportTimeViewHolder(view);
    }

    public void bindReportTime(ReportTimeViewHolder holder, int position) {
        ReportTimeModel tmp = reportTimes.get(position);

        // Null, empty and the literal "--:--" all show "--:--". The type is read only when a real
        // time is present, so it must be non-null in that case.
        if (tmp.getEnterTime() == null || tmp.getEnterTime().isEmpty() || tmp.getEnterTime().equals("--:--"))
            holder.enterText.setText("--:--");
        else {
            String s = "";
            // Types other than "mission" or "leave" leave the prefix empty, so the text starts
            // with a space. For example, an enter type of "leave" and a time of 08:15 give the
            // leave label followed by " 08:15".
            if (tmp.getEnterTypr().equals("mission"))
                s = context.getResources().getString(R.string.mission_attendance_title2);
            else if (tmp.getEnterTypr().equals("leave"))
                s = context.getResources().getString(R.string.leave_attendance_title);
            holder.enterText.setText(s + " " + tmp.getEnterTime());
        }

        // Follows the same rules as the enter field, using the exit time and exit type.
        if (tmp.getExitTime() == null || tmp.getExitTime().isEmpty() || tmp.getExitTime().equals("--:--"))
            holder.exitText.setText("--:--");
        else {
            String s = "";
            if (tmp.getExitType().equals("mission"))
                s = context.getResources().getString(R.string.mission_attendance_title2);
            else if (tmp.getExitType().equals("leave"))
                s = context.getResources().getString(R.string.leave_attendance_title);
            holder.exitText.setText(s + " " + tmp.getExitTime());
        }


    }

    @Override
    public int getItemCount() {
        return reportTimes.size();
    }


    public class ReportTimeViewHolder extends RecyclerView.ViewHolder {
        public TextView enterText, exitText;

        public ReportTimeViewHolder(View itemView) {
            super(itemView);
            enterText = itemView.findViewById(R.id.enter_txt);
            exitText = itemView.findViewById(R.id.exit_txt);
        }
    }
}
