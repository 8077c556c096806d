// Stand-in for the Fabric SDK entry point (io.fabric.sdk.android.Fabric) of the Fabric crash-reporting
// service, which is not served by the package registry. Starting it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
