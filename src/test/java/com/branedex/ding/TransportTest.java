/*
 * Sends BusinessApi calls to a fresh ApiServer in each test and checks how the request layer deals
 * with an unauthorized reply and with a session that has ended. callback and await share the
 * two-slot reply array: callback clears it and returns a RegisterCallback that fills it, and await
 * polls until the first slot is set.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.branedex.ding.api.BusinessApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.PreferenceStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.ApiServer;

/** Error paths of the request classes, through the api classes that use them. */
public class TransportTest extends AppTestBase {

    /**
     * Slot 0 holds the error flag as text, so null means no reply yet; slot 1 holds the reply
     * text.
     */
    private final String[] reply = new String[2];

    @Before
    public void freshServer() throws Exception {
        server.stop();
        // Port 0 takes any free port. The app is pointed at the new server through the system
        // property, so each test starts with its own token state.
        server = ApiServer.start(0);
        System.setProperty("ding.api.url", server.baseUrl());
    }

    private RegisterCallback callback() {
        // Cleared before each request so that an earlier reply cannot satisfy await.
        reply[0] = reply[1] = null;
        return (isError, result) -> {
            reply[0] = String.valueOf(isError);
            reply[1] = result;
        };
    }

    /** Waits for the reply; returns its text, asserting whether it was an error. */
    private String await(boolean error) {
        assertTrue("no reply", waitFor(() -> reply[0] != null));
        // The reply text is the failure message, so a mismatch shows what came back.
        assertEquals(reply[1], error, Boolean.parseBoolean(reply[0]));
        return reply[1];
    }

    @Test
    public void anUnauthorizedGetOrPostRenewsTheTokenAndIsSentAgain() throws Exception {
        Activity home = loginThroughApp("9123330001");
        String before = token();
        server.expireAllTokens();
        BusinessApi.fetchBasicInfo(token(), callback());
        // The GET succeeds despite the expired token, and the stored token has changed.
        assertTrue(new JSONObject(await(false)).getJSONArray("categories").length() > 0);
        String renewed = token();
        assertNotEquals(before, renewed);

        server.expireAllTokens();
        // The same holds for a POST.
        BusinessApi.registerBusiness(workplace(home), token(), ApiServer.SEED_DEVICE_QR, ApiServer.SEED_DEVICE_PASSWORD, callback());
        assertTrue(new JSONObject(await(false)).getLong("id") > 0);
        assertNotEquals(renewed, token());
    }

    @Test
    public void theFourthRefreshInARowLogsOut() throws Exception {
        Activity home = loginThroughApp("9123330003");
        // the session ends on the server (logged out elsewhere): token and update key are void
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "user/logout").openConnection();
        c.setRequestProperty("authorization", "Bearer " + token());
        assertEquals(200, c.getResponseCode());

        for (int i = 0; i < 3; i++) {
            BusinessApi.fetchBasicInfo(token(), callback());
            // The first three calls fail without the "logout" reply; only the fourth gives it, and
            // then the login flag and the token are cleared.
            assertNotEquals("logout", await(true));
        }
        BusinessApi.fetchBasicInfo(token(), callback());
        assertEquals("logout", await(true));
        assertFalse(new PreferenceStore(home).getBoolean(PreferenceKey.LOGIN_STATE.toString()));
        assertEquals("", token());
    }
}
