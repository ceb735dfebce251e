// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory (no map renderer here): makes marker icons from resources.
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
