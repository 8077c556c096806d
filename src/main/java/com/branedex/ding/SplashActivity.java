package com.branedex.ding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.branedex.ding.Activities.EmployeeActivity;
import com.branedex.ding.Activities.EmployeeManageActivity;
import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.Model.AuthInfoModel;
import com.branedex.ding.Model.UserNode;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.constants.TokenStatus;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.LinkSpan;
import com.branedex.ding.util.PreferenceStore;

/**
 * Launcher screen. The "EXIT" extra (sent after the local data was wiped) closes the app, the
 * "toserror" extra asks the user to accept the terms first; otherwise a logged-in user's info is
 * refreshed and the user is sent to the screen that fits the stored nodes.
 */
public class SplashActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView errorText;
    private AppCompatButton retryBtn;
    private View tosLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EXIT closes every screen of the task, so nothing built on the wiped data stays open.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finishAffinity();
            return;
        }
        // The layout is inflated only after the EXIT check, so a closing launch builds no views.
        setContentView(R.layout.splash_activity);
        AppHelper.applyTypefaceRecursive(findViewById(android.R.id.content));
        Log.d("ContextStatus", "SplashActivity");

        progressBar = findViewById(R.id.progress_bar);
        errorText = findViewById(R.id.error_txt);
        retryBtn = findViewById(R.id.retry_btn);
        tosLayout = findViewById(R.id.tos_layout);

        // A retry runs start again, which hides the error text and this button first.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });

        // Only the exact text "true" opens the terms step; a missing extra gives null and a normal
        // start.
        String tosError = getIntent().getStringExtra("toserror");
        if (tosError != null && tosError.equals("true")) {
            showTermsStep();
        } else {
            start();
        }
    }

    /**
     * Not logged in: MainActivity, which opens the intro. Logged in (also with an expired token,
     * which the request renews): the user info is refreshed before routing.
     */
    private void start() {
        // Every state view is reset, so a retry or a return from the terms step starts with a
        // clean screen.
        errorText.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
        tosLayout.setVisibility(View.GONE);
        // Without a login no request is sent; an expired token still goes on, since the request
        // renews it.
        if (AppHelper.getTokenStatus(this) == TokenStatus.NOT_LOGIN) {
            openScreen(this, MainActivity.class);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        ProfileApi.refreshUserInfo(new RegisterCallback() {
            @Override
            public void onRegisterResultListener(boolean isError, String message) {
                // A failure in this handler is only logged; the screen stays as it was.
                try {
                    progressBar.setVisibility(View.GONE);
                    if (!isError) {
                        // The order matters: rescheduleAlarms and openHome both read USER_INFO, so
                        // it is saved first.
                        new PreferenceStore(getApplicationContext()).putString(PreferenceKey.USER_INFO.toString(), message);
                        AppHelper.rescheduleAlarms();
                        openHome(SplashActivity.this);
                    } else if (message.contains("toserror")) {
                        showTermsStep();
                    } else if (message.contains("logout")) {
                        // The login is gone: the wiped app starts again at the intro.
                        AppHelper.resetAllData();
                        openScreen(SplashActivity.this, MainActivity.class);
                    } else {
                        if (message.contains("resetnodes")) {
                            // The user's nodes changed; the selected node is picked again.
                            new PreferenceStore(getApplicationContext()).putInt(PreferenceKey.USER_NODE.toString(), -1);
                        }
                        // Without fresh info the stored one is used; with none, the user can retry.
                        if (!openHome(SplashActivity.this)) {
                            // The no-network, time-out and server markers become the "check the
                            // connection" text; other messages are shown as they are.
                            errorText.setText(AppHelper.localizeErrorMessage(message));
                            errorText.setVisibility(View.VISIBLE);
                            retryBtn.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the terms link and sends the acceptance; once accepted, the normal start follows.
     */
    private void showTermsStep() {
        progressBar.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
        // Without a login the terms cannot be accepted, so start sends the user to MainActivity
        // instead.
        if (AppHelper.getTokenStatus(this) == TokenStatus.NOT_LOGIN) {
            start();
            return;
        }
        tosLayout.setVisibility(View.VISIBLE);
        TextView tosText = findViewById(R.id.tos_txt);
        // The terms address is filled into the HTML message, and the links it makes become
        // URLSpans.
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(
                String.format(getResources().getString(R.string.tos_accept_msg), DingApplication.getInstance().getTermsUrl())));
        // Each URLSpan is swapped for a LinkSpan over the same start and end, so a tap is handled
        // by LinkSpan.
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new LinkSpan(span.getURL(), getApplicationContext()), start, end, 0);
        }
        tosText.setText(spannable);
        tosText.setMovementMethod(LinkMovementMethod.getInstance());

        // final because the callbacks below use it. Each call sets a new listener, replacing the
        // previous one.
        final AppCompatButton acceptBtn = findViewById(R.id.accept_tos_btn);
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled while the request runs, so it cannot be sent twice.
                // Any answer turns it back on.
                acceptBtn.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                ProfileApi.acceptTerms(new RegisterCallback() {
                    @Override
                    public void onRegisterResultListener(boolean isError, String message) {
                        try {
                            progressBar.setVisibility(View.GONE);
                            acceptBtn.setEnabled(true);
                            if (!isError) {
                                // After acceptance the whole start runs again, so the user info is
                                // refreshed before routing.
                                start();
                            } else if (message.contains("logout")) {
                                AppHelper.resetAllData();
                                openScreen(SplashActivity.this, MainActivity.class);
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the first screen for the stored user info and records the user type: an owner of any
     * node goes to ManagerActivity; an employee whose first node is activated to
     * EmployeeManageActivity, other employees to EmployeeActivity (invite, QR or wait step); a user
     * who may add a node and has none to MainActivity (the first menu). Returns false when no user
     * info is stored.
     */
    public static boolean openHome(Activity activity) {
        PreferenceStore store = new PreferenceStore(activity.getApplicationContext());
        AuthInfoModel authInfoModel;
        try {
            // Empty or unreadable USER_INFO (as after resetAllData) throws or gives null; both end
            // in false.
            authInfoModel = new JsonMapper<AuthInfoModel>().fromJson(store.getString(PreferenceKey.USER_INFO.toString()), AuthInfoModel.class);
        } catch (Exception e) {
            authInfoModel = null;
        }
        if (authInfoModel == null || authInfoModel.getNodes() == null) {
            return false;
        }

        // The image loader gets the current token before any home screen opens.
        DingApplication.getInstance().initImageLoader(DingApplication.getInstance().getToken());

        // A stored node that is no longer in the list is dropped, so the default is chosen again.
        int selectedNode = store.getInt(PreferenceKey.USER_NODE.toString());
        boolean hasOwnerNode = false;
        boolean selectedFound = false;
        for (UserNode node : authInfoModel.getNodes()) {
            if (AppConstants.OWNER_ROLE.equals(node.getType())) {
                hasOwnerNode = true;
            }
            if (node.getId() == selectedNode) {
                selectedFound = true;
            }
        }
        if (!selectedFound) {
            // -1 means no node is selected.
            store.putInt(PreferenceKey.USER_NODE.toString(), -1);
        }

        // No nodes: the user type is cleared. A user who may add a node gets the first menu;
        // anyone else goes to EmployeeActivity.
        if (authInfoModel.getNodes().size() == 0) {
            store.putString(PreferenceKey.User_TYPE.toString(), "");
            openScreen(activity, authInfoModel.isCan_add_node() ? MainActivity.class : EmployeeActivity.class);
        } else if (hasOwnerNode) {
            store.putString(PreferenceKey.User_TYPE.toString(), AppConstants.OWNER_ROLE);
            openScreen(activity, ManagerActivity.class);
        } else {
            store.putString(PreferenceKey.User_TYPE.toString(), "employee");
            // Only the first node's type is checked for an employee.
            if (AppConstants.ACTIVATED_STATUS.equals(authInfoModel.getNodes().get(0).getType())) {
                openScreen(activity, EmployeeManageActivity.class);
            } else {
                openScreen(activity, EmployeeActivity.class);
            }
        }
        return true;
    }

    private static void openScreen(Activity activity, Class<?> screen) {
        Intent intent = new Intent(activity, screen);
        // The task is cleared, so Back cannot return to the splash or to a screen opened before
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
