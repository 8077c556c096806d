/*
 * Shows the buy screen: a toolbar with a fixed title, and BuyDingFragment in fragment_container
 * below it.
 */
package com.branedex.ding.Activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.branedex.ding.Fragments.BuyDingFragment;
import com.branedex.ding.R;
import com.branedex.ding.util.AppHelper;

/**
 * Buy screen opened from the first menu. It hosts BuyDingFragment; Back returns to the menu.
 */
public class BuyDingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_ding_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in action bar title is hidden so that only the toolbar's own title view shows
        // text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Log.d("ContextStatus", "BuyDingActivity");
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.choose_buy_ding_btn);
        // replace() leaves a single buy fragment in the container, and the tag lets
        // findFragmentByTag find it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, BuyDingFragment.newInstance(), "BUY_DING_FRAGMENT").commit();
        // This runs after the title is set, so the title text gets the app typeface along with the
        // rest of the toolbar.
        AppHelper.applyTypefaceRecursive(toolbar);
    }
}
