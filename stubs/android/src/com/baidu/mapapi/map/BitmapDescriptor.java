// Stand-in for the Baidu Map SDK's BitmapDescriptor (no map renderer here): a marker icon, never drawn.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
