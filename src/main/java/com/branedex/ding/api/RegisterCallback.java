package com.branedex.ding.api;

/**
 * Callback that delivers a result flag and a result string to the caller.
 */
public interface RegisterCallback {

    /**
     * Called when a request completes.
     *
     * @param isError true when the request failed; result then holds the error text or a control word
     * @param result  result or message string
     */
    void onRegisterResultListener(boolean isError, String result);
}
