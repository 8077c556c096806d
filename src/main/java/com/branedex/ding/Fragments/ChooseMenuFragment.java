/*
 * Shows a menu page whose three buttons each start a separate activity, plus a link that opens a
 * confirmation dialog for changing the phone number. Confirming calls ProfileApi.logout through
 * requestNumberChange. On success, app data is reset and the splash activity is started with an
 * EXIT extra. A result containing "toserror" restarts the splash in a cleared task, and any other
 * error is shown as a toast. Every dialog and network step first checks isAdded so getActivity()
 * has a host.
 */
package com.branedex.ding.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.branedex.ding.Activities.BuyDingActivity;
import com.branedex.ding.Activities.ConnectDingActivity;
import com.branedex.ding.Activities.EmployeeActivity;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.PreferenceStore;

public class ChooseMenuFragment extends Fragment {

    private String message;

    /**
     * Keeps the message in the fragment arguments under "EXTRA_MESSAGE", so it is restored when
     * the system recreates the fragment; the Bundle is sized for that single entry.
     */
    public static final ChooseMenuFragment newInstance(String message) {
        ChooseMenuFragment fragment = new ChooseMenuFragment();
        final Bundle args = new Bundle(1);
        args.putString("EXTRA_MESSAGE", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance: without arguments or without the key, get(...)
        // yields null and toString() throws here.
        message = getArguments().get("EXTRA_MESSAGE").toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.page_two_slider_fragment, container, false);
        // Applies the app typeface to the whole inflated tree before the buttons are looked up and
        // wired.
        AppHelper.applyTypefaceRecursive(view);
        Log.d("ContextStatus", "ChooseMenuFragment");

        AppCompatButton buyDingBtn = view.findViewById(R.id.buy_ding_btn);
        buyDingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built from the application context, but startActivity is called on
                // the fragment, so it is launched through the host activity.
                Intent intent = new Intent(getActivity().getApplicationContext(), BuyDingActivity.class);
                startActivity(intent);
            }
        });

        AppCompatButton connectDingBtn = view.findViewById(R.id.have_ding_btn);
        connectDingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity().getApplicationContext(), ConnectDingActivity.class);
                startActivity(intent);
            }
        });

        AppCompatButton empBtn = view.findViewById(R.id.emplyee_btn);
        empBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity().getApplicationContext(), EmployeeActivity.class);
                startActivity(intent);
            }
        });

        PreferenceStore sharedPrefs = new PreferenceStore(getActivity().getApplicationContext());
        TextView changeSimBtn = view.findViewById(R.id.changesim_btn);

        String buttonText = getActivity().getResources().getString(R.string.change_number_title);
        // The resource string goes through Html.fromHtml, so markup inside it is rendered as
        // styling instead of as literal tags.
        changeSimBtn.setText(Html.fromHtml(buttonText));

        changeSimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseMenuFragment.this.showChangeNumberDialog();
            }
        });

        return view;
    }

    /**
     * Runs only while the fragment is attached, so getActivity() has a host. A failed call is taken as a
     * lost session: data is wiped and the app leaves through the splash screen.
     */
    private void requestNumberChange() {

        if (isAdded()) {
            ProfileApi.logout(new RegisterCallback() {

                @Override
                public void onRegisterResultListener(boolean isError, String result) {

                    try {
                        if (isError) {
                            // The check is a substring match, so any error text that contains
                            // "toserror" takes this branch.
                            if (result.contains("toserror")) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes the whole back stack,
                                // so the splash becomes the only activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("toserror", "true");
                                startActivity(intent);
                            } else
                                Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();

                        } else {

                            // Data is wiped before the splash starts, so the splash already sees
                            // the cleared state.
                            AppHelper.resetAllData();

                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            // CLEAR_TOP finishes any activities above an existing SplashActivity,
                            // which then receives the EXIT extra.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("EXIT", true);
                            startActivity(intent);
                        }

                    } catch (Exception ex) {
                        // Exceptions are printed and swallowed, for example when getActivity()
                        // returns null because the callback arrives after the fragment detached.
                        ex.printStackTrace();
                    }

                }
            });
        }
    }

    private void showChangeNumberDialog() {
        if (isAdded()) {

            Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Reuses the exit dialog layout and replaces only its message text.
            dialog.setContentView(R.layout.exit_dialog);
            TextView msgTxt = dialog.findViewById(R.id.message_txt);
            msgTxt.setText(getActivity().getResources().getString(R.string.change_phone_msg));

            AppCompatButton okBtn = dialog.findViewById(R.id.ok_btn);
            okBtn.setOnClickListener((view) -> {
                onConfirmChange(dialog, view);
            });

            AppCompatButton cancelBtn = dialog.findViewById(R.id.cancel_btn);
            cancelBtn.setOnClickListener((view) -> {
                dismissDialog(dialog, view);
            });

            AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Copying the current window attributes first means only width and height change; the
            // params are applied after show() so the full-width size takes effect on the visible
            // window.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialog.show();
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    private void onConfirmChange(Dialog dialog, View button) {

        // The logout request starts before the dialog closes; its callback does not use the
        // dialog.
        requestNumberChange();
        dialog.dismiss();
    }

    /**
     * Static because it touches no fragment state; the button argument is not used.
     */
    private static void dismissDialog(Dialog dialog, View button) {

        dialog.dismiss();
    }
}
