// Stand-in for Play services maps' CameraUpdateFactory (the map renderer).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        // The library needs maps initialized before this call; here nothing is checked.
        return new CameraUpdate(target, zoom);
    }
}
