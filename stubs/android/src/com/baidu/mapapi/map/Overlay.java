// Stand-in for the Baidu Map SDK's Overlay (no map renderer here): something placed on a BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
