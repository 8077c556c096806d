package com.branedex.ding.api;

/**
 * Callback that delivers a result flag and a result string to the caller.
 */
public interface RegisterCallback {

    /**
     * Called when a request completes.
     *
     * @param success result flag of the request
     * @param result  result or message string
     */
    void onRegisterResultListener(boolean success, String result);
}
