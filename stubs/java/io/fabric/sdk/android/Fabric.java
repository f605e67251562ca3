// Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK (a crash-reporting service that is
// not rebuilt here): records the kits it is started with and starts each kit class once.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Fabric {
    private static final String TAG = "Fabric";
    private static final Map<Class<?>, Kit> kits = new LinkedHashMap<>();

    private Fabric() {
    }

    public static synchronized void with(Context context, Kit... newKits) {
        for (Kit kit : newKits) {
            if (!kits.containsKey(kit.getClass())) {
                kits.put(kit.getClass(), kit);
                kit.onStart(context.getApplicationContext());
                Log.i(TAG, "Started " + kit.getClass().getSimpleName());
            }
        }
    }
}
