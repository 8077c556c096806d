/*
 * Receives Firebase Cloud Messaging callbacks: onMessageReceived turns an incoming message into a
 * local notification while a user is logged in, and onNewToken saves each refreshed token and,
 * when logged in, sends it to the server through registerToken. The server reply updates
 * FCM_IS_REGISTERED in PreferenceStore, or restarts the app at SplashActivity with a "toserror"
 * extra when the error message contains that text. Notifications go to the "ding_fcm" channel,
 * which is deleted and rebuilt on each post under Android O and later.
 */
package com.branedex.ding.Services;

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

import com.google.firebase.messaging.FirebaseMessagingService;
import com.branedex.ding.DingApplication;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.PreferenceStore;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(com.google.firebase.messaging.RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "RECIEVE MESSAGE ");
        // incoming messages are only shown while a user is logged in
        if (new PreferenceStore(DingApplication.getInstance().getAppContext()).getBoolean(PreferenceKey.LOGIN_STATE.toString())) {
            try {
                Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
                String title, body;

                // The notification payload is preferred; a data-only message falls back to the
                // "title" and "message" keys, and a missing key yields null from Map.get.
                if (remoteMessage.getNotification() == null) {
                    Map<String, String> data = remoteMessage.getData();
                    title = data.get("title");
                    body = data.get("message");
                } else {

                    title = remoteMessage.getNotification().getTitle();
                    body = remoteMessage.getNotification().getBody();
                }


                showNotification(title, body);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onCreate() {
        Log.d("MyFirebaseMsgService", "CREATE SERVICE ");
        super.onCreate();
    }



    @Override
    public void onNewToken(String s) {
        Log.d("FIREBASE", "Refreshed token: " + s);

        final PreferenceStore prefStore = new PreferenceStore(getApplicationContext());
        // When logged out, the token is not sent from here, but it is still saved below under
        // FCM_TOKEN_VALUE.
        if (prefStore.getBoolean(PreferenceKey.LOGIN_STATE.toString())) {
            registerToken(s);
        }
        // Runs after registerToken returns, whatever the login state or server result.
        prefStore.putString(PreferenceKey.FCM_TOKEN_VALUE.toString(), s);
    }

    private void registerToken(final String s) {
        final PreferenceStore prefStore = new PreferenceStore(getApplicationContext());

        boolean isEnabled = true;

        // Owners send whatever AppHelper.isFcmEnabled returns; other users always send true and
        // also have FCM_IS_ENABLED stored as true.
        if (DingApplication.getInstance().isOwner()) {
            isEnabled = AppHelper.isFcmEnabled();
        } else {
            prefStore.putBoolean(PreferenceKey.FCM_IS_ENABLED.toString(), true);
        }


        ProfileApi.sendFcmToken(isEnabled, s, new RegisterCallback() {
            @Override
            public void onRegisterResultListener(boolean isError, String message) {
                try {


                    // A false isError is taken as success here and marks the token as registered.
                    if (!isError) {

                        prefStore.putBoolean(PreferenceKey.FCM_IS_REGISTERED.toString(), true);
                        Log.d("FIREBASE-REGISTER", "CONFIRM");
                    } else {

                        // An error message containing "toserror" restarts the app: NEW_TASK is
                        // needed to start an activity from a service context, CLEAR_TASK drops the
                        // existing task, and SplashActivity receives the "toserror" extra set to
                        // "true". FCM_IS_REGISTERED is left as it was on this path.
                        if (message.contains("toserror")) {
                            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("toserror", "true");
                            startActivity(intent);
                        } else {
                            // Any other error marks the token as not registered and logs the
                            // server message.
                            prefStore.putBoolean(PreferenceKey.FCM_IS_REGISTERED.toString(), false);
                            Log.d("FIREBASE-REGISTER", message);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    private void showNotification(String title, String message) {

        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            // Deleted and recreated on each call because a channel's sound, vibration and
            // importance cannot be changed after creation.
            NotificationChannel oldChannel = notificationManager.getNotificationChannel("ding_fcm");

            if (oldChannel != null) {
                notificationManager.deleteNotificationChannel(oldChannel.getId());
            }

            NotificationChannel channel = new NotificationChannel("ding_fcm", "Ding Notifications", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Ding PushoNotification");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            // Vibrates 1000 ms, pauses 500 ms and vibrates 1000 ms again, with no initial wait.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            channel.setSound(defaultSoundUri, audioAttributes);
            assert notificationManager != null;
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "ding_fcm")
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
        // Fixed id 0 means each push notification replaces the previous one, and the reminder
        // notifications in this package use id 0 too.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
