// Stand-in for the utilcode library's ToastUtils (not served here): shows a short toast with the running application's context.
package com.blankj.utilcode.utils;

import android.widget.Toast;

import com.torvero.jialebangyuangong.common.MyApplication;

public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showShortToast(CharSequence text) {
        Toast.makeText(MyApplication.getApp(), text, Toast.LENGTH_SHORT).show();
    }
}
