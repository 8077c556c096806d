/*
 * Covers the Firebase messaging service in two states. When logged in, a new token is sent to the
 * test server, the registered flag is set and the token is kept. A data message then posts a
 * notification on the ding_fcm channel, and tapping it opens SplashActivity. When logged out, the
 * token is only stored and messages post nothing. The service is built with Robolectric, and its
 * callbacks are called directly rather than through Firebase.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.branedex.ding.Services.MyFirebaseMessagingService;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.PreferenceStore;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {

    /** A new token is sent to the server and kept; a message shows a notification that opens the app. */
    @Test
    public void loggedInUserRegistersTheTokenAndIsShownAMessage() {
        loginThroughApp("9121110041");
        Context app = RuntimeEnvironment.getApplication();
        PreferenceStore prefs = new PreferenceStore(app);
        // Building and creating the service this way gives a live instance whose callbacks can be
        // invoked directly.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onNewToken("fcm-token-1");
        // The server's record is compared only after the flag shows registration has gone through.
        assertTrue("token not registered", waitFor(() -> prefs.getBoolean(PreferenceKey.FCM_IS_REGISTERED.toString())));
        // The server stores tokens under the number with a leading zero.
        assertEquals("fcm-token-1", server.pushToken("09121110041"));
        assertEquals("fcm-token-1", prefs.getString(PreferenceKey.FCM_TOKEN_VALUE.toString()));

        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "دینگ").addData("message", "مرخصی شما تایید شد").build());
        // Reads the notification posted with id 0.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("ding_fcm", shown.getChannelId());
        assertEquals("مرخصی شما تایید شد", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent saved behind the content PendingIntent names the activity a tap would open.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
    }

    /** Logged out: the token is only kept for later, and a message shows nothing. */
    @Test
    public void loggedOutUserKeepsTheTokenAndIsShownNothing() {
        // Launching without logging in leaves the login state off.
        launchApp();
        Context app = RuntimeEnvironment.getApplication();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("fcm-token-2");
        // With no condition to wait for, idle(500) lets queued work run before the preferences are
        // read, so a late registration would still be caught.
        idle(500);
        assertEquals("fcm-token-2", new PreferenceStore(app).getString(PreferenceKey.FCM_TOKEN_VALUE.toString()));
        assertFalse(new PreferenceStore(app).getBoolean(PreferenceKey.FCM_IS_REGISTERED.toString()));
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "دینگ").addData("message", "سلام").build());
        // A count of zero shows that the message posted no notification at all.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
