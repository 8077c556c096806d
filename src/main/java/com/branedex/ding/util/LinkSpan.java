package com.branedex.ding.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

/**
 * URL span that opens its link through the given context, so it works with the application
 * context as well.
 */
public class LinkSpan extends URLSpan {
    private Context context;

    public LinkSpan(String url, Context context) {
        super(url);
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()));
        // Starting an activity from a non-activity context, such as the application context, needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app to open the link, the click only logs.
            e.printStackTrace();
        }
    }
}
