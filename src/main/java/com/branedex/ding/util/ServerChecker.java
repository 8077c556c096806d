/*
 * Background AsyncTask that checks whether DingApplication's first API URL answers HTTP 200 within
 * 1.5-second timeouts, and reports the outcome with a user-facing message through MessageCallback.
 * The message comes from string resources. It is check_net_msg when there is no active network and
 * server_error_message for a non-200 reply or an IOException. It stays empty on success. callback
 * must be set before execute.
 */
package com.branedex.ding.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.branedex.ding.DingApplication;
import com.branedex.ding.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerChecker extends AsyncTask<Void, Void, Boolean> {
    public MessageCallback callback = null;
    /**
     * Written on the worker thread and read in onPostExecute; AsyncTask runs these steps in that
     * order.
     */
    private String errorMessage = "";

    @Override
    protected Boolean doInBackground(Void... voids) {
        return runInBackground(voids);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        notifyResult(aBoolean);
    }

    /**
     * Makes a single request with no retries, unlike InternetChecker.
     */
    protected Boolean runInBackground(Void... voids) {
        if (isNetworkAvailable()) {
            try {
                URL url = new URL(DingApplication.getInstance().getApiUrl(0));
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setRequestProperty("User-Agent", "Test");
                http.setRequestProperty("Connection", "close");
                http.setConnectTimeout(1500); //choose your own timeframe
                http.setReadTimeout(1500); //choose your own timeframe
                http.connect();
                boolean isValid = (http.getResponseCode() == HttpURLConnection.HTTP_OK);
                if (!isValid) {
                    errorMessage = DingApplication.getInstance().getAppContext().getResources().getString(R.string.server_error_message);
                }
                return isValid;
            } catch (IOException e) {
                // return false if cannot connect
                errorMessage = DingApplication.getInstance().getAppContext().getResources().getString(R.string.server_error_message);
                e.printStackTrace();
                return false;
            }
        } else {
            errorMessage = DingApplication.getInstance().getAppContext().getResources().getString(R.string.check_net_msg);
            return false;
        }
    }

    /**
     * The callback receives the result and message before the base onPostExecute runs.
     */
    protected void notifyResult(Boolean result) {
        callback.onResult(result, errorMessage);
        super.onPostExecute(result);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) DingApplication.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
