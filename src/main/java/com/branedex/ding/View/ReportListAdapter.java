/*
 * Renders one report row per day: total worked time, up to three enter-to-exit pairs, a mission or
 * leave label, the Persian date, and a background that flags a status other than ok. Data flows
 * one way from ReportModel into the views. Rows are reused, so each bind rewrites every field,
 * including blanks for unused time lines.
 */
package com.branedex.ding.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.ReportModel;
import com.branedex.ding.Model.ReportTimeModel;
import com.branedex.ding.R;
import com.branedex.ding.util.AppHelper;

import java.util.List;

public class ReportListAdapter extends RecyclerView.Adapter<ReportListAdapter.ReportViewHolder> {
    private List<ReportModel> reports;
    private Context context;

    public class ReportViewHolder extends RecyclerView.ViewHolder {
        public TextView totalText;
        public TextView firstTimeText;
        public TextView secondTimeText;
        public TextView thirdTimeText;
        public TextView monthText;
        public LinearLayout rootLayout;
        public TextView leaveMissionText;


        public ReportViewHolder(View view) {
            super(view);
            totalText = view.findViewById(R.id.total_txt);
            firstTimeText = view.findViewById(R.id.first_time_txt);
            secondTimeText = view.findViewById(R.id.second_time_txt);
            thirdTimeText = view.findViewById(R.id.third_time_txt);
            monthText = view.findViewById(R.id.month_txt);
            rootLayout = view.findViewById(R.id.root);
            leaveMissionText=view.findViewById(R.id.leave_mission_txt);
        }
    }

    public ReportListAdapter(List<ReportModel> reports, Context context) {
        this.reports = reports;
        this.context = context;
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_all_item, parent, false);
        AppHelper.applyTypefaceRecursive(view);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ReportViewHolder holder, final int position) {
        final ReportModel report = reports.get(position);
        holder.totalText.setText(report.getTotalWorked());

        // These start empty so that rows with fewer entries clear the lines a reused view showed
        // before.
        String firstTime = "";
        String secondTime = "";
        String thirdTime = "";

        // Only the first three entries of the time list are shown, and later ones are ignored.
        // Each line is the enter time, a space, the localized separator string and the exit time.
        if (report.getTimeList().size() > 0) {
            firstTime = ((ReportTimeModel) report.getTimeList().get(0)).getEnterTime() + " "
                    + context.getResources().getString(R.string.detailed_report_row_attendances_item) + ((ReportTimeModel) report.getTimeList().get(0)).getExitTime();

            if (report.getTimeList().size() > 1) {
                secondTime = ((ReportTimeModel) report.getTimeList().get(1)).getEnterTime() + " "
                        + context.getResources().getString(R.string.detailed_report_row_attendances_item) + ((ReportTimeModel) report.getTimeList().get(1)).getExitTime();
            }
            if (report.getTimeList().size() > 2) {
                thirdTime = ((ReportTimeModel) report.getTimeList().get(2)).getEnterTime() + " "
                        + context.getResources().getString(R.string.detailed_report_row_attendances_item) + ((ReportTimeModel) report.getTimeList().get(2)).getExitTime();
            }
        }
        holder.firstTimeText.setText(firstTime);
        holder.secondTimeText.setText(secondTime);
        holder.thirdTimeText.setText(thirdTime);

        // When a day is both a mission and a leave, the mission text wins, because the leave
        // branch requires that it is not a mission.
        if(report.is_mission() || report.isDay_leave()){
            holder.leaveMissionText.setVisibility(View.VISIBLE);
            if(report.is_mission()){
                holder.leaveMissionText.setText(DingApplication.getInstance().getAppContext().getResources().getString(R.string.report_list_mission));
            }
            if(report.isDay_leave() && !report.is_mission()){
                holder.leaveMissionText.setText(DingApplication.getInstance().getAppContext().getResources().getString(R.string.report_list_leave));
            }

        }else{
            holder.leaveMissionText.setVisibility(View.GONE);
        }

        String dateText = AppHelper.formatPersianDate(report.getDate(), false);
        holder.monthText.setText(dateText);

        // Resetting to the normal background first is needed because a reused row may still carry
        // the alert background. Any status other than ok, in any letter case, switches to the
        // alert drawable, and a null status throws.
        holder.rootLayout.setBackgroundResource(R.drawable.recycler_bg);
        if (!report.getStatus().equalsIgnoreCase("ok")) {
            holder.rootLayout.setBackgroundResource(R.drawable.recycler_bg_alert);

        }

    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

}
