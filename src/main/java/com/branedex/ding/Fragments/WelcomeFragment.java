/*
 * Inflates the welcome layout with the app typeface and, while still creating its view, asks the
 * host MainActivity to show the GETMOBILE page.
 */
package com.branedex.ding.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.branedex.ding.MainActivity;
import com.branedex.ding.R;
import com.branedex.ding.constants.OnboardingScreen;
import com.branedex.ding.util.AppHelper;

public class WelcomeFragment extends Fragment {

    public static final WelcomeFragment newInstance() {
        WelcomeFragment fragment = new WelcomeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.welcome_fragment, container, false);
        AppHelper.applyTypefaceRecursive(view);
        Log.d("ContextStatus", "WelcomeFragment");

        // The cast assumes MainActivity is the host, and any other host throws ClassCastException.
        // The page switch is requested during onCreateView with an empty argument, so the welcome
        // view is followed at once by the get-mobile page.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.showPage(OnboardingScreen.GETMOBILE_FRAGMENT, "");
        return view;
    }

}
