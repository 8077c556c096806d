/*
 * Re-arms reminder alarms from data stored in preferences when this receiver gets a broadcast. It
 * reads the saved ReminderModel and the number of alarms armed last time, then cancels those
 * alarms by their request codes 0 to n-1. It sets one wake-up alarm per reminder item still in the
 * future, each a broadcast to OnAlarmReceiver whose request code and "id" extra equal the item's
 * index. The item count is then saved for the next run.
 */
package com.branedex.ding.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.ReminderItemModel;
import com.branedex.ding.Model.ReminderModel;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OnBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("REMINDERSERVICE", "CALL OnBootReceiver");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PreferenceStore prefs_temp = new PreferenceStore(DingApplication.getInstance().getAppContext());
        // Count of alarm request codes armed by the previous run; 0 or less means there is nothing
        // to cancel.
        final int last_before_pending_id = prefs_temp.getInt(PreferenceKey.LAST_PENDING_ID.toString());
        final ReminderModel reminderItem = new JsonMapper<ReminderModel>().fromJson(prefs_temp.getString(PreferenceKey.REMINDER_MODEL.toString()), ReminderModel.class);

        try {
            // With reminders turned off, the old alarms are cancelled and nothing is re-armed.
            if (reminderItem != null && !reminderItem.isHas_reminder()) {
                if (last_before_pending_id > 0) {
                    clearePendingAlarms(last_before_pending_id, context);
                }
                return;
            }
            // A missing model or an empty list returns before any cancelling, so alarms from an
            // earlier run stay armed.
            if (reminderItem == null || reminderItem.getItems() == null || reminderItem.getItems().size() <= 0) {
                return;
            }
            if (last_before_pending_id > 0) {
                clearePendingAlarms(last_before_pending_id, context);
            }
            for (int i = 0; i < reminderItem.getItems().size(); i++) {
                try {
                    //set alarm
                    Intent notificationIntent = new Intent(context, OnAlarmReceiver.class);
                    notificationIntent.putExtra("id", i);
                    // Request code i ties this alarm to the item's index; FLAG_UPDATE_CURRENT
                    // replaces the extras of a matching pending intent.
                    PendingIntent contentIntent = PendingIntent.getBroadcast(context, i, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                    // The date is expected as "yyyy-MM-dd HH:mm". Any other shape throws, and the
                    // inner catch skips just this item.
                    String item_date_with_time = ((ReminderItemModel) reminderItem.getItems().get(i)).getDate();
                    String item_date = item_date_with_time.split(" ")[0];
                    String item_time = item_date_with_time.split(" ")[1];

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
                    String current_date_str = dateFormat.format(new Date());
                    // Digits are joined into one number that compares with now, e.g. 2030-05-07
                    // 09:30 gives 203005070930; this needs two-digit fields. Items at or before
                    // the current minute are skipped.
                    String item_date_str = item_date.split("-")[0] + item_date.split("-")[1] + item_date.split("-")[2] + item_time.split(":")[0] + item_time.split(":")[1];
                    long current_date = Long.parseLong(current_date_str);
                    long item_date2 = Long.parseLong(item_date_str);

                    if (current_date >= item_date2) {
                        continue;
                    }
                    Calendar cal = Calendar.getInstance(Locale.US);
                    cal.set(Calendar.YEAR, Integer.parseInt(item_date.split("-")[0]));
                    // Calendar months start at 0, so 05 becomes 4.
                    cal.set(Calendar.MONTH, Integer.parseInt(item_date.split("-")[1]) - 1);
                    cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(item_date.split("-")[2]));
                    cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(item_time.split(":")[0]));
                    cal.set(Calendar.MINUTE, Integer.parseInt(item_time.split(":")[1]));
                    am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), contentIntent);
                    Log.d("REMINDERSERVICE", "ADD " + item_date.split("-")[0] + String.valueOf(Integer.parseInt(item_date.split("-")[1])) + item_date.split("-")[2] + item_time.split(":")[0] + item_time.split(":")[1]);
                } catch (Exception ex) {

                }
            }
            // Saves the full item count, skipped items included, so the next run cancels every
            // request code this run may have used.
            prefs_temp.putInt(PreferenceKey.LAST_PENDING_ID.toString(), reminderItem.getItems().size());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels alarms for request codes 0 to last_before_pending_id minus 1. Each pending intent is
     * rebuilt with the same target and request code so that AlarmManager matches the armed one.
     */
    private void clearePendingAlarms(int last_before_pending_id, Context context) {
        try {
            Log.d("REMINDERSERVICE", "CALL clearePendings");
            for (int i = 0; i < last_before_pending_id; i++) {
                Intent notificationIntent = new Intent(context, OnAlarmReceiver.class);
                notificationIntent.putExtra("id", i);
                PendingIntent contentIntent = PendingIntent.getBroadcast(context, i, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(contentIntent);
            }
        } catch (Exception ex) {

        }
    }
}
