/*
 * Shows the closing message after an employee has been added and sends the manager on to the
 * employee list. A single "title,name" string arrives in the arguments and is split in
 * onCreateView to build the sentence. The back key is passed to the activity's own back handling.
 */
package com.branedex.ding.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.branedex.ding.Activities.ManagerActivity;
import com.branedex.ding.DingApplication;
import com.branedex.ding.R;
import com.branedex.ding.constants.ManagerScreen;
import com.branedex.ding.util.AppHelper;

public class ManageAddEmployeeFinalFragment extends Fragment {

    /**
     * Comma-joined title and full name read from the arguments under "modelst".
     */
    private String employeeInfo;

    /**
     * Uses the same argument key as the confirm screen; onCreate depends on it, so the fragment
     * has to be created through this method.
     */
    public static final ManageAddEmployeeFinalFragment newInstance(String info){

        ManageAddEmployeeFinalFragment f = new ManageAddEmployeeFinalFragment();

        Bundle bundle = new  Bundle(1);

        bundle.putString("modelst", info);

        f.setArguments(bundle);

        return f;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        employeeInfo = getArguments().get("modelst").toString();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.manage_addemployee_final, container, false);

        Log.d("ContextStatus", "ManageAddEmployeeFinal");

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);

        ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText(getActivity().getResources().getString(R.string.add_employee_title3)
                + System.getProperty("line.separator")
                + DingApplication.getInstance().getUnitTitle());

        // Argument is "<title>,<full name>"
        String finalTxt = employeeInfo.split(",")[1];
        // Both parts come from separate splits of the same string: for "T,A B" the title is "T"
        // and finalTxt is "A B", and a string with no comma makes the index 1 lookup above throw.
        String title = employeeInfo.split(",")[0];

        TextView titleText = (TextView) rootView.findViewById(R.id.title_one);

        // The male title gets a joining suffix before the name
        if(title.contains("آقا"))
            titleText.setText(title + "ی " + finalTxt + " " + getActivity().getResources()
                    .getString(R.string.add_employee_msg));
        else
            titleText.setText(title + " " + finalTxt + " " + getActivity().getResources()
                    .getString(R.string.add_employee_msg));

        AppCompatButton okBtn = (AppCompatButton)rootView.findViewById(R.id.ok_btn);

        // OK bypasses the back stack and jumps straight to the employee list with an empty
        // argument.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((ManagerActivity)getActivity()).switchFragment(ManagerScreen.MANAGE_EMPLOYEE_LIST_FRAGMENT, "");

            }
        });

        AppHelper.applyTypefaceRecursive(rootView);

        return rootView;

    }

    @Override
    public void onResume() {

        super.onResume();

        // Focus in touch mode lets the root view receive the back key through its listener.
        getView().setFocusableInTouchMode(true);

        getView().requestFocus();

        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // The key is handled on key up only and then consumed; unlike the confirm screen,
                // this one calls the activity's onBackPressed instead of choosing a fragment
                // itself.
                if (event.getAction() == KeyEvent.ACTION_UP) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        // With no activity attached, ManagerActivity is started from the
                        // application context.
                        if (getActivity() == null) {

                            Intent forceReset = new Intent(DingApplication.getInstance().getAppContext(), ManagerActivity.class);

                            DingApplication.getInstance().getAppContext().startActivity(forceReset);

                        } else {

                            getActivity().onBackPressed();

                        }

                        return true;

                    } else {
                        return false;
                    }

                } else {
                    return false;
                }

            }

        });

    }

}
