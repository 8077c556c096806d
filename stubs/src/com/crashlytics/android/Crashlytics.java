// Stand-in for com.crashlytics.android.Crashlytics, the Fabric crash-reporting kit, which is not
// served by the package registry. Nothing is reported anywhere: the keys it is given are dropped.
package com.crashlytics.android;

public class Crashlytics {

    public static void setString(String key, String value) {
    }
}
