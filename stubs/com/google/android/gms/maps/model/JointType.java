// Stand-in for Play services maps' JointType (the map renderer): how a polygon's stroke corners are drawn.
package com.google.android.gms.maps.model;

public final class JointType {
    public static final int BEVEL = 1;
    public static final int ROUND = 2;
}
