/*
 * Callback contract reporting an error flag, a message and an error code.
 */
package com.branedex.ding.Services;

public interface ResultCallback {
    void onResult(boolean error, String message, int errorCode);
}
