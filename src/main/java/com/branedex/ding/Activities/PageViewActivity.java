/*
 * Runs the intro, a ViewPager whose adapter builds one BeginSliderFragment for each entry in
 * PAGE_MESSAGES. The next button steps through the pages and opens the welcome step on the last
 * one, and the skip button opens it at once. A page listener changes the next button's label to
 * the start text when the last page is selected.
 */
package com.branedex.ding.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.branedex.ding.Fragments.BeginSliderFragment;
import com.branedex.ding.MainActivity;
import com.branedex.ding.R;
import com.branedex.ding.util.AppHelper;
import com.branedex.ding.util.BaseFragmentPagerAdapter;

/**
 * Intro pager shown before the first login. Its pages are BeginSliderFragment instances that each
 * show one message; the last page (or skip) opens MainActivity at the welcome step.
 */
public class PageViewActivity extends AppCompatActivity {

    /**
     * The page count and order come from this array, so adding a string here adds a page.
     */
    private static final int[] PAGE_MESSAGES = {R.string.intro_page_one, R.string.intro_page_two, R.string.intro_page_three};

    private ViewPager viewPager;
    private AppCompatButton nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_view_activity);
        Log.d("ContextStatus", "PageViewActivity");
        AppHelper.applyTypefaceRecursive(findViewById(android.R.id.content));

        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // BeginSliderFragment reads its text from the "EXTRA_MESSAGE" argument.
                BeginSliderFragment fragment = new BeginSliderFragment();
                // Each page gets a new fragment whose single argument is its message, looked up by
                // position; for example, position 1 gets intro_page_two.
                Bundle args = new Bundle(1);
                args.putString("EXTRA_MESSAGE", getResources().getString(PAGE_MESSAGES[position]));
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return PAGE_MESSAGES.length;
            }
        });

        nextBtn = findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int page = viewPager.getCurrentItem();
                // With three pages the last index is 2: on pages 0 and 1 the pager moves on one
                // page, and on page 2 the welcome step opens.
                if (page < PAGE_MESSAGES.length - 1) {
                    viewPager.setCurrentItem(page + 1);
                } else {
                    openWelcome();
                }
            }
        });

        AppCompatButton skipBtn = findViewById(R.id.skip_btn);
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWelcome();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The label follows the selected position, so swiping back from the last page
                // restores the next label.
                nextBtn.setText(position == PAGE_MESSAGES.length - 1 ? R.string.intro_start_btn : R.string.intro_next_btn);
            }
        });
    }

    /**
     * MainActivity reads "isWelcome" as a string and then goes on to the mobile number step.
     */
    private void openWelcome() {
        Intent intent = new Intent(PageViewActivity.this, MainActivity.class);
        intent.putExtra("isWelcome", "true");
        // NEW_TASK with CLEAR_TASK leaves MainActivity alone in its task, so Back cannot return to
        // the intro.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
