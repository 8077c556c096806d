/*
 * Shows a QR scan step for the user whose JSON model arrives in the arguments. A ZBar scanner view
 * fills a frame, the scan button starts the camera when AppHelper reports camera permission, and
 * handleResult passes the decoded text to confirmScanResult. That method checks the code with
 * RegisterApi.verifyCode and moves EmployeeActivity to the final step on success. The reject
 * button calls submitScanResult with the rejected status, which refreshes the profile and shows
 * the wait step. Both requests share one loading dialog and route server error markers to
 * SplashActivity, while cameraStarted and resumeScan carry camera state across pause and resume.
 */
package com.branedex.ding.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.branedex.ding.Activities.EmployeeActivity;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.UserNode;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.constants.ApprovalStep;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;

import androidx.fragment.app.Fragment;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

//qr code scan screen
public class EmployeeQrFragment extends Fragment implements ZBarScannerView.ResultHandler{

    /**
     * Taken from the parsed model and sent with both the reject request and the code verification.
     */
    private int userId;
    /**
     * Raw user JSON from the arguments, passed on to the final step after a verified scan.
     */
    String modelString;
    LoadingDialog loadingDialog;

    /**
     * Placeholder image that is hidden when the scan button starts the camera.
     */
    private ImageView scanPreview;

    /**
     * Built in onCreateView and attached to content_frame. The camera runs only between a
     * startCamera call and the next stopCamera.
     */
    private ZBarScannerView scannerView;
    /**
     * Set on pause when the camera was started by the scan button, so the camera restarts only if
     * it was running.
     */
    private boolean resumeScan =false;
    /**
     * Set by the scan button and cleared when a result arrives; onPause copies it into resumeScan.
     */
    private boolean cameraStarted =false;
    ViewGroup contentFrame;

    /**
     * The model travels only through the arguments under "modelstring", which onCreate reads back,
     * so the fragment has to be built here.
     */
    public static final EmployeeQrFragment newInstance(String modelString)
    {
        EmployeeQrFragment f = new EmployeeQrFragment();
        Bundle bundle = new Bundle();
        bundle.putString("modelstring", modelString);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modelString = getArguments().get("modelstring").toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.employee_qr_fragment, container, false);
        AppHelper.applyTypefaceRecursive(rootView);
        UserNode node = new JsonMapper<UserNode>().fromJson(modelString, UserNode.class);
        userId = node.getId();

        loadingDialog = new LoadingDialog();
        scanPreview = rootView.findViewById(R.id.image_view);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        TextView titleText = toolbar.findViewById(R.id.toolbar_title);
        // The toolbar shows a fixed string resource rather than the model's title.
        titleText.setText(R.string.qrcode_scan);

        AppCompatButton acceptButton = rootView.findViewById(R.id.scan_btn);
        AppCompatButton rejectButton = rootView.findViewById(R.id.reject_btn);

            contentFrame = rootView.findViewById(R.id.content_frame);
            // A new scanner view is created and attached on each view creation. Its camera stays
            // off until the scan button is pressed.
            scannerView =new ZBarScannerView(getActivity());
            contentFrame.addView(scannerView);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is read from a static flag on AppHelper. When it is false, only a
                // toast appears and the camera stays off.
                if(AppHelper.cameraPermissionGranted) {
                    scanPreview.setVisibility(View.GONE);
                    // The handler is registered before starting so the first decoded result
                    // reaches handleResult(Result).
                    scannerView.setResultHandler(EmployeeQrFragment.this);
                    scannerView.startCamera();
                    cameraStarted = true;
                }else{
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.set_permission_msg), Toast.LENGTH_LONG).show();
                }
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reject reuses the generic action request, so the scanData parameter carries the
                // rejected status here rather than a scanned code.
                submitScanResult(AppConstants.REJECTED_STATUS);
            }
        });

        return rootView;
    }

    /**
     * Sends scanData as the action for userId, with the token read from the preference store under
     * TOKEN_STRING. It does nothing when the fragment is detached.
     */
    private void submitScanResult(final String scanData)
    {
        if(isAdded()) {
            PreferenceStore store = new PreferenceStore(getActivity().getApplicationContext());
            String tokenString = store.getString(PreferenceKey.TOKEN_STRING.toString());

            //show loading dialog
            if(!loadingDialog.isAdded()) {
                // The isAdded check keeps the shared dialog instance from being shown twice.
                loadingDialog.show(getActivity().getSupportFragmentManager(), "");
            }
            RegisterApi.requestAction(scanData, userId, tokenString, new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean result, String jsonString) {
                    try {
                        loadingDialog.dismiss();
                        // A false result is success. The profile is then refreshed before the wait
                        // step is shown.
                        if (!result) {
                            if (isAdded()) {
                                ProfileApi.refreshUserInfo(new RegisterCallback() {
                                    @Override
                                    public void onRegisterResultListener(boolean result, String jsonString) {
                                        // The nested callback may arrive after detach, so
                                        // attachment is checked before the dialog or activity is
                                        // used.
                                        if (!isAdded()) {
                                            return;
                                        }
                                        loadingDialog.dismiss();
                                        if (!result) {
                                            PreferenceStore tempStore = new PreferenceStore(getActivity().getApplicationContext());
                                            // Stores the refreshed profile under USER_INFO and
                                            // reschedules alarms, then shows WAIT_FRAGMENT with an
                                            // empty model string.
                                            tempStore.putString(PreferenceKey.USER_INFO.toString(), jsonString);
                                            AppHelper.rescheduleAlarms();
                                            ((EmployeeActivity) getActivity()).showScreen(ApprovalStep.WAIT_FRAGMENT, "");
                                        } else if (jsonString.contains("toserror")) {
                                            // Markers are checked in the order toserror, logout,
                                            // resetnodes, then anything else becomes a toast. This
                                            // order matches the accept screen's routing.
                                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("toserror", "true");
                                            startActivity(intent);
                                        } else if (jsonString.contains("logout")) {
                                            AppHelper.resetAllData();
                                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("EXIT", true);
                                            startActivity(intent);
                                        } else if (jsonString.contains("resetnodes")) {
                                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(getActivity().getApplicationContext(), jsonString, Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                            }
                        } else {
                            //we got an error message from server
                            if (jsonString.contains("toserror")) {
                                // Applies the same marker routing, here to the action request's
                                // own error text.
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("toserror", "true");
                                startActivity(intent);
                            } else if (jsonString.contains("logout")) {
                                AppHelper.resetAllData();
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("EXIT", true);
                                startActivity(intent);
                            } else if (jsonString.contains("resetnodes")) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                //region handle general error message
                                loadingDialog.dismiss();
                                // Only this general branch dismisses the dialog again; the marker
                                // branches leave for SplashActivity instead.
                                Toast.makeText(getActivity().getApplicationContext(), jsonString, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }catch(Exception ex){}
                }
            });

        }
    }
    /**
     * Checks a scanned code with RegisterApi.verifyCode rather than the action request. On success
     * it moves to the final step and passes modelString on, so the next screen gets the same user.
     */
    private void confirmScanResult(final String scanData)
    {
        if(isAdded()) {
            PreferenceStore store = new PreferenceStore(getActivity().getApplicationContext());
            String tokenString = store.getString(PreferenceKey.TOKEN_STRING.toString());

            //show loading dialog
            if(!loadingDialog.isAdded()) {
                loadingDialog.show(getActivity().getSupportFragmentManager(), "");
            }
            RegisterApi.verifyCode(scanData, userId, tokenString, new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean result, String jsonString) {
                    try {
                        loadingDialog.dismiss();
                        // Success together with a detached host falls into the error branch, where
                        // the getActivity() calls throw and the catch swallows the exception.
                        if (!result && isAdded()) {
                            ((EmployeeActivity) getActivity()).showScreen(ApprovalStep.FINAL_LEVEL_FRAGMENT, modelString);
                        } else {
                            //we got an error message from server
                            if (jsonString.contains("toserror")) {
                                // toserror restarts at SplashActivity with a "toserror" extra,
                                // logout wipes data and exits through SplashActivity, and
                                // resetnodes restarts without extras.
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("toserror", "true");
                                startActivity(intent);
                            } else if (jsonString.contains("logout")) {
                                AppHelper.resetAllData();
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("EXIT", true);
                                startActivity(intent);
                            } else if (jsonString.contains("resetnodes")) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                //region handle general error message
                                Toast.makeText(getActivity().getApplicationContext(), jsonString, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }catch(Exception ex){}
                }
            });

        }
    }

    /**
     * Called by the scanner with a decoded code. It starts verification, then stops the camera and
     * clears cameraStarted, so a later pause does not restart it and another scan needs another
     * tap.
     */
    @Override
    public void handleResult(Result rawResult) {
        confirmScanResult(rawResult.getContents());
        scannerView.stopCamera();
        cameraStarted = false;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Example: after a tap, cameraStarted is true, and a pause sets resumeScan true and stops
        // the camera. This resume then clears resumeScan and restarts the camera. After a result,
        // cameraStarted is false, so no restart happens.
        if(resumeScan) {
            resumeScan = false;
            scannerView.startCamera();
        }
    }
    @Override
    public void onPause() {
        // Only a visible dialog is dismissed; a pending reply still runs later and rechecks
        // isAdded.
        if(loadingDialog != null){
            if(loadingDialog.isVisible()){
                loadingDialog.dismiss();
            }
        }
        if(scannerView!=null){
            // Marks whether the camera was running, so onResume restarts it only then.
            resumeScan = cameraStarted;
            // The camera is stopped on each pause, whether or not it was running.
            scannerView.stopCamera();
        }
        super.onPause();
    }
}
