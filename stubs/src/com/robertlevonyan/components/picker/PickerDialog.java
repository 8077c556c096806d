// Stand-in for com.robertlevonyan.components:Picker's dialog (the library is not served by the
// registry). Written from the app's one call: a plain dialog lists the items; the camera item
// takes a photo with the platform camera, the gallery item picks an image from the platform
// gallery, and the listener then gets the item's type and the image's Uri (null when nothing was
// taken or picked). Title size and colour, list type and dialog style are not applied.
package com.robertlevonyan.components.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** A fragment without a view, so that the camera's or gallery's result comes back to it. */
public class PickerDialog extends Fragment {

    public interface OnPickerCloseListener {
        void onPickerClosed(int type, Uri uri);
    }

    private FragmentActivity activity;
    private int titleRes;
    private List<ItemModel> items;
    private OnPickerCloseListener onPickerCloseListener;
    private int chosenType;

    public void show() {
        activity.getSupportFragmentManager().beginTransaction().add(this, "PickerDialog").commitNow();
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = items.get(i).getItemLabel();
        }
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setItems(labels, (dialog, which) -> choose(items.get(which).getType()))
                .setOnCancelListener(dialog -> close(null))
                .show();
    }

    public void setPickerCloseListener(OnPickerCloseListener onPickerCloseListener) {
        this.onPickerCloseListener = onPickerCloseListener;
    }

    private void choose(int type) {
        chosenType = type;
        Intent intent = type == ItemModel.ITEM_CAMERA ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            close(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            uri = data.getData() != null ? data.getData() : savePhoto(data);
        }
        close(uri);
    }

    // Without an output file the camera returns the photo as a bitmap; it is saved as a JPEG in
    // the app's cache so that it can be read by path.
    private Uri savePhoto(Intent data) {
        Bundle extras = data.getExtras();
        Object photo = extras != null ? extras.get("data") : null;
        if (!(photo instanceof Bitmap)) {
            return null;
        }
        File file = new File(activity.getCacheDir(), "picker_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }

    private void close(Uri uri) {
        if (onPickerCloseListener != null) {
            onPickerCloseListener.onPickerClosed(chosenType, uri);
        }
        activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    public static class Builder {
        private final Activity activity;
        private int titleRes;
        private List<ItemModel> items;

        /** The activity must be a FragmentActivity (e.g. AppCompatActivity). */
        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder setTitleTextSize(float titleTextSize) {
            return this;
        }

        public Builder setTitleTextColor(int titleTextColorRes) {
            return this;
        }

        public Builder setListType(int listType, int columns) {
            return this;
        }

        public Builder setItems(List<ItemModel> items) {
            this.items = items;
            return this;
        }

        public Builder setDialogStyle(int dialogStyle) {
            return this;
        }

        public PickerDialog create() {
            PickerDialog dialog = new PickerDialog();
            dialog.activity = (FragmentActivity) activity;
            dialog.titleRes = titleRes;
            dialog.items = items;
            return dialog;
        }
    }
}
