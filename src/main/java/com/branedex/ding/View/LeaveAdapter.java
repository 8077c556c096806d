/*
 * Shows leave-style requests in a RecyclerView, with the requester name, a Persian-formatted date,
 * a status label and a type for each LeaveModel. createLeaveHolder builds rows and bindLeave fills
 * them. The holder constructor decides once per row which optional fields are visible, based on
 * the current user role and the last request type held by AppHelper.
 */
package com.branedex.ding.View;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.LeaveModel;
import com.branedex.ding.R;
import com.branedex.ding.util.AppHelper;

import java.util.List;

public class LeaveAdapter extends RecyclerView.Adapter {
    private List<LeaveModel> leaves;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return createLeaveHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindLeave((LeaveViewHolder) holder, position);
    }

    public LeaveAdapter(List<LeaveModel> leaves) {
        this.leaves = leaves;
    }

    public LeaveViewHolder createLeaveHolder(final ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.request_leavelist_item, viewGroup, false);
        AppHelper.applyTypefaceRecursive(view);
        return new LeaveViewHolder(view);
    }

    public void bindLeave(LeaveViewHolder holder, int position) {
        LeaveModel tmp = leaves.get(position);
        holder.nameText.setText(tmp.getName() + " " + tmp.getLastName());
        // The date is passed to AppHelper.formatPersianDate with false as its second argument.
        holder.dateText.setText(AppHelper.formatPersianDate(tmp.getDate(), false));
        // Status matching is case-sensitive. Exactly "requested" shows the registered label and
        // exactly "approved" shows the accepted label. Every other value, including a difference
        // in case, falls through to the rejected label. Each label is prefixed by status_title23.
        if (tmp.getStatus().equals("requested")) {
            holder.statusText.setText(DingApplication.getInstance().getAppContext().getResources().getString(R.string.status_title23) + DingApplication.getInstance().getAppContext().getResources().getString(R.string.request_state_registered));
        } else if (tmp.getStatus().equals("approved")) {
            holder.statusText.setText(DingApplication.getInstance().getAppContext().getResources().getString(R.string.status_title23) + DingApplication.getInstance().getAppContext().getResources().getString(R.string.request_state_accepted_title2));
        } else {
            holder.statusText.setText(DingApplication.getInstance().getAppContext().getResources().getString(R.string.status_title23) + DingApplication.getInstance().getAppContext().getResources().getString(R.string.request_state_rejected_title2));
        }
        holder.typeText.setText(tmp.getType());

    }

    @Override
    public int getItemCount() {
        return leaves.size();
    }


    public class LeaveViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, dateText, statusText, typeText;

        public LeaveViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name_txt);
            dateText = itemView.findViewById(R.id.date_txt);
            statusText = itemView.findViewById(R.id.status_txt);

            typeText = itemView.findViewById(R.id.leave_type);

            // Visibility is fixed when the holder is created, not on bind, so a holder keeps the
            // settings that held at its creation even if the owner flag or last request type
            // changes later. INVISIBLE keeps the view's space in the row.
            if (DingApplication.getInstance().isOwner()) {
                nameText.setVisibility(View.VISIBLE);
            } else nameText.setVisibility(View.INVISIBLE);

            // The type column is shown only when the last request type is exactly "leave".
            if (AppHelper.getLastRequestType().equals("leave")) {
                typeText.setVisibility(View.VISIBLE);
            } else typeText.setVisibility(View.INVISIBLE);


        }
    }
}
