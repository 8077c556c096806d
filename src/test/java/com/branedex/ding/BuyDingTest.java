/*
 * Drives a freshly logged-in user from the menu's buy button into BuyDingActivity, taps
 * insert_ticket and passes once the latest toast equals the buy-request-sent string.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.branedex.ding.Activities.BuyDingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BuyDingTest extends AppTestBase {

    @Test
    public void newUserAsksToBuyADingAndTheRequestIsSent() {
        Activity menu = loginThroughApp("9121110005");
        click(menu, R.id.buy_ding_btn);
        Activity buy = follow(menu);
        assertEquals(BuyDingActivity.class, buy.getClass());
        click(buy, R.id.insert_ticket);
        // waitFor's result is asserted, so the test fails if that toast never appears.
        assertTrue(waitFor(() -> buy.getString(R.string.buy_request_send_msg).equals(ShadowToast.getTextOfLatestToast())));
    }
}
