package com.branedex.ding.Services;

/**
 * Hears how an ApiRequest2 request ended: the error text or a control word, or the response data.
 */
public interface ResultListener {

    /**
     * message may be a control word rather than text for the user; check it before showing it.
     */
    void onError(String message, Object extra);

    void onSuccess(String data, Object extra);

}
