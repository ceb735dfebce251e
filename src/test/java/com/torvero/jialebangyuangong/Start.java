package com.torvero.jialebangyuangong;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torvero.jialebangyuangong.ui.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

/**
 * The start (README): runs the launcher with MyApplication under Robolectric, the host here, against the API
 * server replacement (the one at -Dapi.base.url, else one of its own), lets the splash timer run and prints the
 * screen it reaches and its title, on a first run and on the next. With -Dtel and -Dpw it then logs in and
 * prints the home screen and the rows of its list.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        if (System.getProperty("api.base.url") == null) {
            System.setProperty("api.base.url", "http://127.0.0.1:" + ApiServer.start(0).port() + "/");
        }
        launch();
        Activity screen = launch();
        String tel = System.getProperty("tel");
        if (tel != null) {
            ((EditText) screen.findViewById(R.id.et_phone)).setText(tel);
            ((EditText) screen.findViewById(R.id.et_password)).setText(System.getProperty("pw"));
            screen.findViewById(R.id.btn_login).performClick();
            AppTest.waitFor(screen::isFinishing);
            Activity home = show(AppTest.nextStarted());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            AppTest.waitFor(() -> rows(home.getWindow().getDecorView()) > 0);
            System.out.println("list rows: " + rows(home.getWindow().getDecorView()));
        }
    }

    private static Activity launch() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return show(AppTest.nextStarted());
    }

    private static Activity show(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        View title = screen.findViewById(R.id.head_vTitle);
        System.out.println("screen: " + type.getSimpleName() + ", title: "
                + (title instanceof TextView ? ((TextView) title).getText() : screen.getTitle()));
        return screen;
    }

    private static int rows(View view) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null) {
            return ((RecyclerView) view).getAdapter().getItemCount();
        }
        int rows = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows = Math.max(rows, rows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return rows;
    }
}
