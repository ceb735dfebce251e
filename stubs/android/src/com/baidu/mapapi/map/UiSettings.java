// Stand-in for the Baidu Map SDK's UiSettings (no map renderer here): there is no compass to show.
package com.baidu.mapapi.map;

public class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
