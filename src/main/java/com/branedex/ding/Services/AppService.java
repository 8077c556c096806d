/*
 * Posts a reminder notification when started with an intent whose "type" extra picks the message:
 * "in" in any case gives the in-type text and any other value the out-type text. onHandleIntent
 * runs on the IntentService worker thread, checks the REMINDER_ALARM preference, and only then
 * calls showNotification, which rebuilds the "ding_reminder" channel on Android O and later before
 * posting.
 */
package com.branedex.ding.Services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.branedex.ding.DingApplication;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.PreferenceStore;

public class AppService extends IntentService {

    public static int SERVICE_ID = 663322;

    public AppService() {
        super("AppService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String type = intent.getStringExtra("type");
        Log.d("REMINDERSERVICE", "CALL SERVICE");
        if (new PreferenceStore(getApplicationContext()).getBooleanDefaultTrue(PreferenceKey.REMINDER_ALARM.toString())) {
            showNotification("دینگ", type.equalsIgnoreCase("in") ? DingApplication.getInstance().getAppContext().getResources().getString(R.string.reminder_intype_message) : DingApplication.getInstance().getAppContext().getResources().getString(R.string.reminder_outtype_message));
        }

    }

    private void showNotification(String title, String message) {

        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent be sent once; tapping opens SplashActivity, and
        // CLEAR_TOP removes activities above an existing SplashActivity in its task.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            // Channel sound, vibration and importance cannot be changed once the channel exists,
            // so the old one is deleted and recreated with these settings on every call.
            NotificationChannel oldChannel = notificationManager.getNotificationChannel("ding_reminder");

            if (oldChannel != null) {
                notificationManager.deleteNotificationChannel(oldChannel.getId());
            }

            NotificationChannel channel = new NotificationChannel("ding_reminder", "Ding Reminder", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Ding Reminder");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            // Pattern reads as wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            channel.setSound(defaultSoundUri, audioAttributes);
            assert notificationManager != null;
            notificationManager.createNotificationChannel(channel);


        }

        // Sound, priority, vibration and lights set on the builder take effect below Android O;
        // from O on, the channel settings above apply instead.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "ding_reminder")
                .setSmallIcon(R.drawable.ic_stat_ding_app_icon)
                .setContentTitle((CharSequence) title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(new long[]{0, 1000, 500, 1000})
                .setLights(Color.RED, 1000, 1000);

        assert notificationManager != null;
        // Id 0 is shared with the other notifiers in this package, so a new reminder replaces any
        // notification this app already posted with id 0, including a push message.
        notificationManager.notify(0, notificationBuilder.build());
    }

}
