/*
 * Shows a screen where the employee accepts or rejects a pending request for the user described by
 * a JSON model in the fragment arguments, and sends that choice to the server. newInstance stores
 * the JSON, onCreate reads it back, and onCreateView parses it into a UserNode, fills the toolbar
 * and greeting texts and wires both buttons to submitDecision. submitDecision shows the loading
 * dialog, sends the decision with the user id and the application token, and routes on the
 * asynchronous reply. After an accept, EmployeeActivity moves to the QR or final step. After a
 * reject, the profile is refreshed and the app restarts at FirstMenuActivity, while server error
 * markers lead back to SplashActivity.
 */
package com.branedex.ding.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.branedex.ding.Activities.EmployeeActivity;
import com.branedex.ding.Activities.FirstMenuActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.Model.UserNode;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.api.ProfileApi;
import com.branedex.ding.api.RegisterApi;
import com.branedex.ding.api.RegisterCallback;
import com.branedex.ding.constants.AppConstants;
import com.branedex.ding.constants.ApprovalStep;
import com.branedex.ding.constants.PreferenceKey;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;
import com.branedex.ding.util.PreferenceStore;

import org.json.JSONObject;

//accept or reject screen
public class EmployeeAcceptFragment extends Fragment {

    /**
     * Id taken from the parsed model in onCreateView and sent with the decision request.
     */
    int userId;
    /**
     * Raw user JSON from the arguments, parsed for display and passed unchanged to the next step
     * screen after an accept.
     */
    String modelString;
    /**
     * Created in onCreateView and shared by submitDecision, its reply callbacks and onPause; it is
     * shown while a request is in flight.
     */
    LoadingDialog loadingDialog;

    /**
     * The model travels only through the arguments, and onCreate reads the same "modelstring" key
     * back, so the fragment has to be built here; without arguments, getArguments() returns null
     * and onCreate throws.
     */
    public static final EmployeeAcceptFragment newInstance(String modelString)
    {
        EmployeeAcceptFragment f = new EmployeeAcceptFragment();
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
        View rootView = inflater.inflate(R.layout.employee_accept_fragment, container, false);
        AppHelper.applyTypefaceRecursive(rootView);
        // The toolbar belongs to the host activity, so that activity's layout must hold
        // R.id.toolbar with a toolbar_title child.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        TextView titleText = toolbar.findViewById(R.id.toolbar_title);
        loadingDialog = new LoadingDialog();
        Log.d("ContextStatus","EmployeeAcceptFragment");

        // The model's title fills the toolbar and its id is kept in userId for submitDecision.
        UserNode node = (UserNode) new JsonMapper<UserNode>().fromJson(modelString, UserNode.class);
        titleText.setText(node.getTitle());
        userId = node.getId();

        TextView title_two = rootView.findViewById(R.id.title_two);
        // The prefix is picked by testing whether AppHelper.getGenderTitle() contains the male
        // title first, then the female one. For a male match the text is male_title3 + " " + first
        // name + " " + last name. With neither match the prefix is empty, so the text starts with
        // a space.
        title_two.setText(((AppHelper.getGenderTitle().contains(getActivity().getResources().getString(R.string.male_title)) ? getActivity().getResources().getString(R.string.male_title3):
                (AppHelper.getGenderTitle().contains(getActivity().getResources().getString(R.string.female_title)) ? getActivity().getResources().getString(R.string.female_title3):"")) + " " +
                node.getFirst_name() + " " + node.getLast_name()));

        TextView title_three = rootView.findViewById(R.id.title_three);
        // The first format slot always gets an empty string; only the node title fills the second.
        title_three.setText(String.format(getActivity().getResources().getString(R.string.employee_accept_page_message),"",node.getTitle()));

        AppCompatButton acceptButton = rootView.findViewById(R.id.accept_btn);
        AppCompatButton rejectButton = rootView.findViewById(R.id.reject_btn);

        acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // submitDecision compares against this same constant to choose the accept
                    // branch.
                    submitDecision(AppConstants.ACCEPTED_RESULT);
                }
            });
            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitDecision(AppConstants.REJECTED_STATUS);
                }
            });

            return rootView;
        }

    /**
     * Sends the decision for userId and handles the reply. It does nothing when the fragment is
     * detached, since it needs the activity for the dialog, the store and navigation.
     */
    private void submitDecision(final String decision)
    {
        if(isAdded()) {
            PreferenceStore store = new PreferenceStore(getActivity().getApplicationContext());
            // The token comes from the application singleton, unlike the QR screen, which reads it
            // from the preference store.
            String tokenString = DingApplication.getInstance().getToken();

            //show loading dialog
            if(!loadingDialog.isAdded()) {
                // The isAdded check keeps a repeated tap from showing the same dialog instance
                // while it is already up.
                loadingDialog.show(getActivity().getSupportFragmentManager(), "");
            }
            RegisterApi.requestAction(decision, userId, tokenString, new RegisterCallback() {
                @Override
                public void onRegisterResultListener(boolean result, String jsonString) {
                    // Any exception raised while handling the reply is caught and dropped at the
                    // end of this block, for example from getActivity() calls made after detach.
                    try {
                        loadingDialog.dismiss();
                        // A false result is the success path. True means jsonString carries an
                        // error message from the server.
                        if (!result) {
                            if (isAdded()) {
                                if (decision.equals(AppConstants.ACCEPTED_RESULT)) {
                                    try {
                                        JSONObject object = new JSONObject(jsonString);
                                        // An accept reply must be a JSON object with a boolean
                                        // is_physical_required. True leads to the QR scan step and
                                        // false to the final step, and both receive the same
                                        // modelString. If the field is missing, the inner catch
                                        // only prints the trace and the screen stays.
                                        boolean isPhysicalRequired = object.getBoolean("is_physical_required");

                                        loadingDialog.dismiss();
                                        if(isPhysicalRequired){
                                            ((EmployeeActivity) getActivity()).showScreen(ApprovalStep.QRCODE_FRAGMENT, modelString);
                                        }else{
                                            ((EmployeeActivity) getActivity()).showScreen(ApprovalStep.FINAL_LEVEL_FRAGMENT, modelString);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    // A reject refreshes the profile before leaving. The nested
                                    // callback runs later, so it rechecks isAdded before it
                                    // touches the activity.
                                    ProfileApi.refreshUserInfo(new RegisterCallback() {
                                        @Override
                                        public void onRegisterResultListener(boolean result, String jsonString) {
                                            loadingDialog.dismiss();
                                            if (!isAdded()) {
                                                return;
                                            }
                                            if (!result) {
                                                PreferenceStore tempStore = new PreferenceStore(getActivity().getApplicationContext());
                                                // Saves the refreshed profile JSON under USER_INFO
                                                // and reschedules alarms, then starts
                                                // FirstMenuActivity in a new task with the old task
                                                // cleared.
                                                tempStore.putString(PreferenceKey.USER_INFO.toString(), jsonString);
                                                AppHelper.rescheduleAlarms();
                                                Intent intent = new Intent(getActivity().getApplicationContext(), FirstMenuActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                            } else if (jsonString.contains("toserror")) {
                                                // Markers are tested with contains in the order
                                                // toserror, logout, resetnodes, so a message holding
                                                // several of them takes the first match. toserror
                                                // restarts at SplashActivity with a "toserror"
                                                // extra.
                                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                intent.putExtra("toserror", "true");
                                                startActivity(intent);
                                            } else if (jsonString.contains("logout")) {
                                                // logout wipes stored data, then opens
                                                // SplashActivity with EXIT set, using CLEAR_TOP only
                                                // and no NEW_TASK.
                                                AppHelper.resetAllData();
                                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra("EXIT", true);
                                                startActivity(intent);
                                            } else if (jsonString.contains("resetnodes")) {
                                                // resetnodes restarts at SplashActivity in a fresh
                                                // task with no extras.
                                                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                            } else {
                                                // Any other message is shown raw as a toast, and the
                                                // user stays on this screen.
                                                Toast.makeText(getActivity().getApplicationContext(), jsonString, Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });
                                }
                            }
                        } else {
                            //we got an error message from server
                            if (jsonString.contains("toserror")) {
                                // Applies the same marker routing as the refresh reply, here to
                                // the decision request's own error text.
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
                                Toast.makeText(getActivity().getApplicationContext(), jsonString, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }catch(Exception ex){}
                }
            });

        }
    }
    @Override
    public void onPause() {
        // Only a visible dialog is dismissed. A pending request's callback can still run later and
        // hits the isAdded checks.
        if(loadingDialog != null){
            if(loadingDialog.isVisible()){
                loadingDialog.dismiss();
            }
        }
        super.onPause();
    }
}
