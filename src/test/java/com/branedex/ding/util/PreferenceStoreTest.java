package com.branedex.ding.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.branedex.ding.Model.AuthModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void missingKeysGiveDefaultsAndStoredModelsRoundTrip() {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        assertEquals("", store.getString("TOKEN_STRING"));
        assertFalse(store.getBoolean("LOGIN_STATE"));
        assertEquals(-1, store.getInt("LAST_PENDING_ID"));
        assertTrue(store.getBooleanDefaultTrue("VIEW_TOUR_GUID_SHIFT"));

        store.putString("USER_INFO", new JsonMapper<AuthModel>().toJson(new AuthModel("t1", "u1", "2030-01-01")));
        AuthModel read = new JsonMapper<AuthModel>().fromJson(new PreferenceStore(RuntimeEnvironment.getApplication()).getString("USER_INFO"), AuthModel.class);
        assertEquals("u1", read.getUpdate_key());
    }
}
