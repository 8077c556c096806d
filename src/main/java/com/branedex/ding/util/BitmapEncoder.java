/*
 * Converts a Bitmap into a single-line Base64 string of its JPEG bytes at quality 100, for sending
 * as text. If encoding runs out of memory, it compresses the bitmap again at quality 50 and
 * encodes that instead. Any other exception yields null.
 */
package com.branedex.ding.util;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class BitmapEncoder {

    public static String encodeToBase64(Bitmap bitmap) {
        String encImage;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();

        try {
            System.gc();
            // NO_WRAP keeps the output free of line breaks.
            encImage = Base64.encodeToString(b, Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
            encImage = null;
        } catch (OutOfMemoryError ex1) {
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos2);
            byte[] b1 = baos2.toByteArray();
            encImage = Base64.encodeToString(b1, Base64.NO_WRAP);
            Log.e("EWN", "Out of memory error catched");
        }
        return encImage;
    }

}
