package com.branedex.ding.Library.catloadinglibrary;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A small modal loading dialog: a spinning wheel on a rounded dark card over a dimmed screen.
 * It is shown while a server request runs and dismissed when the answer comes. One instance may
 * be shown and dismissed many times.
 */
public class LoadingDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built in code; there is no layout resource.
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        FrameLayout card = new FrameLayout(requireContext());
        card.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Black at 200 of 255 alpha, so the card is mostly opaque.
        background.setColor(Color.argb(200, 0, 0, 0));
        // The corner radius is half the padding, which is 12dp.
        background.setCornerRadius(padding / 2f);
        card.setBackground(background);
        card.addView(new ProgressBar(requireContext()),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dialog.setContentView(card);

        if (dialog.getWindow() != null) {
            // The transparent window background means only the rounded card shows, not the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Taps beside the card do not close it; the back key still does.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void dismiss() {
        // Answers can come before show() was called or after the screen saved its state;
        // neither may crash the caller.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
