// Stand-in for the Baidu Map SDK's UiSettings (no map renderer here): keeps the compass setting.
package com.baidu.mapapi.map;

public class UiSettings {

    private boolean mCompassEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }
}
