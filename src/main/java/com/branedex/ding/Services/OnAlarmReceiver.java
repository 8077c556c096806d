/*
 * Handles a scheduled reminder broadcast: when reminders are enabled and a user is logged in, it
 * reads the "id" extra, loads the stored ReminderModel JSON from PreferenceStore, uses id as an
 * index into its items, and posts a reminder whose text depends on that item's type. After
 * handling, it cancels the broadcast alarm registered under request code id. notifyReminder
 * applies the REMINDER_ALARM switch, and showNotification rebuilds the "ding_reminder" channel,
 * the same channel AppService uses, before posting.
 */
package com.branedex.ding.Services;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.branedex.ding.DingApplication;
import com.branedex.ding.Model.ReminderModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;

import java.util.Calendar;
import java.util.Locale;

import static java.util.Calendar.DATE;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.SECOND;
import static java.util.Calendar.YEAR;

public class OnAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        PreferenceStore prefs = new PreferenceStore(DingApplication.getInstance().getAppContext());
        Log.d("REMINDERSERVICE", "CALL OnAlarmReceiver");
        // Both AppHelper.isReminderEnabled and the stored login state must be true; otherwise the
        // broadcast is ignored and the alarm is not cancelled here.
        boolean check = (AppHelper.isReminderEnabled() && prefs.getBoolean(PreferenceKey.LOGIN_STATE.toString())) ? true : false;

        if (check) {


            Log.d("REMINDERSERVICE", "CALL hasReminder");
            // -1 marks a missing extra; any other value is taken as a position in the stored
            // reminder item list, not as an item id field.
            int id = intent.getIntExtra("id", -1);
            if (id != -1) {

                PreferenceStore preferenceStore = new PreferenceStore(DingApplication.getInstance().getAppContext());

                preferenceStore.getInt(PreferenceKey.LAST_PENDING_ID.toString());

                // REMINDER_MODEL holds the reminder setup as JSON text, which JsonMapper turns
                // back into a ReminderModel.
                ReminderModel model = new JsonMapper<ReminderModel>().fromJson(preferenceStore.getString(PreferenceKey.REMINDER_MODEL.toString()), ReminderModel.class);

                // Each item date is split on spaces into a date part and a time part, read as
                // year-month-day and hour:minute.
                String itemDate = model.getItems().get(id).getDate().split(" ")[0];
                String itemTime = model.getItems().get(id).getDate().split(" ")[1];


                // Starts from the current time in the default time zone, then overwrites every
                // field down to seconds; milliseconds keep their current value.
                Calendar farDate = Calendar.getInstance(Locale.US);
                farDate.set(YEAR, Integer.parseInt(itemDate.split("-")[0]));
                // Calendar months start at 0, so a stored month of 03 becomes MONTH 2; with a time
                // part of 08:30 the calendar gets HOUR_OF_DAY 8, MINUTE 30 and SECOND 0.
                farDate.set(MONTH, (Integer.parseInt(itemDate.split("-")[1]) - 1));
                farDate.set(DATE, Integer.parseInt(itemDate.split("-")[2]));
                farDate.set(HOUR_OF_DAY, Integer.parseInt(itemTime.split(":")[0]));
                farDate.set(MINUTE, Integer.parseInt(itemTime.split(":")[1]));
                farDate.set(SECOND, 0);

                ////////LAST ATTENDANCE/////
                // no last attendance is kept, so the reminder is always shown
                String lastAttendance = "";
                if (!lastAttendance.isEmpty()) {
                    Log.d("REMINDERSERVICE", "lastType " + lastAttendance.split("!")[1]);
                    Log.d("REMINDERSERVICE", "lastDateTime " + lastAttendance.split("!")[0]);
                    String lastType = lastAttendance.split("!")[1];
                    String lastDateTime = lastAttendance.split("!")[0];

                    String lastDate = lastDateTime.split(" ")[0];
                    String lastTime = lastDateTime.split(" ")[1];


                    Calendar lastCal = Calendar.getInstance(Locale.US);
                    lastCal.set(YEAR, Integer.parseInt(lastDate.split("-")[0]));
                    lastCal.set(MONTH, (Integer.parseInt(lastDate.split("-")[1]) - 1));
                    lastCal.set(DATE, Integer.parseInt(lastDate.split("-")[2]));

                    if (lastTime.contains(":")) {

                        lastCal.set(HOUR_OF_DAY, Integer.parseInt(lastTime.split(":")[0]));
                        lastCal.set(MINUTE, Integer.parseInt(lastTime.split(":")[1]));

                    } else if (lastTime.contains("-")) {
                        lastCal.set(HOUR_OF_DAY, Integer.parseInt(lastTime.split("-")[0]));
                        lastCal.set(MINUTE, Integer.parseInt(lastTime.split("-")[1]));

                    }
                    lastCal.set(SECOND, 0);
                    lastCal.add(MINUTE, 60);

                    if (model.getItems().get(id).getType().equalsIgnoreCase(lastType)) {
                        Log.d("REMINDERSERVICE", "model.getItems().get(id).getType().equalsIgnoreCase(lastType)");

                        if ((lastCal.getTimeInMillis() < farDate.getTimeInMillis())) {
                            Log.d("REMINDERSERVICE", "lastCal.getTimeInMillis() < farCal.getTimeInMillis()");
                            notifyReminder(context, model.getItems().get(id).getType());

                        } else {
                            Log.d("REMINDERSERVICE", "lastCal.getTimeInMillis() > farCal.getTimeInMillis()");


                        }
                    } else {
                        Log.d("REMINDERSERVICE", "!model.getItems().get(id).getType().equalsIgnoreCase(lastType)");
                        notifyReminder(context, model.getItems().get(id).getType());

                    }


                } else {
                    Log.d("REMINDERSERVICE", "lastAttendance == null");
                    notifyReminder(context, model.getItems().get(id).getType());

                }


            }


            // Runs after the notification step for the same id, so the alarm is cancelled whether
            // or not a notification was shown.
            if (id != -1) {

                // PendingIntent matching ignores extras, so this bare intent with request code id
                // identifies a broadcast created for the same receiver and code, and cancel
                // removes that alarm from AlarmManager.
                Intent _int = new Intent(context, OnAlarmReceiver.class);
                PendingIntent sender = PendingIntent.getBroadcast(context, id, _int, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(sender);
            }

        }
    }

    /**
     * "in" in any case selects the in-type message and any other type gets the out-type message.
     * This REMINDER_ALARM check is separate from the isReminderEnabled check in onReceive, so both
     * must allow a reminder before anything is shown.
     */
    private void notifyReminder(Context context, String type) {
        if (new PreferenceStore(context.getApplicationContext()).getBooleanDefaultTrue(PreferenceKey.REMINDER_ALARM.toString())) {
            showNotification(context, "دینگ", type.equalsIgnoreCase("in") ? DingApplication.getInstance().getAppContext().getResources().getString(R.string.reminder_intype_message) : DingApplication.getInstance().getAppContext().getResources().getString(R.string.reminder_outtype_message));
        }
    }

    private void showNotification(Context context, String title, String message) {

        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping opens SplashActivity; CLEAR_TOP brings an existing SplashActivity forward by
        // removing activities above it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            // Deleting first lets the sound, vibration and importance below apply, since an
            // existing channel keeps its original values.
            NotificationChannel oldChannel = notificationManager.getNotificationChannel("ding_reminder");

            if (oldChannel != null) {
                notificationManager.deleteNotificationChannel(oldChannel.getId());
            }

            NotificationChannel channel = new NotificationChannel("ding_reminder", "Ding Reminder", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Ding Reminder");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            channel.setSound(defaultSoundUri, audioAttributes);
            assert notificationManager != null;
            notificationManager.createNotificationChannel(channel);


        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "ding_reminder")
                .setSmallIcon(R.drawable.ic_stat_ding_app_icon)
                .setContentTitle((CharSequence) title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(new long[]{0, 1000, 500, 1000})
                .setLights(Color.RED, 1000, 1000)
                .setColor(Color.rgb(0, 191, 165));

        assert notificationManager != null;
        // Id 0 is shared with AppService and the push messages, so this post replaces whichever of
        // them is showing.
        notificationManager.notify(0, notificationBuilder.build());
    }

}
