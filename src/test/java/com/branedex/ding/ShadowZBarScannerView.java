package com.branedex.ding;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * The scanner loads the native zbar/iconv libraries, which the JVM has not: its static loading and
 * native decoder set-up are skipped; the camera part runs on Robolectric's camera. A test delivers
 * the decoded text through the ResultHandler the screen registers.
 */
@Implements(value = ZBarScannerView.class, isInAndroidSdk = false)
public class ShadowZBarScannerView extends org.robolectric.shadows.ShadowViewGroup {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void setupScanner() {
    }
}
