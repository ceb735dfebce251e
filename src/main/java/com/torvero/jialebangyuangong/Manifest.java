/*
 * Holds the app's custom JPUSH_MESSAGE permission name as a compile-time string constant.
 */
package com.torvero.jialebangyuangong;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.torvero.jialebangyuangong.permission.JPUSH_MESSAGE";
    }
}
