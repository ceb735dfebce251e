// Stand-in for the Baidu Map SDK's SDKInitializer (no map renderer here): nothing needs starting before a stand-in MapView is made.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
