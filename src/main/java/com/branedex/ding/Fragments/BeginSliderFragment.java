/*
 * Shows one pager slide: onCreate reads the text stored under "EXTRA_MESSAGE" in the arguments,
 * and onCreateView applies the app typeface to the inflated layout and puts that text in its text
 * view.
 */
package com.branedex.ding.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branedex.ding.R;
import com.branedex.ding.util.AppHelper;

public class BeginSliderFragment extends Fragment {

    private String message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a non-null "EXTRA_MESSAGE" entry, or toString() throws a
        // NullPointerException.
        message = getArguments().get("EXTRA_MESSAGE").toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.begin_slider_fragment, container, false);
        AppHelper.applyTypefaceRecursive(rootView);
        TextView textView = (TextView) rootView.findViewById(R.id.temp_pager_txt);
        textView.setText(message);
        return rootView;
    }
}
