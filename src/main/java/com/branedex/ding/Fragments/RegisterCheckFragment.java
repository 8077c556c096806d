/*
 * Shows a single yes button that calls ProfileApi.setTelegramPhotoEnabled(true) while a loading
 * dialog is up. On success, the splash is started as a new cleared task and the host activity
 * finishes. On error, the result text is matched by substring in a fixed order: "toserror", then
 * "logout", then "resetnodes", then a toast. Each of the first three returns to the splash in a
 * different way, and the toast path also finishes the host.
 */
package com.branedex.ding.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.PreferenceStore;

public class RegisterCheckFragment extends Fragment {

    /**
     * Created anew in onCreateView; submitRegistration and onPause both use it.
     */
    LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.telegram_photo_check, container, false);
        AppHelper.applyTypefaceRecursive(view);
        loadingDialog = new LoadingDialog();

        AppCompatButton yesBtn = view.findViewById(R.id.yes_btn);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRegistration(true);
            }
        });
        return view;
    }



    private void submitRegistration(boolean state) {

        PreferenceStore sharedPrefs = new PreferenceStore(getActivity().getApplicationContext());
        // The isAdded check keeps the dialog from being shown twice when the button is tapped
        // again before the result arrives.
        if(!loadingDialog.isAdded())
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");

        ProfileApi.setTelegramPhotoEnabled(state, new RegisterCallback() {
            @Override
            public void onRegisterResultListener(boolean isError, String result) {

                // Each branch reaches back to the host activity through getActivity(), so any exception
                // thrown there is swallowed and the user gets no feedback.
                try {
                    loadingDialog.dismiss();
                    if (isError) {
                        // The first match wins, so a result containing both "toserror" and
                        // "logout" takes the toserror branch.
                        if (result.contains("toserror")) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("toserror", "true");
                            startActivity(intent);
                        }else if (result.contains("logout")){
                            // A "logout" result wipes app data and then brings back an existing
                            // splash with CLEAR_TOP and the EXIT extra, as a finished logout does
                            // elsewhere.
                            AppHelper.resetAllData();
                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("EXIT", true);
                            startActivity(intent);

                        } else if (result.contains("resetnodes")) {

                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        } else {
                            // An unrecognized error shows the text and then closes the host
                            // activity, so the user leaves this page either way.
                            Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }

                    } else {

                        // Uses the application context instead of getActivity(), so the restart does not
                        // rely on the activity for its context.
                        Intent intent = new Intent(DingApplication.getInstance().getAppContext(), SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        getActivity().finish();
                    }

                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Closes the loading dialog when the page pauses; a result arriving later still calls
        // dismiss on it.
        if (loadingDialog != null && loadingDialog.isVisible())
            loadingDialog.dismiss();
        super.onPause();
    }
}
