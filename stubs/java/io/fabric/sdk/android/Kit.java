// Stand-in for io.fabric.sdk.android.Kit of the Fabric SDK (a crash-reporting service that is not
// rebuilt here): the base type of what Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    /** Called once by {@link Fabric#with} for the first kit of each class. */
    protected abstract void onStart(Context context);
}
