package com.torvero.jialebangyuangong;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvero.jialebangyuangong.bean.WashOrderBean;
import com.torvero.jialebangyuangong.common.MyApplication;
import com.torvero.jialebangyuangong.ui.MainActivity;
import com.torvero.jialebangyuangong.ui.activity.FixOrderDetailsActivity;
import com.torvero.jialebangyuangong.ui.activity.SendSingleActivity;
import com.torvero.jialebangyuangong.ui.activity.ShoppingOrderDetailsActivity;
import com.torvero.jialebangyuangong.ui.activity.WashCarOrderDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The home order tabs of both roles, a row's detail screen, grabbing and dispatching. */
public class HomeOrdersTest extends AppTest {
    private static final String XC1 = "XC20240602001", WX2 = "WX20240603002", GW3 = "GW20240604003";

    @Test
    public void dispatcherHomeListsReloadsAndSwitchesTabs() throws IOException {
        asDispatcher();
        Fragment home = shownTab(open(MainActivity.class));
        assertEquals(Arrays.asList("派单", "待服务", "服务中", "已服务"), tabTitles(home));
        assertEquals(Arrays.asList(GW3, WX2, XC1), shownOrders(home));

        // Another worker takes an order; a pull reloads the list without it.
        RecyclerView list = list(home);
        rob("3", "1");
        pull(list);
        assertEquals(Arrays.asList(GW3, WX2), shownOrders(home));

        // Load more at the end of the list: page 2 is past the end, so the footer says so.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> "已经全部为你呈现了".equals(((TextView) row(list, list.getAdapter().getItemCount() - 1)).getText().toString()));

        // A push of an order in service shows the dispatcher's tab of orders in service.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"w_status\":\"1\",\"order_num\":\"XC20240608007\"}");
        assertEquals(2, tabs(home).getSelectedTabPosition());
        assertEquals(Arrays.asList("GW20240610009", "WX20240609008", "XC20240608007"), shownOrders(home));

        // With 13 orders in the hall, a load-more that fails for want of network is asked again: page 2 then shows.
        serve(db -> copies(db.getAsJsonArray("orders"), "1", 10));
        Fragment hall = shownTab(open(MainActivity.class));
        RecyclerView rows = list(hall);
        waitFor(() -> orders(hall).size() == 10);
        loadMoreAfterAFailedTry(rows);
        waitFor(() -> orders(hall).size() == 13);
    }

    @Test
    public void rowsOpenTheDetailScreenOfTheirKind() {
        asWorker();
        Fragment home = shownTab(open(MainActivity.class));
        shownOrders(home);
        RecyclerView list = list(home);
        Class<?>[] screens = {ShoppingOrderDetailsActivity.class, FixOrderDetailsActivity.class, WashCarOrderDetailsActivity.class};
        String[] orders = {GW3, WX2, XC1};
        for (int i = 0; i < 3; i++) {
            click(row(list, i));
            assertOpened(screens[i], orders[i]);
        }
        // A goods line of the shopping order opens that order too.
        click(row((RecyclerView) row(list, 0).findViewById(R.id.lr_goods), 1));
        assertOpened(ShoppingOrderDetailsActivity.class, GW3);
    }

    @Test
    public void workerGrabsAnOrderFromTheHall() {
        asWorker();
        Fragment home = shownTab(open(MainActivity.class));
        assertEquals(Arrays.asList(GW3, WX2, XC1), shownOrders(home));
        TextView grab = (TextView) row(list(home), 1).findViewById(R.id.tv_service_btn);
        assertEquals("立即抢单", grab.getText().toString());
        click(grab);
        waitFor(() -> "抢单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, tabs(home).getSelectedTabPosition());
        assertEquals(Arrays.asList("GW20240607006", "WX20240606005", "XC20240605004", WX2), shownOrders(home));
        assertNull(listed("2", "all", "2"));
    }

    @Test
    public void dispatcherDispatchesAnOrderAndChangesItsWorker() {
        asDispatcher();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment home = shownTab(main.get());
        assertEquals(Arrays.asList(GW3, WX2, XC1), shownOrders(home));

        SendSingleActivity send = sendSingle(row(list(home), 2), "派单");
        click(row((RecyclerView) send.findViewById(R.id.rv_content), 1));
        click(send, R.id.btn_confim);
        waitFor(send::isFinishing);
        assertEquals("派单成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(listed("3", "0", "1"));
        // Back on the home screen the list reloads without the dispatched order.
        main.pause().resume();
        assertEquals(Arrays.asList(GW3, WX2), shownOrders(home));
        assertEquals(false, MyApplication.getApp().getValue("refresh"));

        click(((ViewGroup) tabs(home).getChildAt(0)).getChildAt(1));
        assertEquals(Arrays.asList("WX20240614013", "GW20240607006", "WX20240606005", "XC20240605004", XC1), shownOrders(home));
        send = sendSingle(row(list(home), 0), "更改工人");
        click(row((RecyclerView) send.findViewById(R.id.rv_content), 0));
        click(send, R.id.btn_confim);
        waitFor(send::isFinishing);
        assertEquals("更换成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(listed("2", "0", "13"));
        assertNull(listed("3", "0", "13"));
    }

    @Test
    public void refusedGrabsAndDispatches() {
        // An order another worker took meanwhile: the server's message, and the tab stays.
        asWorker();
        Fragment home = shownTab(open(MainActivity.class));
        shownOrders(home);
        rob("3", "1");
        click(row(list(home), 2).findViewById(R.id.tv_service_btn));
        waitFor(() -> "订单已被抢".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, tabs(home).getSelectedTabPosition());

        // A dispatcher confirming with no worker chosen.
        asDispatcher();
        home = shownTab(open(MainActivity.class));
        shownOrders(home);
        SendSingleActivity send = sendSingle(row(list(home), 0), "派单");
        click(send, R.id.btn_confim);
        assertEquals("请选择派单人员", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());

        // A village without workers cannot dispatch: the check refuses before the worker list opens.
        MyApplication.myShare.putString("USERDATA", "{\"uid\":\"1\",\"token\":\"token-dispatcher-1\",\"village_id\":\"2\",\"user_type\":1}");
        home = shownTab(open(MainActivity.class));
        assertEquals(Arrays.asList("XC20240615014"), shownOrders(home));
        click(row(list(home), 0).findViewById(R.id.tv_service_btn));
        waitFor(() -> "该小区不可以派单！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
    }

    /** Waits for the shown tab's rows and gives their order numbers. */
    private static List<String> shownOrders(Fragment home) {
        waitFor(() -> !orders(home).isEmpty());
        return orders(home);
    }

    /** A finger drags the list down by 360 px and lets go. */
    private static void pull(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 90; y <= 410; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 410, 0));
    }

    /** Taps the row's button and opens the dispatch screen it starts; checks its title and worker list. */
    private static SendSingleActivity sendSingle(View row, String title) {
        click(row.findViewById(R.id.tv_service_btn));
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(SendSingleActivity.class.getName(), started[0].getComponent().getClassName());
        SendSingleActivity send = open(SendSingleActivity.class, started[0]);
        assertEquals(title, text(send, R.id.head_vTitle));
        RecyclerView workers = (RecyclerView) send.findViewById(R.id.rv_content);
        waitFor(() -> workers.getAdapter().getItemCount() == 2);
        assertEquals("张师傅", text(row(workers, 0), R.id.tv_name));
        assertEquals("李师傅", text(row(workers, 1), R.id.tv_name));
        return send;
    }

    private static void assertOpened(Class<?> screen, String orderNum) {
        Intent intent = started(screen);
        assertEquals(-1, intent.getIntExtra("orderId", 0));
        assertEquals(orderNum, ((WashOrderBean) intent.getSerializableExtra("data")).getO_num());
    }
}
