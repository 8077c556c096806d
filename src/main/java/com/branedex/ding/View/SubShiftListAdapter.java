/*
 * Shows sub-shifts as rows with a start time, an end time and the duration between them, plus a
 * remove icon. The duration is worked out from the two hour:minute strings on each bind. The
 * remove click only reports the position, with true, to the OnItemCheckListener.
 */
package com.branedex.ding.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.Model.SubShiftModel;
import com.branedex.ding.R;
import com.branedex.ding.util.AppHelper;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SubShiftListAdapter extends RecyclerView.Adapter<SubShiftListAdapter.SubShiftViewHolder> {
    private List<SubShiftModel> subShifts;
    private Context context;
    private OnItemCheckListener checkListener;

    public class SubShiftViewHolder extends RecyclerView.ViewHolder {
        public TextView durationText;
        public TextView startTimeText;
        public TextView endTimeText;
        public ImageView removeSubButton;

        public SubShiftViewHolder(View view) {
            super(view);
            durationText = view.findViewById(R.id.timewidth_txt);
            startTimeText = view.findViewById(R.id.start_time_btn);
            endTimeText = view.findViewById(R.id.end_time_btn);
            removeSubButton = view.findViewById(R.id.remove_sub_btn);
        }
    }

    public SubShiftListAdapter(List<SubShiftModel> subShifts, Context context, OnItemCheckListener checkListener) {
        this.subShifts = subShifts;
        this.context = context;
        this.checkListener = checkListener;
    }

    @Override
    public SubShiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subshift_list_item, parent, false);
        AppHelper.applyTypefaceRecursive(view);
        return new SubShiftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SubShiftViewHolder holder, final int position) {
        final SubShiftModel subShift = subShifts.get(position);
        holder.startTimeText.setText(subShift.getStartTime());
        holder.endTimeText.setText(subShift.getEndTime());

        // Both times must have the form hours:minutes. A missing colon or a non-numeric part
        // throws while parsing.
        String[] sstart = subShift.getStartTime().split(":");
        String[] send = subShift.getEndTime().split(":");

        // Both calendars start from the current date and only the hour and minute are replaced, so
        // their difference is the clock gap within one day.
        Calendar cal1 = Calendar.getInstance(Locale.US);
        cal1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sstart[0]));
        cal1.set(Calendar.MINUTE, Integer.parseInt(sstart[1]));

        Calendar cal2 = Calendar.getInstance(Locale.US);
        cal2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(send[0]));
        cal2.set(Calendar.MINUTE, Integer.parseInt(send[1]));

        // An end earlier than the start means the sub-shift runs past midnight, so a day is added
        // to the elapsed time.
        long elapsed = cal2.getTimeInMillis() - cal1.getTimeInMillis();
        if (elapsed < 0) {
            elapsed += 24L * 3600000L;
        }

        // Worked example: a start of 22:00 and an end of 01:30 give minus 20.5 hours. Adding 24
        // gives 3.5 hours, so hours is 3 and the remaining 1,800,000 ms becomes 30 minutes, shown
        // as 3:30.
        int hours = (int) (elapsed / 3600000L);
        long minMillis = elapsed % 3600000L;
        int min = (int) minMillis / 60000;

        String duration;
        // Minutes under ten get a leading zero, so 2 hours 5 minutes reads 2:05. Hours are never
        // padded.
        if (min < 10) {
            duration = hours + ":0" + min;
        } else {
            duration = hours + ":" + min;
        }
        holder.durationText.setText(duration);


        // True is passed every time, so here the callback serves as a remove signal rather than a
        // toggle.
        holder.removeSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkListener.onItemChecked(position, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return subShifts.size();
    }

}
