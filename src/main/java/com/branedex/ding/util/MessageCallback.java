/*
 * Single-method callback carrying a success flag and a message; ServerChecker passes its error
 * text, which is empty on success.
 */
package com.branedex.ding.util;

public interface MessageCallback {
    void onResult(boolean status, String message);
}
