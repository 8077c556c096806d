/*
 * Drives the code-entry screen of the login: the mobile number comes in through the fragment
 * arguments, and a six-digit code is checked on the device before it is posted together with the
 * private code from PreferenceStore. A good answer is saved as token, update key, expiry and login
 * flag, then chains into a user-info request whose answer either opens home or restarts
 * SplashActivity. requestCall can replace the stored private code, so the next confirm posts the
 * new one. One LoadingDialog is shown before each request and dismissed in the callbacks and in
 * onPause.
 */
package com.branedex.ding.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.AuthModel;
import com.branedex.ding.R;
import com.branedex.ding.Services.ResultListener;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;

/**
 * Second login step: the code sent to the mobile number is checked together with the private code
 * GetMobileFragment stored. A good code stores the login (token, update key, expiry), loads the
 * user info and opens the user's first screen.
 */
public class GetConfirmCodeFragment extends Fragment {

    private String mobile;
    private EditText codeText;
    LoadingDialog loadingDialog;

    /**
     * The number travels in the arguments bundle under "mobile", so it survives the fragment being
     * recreated; onCreate reads it back with the same key.
     */
    public static final GetConfirmCodeFragment newInstance(String mobile) {
        GetConfirmCodeFragment fragment = new GetConfirmCodeFragment();
        final Bundle args = new Bundle(1);
        args.putString("mobile", mobile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null, so the fragment has to be built through newInstance; a
        // missing key gives "" and the message then shows an empty number.
        mobile = getArguments().getString("mobile", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.get_confirm_code_fragment, container, false);
        AppHelper.applyTypefaceRecursive(view);
        Log.d("ContextStatus", "GetConfirmCodeFragment");
        loadingDialog = new LoadingDialog();

        // The toolbar belongs to the host activity, which must have a view with id toolbar holding
        // a toolbar_title TextView.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.confirm_code_page_title);

        TextView messageText = view.findViewById(R.id.message_txt);
        // The resource string is used as a format pattern with the mobile number as its argument.
        messageText.setText(String.format(getResources().getString(R.string.confirm_code_sent_msg), mobile));

        codeText = view.findViewById(R.id.code_txt);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(codeText, InputMethodManager.SHOW_FORCED);
        codeText.requestFocus();

        AppCompatButton confirmBtn = view.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendCode calls getActivity(), so a click arriving after the fragment left its
                // activity is dropped here.
                if (validateCode() && isAdded()) {
                    // The same trim and conversion as in validateCode, so the posted code is
                    // exactly the value that passed the checks.
                    sendCode(AppHelper.toEnglishDigits(codeText.getText().toString().trim()));
                }
            }
        });

        TextView callBtn = view.findViewById(R.id.call_btn);
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCall();
            }
        });
        return view;
    }

    private boolean validateCode() {
        // Checks run on the converted text: "" gives the insert message, while "12345" or "12a456"
        // give the six-digits message.
        String code = AppHelper.toEnglishDigits(codeText.getText().toString().trim());
        if (code.isEmpty()) {
            codeText.setError(getResources().getString(R.string.confirmcode_insert_msg));
            return false;
        } else if (code.length() != 6 || !code.matches("\\d+")) {
            codeText.setError(getResources().getString(R.string.confirmcode_sixno_msg));
            return false;
        }
        codeText.setError(null);
        return true;
    }

    private void sendCode(String code) {
        // The application context lets the store outlive this fragment while the callbacks are
        // pending.
        final PreferenceStore prefs = new PreferenceStore(getActivity().getApplicationContext());
        String privateCode = prefs.getString(PreferenceKey.PRIVATE_NUMBER.toString());
        // A second tap while a request runs must not add the same dialog fragment again.
        if (!loadingDialog.isAdded()) {
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");
        }
        ProfileApi.postCredentials(code, privateCode, new RegisterCallback() {
            @Override
            public void onRegisterResultListener(boolean isError, String message) {
                try {
                    // On error the message is shown as text; on success it is the JSON that is
                    // parsed into an AuthModel.
                    if (isError) {
                        loadingDialog.dismiss();
                        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Stored the same way the request classes store a renewed token.
                    AuthModel authModel = new JsonMapper<AuthModel>().fromJson(message, AuthModel.class);
                    prefs.putString(PreferenceKey.TOKEN_STRING.toString(), authModel.getToken());
                    prefs.putString(PreferenceKey.UPDATE_KEY.toString(), authModel.getUpdate_key());
                    prefs.putString(PreferenceKey.EXPIRE_DATE.toString(), authModel.getExpiry());
                    prefs.putBoolean(PreferenceKey.LOGIN_STATE.toString(), true);
                    // The refresh counter starts from zero for the new login.
                    AppHelper.tokenRefreshCount = 0;
                    DingApplication.getInstance().destroyImageLoader();
                    // The dialog stays up here; loadUserInfo's callback dismisses it.
                    loadUserInfo(prefs);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void loadUserInfo(final PreferenceStore prefs) {
        ProfileApi.refreshUserInfo(new RegisterCallback() {
            @Override
            public void onRegisterResultListener(boolean isError, String message) {
                try {
                    // Dismissed first so both branches leave the screen without the dialog.
                    loadingDialog.dismiss();
                    if (!isError) {
                        // The raw answer is stored as USER_INFO before alarms are rescheduled and
                        // home is opened.
                        prefs.putString(PreferenceKey.USER_INFO.toString(), message);
                        AppHelper.rescheduleAlarms();
                        SplashActivity.openHome(getActivity());
                    } else {
                        // The splash screen deals with the terms step and the other failures.
                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the task, so back cannot return to this
                        // login screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Only answers containing "toserror" add the extra, which SplashActivity
                        // receives as the string "true".
                        if (message.contains("toserror")) {
                            intent.putExtra("toserror", "true");
                        }
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server to read the code out in a phone call; the reply carries a new private code.
     */
    private void requestCall() {
        // The dialog and later the callbacks need getActivity(), so nothing starts once the
        // fragment is detached.
        if (!isAdded()) {
            return;
        }
        if (!loadingDialog.isAdded()) {
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");
        }
        ProfileApi.requestCodeByCall(mobile, new ResultListener() {
            @Override
            public void onError(String key, Object object) {
                try {
                    loadingDialog.dismiss();
                    // The error key itself is shown as the toast text.
                    Toast.makeText(getActivity().getApplicationContext(), key, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuccess(String message, Object object) {
                try {
                    loadingDialog.dismiss();
                    // The object is cast to String and replaces PRIVATE_NUMBER, so the next
                    // sendCode posts this new private code.
                    new PreferenceStore(getActivity().getApplicationContext()).putString(PreferenceKey.PRIVATE_NUMBER.toString(), (String) object);
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.call_request_sent_msg), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onPause() {
        // A callback that arrives later still calls dismiss, which LoadingDialog only acts on
        // while it has a fragment manager.
        if (loadingDialog != null && loadingDialog.isVisible()) {
            loadingDialog.dismiss();
        }
        super.onPause();
    }
}
