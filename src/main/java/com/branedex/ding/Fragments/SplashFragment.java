/*
 * Inflates the splash layout and logs a debug tag; it takes no arguments and wires no views or
 * typeface.
 */
package com.branedex.ding.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.branedex.ding.R;

public class SplashFragment extends Fragment {

    public static final SplashFragment newInstance() {
        SplashFragment fragment = new SplashFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.splash_fragment, container, false);
        Log.d("ContextStatus", "SplashFragment");
        return view;
    }
}
