// Stand-in for Play services maps' Polygon (the map renderer): a polygon as it was put on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed once made, while Play services' Polygon has setters.
 */
public final class Polygon {
    public final List<LatLng> points;
    public final int strokeColor, fillColor, strokeJointType;
    public final float strokeWidth, zIndex;

    public Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.points);
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        strokeJointType = options.strokeJointType;
        strokeWidth = options.strokeWidth;
        zIndex = options.zIndex;
    }
}
