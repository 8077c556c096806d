/*
 * Shows registration details decoded from a JSON argument into an InfoModel so the user can review
 * them. The user can go back to the INSERT_INFO step with the model re-serialized, or confirm.
 * Confirming reads a token and the stored QR info from preferences and calls
 * BusinessApi.registerBusiness. On success it chains into ProfileApi.refreshUserInfo, which stores
 * the user info, reschedules alarms and moves the host ConnectDingActivity to FINAL_LEVEL with the
 * unit name. One LoadingDialog spans both calls and is closed on every exit path or on pause.
 * Network, timeout and server errors open a retry dialog that runs submitInfo again.
 */
package com.branedex.ding.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.branedex.ding.Activities.ConnectDingActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.InfoModel;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.BusinessApi;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.constants.RegisterStep;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;

public class ConfirmInfoFragment extends Fragment {

    private LoadingDialog loadingDialog;
    private String infoJson = "";
    private InfoModel infoModel;

    /**
     * Stores the JSON under "GETMODELINFO" so it survives recreation through the fragment
     * arguments.
     */
    public static final ConfirmInfoFragment newInstance(String json) {
        ConfirmInfoFragment fragment = new ConfirmInfoFragment();
        final Bundle args = new Bundle(1);
        args.putString("GETMODELINFO", json);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; a missing key makes get(...) null and toString()
        // throws.
        infoJson = getArguments().get("GETMODELINFO").toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.confirm_info_fragment, container, false);
        AppHelper.applyTypefaceRecursive(view);
        // submitInfo and proceedWithUnit use loadingDialog without a null check, so they can only
        // run after this view has been created.
        loadingDialog = new LoadingDialog();

        // Parsing happens here rather than in onCreate, so each recreated view rebuilds infoModel
        // from the original argument JSON.
        infoModel = new JsonMapper<InfoModel>().fromJson(infoJson, InfoModel.class);

        TextView categoryTxt = view.findViewById(R.id.categgory_txt);
        categoryTxt.setText(infoModel.getCategory());

        TextView jobTxt = view.findViewById(R.id.job_txt);
        jobTxt.setText(infoModel.getJob());

        TextView typeTxt = view.findViewById(R.id.type_txt);
        typeTxt.setText(infoModel.getType());
        // The type row appears only for a non-null, non-empty value; an empty type "" hides both
        // its title and its value.
        if (infoModel.getType() != null && !infoModel.getType().isEmpty()) {

            view.findViewById(R.id.type_txt).setVisibility(View.VISIBLE);
            view.findViewById(R.id.type_title).setVisibility(View.VISIBLE);

        } else {
            view.findViewById(R.id.type_txt).setVisibility(View.GONE);
            view.findViewById(R.id.type_title).setVisibility(View.GONE);
        }

        TextView unitNameTxt = view.findViewById(R.id.unitname_txt);
        unitNameTxt.setText(infoModel.getUnitName());

        TextView nameTxt = view.findViewById(R.id.yourname_txt);
        nameTxt.setText(infoModel.getYourName());

        TextView lastNameTxt = view.findViewById(R.id.yourlastname_txt);
        lastNameTxt.setText(infoModel.getYourLastName());

        TextView genderTxt = view.findViewById(R.id.gender_txt);
        genderTxt.setText(infoModel.getGender());
        long node = DingApplication.getInstance().getUserNodeId();
        // When the application reports a node id above zero, the name, last-name and gender rows
        // and their titles are hidden; zero or below shows all six.
        if (node > 0) {

            view.findViewById(R.id.yourname_txt).setVisibility(View.GONE);
            view.findViewById(R.id.yourlastname_txt).setVisibility(View.GONE);
            view.findViewById(R.id.gender_txt).setVisibility(View.GONE);

            view.findViewById(R.id.yourname_title).setVisibility(View.GONE);
            view.findViewById(R.id.yourlastname_title).setVisibility(View.GONE);
            view.findViewById(R.id.gender_title).setVisibility(View.GONE);

        } else {

            view.findViewById(R.id.yourname_title).setVisibility(View.VISIBLE);
            view.findViewById(R.id.yourlastname_title).setVisibility(View.VISIBLE);
            view.findViewById(R.id.gender_title).setVisibility(View.VISIBLE);

            view.findViewById(R.id.yourname_txt).setVisibility(View.VISIBLE);
            view.findViewById(R.id.yourlastname_txt).setVisibility(View.VISIBLE);
            view.findViewById(R.id.gender_txt).setVisibility(View.VISIBLE);
        }

        TextView stateTxt = view.findViewById(R.id.state_txt);
        stateTxt.setText(infoModel.getState());

        TextView cityTxt = view.findViewById(R.id.city_txt);
        cityTxt.setText(infoModel.getCity());

        AppCompatButton correctBtn = view.findViewById(R.id.correct_btn);
        correctBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model is serialized as shown, so the INSERT_INFO step opens prefilled with
                // these values.
                String jsonInfo = new JsonMapper<InfoModel>().toJson(infoModel);
                // The cast assumes ConnectDingActivity is the host; any other host throws
                // ClassCastException here.
                ConnectDingActivity connectDingActivity = (ConnectDingActivity) getActivity();
                connectDingActivity.showStep(RegisterStep.INSERT_INFO, jsonInfo);
            }
        });

        AppCompatButton okBtn = view.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitInfo();
            }
        });

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        return view;
    }

    private void submitInfo() {

        PreferenceStore sharedPrefs = new PreferenceStore(getActivity().getApplicationContext());

        String token = sharedPrefs.getString(PreferenceKey.TOKEN_STRING.toString());
        String QrCode = sharedPrefs.getString(PreferenceKey.DEVICE_QR_INFO.toString());

        // The stored QR info holds two comma-separated parts
        String[] qrCodes = QrCode.split(",");

        // The QR info is split on commas and the parts are passed in reverse order: "a,b" gives
        // qrCodes[0]="a" and qrCodes[1]="b", so registerBusiness receives "b" and then "a". A
        // value without a comma makes qrCodes[1] throw.
        if (isAdded()) {

            // The isAdded check stops the same DialogFragment from being shown twice, for example
            // when a retry starts while it is still up.
            if (!loadingDialog.isAdded())
                loadingDialog.show(getActivity().getSupportFragmentManager(), "");

            BusinessApi.registerBusiness(infoModel, token, qrCodes[1], qrCodes[0], new RegisterCallback() {

                @Override
                public void onRegisterResultListener(boolean isError, String result) {

                    try {

                        // Here a false isError is the success path. The loading dialog stays open,
                        // and proceedWithUnit closes it when its own call returns.
                        if (!isError)
                            proceedWithUnit(infoModel.getUnitName());
                        else {

                            loadingDialog.dismiss();

                            if (result.contains("toserror")) {

                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("toserror", "true");
                                startActivity(intent);
                            }

                            // Three error keys lead to the retry dialog instead of a toast; for
                            // example, a result containing "timeouterror" offers a retry.
                            if (result.contains("neterror"))
                                ConfirmInfoFragment.this.showRetryDialog();
                            else if (result.contains("timeouterror"))
                                ConfirmInfoFragment.this.showRetryDialog();
                            else if (result.contains("servererror"))
                                ConfirmInfoFragment.this.showRetryDialog();
                            else
                                Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception ignored) {

                        ignored.printStackTrace();
                    }
                }

            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused to receive key events, which lets the back
        // key be intercepted while this page is shown.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Reacting only on ACTION_UP makes one press act once. Returning true consumes the
                // event, so back returns to INSERT_INFO with the current model instead of the
                // default back handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    String jsonInfo = new JsonMapper<InfoModel>().toJson(infoModel);

                    ConnectDingActivity connectDingActivity = (ConnectDingActivity) getActivity();
                    connectDingActivity.showStep(RegisterStep.INSERT_INFO, jsonInfo);

                    return true;
                }
                return false;
            }
        });

    }

    private void proceedWithUnit(final String unit) {

        if (isAdded()) {

            final PreferenceStore sharedPrefs = new PreferenceStore(getActivity().getApplicationContext());

            ProfileApi.refreshUserInfo(new RegisterCallback() {

                @Override
                public void onRegisterResultListener(boolean isError, String result) {

                    try {

                        // Dismissing first closes the loading dialog that submitInfo opened,
                        // whichever branch follows.
                        loadingDialog.dismiss();

                        if (!isError) {

                            // The raw result string is stored as the user info before alarms are
                            // rescheduled and before the step changes.
                            sharedPrefs.putString(PreferenceKey.USER_INFO.toString(), result);
                            AppHelper.rescheduleAlarms();

                            ConnectDingActivity connectDingActivity = (ConnectDingActivity) getActivity();
                            connectDingActivity.showStep(RegisterStep.FINAL_LEVEL, unit);
                        } else if (result.contains("toserror")) {

                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("toserror", "true");
                            startActivity(intent);
                        } else if (result.contains("resetnodes")) {

                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else
                            Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();

                    } catch (Exception ignored) {

                        ignored.printStackTrace();
                    }
                }

            });
        }
    }

    @Override
    public void onPause() {
        // Closes the loading dialog when the page leaves the foreground; isVisible skips a dialog
        // that was never shown.
        if (loadingDialog != null && loadingDialog.isVisible())
            loadingDialog.dismiss();
        super.onPause();
    }

    private void showRetryDialog() {
        if (isAdded()) {

            Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.refresh_net_dialog);
            // Not cancelable, so the dialog closes only through its button, which always retries.
            dialog.setCancelable(false);

            AppCompatButton okBtn = dialog.findViewById(R.id.ok_btn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // submitInfo runs before this dialog closes and may show the loading dialog
                    // again.
                    ConfirmInfoFragment.this.submitInfo();
                    dialog.dismiss();
                }
            });

            AppHelper.applyTypefaceRecursive((ViewGroup) dialog.getWindow().getDecorView());

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialog.show();
            dialog.getWindow().setAttributes(layoutParams);
        }
    }
}
