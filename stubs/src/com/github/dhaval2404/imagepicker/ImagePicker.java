// Stand-in for com.github.dhaval2404:imagepicker (not served by the registry). Written from the
// app's call: it opens the platform's image pick for the given request code, and the picked
// image's Uri comes back to the activity's onActivityResult as data.getData(). Crop, compress
// and size settings are not applied.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;

public class ImagePicker {

    /** Result code sent when the pick fails. */
    public static final int RESULT_ERROR = 64;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder crop() {
            return this;
        }

        public Builder compress(int maxSizeKb) {
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            return this;
        }

        public void start(int requestCode) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pick.setType("image/*");
            if (pick.resolveActivity(activity.getPackageManager()) == null) {
                pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                pick.addCategory(Intent.CATEGORY_OPENABLE);
            }
            try {
                activity.startActivityForResult(pick, requestCode);
            } catch (ActivityNotFoundException e) {
                // No app can pick images: the activity gets RESULT_ERROR for the request.
                try {
                    int flags = PendingIntent.FLAG_ONE_SHOT
                            | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
                    activity.createPendingResult(requestCode, new Intent(), flags).send(RESULT_ERROR);
                } catch (PendingIntent.CanceledException ignored) {
                }
            }
        }
    }
}
