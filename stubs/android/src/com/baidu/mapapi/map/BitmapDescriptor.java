// Stand-in for the Baidu Map SDK's BitmapDescriptor (no map renderer here): names the drawable resource of a marker icon.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
