// Stand-in for the Fabric SDK, a service that cannot be had here (this is not the real SDK).
// Starting kits only records them and writes their names to android.util.Log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit<?>... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        for (Kit<?> kit : kits) {
            Log.i("Fabric", "started (locally only): " + kit.getIdentifier());
        }
        return instance;
    }
}
