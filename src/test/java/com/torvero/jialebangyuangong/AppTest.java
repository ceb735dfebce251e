package com.torvero.jialebangyuangong;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvero.jialebangyuangong.bean.LoginBean;
import com.torvero.jialebangyuangong.common.MyApplication;
import com.torvero.jialebangyuangong.utils.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: each test runs the app under Robolectric against a fresh API server replacement
 * (stubs/api-server) on a free local port, with the seeded users of its data.json.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String DISPATCHER = "13800000001", WORKER = "13800000002", PASSWORD = "123456";
    protected ApiServer server;

    @Before
    public void startServer() {
        server = ApiServer.start(0);
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores the user as the login screen does, with the server's seeded token. */
    protected void loggedInAs(String uid, int userType, String token) {
        LoginBean.DataBean user = new Gson().fromJson("{\"uid\":\"" + uid + "\",\"token\":\"" + token
                + "\",\"village_id\":\"1\",\"user_type\":" + userType + "}", LoginBean.DataBean.class);
        MyApplication.myShare.putString("USERDATA", new Gson().toJson(user));
        MyApplication.myShare.putInt("user_type", userType);
    }

    protected void asWorker() {
        loggedInAs("2", 2, "token-worker-2");
    }

    protected void asDispatcher() {
        loggedInAs("1", 1, "token-dispatcher-1");
    }

    /** Runs the main looper until the condition holds: answers arrive from the server on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> activity) {
        return open(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /** The screen the activity started last, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Taps the view as a user does, further apart than the app's fast-click filter (500 ms of real time). */
    protected static void click(View view) {
        try {
            Field last = AppUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        assertTrue(view.performClick());
    }
}
