/*
 * A started service that, on a new thread, downloads the "apkUrl" extra to update.apk in the app
 * cache, overwriting any earlier copy, then stops itself whether the download succeeded or failed.
 */
package com.torvero.jialebangyuangong.utils.versionutils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torvero.jialebangyuangong.utils.baseutils.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new apk from the intent extra "apkUrl" into the cache folder, then stops itself.
 */
public class UpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String apkUrl = intent.getStringExtra("apkUrl");
        // startId is kept so that stopSelf(id) ends the service only if no later start has arrived
        // meanwhile.
        final int id = startId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(apkUrl, new File(getCacheDir(), "update.apk"));
                stopSelf(id);
            }
        }).start();
        // START_NOT_STICKY means a killed process does not restart the service, so an interrupted
        // download is not resumed.
        return START_NOT_STICKY;
    }

    private void download(String apkUrl, File target) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            MyLog.d("UpdateService", "apk saved to " + target.getAbsolutePath());
        } catch (Exception e) {
            // Any failure, whether a bad url, a network error or a file error, is only logged
            // here.
            MyLog.e("UpdateService download failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
