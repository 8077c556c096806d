/*
 * Handles one device registration step inside ConnectDingActivity: the user enters a six-digit
 * code for the QR value passed as an argument. The next button validates the cleaned code, shows a
 * loading dialog and sends the QR value, the code and the stored token to
 * BusinessApi.checkDevicePassword. On success it stores code and QR under DEVICE_QR_INFO and moves
 * the activity to INSERT_INFO; known error markers restart SplashActivity, and other errors show a
 * toast. Taps outside text fields hide the keyboard, the back key returns to SCAN_QRCODE, and
 * onPause closes the dialog.
 */
package com.branedex.ding.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.branedex.ding.Activities.ConnectDingActivity;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Library.formattedittext.MaskedEditText;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.BusinessApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.constants.RegisterStep;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.PreferenceStore;

public class RegisterDeviceFragment extends Fragment {

    LoadingDialog loadingDialog;
    /**
     * Shared by every touch listener attached below. It is reset on ACTION_DOWN and set on
     * ACTION_MOVE, so lifting after a drag leaves the keyboard open.
     */
    private boolean touchMoved = false;
    private String qrCode = "";

    public RegisterDeviceFragment() {
    }

    public static final RegisterDeviceFragment newInstance(String qr) {
        RegisterDeviceFragment fragment = new RegisterDeviceFragment();
        Bundle args = new Bundle();
        args.putString("qr", qr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "qr" argument is required; if it is missing, toString() throws.
        qrCode = getArguments().get("qr").toString();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.register_device_fragment, container, false);
        AppHelper.applyTypefaceRecursive(rootView);
        // Listeners go on the whole inflated tree at once; views added to it later get none.
        attachTouchListeners(rootView);
        loadingDialog = new LoadingDialog();
        MaskedEditText passText = (MaskedEditText) rootView.findViewById(R.id.device_pass_txt);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is requested for the code field as soon as the view is built, and the field
        // takes focus.
        imm.showSoftInput(passText, InputMethodManager.SHOW_FORCED);
        passText.requestFocus();
        AppCompatButton nextBtn = (AppCompatButton) rootView.findViewById(R.id.next_step_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isAdded guards the calls to getActivity() made while setting up the request.
                if (validateCode(passText) && isAdded()) {
                    final PreferenceStore prefStore = new PreferenceStore(getActivity().getApplicationContext());
                    // The token is read from preferences at each click.
                    final String token = prefStore.getString(PreferenceKey.TOKEN_STRING.toString());
                    if (!loadingDialog.isAdded()) {
                        loadingDialog.show(getActivity().getSupportFragmentManager(), "");
                    }
                    // Mask characters are stripped before the digit conversion: "12 3-45_6" loses
                    // its space, underscore and dash and becomes "123456". validateCode cleans the
                    // code the same way.
                    String number = AppHelper.toEnglishDigits(passText.getText().toString().replace(" ", "").replace("_", "").replace("-", ""));
                    BusinessApi.checkDevicePassword(qrCode, number, token, new RegisterCallback() {
                        @Override
                        public void onRegisterResultListener(boolean errorHappened, String errorMsg) {
                            try {
                                // The dialog is dismissed first, so it closes on both outcomes;
                                // any exception in this handler is silently dropped.
                                loadingDialog.dismiss();
                                if (errorHappened == false) {
                                    // The stored value is the same cleaned code that was checked.
                                    String passWord = number;
                                    // The value is the code, then a comma, then the QR value: code
                                    // 123456 with QR "ABC" stores "123456,ABC".
                                    prefStore.putString(PreferenceKey.DEVICE_QR_INFO.toString(), passWord + "," + qrCode);
                                    ((ConnectDingActivity) getActivity()).showStep(RegisterStep.INSERT_INFO, "");
                                } else {
                                    // Markers are matched in order, first "toserror", then
                                    // "logout", then "resetnodes"; any other text is shown raw in
                                    // a toast.
                                    if (errorMsg.contains("toserror")) {
                                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("toserror", "true");
                                        startActivity(intent);
                                    } else if (errorMsg.contains("logout")) {
                                        // The logout branch clears all stored data before
                                        // SplashActivity is started with EXIT set.
                                        AppHelper.resetAllData();
                                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("EXIT", true);
                                        startActivity(intent);
                                    } else if (errorMsg.contains("resetnodes")) {
                                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    } else
                                        Toast.makeText(getActivity().getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {

                            }
                        }
                    });


                }
            }
        });
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back goes to the QR scan step of ConnectDingActivity instead of leaving the
                // activity; returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    ((ConnectDingActivity) getActivity()).showStep(RegisterStep.SCAN_QRCODE, "");
                    return true;
                }
                return false;
            }
        });
    }

    private boolean validateCode(MaskedEditText passText) {
        // The code is cleaned the same way as in the click handler. An empty result gets the
        // insert message, and any length other than six gets the six-digit message: "12 34"
        // becomes "1234", which has length 4 and is rejected.
        String code = AppHelper.toEnglishDigits(passText.getText().toString().replace(" ", "").replace("_", "").replace("-", ""));
        if (code.isEmpty()) {
            passText.setError(getActivity().getResources().getString(R.string.confirmcode_insert_msg));
            return false;
        } else if (code.length() != 6) {
            passText.setError(getActivity().getResources().getString(R.string.confirmcode_sixno_msg));
            return false;
        } else if (code.contains("-")) {
            passText.setError(getActivity().getResources().getString(R.string.confirmcode_sixno_msg));
            return false;
        }
        return true;
    }

    public void attachTouchListeners(View view) {
        // EditText views get no listener, so touching a field keeps the keyboard up; every other
        // view, containers included, gets one.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchMoved = false;
                    }
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        touchMoved = true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (touchMoved == false) {
                            AppHelper.hideKeyboard(getActivity());
                        }
                    }
                    // Returning false leaves the event to the view's own handling, so buttons
                    // still get their clicks.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            // Recurses through ViewGroup children only as they exist at the time of the call.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                attachTouchListeners(innerView);
            }
        }
    }

    @Override
    public void onPause() {
        // Closes the dialog if a check is still pending when the screen pauses.
        if (loadingDialog != null && loadingDialog.isVisible()) {
            loadingDialog.dismiss();
        }
        super.onPause();
    }
}
