/*
 * Single-method callback that delivers a true or false outcome; InternetChecker reports
 * reachability through it.
 */
package com.branedex.ding.util;

public interface BoolCallback {
    void onResult(boolean state);
}
