/*
 * Lets a waiting employee check whether they have been approved. Tapping continue shows the
 * loading dialog and, unless a request is already pending, calls ProfileApi.refreshUserInfo. On a
 * false result, the returned user info is stored in PreferenceStore, alarms are rescheduled and
 * openAcceptFragment runs. openAcceptFragment reads that stored JSON back and moves
 * EmployeeActivity to the accept step with the first node. A true result is a server message,
 * which either restarts SplashActivity or is shown as a toast.
 */
package com.branedex.ding.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.branedex.ding.Activities.EmployeeActivity;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.AuthInfoModel;
import com.branedex.ding.Model.UserNode;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.constants.ApprovalStep;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;

public class EmployeeWaitFragment extends Fragment {

    LoadingDialog loadingDialog;

    /**
     * True from the moment a request is sent until its callback finishes. A tap in between sends
     * no second request.
     */
    private boolean isSubmitting = false;

    public static final EmployeeWaitFragment newInstance()
    {
        EmployeeWaitFragment fragment = new EmployeeWaitFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.employee_wait_fragment, container, false);

        AppHelper.applyTypefaceRecursive(v);

        loadingDialog = new LoadingDialog();

        Log.d("ContextStatus", "EmployeeWaitFragment");

        AppCompatButton continueBtn = (AppCompatButton) v.findViewById(R.id.continue_btn);

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new PreferenceStore(getActivity().getApplicationContext()).getString(PreferenceKey.TOKEN_STRING.toString());

                if(!loadingDialog.isAdded())
                    loadingDialog.show(getActivity().getSupportFragmentManager(), "");

                if(!isSubmitting && isAdded())
                {
                    isSubmitting = true;
                    ProfileApi.refreshUserInfo(new RegisterCallback() {
                        @Override
                        public void onRegisterResultListener(boolean result, String returnValue) {
                            try {

                                loadingDialog.dismiss();

                                // a false result carries the refreshed user info
                                if(!result)
                                {
                                    // Must be stored before openAcceptFragment runs, because that
                                    // method reads USER_INFO back from preferences rather than
                                    // taking it as a parameter.
                                    new PreferenceStore(getActivity().getApplicationContext()).putString(PreferenceKey.USER_INFO.toString(), returnValue);

                                    // Alarms are rescheduled from the freshly stored user info
                                    // before the screen changes.
                                    AppHelper.rescheduleAlarms();

                                    openAcceptFragment();

                                }else {
                                    // Same message routing as the other screens: "toserror",
                                    // "logout" and "resetnodes" are checked in that order, and
                                    // anything else becomes a toast.
                                    if (returnValue.contains("toserror")) {

                                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("toserror", "true");
                                        startActivity(intent);
                                    } else if (returnValue.contains("logout")) {

                                        AppHelper.resetAllData();

                                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("EXIT", true);
                                        startActivity(intent);
                                    } else if (returnValue.contains("resetnodes")) {

                                        Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    } else {

                                        Toast.makeText(getActivity().getApplicationContext(), returnValue,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }catch (Exception ex)
                            {

                            }
                            // Reset outside the try block, so even after an exception in the
                            // callback the next tap can send a new request.
                            isSubmitting = false;
                        }
                    });
                }

            }
        });

        return v;
    }

    /**
     * Moves to the accept step only when can_add_node is false and at least one node exists. The
     * first node is serialized back to JSON as the payload. In any other case nothing happens and
     * the user stays on this screen.
     */
    private void openAcceptFragment() {

        if(!isAdded())
            return;

        String use_info = new PreferenceStore(getActivity().getApplicationContext()).getString(PreferenceKey.USER_INFO.toString());

        JsonMapper<AuthInfoModel> jsonMapper = new JsonMapper<AuthInfoModel>();
        AuthInfoModel authInfoModel = jsonMapper.fromJson(use_info, AuthInfoModel.class);

        if(!authInfoModel.isCan_add_node())
        {
            if(authInfoModel.getNodes().size() > 0) {
                JsonMapper<UserNode> nodeJsonMapper = new JsonMapper<UserNode>();

                String acceptJson = nodeJsonMapper.toJson(authInfoModel.getNodes().get(0));
                ((EmployeeActivity)getActivity()).showScreen(ApprovalStep.ACCEPT_FRAGMENT, acceptJson);
            }
        }
    }

    @Override
    public void onPause() {
        // Closes the dialog if the screen is paused while a refresh is pending.
        if(loadingDialog != null && loadingDialog.isVisible())
            loadingDialog.dismiss();
        super.onPause();
    }
}
