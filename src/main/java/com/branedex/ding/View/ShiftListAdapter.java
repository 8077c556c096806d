/*
 * Lists shifts by title, with edit and remove icons on each row. Neither icon acts on the shift
 * itself. Both report the position and shift id to the OnItemActionListener and differ only in the
 * third argument.
 */
package com.branedex.ding.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.Model.ShiftModel;
import com.branedex.ding.R;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.util.AppHelper;

import java.util.List;

public class ShiftListAdapter extends RecyclerView.Adapter<ShiftListAdapter.ShiftViewHolder> {
    private List<ShiftModel> shifts;
    private Context context;
    private OnItemActionListener actionListener;

    public class ShiftViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView removeButton;
        public ImageView editButton;

        public ShiftViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.employee_name);
            removeButton = view.findViewById(R.id.remove_btn);
            editButton = view.findViewById(R.id.edit_btn);
        }
    }

    public ShiftListAdapter(List<ShiftModel> shifts, Context context, OnItemActionListener actionListener) {
        this.shifts = shifts;
        this.context = context;
        this.actionListener = actionListener;
    }

    @Override
    public ShiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shift_list_item, parent, false);
        AppHelper.applyTypefaceRecursive(view);
        return new ShiftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ShiftViewHolder holder, final int position) {
        final ShiftModel shift = shifts.get(position);
        holder.nameText.setText(shift.getTitle());

        // Edit sends AppConstants.UNUSED_COUNTER as the third argument and remove sends
        // AppConstants.INITIAL_VALUE, so a listener must compare against these same constants to
        // tell the clicks apart.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onItemAction(position, shift.getId(), AppConstants.UNUSED_COUNTER);
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onItemAction(position, shift.getId(), AppConstants.INITIAL_VALUE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shifts.size();
    }

}
