/*
 * Callback that reports whether an operation failed, along with message text.
 */
package com.branedex.ding.Services;

public interface ResultCallback2 {

    void onResult(boolean isError, String message);
}
