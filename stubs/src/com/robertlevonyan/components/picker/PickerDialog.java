// Stand-in for com.robertlevonyan.components:Picker's dialog (the library is not served by the
// registry). Written from the app's calls: it lists the given items; choosing the camera item
// takes a photo with the platform camera, choosing the gallery item picks an image from the
// platform gallery, and the listener then gets the item's type and the image's Uri (null when
// nothing was taken or picked).
package com.robertlevonyan.components.picker;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PickerDialog extends DialogFragment {

    public static final int TYPE_LIST = 0;
    public static final int TYPE_GRID = 1;

    /** A bottom sheet. */
    public static final int DIALOG_MATERIAL = 20;
    /** A plain dialog in the middle of the screen. */
    public static final int DIALOG_STANDARD = 21;

    public interface OnPickerCloseListener {
        void onPickerClosed(int type, Uri uri);
    }

    private static final int REQUEST_CAMERA = 4101;
    private static final int REQUEST_GALLERY = 4102;
    private static final int REQUEST_PERMISSION = 4103;

    private FragmentActivity activity;
    private int titleRes;
    private float titleTextSize = 16f;
    private int titleTextColorRes;
    private int listType = TYPE_LIST;
    private int columns;
    private List<ItemModel> items = new ArrayList<>();
    private int dialogStyle = DIALOG_MATERIAL;
    private OnPickerCloseListener onPickerCloseListener;
    private int chosenType;

    public PickerDialog() {
    }

    public void show() {
        show(activity.getSupportFragmentManager(), "PickerDialog");
    }

    public void setPickerCloseListener(OnPickerCloseListener onPickerCloseListener) {
        this.onPickerCloseListener = onPickerCloseListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        Dialog dialog = dialogStyle == DIALOG_MATERIAL ? new BottomSheetDialog(context) : new AppCompatDialog(context);
        if (dialog instanceof AppCompatDialog) {
            ((AppCompatDialog) dialog).supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        }

        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        if (titleRes != 0) {
            TextView title = new TextView(context);
            title.setText(titleRes);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
            if (titleTextColorRes != 0) {
                title.setTextColor(ContextCompat.getColor(context, titleTextColorRes));
            }
            title.setPadding(0, 0, 0, pad);
            root.addView(title);
        }

        LinearLayout row = null;
        int perRow = listType == TYPE_GRID ? Math.max(1, columns) : 1;
        for (int i = 0; i < items.size(); i++) {
            if (i % perRow == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                root.addView(row);
            }
            View itemView = createItemView(context, items.get(i));
            row.addView(itemView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        // Rows of a grid are filled up so that their items keep the same width.
        if (row != null && listType == TYPE_GRID) {
            for (int i = items.size() % perRow; i > 0 && i < perRow; i++) {
                row.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1f));
            }
        }

        ScrollView scroll = new ScrollView(context);
        scroll.addView(root);
        dialog.setContentView(scroll);
        return dialog;
    }

    private View createItemView(Context context, final ItemModel item) {
        boolean grid = listType == TYPE_GRID;
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(grid ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        itemView.setGravity(grid ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
        itemView.setPadding(dp(8), dp(12), dp(8), dp(12));

        if (item.getItemIcon() != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(item.getItemIcon());
            int size = dp(40);
            if (item.isHasBackground()) {
                GradientDrawable shape = new GradientDrawable();
                if (item.getBackgroundType() == ItemModel.TYPE_CIRCLE) {
                    shape.setShape(GradientDrawable.OVAL);
                } else if (item.getBackgroundType() == ItemModel.TYPE_ROUNDED_SQUARE) {
                    shape.setCornerRadius(dp(8));
                }
                if (item.getItemBackgroundColor() != 0) {
                    shape.setColor(ContextCompat.getColor(context, item.getItemBackgroundColor()));
                }
                icon.setBackground(shape);
                icon.setPadding(dp(8), dp(8), dp(8), dp(8));
            }
            itemView.addView(icon, new LinearLayout.LayoutParams(size, size));
        }

        TextView label = new TextView(context);
        label.setText(item.getItemLabel());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setPadding(grid ? 0 : dp(16), grid ? dp(8) : 0, grid ? 0 : dp(16), 0);
        itemView.addView(label);

        itemView.setClickable(true);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(item.getType());
            }
        });
        return itemView;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void choose(int type) {
        chosenType = type;
        String permission = type == ItemModel.ITEM_CAMERA
                ? Manifest.permission.CAMERA : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        } else {
            launch();
        }
    }

    private void launch() {
        Intent intent;
        int requestCode;
        if (chosenType == ItemModel.ITEM_CAMERA) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            requestCode = REQUEST_CAMERA;
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            requestCode = REQUEST_GALLERY;
        }
        if (getDialog() != null) {
            getDialog().hide();
        }
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            close(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launch();
        } else {
            close(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            return;
        }
        Uri uri = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_GALLERY) {
                uri = data.getData();
            } else {
                uri = data.getData() != null ? data.getData() : savePhoto(data);
            }
        }
        close(uri);
    }

    // Without an output file the camera returns the photo as a bitmap; it is saved as a JPEG in
    // the app's own pictures folder so that it can be read by path.
    private Uri savePhoto(Intent data) {
        Bundle extras = data.getExtras();
        Object photo = extras != null ? extras.get("data") : null;
        if (!(photo instanceof Bitmap)) {
            return null;
        }
        File dir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = requireContext().getCacheDir();
        }
        File file = new File(dir, "picker_" + System.currentTimeMillis() + ".jpg");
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
        dismissAllowingStateLoss();
    }

    public static class Builder {
        private final Activity activity;
        private int titleRes;
        private float titleTextSize = 16f;
        private int titleTextColorRes;
        private int listType = TYPE_LIST;
        private int columns;
        private List<ItemModel> items = new ArrayList<>();
        private int dialogStyle = DIALOG_MATERIAL;

        /** The activity must be a FragmentActivity (e.g. AppCompatActivity). */
        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder setTitleTextSize(float titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        /** A color resource. */
        public Builder setTitleTextColor(int titleTextColorRes) {
            this.titleTextColorRes = titleTextColorRes;
            return this;
        }

        /** TYPE_LIST, or TYPE_GRID with the given number of columns. */
        public Builder setListType(int listType, int columns) {
            this.listType = listType;
            this.columns = columns;
            return this;
        }

        public Builder setItems(List<ItemModel> items) {
            this.items = new ArrayList<>(items);
            return this;
        }

        /** DIALOG_MATERIAL or DIALOG_STANDARD. */
        public Builder setDialogStyle(int dialogStyle) {
            this.dialogStyle = dialogStyle;
            return this;
        }

        public PickerDialog create() {
            PickerDialog dialog = new PickerDialog();
            dialog.activity = (FragmentActivity) activity;
            dialog.titleRes = titleRes;
            dialog.titleTextSize = titleTextSize;
            dialog.titleTextColorRes = titleTextColorRes;
            dialog.listType = listType;
            dialog.columns = columns;
            dialog.items = items;
            dialog.dialogStyle = dialogStyle;
            return dialog;
        }
    }
}
