/*
 * Offers a buy screen with three actions: send a call request through ProfileApi behind a loading
 * dialog, open the sell page URL from DingApplication in a viewer, and open the dialer on a fixed
 * number. The request result comes back through a callback into handleResult. handleResult closes
 * the dialog, then shows a confirmation toast or turns the error text into a restart of
 * SplashActivity or an error toast. onPause closes the dialog if it is still on screen.
 */
package com.branedex.ding.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.util.AppHelper;

public class BuyDingFragment extends Fragment {

    /**
     * The host activity, cast at each view creation; the click listeners use it for the fragment
     * manager and for a context.
     */
    private androidx.appcompat.app.AppCompatActivity activity;
    private LoadingDialog loadingDialog;

    public BuyDingFragment() {
    }

    public static final BuyDingFragment newInstance() {
        return new BuyDingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.buy_ding_fragment, container, false);
        activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
        AppHelper.applyTypefaceRecursive(rootView);
        loadingDialog = new LoadingDialog();
        /** Buy Request Btn **/
        androidx.appcompat.widget.AppCompatButton insertTicketBtn = (androidx.appcompat.widget.AppCompatButton) rootView.findViewById(R.id.insert_ticket);
        insertTicketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown only if it isn't already added, so a second tap while a
                // request is pending doesn't show it twice.
                if (!loadingDialog.isAdded()) {
                    loadingDialog.show(activity.getSupportFragmentManager(), "");
                }
                // The request is sent only while the fragment is attached, because the callback
                // later calls getActivity() and getResources().
                if (isAdded()) {
                    ProfileApi.sendCallRequest((errorHappened, errorMsg) -> {
                        handleResult(errorHappened, errorMsg);
                    });
                }
            }

            private void handleResult(boolean errorHappened, String errorMsg) {
                try {
                    loadingDialog.dismiss();
                    if (errorHappened) {
                        // Error text is matched by substring in a fixed order: "toserror", then
                        // "logout", then "resetnodes", so text holding several markers takes the
                        // first branch. For toserror, SplashActivity is started in a fresh task
                        // with the toserror extra set to "true".
                        if (errorMsg.contains("toserror")) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("toserror", "true");
                            startActivity(intent);
                        } else if (errorMsg.contains("logout")) {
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
                    } else {
                        Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.buy_request_send_msg), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {
                    // Any exception in the handler is printed and ignored, for example a null
                    // errorMsg, or getActivity() returning null after detach.
                    ex.printStackTrace();
                }
            }
        });

        /** Open Sell Page **/
        androidx.appcompat.widget.AppCompatButton connectWebSiteBtn = (androidx.appcompat.widget.AppCompatButton) rootView.findViewById(R.id.connect_website);
        connectWebSiteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read from DingApplication at each click, so the latest sell page
                // address is used.
                Intent buyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DingApplication.getInstance().getSellPageUrl()));
                BuyDingFragment.this.startActivity(buyIntent);

            }
        });

        /** Call Phone **/
        ImageView phoneIcon = (ImageView) rootView.findViewById(R.id.call_phone);
        phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only fills in the dialer; the user still places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:02100000000"));
                activity.startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        // Closes a dialog left over from a pending request; the null check covers a pause before
        // any view was created.
        if (loadingDialog != null && loadingDialog.isVisible()) {
            loadingDialog.dismiss();
        }
        super.onPause();
    }
}
