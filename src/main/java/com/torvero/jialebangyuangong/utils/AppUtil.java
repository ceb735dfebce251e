package com.torvero.jialebangyuangong.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small app-wide helpers: text checks, click filter, version, units, time text, coordinates,
 * installed packages, album folder and lenient JSON parsing.
 */
public class AppUtil {
    /** Clicks closer together than this, in ms, count as one. */
    private static final long FAST_CLICK_MS = 500;
    private static long lastClickTime;

    public static boolean isNoEmpty(String str) {
        return str != null && str.length() > 0;
    }

    public static boolean isEmpty(String str) {
        return !isNoEmpty(str);
    }

    /**
     * @return true when this click follows the last accepted one within 500 ms. Only accepted
     * clicks move the reference time.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < FAST_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * @return this app's package info, or null if it cannot be read.
     */
    public static PackageInfo getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @param time    Unix time in seconds, as the server sends it
     * @param pattern SimpleDateFormat pattern
     */
    public static String getDateTime(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time * 1000L));
    }

    /**
     * Masks the characters from start to end (both included) with '*', e.g.
     * ("13812345678", 3, 6) gives "138****5678".
     */
    public static String phoneToStar(String phone, int start, int end) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            sb.append(i >= start && i <= end ? '*' : phone.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Converts a BD-09 point to GCJ-02.
     *
     * @return {lon, lat}
     */
    public static double[] bdToGaoDe(double bd_lat, double bd_lon) {
        double x_pi = Math.PI * 3000.0 / 180.0;
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double gg_lon = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new double[]{gg_lon, gg_lat};
    }

    /**
     * @return true if the package is installed
     */
    public static boolean checkPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @return the pictures folder of external storage, or null when it is not mounted or cannot be
     * written.
     */
    public static String getCachePathAlbum(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        if (!dir.canWrite()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /**
     * @return the parsed object, or an empty one for null or text that is not a JSON object
     */
    public static JSONObject getJson(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
