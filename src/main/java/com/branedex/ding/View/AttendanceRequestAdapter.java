/*
 * Binds attendance requests to recycled rows. Each row shows the employee name, the
 * Persian-formatted request date, an open or finished status, and a line joining direction,
 * request type and hour. Each bind reads one request from the list by position and sets every
 * view, so a reused row keeps nothing from the item it showed before. The remove icon deletes
 * nothing itself. It reports the row position to the OnItemCheckListener given at construction.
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
import com.branedex.ding.Model.AttendanceReqModel;
import com.branedex.ding.R;
import com.branedex.ding.util.AppHelper;

import java.util.List;

public class AttendanceRequestAdapter extends RecyclerView.Adapter<AttendanceRequestAdapter.RequestViewHolder> {
    /**
     * The constructor stores the caller's list directly, so changes made to it by the caller show
     * up here only after the adapter is notified.
     */
    private List<AttendanceReqModel> requests;
    private Context context;
    private OnItemCheckListener checkListener;

    public class RequestViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView dateText;
        public TextView statusText;
        public TextView leaveTypeText;
        public ImageView removeSubButton;

        public RequestViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.name_txt);
            dateText = view.findViewById(R.id.date_txt);
            statusText = view.findViewById(R.id.status_txt);
            leaveTypeText = view.findViewById(R.id.leave_type);
            removeSubButton = view.findViewById(R.id.remove_sub_btn);
        }
    }

    public AttendanceRequestAdapter(List<AttendanceReqModel> requests, Context context, OnItemCheckListener checkListener) {
        this.requests = requests;
        this.context = context;
        this.checkListener = checkListener;
    }

    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.request_attendancelist_item, parent, false);
        AppHelper.applyTypefaceRecursive(view);
        return new RequestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RequestViewHolder holder, final int position) {
        final AttendanceReqModel request = requests.get(position);

        // Both branches set visibility because a reused row may still carry the state of its
        // previous item. Finished requests and owners never see the remove icon.
        if (request.is_finished() || DingApplication.getInstance().isOwner()) {
            holder.removeSubButton.setVisibility(View.GONE);
        } else {
            holder.removeSubButton.setVisibility(View.VISIBLE);
        }

        holder.nameText.setText(request.getEmployee_first_name() + " " + request.getEmployee_last_name());
        // The requested datetime must hold a date and a time separated by a space. Only the part
        // before the first space is formatted here, and a value with no space makes the [1] lookup
        // below throw.
        String dateText = AppHelper.formatPersianDate(request.getRequested_datetime().split(" ")[0], false);
        holder.dateText.setText(dateText);

        if (request.is_finished()) {
            holder.statusText.setText(DingApplication.getInstance().getAppContext().getResources().getString(R.string.status_title23) +
                    DingApplication.getInstance().getAppContext().getResources().getString(R.string.request_attendance_status_finish));
        } else {
            holder.statusText.setText(DingApplication.getInstance().getAppContext().getResources().getString(R.string.status_title23) +
                    DingApplication.getInstance().getAppContext().getResources().getString(R.string.request_attendance_status_open));
        }
        // Keeps only hours and minutes, so a time part of 08:30:15 becomes 08:30.
        String timeText = request.getRequested_datetime().split(" ")[1];
        timeText = timeText.split(":")[0] + ":" + timeText.split(":")[1];

        String strType = "";
        // Any action other than "in" gets the second label, unexpected values included.
        if (request.getAction().equals("in")) {
            strType = "ورود";
        } else {
            strType = "خروج";
        }
        String typeTitle = "";
        // Types other than mission or leave leave the title empty, so the final text then holds
        // two spaces in a row.
        if (request.getType().equals("mission")) {
            typeTitle = context.getResources().getString(R.string.mission_attendance_title2);
        } else if (request.getType().equals("leave")) {
            typeTitle = context.getResources().getString(R.string.leave_attendance_title);
        }
        holder.leaveTypeText.setText(strType + " " + typeTitle + " ساعت " + timeText);

        // A new listener is attached on each bind and reports the position of that bind.
        // onItemChecked always receives true from here.
        holder.removeSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkListener.onItemChecked(position, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

}
