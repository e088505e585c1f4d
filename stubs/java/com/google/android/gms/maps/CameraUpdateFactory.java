/*
 * Stand-in for Google Play services (not served, and it only works through the Google Play
 * services app). It draws no map; it keeps what the app sets so the app runs and can be checked.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

    /** Where the camera goes; a null zoom keeps the current one. */
    public static class CameraUpdate {
        final LatLng target;
        final Float zoom;

        CameraUpdate(LatLng target, Float zoom) {
            this.target = target;
            this.zoom = zoom;
        }
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null);
    }
}
