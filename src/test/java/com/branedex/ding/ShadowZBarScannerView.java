package com.branedex.ding;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * The QR scanner view loads ZBar's native libraries, which do not exist on the test machine (and
 * there is no camera): the view is built without its native scanner. Tests hand a scan result to
 * the fragment's ResultHandler as the library would.
 */
@Implements(value = ZBarScannerView.class, isInAndroidSdk = false)
public class ShadowZBarScannerView extends ShadowViewGroup {

    /**
     * With an empty static initializer, ZBar's native library is never loaded when the class is
     * first used.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * No native scanner is made, so the view neither previews nor decodes anything.
     */
    @Implementation
    protected void setupScanner() {
    }
}
