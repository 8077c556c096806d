/*
 * Last step of connecting a unit. The unit name passed to newInstance is put into the
 * add_ding_final message, and the continue button asks ConnectDingActivity to show the
 * RESULT_REGISTER step with an empty payload.
 */
package com.branedex.ding.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.branedex.ding.Activities.ConnectDingActivity;
import com.branedex.ding.Library.catloadinglibrary.LoadingDialog;
import com.branedex.ding.R;
import com.branedex.ding.constants.RegisterStep;
import com.branedex.ding.util.AppHelper;

public class FinalRegisterFragment extends Fragment {

    LoadingDialog loadingDialog;

    String unitName;

    public static final FinalRegisterFragment newInstance(String unitName)
    {
        FinalRegisterFragment fragment = new FinalRegisterFragment();
        Bundle bundle = new Bundle();
        // The unit name is stored under "unitname" in the arguments, so it is kept when the
        // fragment is recreated, and onCreate() requires it to be present.
        bundle.putString("unitname", unitName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An argument missing under "unitname" makes this line throw, so newInstance is the way to
        // create this fragment.
        unitName = getArguments().get("unitname").toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.final_register_fragment, container, false);

        AppHelper.applyTypefaceRecursive(v);

        loadingDialog = new LoadingDialog();

        TextView title2 = (TextView) v.findViewById(R.id.title_two);

        // The unit name fills the placeholder in the add_ding_final resource text.
        String message = String.format(getActivity().getResources().getString(R.string.add_ding_final), unitName);

        title2.setText(message);

        AppCompatButton continueBtn = (AppCompatButton) v.findViewById(R.id.continue_btn);

        continueBtn.setOnClickListener(new View.OnClickListener() {
            // The host must be a ConnectDingActivity, or this cast throws on tap.
            @Override
            public void onClick(View view) {

                ((ConnectDingActivity)getActivity()).showStep(RegisterStep.RESULT_REGISTER, "");
            }
        });

        return v;
    }

    @Override
    public void onPause() {
        if(loadingDialog != null && loadingDialog.isVisible())
            loadingDialog.dismiss();
        super.onPause();
    }
}
