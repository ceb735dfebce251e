package com.torvero.jialebangyuangong.utils.baseutils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;

/**
 * Image display, file encoding and runtime permission helpers.
 */
public class ComUtil {

    public static void displayImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * The whole file as Base64 text on one line.
     */
    public static String encodeBase64File(File file) throws Exception {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return Base64.encodeToString(buffer, 0, read, Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }

    /**
     * @return true when the call permission is held; otherwise it is requested with code 2004.
     */
    public static boolean requesCallPhonePermission(Activity activity) {
        return hasOrRequest(activity, Manifest.permission.CALL_PHONE, 2004);
    }

    /**
     * @return true when write-storage permission is held; otherwise it is requested with code 2002.
     */
    public static boolean requesStoragetPermission(Activity activity) {
        return hasOrRequest(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 2002);
    }

    private static boolean hasOrRequest(Activity activity, String permission, int requestCode) {
        if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            return false;
        }
        return true;
    }
}
