/*
 * Background AsyncTask that decides whether the app's API can be reached. It first checks
 * ConnectivityManager for an active network, then requests DingApplication's first API URL until
 * the server replies HTTP 200 or five requests have been made. The result is handed to the
 * BoolCallback on the UI thread. Both public fields, context and callback, must be set before
 * execute, because the network check reads context and the result is delivered through callback.
 */
package com.branedex.ding.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.branedex.ding.DingApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class InternetChecker extends AsyncTask<Void, Void, Boolean> {
    public Context context;
    public BoolCallback callback = null;
    /**
     * Counts requests over the whole task; each pingUrl call adds one before it connects.
     */
    private int attempts = 0;

    @Override
    protected Boolean doInBackground(Void... voids) {
        return checkWithRetries(voids);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        notifyResult(aBoolean);
    }

    /**
     * With no active network, no request is made and the result is false. Otherwise the loop runs
     * at most five times: three failed replies followed by a 200 mean four requests and a result
     * of true.
     */
    protected Boolean checkWithRetries(Void... voids) {
        boolean isUp = false;
        if (isNetworkAvailable()) {
            do {
                isUp = pingUrl();
            }
            while (attempts < 5 && !isUp);
        }
        return isUp;
    }

    private boolean pingUrl() {
        attempts++;
        try {
            boolean isValid = false;
            // The connection class is chosen by whether the URL text contains "https"; both
            // branches send the same request with 5-second connect and read timeouts.
            if (DingApplication.getInstance().getApiUrl(0).contains("https")) {
                URL url = new URL(DingApplication.getInstance().getApiUrl(0));

                HttpsURLConnection http = (HttpsURLConnection) url.openConnection();
                http.setRequestProperty("User-Agent", "Test");
                http.setRequestProperty("Connection", "close");
                http.setConnectTimeout(5000); //choose your own timeframe
                http.setReadTimeout(5000); //choose your own timeframe
                http.connect();
                isValid = (http.getResponseCode() == HttpURLConnection.HTTP_OK);
            } else {
                URL url = new URL(DingApplication.getInstance().getApiUrl(0));

                HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
                urlConnect.setRequestProperty("User-Agent", "Test");
                urlConnect.setRequestProperty("Connection", "close");
                urlConnect.setConnectTimeout(5000); //choose your own timeframe
                urlConnect.setReadTimeout(5000); //choose your own timeframe
                urlConnect.connect();
                isValid = (urlConnect.getResponseCode() == HttpURLConnection.HTTP_OK);
            }

            return isValid;
        } catch (IOException e) {
            // return false if cannot connect
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The callback receives the result before the base onPostExecute runs.
     */
    protected void notifyResult(Boolean result) {
        callback.onResult(result);
        super.onPostExecute(result);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
