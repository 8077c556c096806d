/*
 * Entry activity that chooses the first onboarding screen and hosts the sign-in fragments.
 * onCreate checks, in order, the pending network-error flag, an "isWelcome" extra and the stored
 * token status, then calls showPage. showPage either swaps a fragment into fragment_container and
 * toggles the toolbar logo and title, or starts another activity on a cleared task. A logged-in
 * user who may add nodes but has none is sent to FirstMenuActivity; other logged-in states choose
 * no screen here. Back presses open an exit confirmation dialog.
 */
package com.branedex.ding;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.branedex.ding.Activities.EmployeeActivity;
import com.branedex.ding.Activities.FirstMenuActivity;
import com.branedex.ding.Activities.PageViewActivity;
import com.branedex.ding.Fragments.GetConfirmCodeFragment;
import com.branedex.ding.Fragments.GetMobileFragment;
import com.branedex.ding.Fragments.RefreshNetFragment;
import com.branedex.ding.Fragments.SplashFragment;
import com.branedex.ding.Fragments.WelcomeFragment;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.AuthInfoModel;
import com.branedex.ding.constants.OnboardingScreen;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.constants.TokenStatus;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;

public class MainActivity extends AppCompatActivity {

    /**
     * Created in onCreate; showPage dismisses it, if visible, before showing the refresh fragment.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's own logo and toolbar_title views replace the default title, and showPage
        // switches between them.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        loadingDialog = new LoadingDialog();

        Log.d("ContextStatus", "MainActivity");
        // The network-error flag is checked first, so it overrides both the welcome extra and the
        // login state.
        if (AppHelper.networkErrorPending) {
            showPage(OnboardingScreen.REFRESH_NET, "");
        } else {
            String welcome = getIntent().getStringExtra("isWelcome");
            // Any non-empty value of the extra selects the welcome screen; its content is not
            // otherwise read.
            if (welcome != null && !welcome.isEmpty()) {
                showPage(OnboardingScreen.WELCOME_FRAGMENT, "");
            } else {
                TokenStatus tokenStatus = AppHelper.getTokenStatus((Context) this);
                if (tokenStatus == TokenStatus.NOT_LOGIN) {
                    showPage(OnboardingScreen.FIRST_PAGER, "");
                } else {
                    PreferenceStore store = new PreferenceStore(MainActivity.this);
                    String loginInfo = store.getString(PreferenceKey.USER_INFO.toString());
                    AuthInfoModel authInfoModel = new JsonMapper<AuthInfoModel>().fromJson(loginInfo, AuthInfoModel.class);
                    // Reached only when logged in. The redirect needs both can_add_node and an
                    // empty node list.
                    if (authInfoModel.isCan_add_node() && authInfoModel.getNodes().size() == 0) {
                        showPage(OnboardingScreen.PAGER_ACTIVITY, "");
                    }
                }
            }
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * value is passed on only to GetConfirmCodeFragment and RefreshNetFragment; the other screens
     * ignore it.
     */
    public void showPage(OnboardingScreen screen, String value) {
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView logo = (ImageView) toolbar.findViewById(R.id.logo);
        TextView tv = (TextView) toolbar.findViewById(R.id.toolbar_title);
        AppHelper.applyTypefaceRecursive(toolbar);
        Intent intent;
        switch (screen) {
            case FIRST_PAGER:
                intent = new Intent(MainActivity.this, PageViewActivity.class);
                // NEW_TASK with CLEAR_TASK drops this activity and the rest of the task, so back
                // from the pager cannot return here. finish() also ends this instance at once.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            case WELCOME_FRAGMENT:
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.fragment_container, WelcomeFragment.newInstance(), "WELCOME_FRAGMENT").
                        commit();
                logo.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
                break;
            case GETMOBILE_FRAGMENT:
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.fragment_container, GetMobileFragment.newInstance(), "GEMOBILE_FRAGMENT").
                        commit();
                logo.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
                tv.setText(getResources().getString(R.string.enter_mobile_page_title));
                break;
            case GETCONFIRM_FRAGMENT:
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.fragment_container, GetConfirmCodeFragment.newInstance(value), "GETCONFIRM_FRAGMENT").
                        commit();
                // The title text is not set here, so it keeps whatever the previous screen left,
                // such as the mobile-entry title.
                logo.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
                break;
            case PAGER_ACTIVITY:
                intent = new Intent(MainActivity.this, FirstMenuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            case SPLASH_FRAGMENT:
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.fragment_container, SplashFragment.newInstance(), "SPLASH_FRAGMENT").
                        commit();
                break;
            case REFRESH_NET:

                // Non-owners leave for EmployeeActivity on a cleared task, and the break skips the
                // refresh fragment.
                if (!DingApplication.getInstance().isOwner()) {
                    Log.d("ContextStatus", "CallEmployeeActivityFromMain");
                    intent = new Intent(MainActivity.this, EmployeeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    break;
                }


                // The isVisible check keeps dismiss from running on a dialog that is not showing.
                if (loadingDialog != null && loadingDialog.isVisible())
                    loadingDialog.dismiss();

                getSupportFragmentManager().beginTransaction().
                        replace(R.id.fragment_container, RefreshNetFragment.newInstance(value), "REFRESH_FRAGMENT").
                        commit();
                break;

        }
    }


    @Override
    public void onBackPressed() {
        // super is not called, so back never pops fragments or leaves directly; it only opens the
        // exit dialog.
        showExitDialog();
    }

    private void showExitDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        AppCompatButton mFacebookButton = dialog.findViewById(R.id.ok_btn);
        mFacebookButton.setOnClickListener(e -> onExitOkClicked(dialog, e));
        AppCompatButton mSimpleButton = dialog.findViewById(R.id.cancel_btn);
        mSimpleButton.setOnClickListener(e -> onExitCancelClicked(dialog, e));

        AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());
        // The window attributes are copied, set to full width with wrapped height, and written
        // back after show() so they apply to the shown window.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * finish() only schedules destruction, so the dialog is dismissed in the same call, before the
     * activity's window goes away.
     */
    private void onExitOkClicked(Dialog d, View e) {
        finish();
        d.dismiss();
    }

    private static void onExitCancelClicked(Dialog d, View e) {
        d.dismiss();
    }

}
