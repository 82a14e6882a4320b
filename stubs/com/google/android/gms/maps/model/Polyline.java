/*
 * Stand-in for the Google Maps SDK's Polyline: a line placed on a map, keeping the options it was
 * added with.
 */
package com.google.android.gms.maps.model;

public class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public PolylineOptions getOptions() {
        return options;
    }
}
