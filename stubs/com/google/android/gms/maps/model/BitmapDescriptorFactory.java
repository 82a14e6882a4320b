/*
 * Stand-in for the Google Maps SDK's BitmapDescriptorFactory: decodes drawable resources into
 * descriptors with the context of the first map view, as the SDK needs a map set up first.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
    private static Context context;

    /**
     * Called by the stand-in MapView when it is created.
     */
    public static void init(Context context) {
        BitmapDescriptorFactory.context = context.getApplicationContext();
    }

    public static BitmapDescriptor fromResource(int resId) {
        if (context == null) {
            throw new IllegalStateException("No map view has been created yet");
        }
        return new BitmapDescriptor(BitmapFactory.decodeResource(context.getResources(), resId));
    }
}
