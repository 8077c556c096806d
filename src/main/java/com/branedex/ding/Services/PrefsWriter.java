package com.branedex.ding.Services;

/**
 * Writes or removes preference values under a key.
 */
public interface PrefsWriter {

    void put(String preferenceKey, Object data);

    void discard(String preferenceKey, Object data);

}
