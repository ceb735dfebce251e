// Stand-in for the Baidu Location SDK's LocationClient (no location device here): starting and stopping do nothing.
package com.baidu.location;

public class LocationClient {

    public void start() {
    }

    public void stop() {
    }
}
