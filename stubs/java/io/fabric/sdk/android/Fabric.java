package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric crash-report service, which no registry serves: it keeps the kits it is
 * given and sends nothing anywhere.
 */
public class Fabric {
    private static final java.util.List<Object> kits = new java.util.ArrayList<>();

    public static void with(Context context, Object... given) {
        kits.addAll(java.util.Arrays.asList(given));
    }
}
