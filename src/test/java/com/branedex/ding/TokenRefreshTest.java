package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.branedex.ding.Activities.FirstMenuActivity;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.PreferenceStore;

import org.junit.Test;

public class TokenRefreshTest extends AppTestBase {

    /** At the next start the expired token is renewed with the update key and the user stays logged in. */
    @Test
    public void expiredTokenIsRenewedAtStart() {
        Activity menu = loginThroughApp("9121110007");
        PreferenceStore prefs = new PreferenceStore(menu);
        String oldToken = prefs.getString(PreferenceKey.TOKEN_STRING.toString());
        // Only the server voids the token; the stored one is unchanged until the next start.
        server.expireAllTokens();

        Activity again = launchApp();
        // Landing on the first menu, not the login screen, shows the user is still logged in.
        assertEquals(FirstMenuActivity.class, again.getClass());
        // A new token replaces the old one in the store.
        assertNotEquals(oldToken, prefs.getString(PreferenceKey.TOKEN_STRING.toString()));
    }
}
