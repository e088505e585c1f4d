/*
 * Stand-in for Google Play services (not served, and it only works through the Google Play
 * services app). It draws no map; it keeps what the app sets so the app runs and can be checked.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    /** A marker's icon. */
    public static class BitmapDescriptor {
        public final Bitmap bitmap;

        BitmapDescriptor(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
