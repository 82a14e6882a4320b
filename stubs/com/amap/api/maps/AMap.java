/*
 * Stand-in for the AMap SDK's AMap controller: keeps the markers, polylines and camera it is
 * given for the stand-in MapView to draw, and reports load and screenshots on the main thread.
 */
package com.amap.api.maps;

import android.graphics.Bitmap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    // The SDK opens on Beijing at zoom 10.
    LatLng target = new LatLng(39.90923, 116.397428);
    float zoom = 10;
    private OnMapLoadedListener loadedListener;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.refresh();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        view.refresh();
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        view.refresh();
    }

    /**
     * Removes every marker and polyline.
     */
    public void clear() {
        markers.clear();
        polylines.clear();
        view.refresh();
    }

    /**
     * Called once the map has loaded; a listener set later is not called.
     */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    void notifyLoaded() {
        if (loadedListener != null) {
            loadedListener.onMapLoaded();
        }
    }

    /**
     * The shot is the map view's size and arrives through onMapScreenShot(Bitmap).
     */
    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        view.handler.post(() -> listener.onMapScreenShot(view.snapshot()));
    }
}
