/*
 * Lists official holidays with a title, a Persian calendar date and a checkbox. Check state comes
 * from the static ShiftApi.holidayExceptionIds collection. Each toggle is reported by position to
 * the OnItemCheckListener given at construction.
 */
package com.branedex.ding.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.branedex.ding.Library.ir.smartlab.persiandatepicker.util.PersianCalendar;
import com.branedex.ding.Model.OfficialHolidayModel;
import com.branedex.ding.R;
import com.branedex.ding.api.ShiftApi;
import com.branedex.ding.util.AppHelper;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HolidayListAdapter extends RecyclerView.Adapter<HolidayListAdapter.HolidayViewHolder> {
    private List<OfficialHolidayModel> holidays;
    private Context context;
    private OnItemCheckListener checkListener;

    public class HolidayViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView dateText;
        public AppCompatCheckBox checkBox;

        public HolidayViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.official_name);
            dateText = view.findViewById(R.id.official_date);
            checkBox = view.findViewById(R.id.isset_check);
        }
    }

    public HolidayListAdapter(List<OfficialHolidayModel> holidays, Context context, OnItemCheckListener checkListener) {
        this.holidays = holidays;
        this.context = context;
        this.checkListener = checkListener;
    }

    @Override
    public HolidayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holiday_official_list_item, parent, false);
        AppHelper.applyTypefaceRecursive(view);
        return new HolidayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HolidayViewHolder holder, final int position) {
        final OfficialHolidayModel holiday = holidays.get(position);
        holder.nameText.setText(holiday.getTitle());

        // The date string is read as year-month-day separated by hyphens. The month is lowered by
        // one because Calendar months start at zero, so a month part of 03 becomes index 2.
        Calendar cal = Calendar.getInstance(Locale.US);
        String[] sdate = holiday.getDate().split("-");
        cal.set(Calendar.YEAR, Integer.parseInt(sdate[0]));
        cal.set(Calendar.MONTH, Integer.parseInt(sdate[1]) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sdate[2]));
        // Fixing the time of day makes the instant passed to PersianCalendar depend only on the
        // parsed date, not on when the row is bound.
        cal.set(Calendar.HOUR_OF_DAY, 7);
        cal.set(Calendar.MINUTE, 30);
        cal.set(Calendar.SECOND, 30);

        PersianCalendar pcal = new PersianCalendar();
        pcal.setTimeInMillis(cal.getTimeInMillis());

        holder.dateText.setText(pcal.getPersianDateText());

        // The listener is attached before the checked state is set below. So binding itself calls
        // onItemChecked whenever the reused checkbox's state differs from the new value.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkListener.onItemChecked(position, isChecked);
            }
        });
        // Holidays listed as exceptions are shown unchecked
        if (!ShiftApi.holidayExceptionIds.contains(holiday.getId())) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return holidays.size();
    }

}
