// Stand-in for the Fabric SDK entry point (io.fabric.sdk.android.Fabric) of the Fabric crash-reporting
// service, which is not served by the package registry. It only records the kits it is started with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric instance;

    private final Context context;
    private final List<Object> kits;

    private Fabric(Context context, List<Object> kits) {
        this.context = context;
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        instance = new Fabric(context, Arrays.asList(kits));
        return instance;
    }
}
