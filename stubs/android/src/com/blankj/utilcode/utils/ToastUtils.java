// Stand-in for the utilcode library's ToastUtils (not served here): shows a short toast with the running application's context.
package com.blankj.utilcode.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showShortToast(CharSequence text) {
        Toast.makeText(appContext(), text, Toast.LENGTH_SHORT).show();
    }

    /** The callers pass no Context, so the process's Application is taken from the framework. */
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
