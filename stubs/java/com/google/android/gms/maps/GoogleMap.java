/*
 * Stand-in for Google Play services (not served, and it only works through the Google Play
 * services app). It draws no map; it keeps what the app sets so the app runs and can be checked.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Keeps the markers, the camera, the listeners and the UI settings; the camera moves at once. */
public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    public static class CameraPosition {
        public final LatLng target;
        public final float zoom;

        CameraPosition(LatLng target, float zoom) {
            this.target = target;
            this.zoom = zoom;
        }
    }

    public static class UiSettings {
        private boolean scrollGesturesEnabled = true;

        public void setScrollGesturesEnabled(boolean enabled) {
            scrollGesturesEnabled = enabled;
        }

        public boolean isScrollGesturesEnabled() {
            return scrollGesturesEnabled;
        }
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnMarkerClickListener onMarkerClickListener;
    /**
     * Kept but never called here, whereas a real map calls it when a marker's info window is
     * tapped.
     */
    private OnInfoWindowClickListener onInfoWindowClickListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markers.size(), options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdateFactory.CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, update.zoom == null ? cameraPosition.zoom : update.zoom);
    }

    public void animateCamera(CameraUpdateFactory.CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /** The markers now on the map, for whoever acts as the map's user. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** A user's tap on a marker: the registered listener hears it, as on a drawn map. */
    public boolean tapMarker(Marker marker) {
        // Unlike a real map, a false result or no listener neither moves the camera to the marker
        // nor opens its info window.
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }
}
