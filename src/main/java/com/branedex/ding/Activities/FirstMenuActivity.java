/*
 * Shows the first menu as a single fragment created with the "menu1" argument and asks for
 * confirmation whenever back is pressed. The exit dialog reuses the exit_dialog layout, widens it
 * to full width after it is shown, and finishes the activity on ok.
 */
package com.branedex.ding.Activities;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.branedex.ding.Fragments.ChooseMenuFragment;
import com.branedex.ding.R;
import com.branedex.ding.util.AppHelper;

public class FirstMenuActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_menu_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Log.d("ContextStatus","FirstMenuActivity");
        // The menu fragment is committed on every creation and replaces whatever is already in
        // fragment_container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, ChooseMenuFragment.newInstance("menu1"), "CHOOSE_MENU_FRAGMENT").commit();
        AppHelper.applyTypefaceRecursive(toolbar);
    }


    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        final Dialog dialog = new Dialog(FirstMenuActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);

        AppCompatButton loginButton = dialog.findViewById(R.id.ok_btn);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });

        AppCompatButton cancelButton = dialog.findViewById(R.id.cancel_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ViewGroup rootView = (ViewGroup) dialog.getWindow().getDecorView();

        AppHelper.applyTypefaceRecursive(rootView);

        // Width and height are set on a copy of the window attributes and applied once the dialog
        // is shown.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }
}
