// Stand-in for the Baidu Location SDK's LocationClient (no location device here): only whether it was started.
package com.baidu.location;

public class LocationClient {

    private boolean mStarted;

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }
}
