/*
 * Stand-in for the AMap SDK's Marker: a marker placed on a map, keeping the options it was
 * added with.
 */
package com.amap.api.maps.model;

public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }
}
