/*
 * Tests changing the profile photo from the settings screen. A cancelled pick must only show a
 * toast. Two picks are then fed back as results: a MediaStore content Uri served by the test's
 * Gallery provider, and a plain file Uri. After each pick, the user info is fetched through
 * ProfileApi and the width of the image it points to is checked. Gallery reads the file path from
 * a static field, so that field must be set before the provider is registered and queried.
 */
package com.branedex.ding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.branedex.ding.Activities.SettingsActivity;
import com.branedex.ding.api.ProfileApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

public class ProfilePhotoTest extends AppTestBase {

    /**
     * A cancelled pick only tells so; a picked photo, from the gallery or from a cropping picker,
     * is sent at most 300 wide and the user's info then points at it.
     */
    @Test
    public void ownerPicksAPhotoThatIsResizedUploadedAndCarriedByTheUserInfo() throws Exception {
        Activity home = ownerWithWorkplace("9121110031");
        clickDrawerItem(home, R.string.drawer_settings_title);
        Activity settings = follow(home);
        assertEquals(SettingsActivity.class, settings.getClass());
        // The photo goes in the app's files directory. A 600x400 image is wider than 300, so the
        // first upload is expected to come back at a width of 300.
        File photo = new File(settings.getFilesDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        click(settings, R.id.image_edit_btn);
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        // A RESULT_CANCELED answer with no data intent is the cancelled case; the expected toast
        // is the app's no-photo-chosen message.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("عکس انتخاب نشده است", ShadowToast.getTextOfLatestToast());

        // the gallery answers with its own content Uri, whose file the media store names
        Gallery.path = photo.getPath();
        // Registers Gallery under the media store authority, so queries for the content Uri reach
        // its query method.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Gallery's query ignores the Uri; appending id 7 only makes this a media-store image Uri.
        pickAndUpload(settings, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7));
        assertEquals(300, uploadedWidth());

        // a cropping picker hands back its own copy as a file Uri
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        pickAndUpload(settings, Uri.fromFile(photo));
        assertEquals(120, uploadedWidth());
    }

    private static void pickAndUpload(Activity settings, Uri picked) {
        // Resetting toasts first means the checks below see only the toast produced by this pick.
        ShadowToast.reset();
        click(settings, R.id.image_edit_btn);
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Answers the pick intent the screen started with RESULT_OK and an intent whose data is
        // the picked Uri.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
        // Any toast other than the success message, such as an error, fails here.
        assertEquals(settings.getString(R.string.success_settings_change_msg), ShadowToast.getTextOfLatestToast());
    }

    /** Width of the image the user's info now points at, as the server sends it. */
    private static int uploadedWidth() throws Exception {
        // The user info is read as JSON, and the first node's profile_image field holds the image
        // URL.
        String info = call(cb -> ProfileApi.refreshUserInfo(cb));
        String url = new JSONObject(info).getJSONArray("nodes").getJSONObject(0).getString("profile_image");
        HttpURLConnection image = (HttpURLConnection) new URL(url).openConnection();
        // Sends the user's token as a bearer authorization header with the image request.
        image.setRequestProperty("authorization", "Bearer " + token());
        // ImageIO decodes the downloaded image so its width can be read.
        return ImageIO.read(image.getInputStream()).getWidth();
    }

    /**
     * Answers every media-store query with a one-row cursor whose DATA column holds path; insert,
     * delete and update do nothing.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can set it before Robolectric creates the provider instance.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
