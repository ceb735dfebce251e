/*
 * Shows a message as a short-duration toast in the given context.
 */
package com.torvero.jialebangyuangong.utils.baseutils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for user messages.
 */
public class MyToast {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
