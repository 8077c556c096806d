/*
 * Lists internal holidays in a RecyclerView, showing each one's title and its Gregorian date
 * converted to Persian calendar text. Holders come from createHolidayHolder and are filled by
 * bindHoliday. Tapping a row's image reports that row's position to the OnItemCheckListener given
 * to the constructor.
 */
package com.branedex.ding.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.Library.ir.smartlab.persiandatepicker.util.PersianCalendar;
import com.branedex.ding.Model.InternalHolidayModel;
import com.branedex.ding.R;
import com.branedex.ding.util.AppHelper;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HolidayAdapter extends RecyclerView.Adapter {
    private List<InternalHolidayModel> holidays;
    private Context context;
    private OnItemCheckListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return createHolidayHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindHoliday((HolidayViewHolder) holder, position);
    }

    public HolidayAdapter(List<InternalHolidayModel> holidays, Context context, OnItemCheckListener listener) {
        this.holidays = holidays;
        this.context = context;
        this.listener = listener;
    }

    public HolidayViewHolder createHolidayHolder(final ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.holiday_internal_list_item, viewGroup, false);
        AppHelper.applyTypefaceRecursive(view);
        return new HolidayViewHolder(view);
    }

    public void bindHoliday(HolidayViewHolder holder, int position) {
        final InternalHolidayModel tmp = holidays.get(position);

        holder.nameText.setText(tmp.getTitle());

        // The Calendar starts at the current moment and only year, month and day are replaced, so
        // the time of day stays at the current time.
        Calendar c = Calendar.getInstance(Locale.US);
        // The date must be three numeric parts separated by '-', year first. Fewer parts throw
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        String[] dates = tmp.getDate().split("-");
        c.set(Calendar.YEAR, Integer.parseInt(dates[0]));
        // Calendar months start at 0, so a month part of 03 becomes 2, which is March.
        c.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dates[2]));
        PersianCalendar p = new PersianCalendar();
        // The Persian calendar receives the instant in milliseconds, which carries the Gregorian
        // date across.
        p.setTimeInMillis(c.getTimeInMillis());
        holder.dateText.setText(p.getPersianDateText());

        // The listener captures the position given to this bind and always reports it with true.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemChecked(position,true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return holidays.size();
    }


    public class HolidayViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, dateText;
        public ImageView imageView;

        public HolidayViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.internal_name);
            dateText = itemView.findViewById(R.id.internal_date);
            imageView = itemView.findViewById(R.id.left_image);

        }
    }
}
