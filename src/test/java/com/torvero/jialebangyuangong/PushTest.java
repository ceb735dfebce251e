package com.torvero.jialebangyuangong;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxBus;
import com.torvero.jialebangyuangong.ui.MainActivity;
import com.torvero.jialebangyuangong.ui.login.LoginActivity;
import com.torvero.jialebangyuangong.ui.mine.MessageListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes reaching receiver/MyReceiver as the push service broadcasts them (issue 6, job 5). */
public class PushTest extends AppTest {
    private static final String XC1 = "XC20240602001";

    /** Screens of earlier tests are never destroyed and stay subscribed to the app-wide bus: a new bus leaves them out. */
    @Before
    public void newBus() throws ReflectiveOperationException {
        Field bus = RxBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Broadcasts a push intent to the app, as the push service does, and lets the receiver run. */
    private static void push(String action, String extra) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action);
        intent.addCategory(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_TITLE, "新订单");
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private static TabLayout tabs(Fragment home) {
        return (TabLayout) home.getView().findViewById(R.id.tablayout);
    }

    /** The order numbers of the rows the home screen's shown tab lists. */
    private static List<String> orders(Fragment home) {
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) home.getChildFragmentManager().findFragmentById(R.id.main_flyContainer)
                .getView().findViewById(R.id.l_recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> orders = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View no = holder.itemView.findViewById(R.id.order_no);
            if (no != null) orders.add(((TextView) no).getText().toString().replace("订单号", ""));
        }
        return orders;
    }

    @Test
    public void orderPushesReloadAndSwitchTheWorkerHome() {
        asWorker();
        MainActivity main = open(MainActivity.class);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.main_flyContainer);
        waitFor(() -> orders(home).equals(Arrays.asList("GW20240604003", "WX20240603002", XC1)));

        // The dispatcher sends XC1 to worker 2; the pushes that follow bring both changes to the screen.
        String sent = ApiUtil.getApiService_GetString(main).Sendorder_add("token-dispatcher-1", "1", "1", "2", XC1, "1", "1", "1")
                .toBlocking().single();
        assertTrue(sent, sent.contains("派单成功"));
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"w_status\":\"100\",\"order_num\":\"" + XC1 + "\"}");
        assertEquals(0, tabs(home).getSelectedTabPosition());
        waitFor(() -> orders(home).equals(Arrays.asList("GW20240604003", "WX20240603002")));

        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"w_status\":\"0\",\"order_num\":\"" + XC1 + "\"}");
        assertEquals(1, tabs(home).getSelectedTabPosition());
        waitFor(() -> orders(home).equals(Arrays.asList("GW20240607006", "WX20240606005", "XC20240605004", XC1)));
    }

    @Test
    public void customMessageNotifiesAndOpensTheOrderTab() throws Exception {
        asWorker();
        Context app = RuntimeEnvironment.getApplication();
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"sound\":\"niyouxindedingdan.mp3\",\"w_status\":\"1\"}");

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("新订单", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.mipmap.ic_logo, notification.getSmallIcon().getResId());
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.niyouxindedingdan), notification.sound);
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, notification.defaults);

        // Tapping it: the worker's main screen, on the tab of orders in service.
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent started = nextStarted();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        Fragment home = open(MainActivity.class, started).getSupportFragmentManager().findFragmentById(R.id.main_flyContainer);
        assertEquals(2, tabs(home).getSelectedTabPosition());
    }

    @Test
    public void openedNotificationWithoutUserOrOrder() {
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"w_status\":\"1\"}");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        asWorker();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{}");
        assertEquals(MessageListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
