/*
 * Shown when the server can't be reached. Tapping the progress button runs a ServerChecker task,
 * with this fragment as its MessageCallback, while a loading dialog is up. onResult closes the
 * dialog. On success with an empty message, it clears the pending network error flag and restarts
 * SplashActivity in a new cleared task; otherwise it hides the helper text and shows the returned
 * message.
 */
package com.branedex.ding.Fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.MessageCallback;
import com.branedex.ding.util.ServerChecker;

public class RefreshNetFragment extends Fragment implements MessageCallback {


    TextView belowText;
    TextView errorMessage;
    LoadingDialog loadingDialog;
    ServerChecker refreshTask;
    /**
     * Empty by default; onCreate replaces it only with a non-empty argument. The message parameter
     * of onResult shadows this field.
     */
    String message = "";

    public RefreshNetFragment() {
    }

    public static final RefreshNetFragment newInstance(String message) {
        RefreshNetFragment f = new RefreshNetFragment();
        // A Bundle sized for its single entry.
        Bundle bdl = new Bundle(1);
        bdl.putString("message", message);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().get("message") != null && !getArguments().get("message").toString().isEmpty()) {
            message = getArguments().get("message").toString();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.refresh_net, container, false);
        loadingDialog = new LoadingDialog();
        Log.d("ContextStatus", "RefreshNetFragment");
        ImageButton closeProgoressBtn = (ImageButton) rootView.findViewById(R.id.progress);
        closeProgoressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
        errorMessage = (TextView) rootView.findViewById(R.id.error_message);
        belowText = (TextView) rootView.findViewById(R.id.below_txt);
        AppHelper.applyTypefaceRecursive(rootView);
        return rootView;
    }

    private void retry() {
        // Tapping again while a check runs starts another task, but the dialog isn't shown twice.
        if (!loadingDialog.isAdded()) {
            loadingDialog.show(getActivity().getSupportFragmentManager(), "");
        }
        // From API 11 on, the task runs on the shared thread pool rather than the serial executor,
        // so it doesn't wait behind other AsyncTasks; older versions use plain execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            refreshTask = new ServerChecker();
            // The callback is set before the task starts, so the result has a receiver.
            refreshTask.callback = this;
            refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            refreshTask = new ServerChecker();
            refreshTask.callback = this;
            refreshTask.execute(new Void[0]);
        }
    }

    @Override
    public void onResult(boolean result, String message) {

        /** Close Loading **/
        try {
            // The dialog is closed when it is visible, and any failure here is swallowed so the
            // result still reaches the UI.
            if (loadingDialog != null && loadingDialog.isVisible()) {
                loadingDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Success needs both a true result and an empty message; a true result that carries text
        // is shown as an error.
        if ((result == true) && message.isEmpty()) {
            errorMessage.setText("");
            belowText.setVisibility(View.VISIBLE);
            AppHelper.networkErrorPending = false;
            // NEW_TASK with CLEAR_TASK drops the current stack, so the splash flow starts over.
            Intent efaIntent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
            efaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
           startActivity(efaIntent);
        } else {
            belowText.setVisibility(View.INVISIBLE);
            errorMessage.setText(message);
        }
    }
}
