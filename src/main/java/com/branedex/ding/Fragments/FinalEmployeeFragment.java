/*
 * Welcome screen shown once an employee has been accepted. onCreate reads a node's JSON from the
 * "modelstring" argument. onCreateView parses it into a UserNode to build a gendered greeting with
 * the name and a message with the node's title, and sets the toolbar title. The OK button restarts
 * SplashActivity in a fresh task.
 */
package com.branedex.ding.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.branedex.ding.Model.UserNode;
import com.branedex.ding.R;
import com.branedex.ding.SplashActivity;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.JsonMapper;

public class FinalEmployeeFragment extends Fragment {

    String nodeJson;

    /**
     * The JSON is kept in the arguments so it survives recreation. onCreate calls toString() on
     * it, so passing null makes onCreate throw.
     */
    public static final FinalEmployeeFragment newInstance(String nodeJson)
    {
        FinalEmployeeFragment fragment = new FinalEmployeeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("modelstring", nodeJson);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nodeJson = getArguments().get("modelstring").toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.employee_final_fragment, container, false);
        AppHelper.applyTypefaceRecursive(v);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText(getActivity().getResources().getString(R.string.welcome_msg));

        Log.d("ContextStatus", "FinalEmployeeFragment");

        String genderString = AppHelper.getGenderTitle();
        String genderTitle;
        // The greeting form depends on whether AppHelper's gender string contains the male_title
        // text. Anything else, including an empty string, gets the female form.
        if(genderString.contains(getActivity().getResources().getString(R.string.male_title)))
            genderTitle = getActivity().getResources().getString(R.string.male_title3);
        else
            genderTitle = getActivity().getResources().getString(R.string.female_title3);

        JsonMapper<UserNode> jsonMapper = new JsonMapper<UserNode>();
        UserNode userNode = jsonMapper.fromJson(nodeJson, UserNode.class);

        TextView firstText = (TextView) v.findViewById(R.id.title_one);
        firstText.setText(genderTitle + " " + userNode.getFirst_name() + " " + userNode.getLast_name());

        TextView secondText = (TextView) v.findViewById(R.id.title_two);
        // The format receives an empty string as its first argument and the node's title as its
        // second.
        String message = String.format(getActivity().getResources().getString(R.string.success_employee_accept_page_message), "" , userNode.getTitle());
        secondText.setText(message);

        AppCompatButton register_btn = (AppCompatButton) v.findViewById(R.id.ok_btn);

        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // NEW_TASK with CLEAR_TASK replaces the whole back stack, so pressing back cannot
                // return to this screen.
                Intent intent = new Intent(getActivity().getApplicationContext(), SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
            }
        });

        return v;
    }
}
