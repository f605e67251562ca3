// Stand-in for com.mireto.cproxy.CProxyJNI, the JNI bridge to the device-side CPX proxy (a native
// library that is not rebuilt here). Plain Java: it keeps the last values it was given so that a
// caller can read them back.
package com.mireto.cproxy;

public class CProxyJNI {
    private static int networkType = -1;
    private static int networkSubtype = -1;
    private static int mcc = -1;
    private static int mnc = -1;
    private static int routingMode = -1;

    public CProxyJNI() {
    }

    /** Tells CPX the network parameters. */
    public static synchronized void a(int networkType, int subtype, int mcc, int mnc) {
        CProxyJNI.networkType = networkType;
        CProxyJNI.networkSubtype = subtype;
        CProxyJNI.mcc = mcc;
        CProxyJNI.mnc = mnc;
    }

    /** Tells CPX the routing mode. */
    public static synchronized void a(int routingMode) {
        CProxyJNI.routingMode = routingMode;
    }

    /** The last network type given, -1 before the first call (as for every getter below). */
    public static synchronized int getNetworkType() {
        return networkType;
    }

    public static synchronized int getNetworkSubtype() {
        return networkSubtype;
    }

    public static synchronized int getMcc() {
        return mcc;
    }

    public static synchronized int getMnc() {
        return mnc;
    }

    public static synchronized int getRoutingMode() {
        return routingMode;
    }

    /** Forgets the values given so far (all getters return -1 again). */
    public static synchronized void reset() {
        networkType = networkSubtype = mcc = mnc = routingMode = -1;
    }
}
