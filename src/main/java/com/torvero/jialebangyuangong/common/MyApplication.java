package com.torvero.jialebangyuangong.common;

import android.app.Activity;
import android.app.Application;

import com.torvero.jialebangyuangong.utils.AppManager;
import com.torvero.jialebangyuangong.utils.baseutils.MyShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: holds the shared store, an in-memory value map passed between screens, and a
 * list of screens that a finished task closes together (getAct/removeAct).
 */
public class MyApplication extends Application {
    public static MyShare myShare;
    private static MyApplication app;
    private final Map<String, Object> values = new HashMap<>();
    private final List<Activity> act = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        myShare = MyShare.get(this);
    }

    public static MyApplication getApp() {
        return app;
    }

    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    /**
     * @return the value, or null when none was put
     */
    public Object getValue(String key) {
        return values.get(key);
    }

    public void removeValue(String key) {
        values.remove(key);
    }

    /**
     * Screens add themselves here so that removeAct() can close them together.
     */
    public List<Activity> getAct() {
        return act;
    }

    /**
     * Finishes every screen in the list and empties it.
     */
    public void removeAct() {
        List<Activity> all = new ArrayList<>(act);
        act.clear();
        for (Activity activity : all) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Takes one screen out of the list without finishing it.
     */
    public void removeThisAct(Activity activity) {
        act.remove(activity);
    }

    /**
     * Exits the app: finishes every open screen and ends the process.
     */
    public void clear() {
        act.clear();
        AppManager.getInstance().finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
