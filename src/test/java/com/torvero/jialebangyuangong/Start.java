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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

/**
 * The start (README): runs the launcher with MyApplication under Robolectric, the host here, against the API
 * server replacement (the one at -Dapi.base.url, else one of its own), lets the splash timer run and prints the
 * screen it reaches and its title, on a first run and on the next. With -Dtel and -Dpw it then logs in and
 * prints the home screen and the orders its list shows.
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
            AppTest.waitFor(() -> !orders(home.getWindow().getDecorView()).isEmpty());
            System.out.println("orders listed: " + orders(home.getWindow().getDecorView()));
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

    /** The order numbers of the first list shown under the view, each row built and bound by its adapter. */
    private static List<String> orders(View view) {
        List<String> orders = new ArrayList<>();
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View number = AppTest.row(list, i).findViewById(R.id.order_no);
                if (number != null) {
                    orders.add(((TextView) number).getText().toString());
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount() && orders.isEmpty(); i++) {
                orders = orders(((ViewGroup) view).getChildAt(i));
            }
        }
        return orders;
    }

}
