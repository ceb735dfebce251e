/*
 * Tests that send JPush broadcasts the way the push service would, through push(action, extras
 * JSON), and check what the app does with them. An order push reloads the worker's home list and
 * switches its tab according to w_status; a custom message posts a notification whose tap opens
 * the main screen on a chosen tab; an opened notification goes to the login or the message list.
 * asWorker sets the user where one is needed, and the last test first pushes with no user at all.
 */
package com.torvero.jialebangyuangong;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.torvero.jialebangyuangong.common.MyApplication;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.ui.MainActivity;
import com.torvero.jialebangyuangong.ui.login.LoginActivity;
import com.torvero.jialebangyuangong.ui.mine.MessageListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes reaching receiver/MyReceiver as the push service broadcasts them. */
public class PushTest extends AppTest {
    /**
     * The order that moves between lists: it is on the first tab at the start, leaves it once
     * dispatched, and is listed on the second tab after that.
     */
    private static final String XC1 = "XC20240602001";

    @Test
    public void orderPushesReloadAndSwitchTheWorkerHome() {
        asWorker();
        MainActivity main = open(MainActivity.class);
        Fragment home = shownTab(main);
        assertEquals(Arrays.asList("抢单", "待服务", "服务中", "已完成"), tabTitles(home));
        waitFor(() -> orders(home).equals(Arrays.asList("GW20240604003", "WX20240603002", XC1)));

        // The dispatcher sends XC1 to worker 2; the pushes that follow bring both changes to the screen.
        String sent = ApiUtil.getApiService_GetString(main).Sendorder_add("token-dispatcher-1", "1", "1", "2", XC1, "1", "1", "1")
                .toBlocking().single();
        assertTrue(sent, sent.contains("派单成功"));
        // w_status "100" keeps the first tab (position 0), and its reloaded list no longer holds
        // XC1.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"w_status\":\"100\",\"order_num\":\"" + XC1 + "\"}");
        assertEquals(0, tabs(home).getSelectedTabPosition());
        waitFor(() -> orders(home).equals(Arrays.asList("GW20240604003", "WX20240603002")));

        // w_status "0" selects tab 1, whose list ends with XC1 after three other orders.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"w_status\":\"0\",\"order_num\":\"" + XC1 + "\"}");
        assertEquals(1, tabs(home).getSelectedTabPosition());
        waitFor(() -> orders(home).equals(Arrays.asList("GW20240607006", "WX20240606005", "XC20240605004", XC1)));
        // Extras with w_status alone and no order_num still switch the screen back to tab 0.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"w_status\":\"100\"}");
        assertEquals(0, tabs(home).getSelectedTabPosition());
    }

    @Test
    public void customMessageNotifiesAndOpensTheOrderTab() throws Exception {
        asWorker();
        Context app = RuntimeEnvironment.getApplication();
        // The sound field names the file to play; w_status "1" decides the tab the notification
        // opens.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"sound\":\"niyouxindedingdan.mp3\",\"w_status\":\"1\"}");

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Exactly one notification is posted for the one message.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("新订单", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.mipmap.ic_logo, notification.getSmallIcon().getResId());
        // "niyouxindedingdan.mp3" from the extras becomes an android.resource URI to the raw
        // resource of the same base name.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.niyouxindedingdan), notification.sound);
        // The defaults hold vibrate and lights only; the sound comes from the URI above instead.
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, notification.defaults);

        // Tapping it: the worker's main screen, on the tab of orders in service.
        notification.contentIntent.send();
        // Sending the PendingIntent only queues the start, so the main looper is idled before the
        // started MainActivity is followed.
        ShadowLooper.idleMainLooper();
        // w_status "1" from the message selects tab position 2.
        assertEquals(2, tabs(shownTab(follow(MainActivity.class))).getSelectedTabPosition());
        // The stored w_status is cleared once the tab has been chosen, so a later start does not
        // select that tab again.
        assertNull("the tab is picked once", MyApplication.getApp().getValue("w_status"));
    }

    @Test
    public void openedNotificationWithoutUserOrOrder() {
        // With no user stored, opening a notification leads to the login screen even when it
        // carries a w_status.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"w_status\":\"1\"}");
        started(LoginActivity.class);

        asWorker();
        // With a worker signed in, an opened notification carrying neither order nor status opens
        // the message list.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{}");
        started(MessageListActivity.class);
    }
}
