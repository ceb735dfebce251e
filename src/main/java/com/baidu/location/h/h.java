/*
 * Runs one HTTPS POST on its own thread for the owner object passed in. It first calls the owner's
 * a() and access$3800, then copies this thread's URL into the owner's h_2 and builds a form body
 * from the owner's k_2 map. On a 200 reply the body is read, gunzipped when the server marks it
 * gzip, decoded as UTF-8 into j_2, and a(true) is called. Any other status, or any exception along
 * the way, sets j_2 to null and calls a(false). A connection that was opened is disconnected
 * afterwards.
 */
package com.baidu.location.h;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

class h extends Thread {
    final e b;
    final String a_3;

    h(e owner, String url) {
        this.b = owner;
        this.a_3 = url;
    }

    @Override
    public void run() {
        HttpsURLConnection httpsURLConnection = null;
        this.b.a();
        e.access$3800(this.b);
        this.b.h_2 = this.a_3;
        try {
            StringBuffer body = new StringBuffer();
            httpsURLConnection = (HttpsURLConnection) new URL(this.b.h_2).openConnection();
            // Redirects are not followed, so a 3xx reply takes the non-200 branch and ends in
            // a(false).
            httpsURLConnection.setInstanceFollowRedirects(false);
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setDoInput(true);
            // The connect and read timeouts come from static fields, so a stalled server fails
            // through the catch block instead of blocking the thread.
            httpsURLConnection.setConnectTimeout(a.b);
            httpsURLConnection.setReadTimeout(a.c);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            httpsURLConnection.setRequestProperty("Accept-Encoding", "gzip");
            httpsURLConnection.connect();
            // Each entry becomes key=value followed by '&'. For example, {a=1, b=2} gives
            // "a=1&b=2&", and the step below trims it to "a=1&b=2". Values are turned into text
            // with their string form.
            for (Map.Entry<String, Object> param : this.b.k_2.entrySet()) {
                body.append(param.getKey()).append("=").append(param.getValue()).append("&");
            }
            // An empty k_2 leaves the buffer empty. This guard skips the trim there, because
            // deleteCharAt(-1) would throw.
            if (body.length() > 0) {
                body.deleteCharAt(body.length() - 1);
            }
            httpsURLConnection.getOutputStream().write(body.toString().getBytes());
            httpsURLConnection.getOutputStream().flush();
            httpsURLConnection.getOutputStream().close();
            InputStream inputStream;
            if (httpsURLConnection.getResponseCode() == 200) {
                inputStream = httpsURLConnection.getInputStream();
                String contentEncoding = httpsURLConnection.getContentEncoding();
                // The stream is wrapped in a GZIPInputStream only when the Content-Encoding header
                // mentions gzip. A missing header means the raw bytes are read as they are.
                if (contentEncoding != null && contentEncoding.contains("gzip")) {
                    inputStream = new GZIPInputStream(new BufferedInputStream(inputStream));
                }
                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                // Reads in 1024-byte chunks until read returns -1, then gathers the whole reply in
                // memory before decoding it.
                while (true) {
                    int size = inputStream.read(buff);
                    if (size == -1) {
                        break;
                    }
                    arrayOutputStream.write(buff, 0, size);
                }
                inputStream.close();
                arrayOutputStream.close();
                this.b.j_2 = new String(arrayOutputStream.toByteArray(), "utf-8");
                this.b.a(true);
            } else {
                this.b.j_2 = null;
                this.b.a(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(a.a, "https NetworkCommunicationException!");
            this.b.j_2 = null;
            this.b.a(false);
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
    }
}
