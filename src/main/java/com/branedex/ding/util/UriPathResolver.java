/*
 * Turns a content or file Uri, such as one returned by a picker, into a file system path. Document
 * URIs from the external storage, downloads and media providers are first rewritten into a storage
 * path or a MediaStore query. Content URIs are then resolved by reading the DATA column. If that
 * throws, the Uri's own path is tried on disk. Other schemes, and a query that finds no row,
 * return null, and a fallback path that does not exist returns "".
 */
package com.branedex.ding.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

public class UriPathResolver {
    @SuppressLint("NewApi")
    public static String getPath(Context context, Uri uri) {
        // Document URIs exist only from API 19 on; on older versions the document step is skipped
        // and the Uri goes straight to the scheme checks.
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;

        // Document URIs (Android 4.4 and later) are resolved by their provider first
        if (needToCheckUri && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":", 2);
                // A docId such as "primary:Download/x.jpg" becomes a path relative to the primary
                // external storage. Other volumes are left to the content query below.
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }

            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // A numeric Downloads document id is mapped to the public downloads table;
                // other ids are left to the content query below.
                try {
                    uri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException ignored) {
                }

            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A media docId such as "image:42" yields type "image" and id "42", queried as _id
                // against the matching MediaStore table. For any other type the document Uri
                // itself is queried with the same selection. The docId must contain a colon for
                // split[1] to exist.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            } else if (isTelegramDocument(uri)) {
                // For a document Uri whose authority isTelegramDocument matches, the provider
                // prefix including its trailing slash is replaced by the external storage root.
                return uri.toString().replace("content://org.telegram.messenger.provider/media/", Environment.getExternalStorageDirectory().getAbsolutePath());
            }
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Content URIs from that provider skip the query: the "/media" prefix is replaced by
            // the storage root, so ".../media/x/y.jpg" becomes the root followed by "/x/y.jpg".
            if (isTelegramDocument(uri)) {
                return uri.toString().replace("content://org.telegram.messenger.provider/media", Environment.getExternalStorageDirectory().getAbsolutePath());
            }

            // The same DATA column name is requested from every table, including the downloads
            // table.
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor;

            try {
                cursor = context.getContentResolver()
                        .query(uri, projection, selection, selectionArgs, null);
                // A missing column, or a null cursor, throws here and is handled by the path
                // fallback in the catch block.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception ex) {
                // Fallback: the Uri's path is used as a file path, with a "/device_storage" prefix
                // mapped to the external storage root, and is returned only if that file exists.
                String path = uri.getPath();
                if (path.contains("device_storage")) {
                    path = path.replace("/device_storage", Environment.getExternalStorageDirectory().getAbsolutePath());
                }
                if (new File(path).exists()) {

                    return path;
                } else {
                    return "";
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already carries its path.
            return uri.getPath();
        }

        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isTelegramDocument(Uri uri) {
        // Matches any authority that contains the substring, not just one exact provider name.
        return uri.getAuthority().contains("telegram");
    }
}
