/*
 * Stand-in for the Google Maps SDK's Marker: a marker placed on a map, keeping the options it was
 * added with.
 */
package com.google.android.gms.maps.model;

public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }
}
