// Stand-in for Play services maps' UiSettings (the map renderer): the map's controls, kept as set.
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * Flags are only stored and nothing is drawn, unlike Play services, which shows or hides each
     * control.
     */
    public boolean compassEnabled, zoomControlsEnabled, myLocationButtonEnabled;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
