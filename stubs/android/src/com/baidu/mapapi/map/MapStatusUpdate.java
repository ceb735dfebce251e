// Stand-in for the Baidu Map SDK's MapStatusUpdate (no map renderer here): a change to apply to the map status.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    private final MapStatus mMapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        mMapStatus = mapStatus;
    }

    MapStatus getMapStatus() {
        return mMapStatus;
    }
}
