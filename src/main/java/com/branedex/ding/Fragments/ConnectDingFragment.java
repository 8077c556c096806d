/*
 * Hosts a ZBar camera scanner inside the content frame. The scan button starts the camera only
 * when AppHelper's permission flag is set, and hides itself and the logo. The first decoded QR
 * contents go to the host ConnectDingActivity as the INSERT_PASSWORD step, and then the camera
 * stops. A hidden logo marks that scanning was started, and onPause and onResume use that marker
 * with resumeScan to stop and restart the camera. The back key is forwarded to the activity's
 * onBackPressed.
 */
package com.branedex.ding.Fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import com.branedex.ding.Activities.ConnectDingActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.R;
import com.branedex.ding.constants.RegisterStep;
import com.branedex.ding.util.AppHelper;

public class ConnectDingFragment extends Fragment implements ZBarScannerView.ResultHandler {

    private ZBarScannerView scanner;
    private ImageView logoView;
    /**
     * Set by onPause when it stops an active camera, and cleared by onResume when it restarts the
     * camera.
     */
    private boolean resumeScan = false;
    ViewGroup contentFrame;

    public static final ConnectDingFragment newInstance() {
        ConnectDingFragment fragment = new ConnectDingFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.connect_ding_fragment, container, false);
        AppHelper.applyTypefaceRecursive(view);

        logoView = view.findViewById(R.id.image_view);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.connect_ding_title_frag);

        contentFrame = view.findViewById(R.id.content_frame);

        // A new scanner view is added to the frame each time the view is created; the camera stays
        // off until the scan button is pressed.
        scanner = new ZBarScannerView(getActivity());
        contentFrame.addView(scanner);

        AppCompatButton scanBtn = view.findViewById(R.id.scan_btn);
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission is only read from the shared flag here, never requested; without
                // it a long toast asks the user to grant it.
                if (AppHelper.cameraPermissionGranted) {
                    view.setVisibility(View.INVISIBLE);
                    logoView.setVisibility(View.GONE);
                    // The result handler is set before the camera starts so the first decode
                    // reaches handleResult.
                    scanner.setResultHandler(ConnectDingFragment.this);
                    scanner.startCamera();
                } else
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.set_permission_msg), Toast.LENGTH_LONG).show();

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().onBackPressed();
                    return true;
                }
                return false;
            }
        });

        // Restart the scanner if it was stopped when the fragment was paused
        if (resumeScan) {
            resumeScan = false;
            scanner.startCamera();
        }
    }


    private void submitPassword(String qrCodes) {

        if (isAdded()) {

            try {
                // The cast and the step change sit inside the try, so a host that is not
                // ConnectDingActivity ends in the retry toast instead of a crash.
                ConnectDingActivity connectDingActivity = (ConnectDingActivity) getActivity();
                connectDingActivity.showStep(RegisterStep.INSERT_PASSWORD, qrCodes);

            } catch (Exception ex) {


                // The toast uses the application context from DingApplication instead of the
                // activity.
                Toast.makeText(DingApplication.getInstance().getAppContext(), getResources().getString(R.string.try_again_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void handleResult(Result rawResult) {

        String qrCode = rawResult.getContents();
        // The raw contents are passed on unchanged before the camera is stopped.
        submitPassword(qrCode);

        scanner.stopCamera();
    }


    /**
     * Stops the camera; resumeScan is set only when scanning was started (the logo is hidden then),
     * so the next resume restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (scanner != null && logoView.getVisibility() == View.GONE) {
            resumeScan = true;
            scanner.stopCamera();
        }
    }
}
