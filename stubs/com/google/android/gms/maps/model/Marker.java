// Stand-in for Play services maps' Marker (the map renderer): a marker as it was put on the map.
package com.google.android.gms.maps.model;

public final class Marker {
    public final LatLng position;
    public final String title, snippet;
    public boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    /**
     * Only sets the flag, while Play services draws the window.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
