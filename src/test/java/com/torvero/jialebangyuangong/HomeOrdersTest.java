package com.torvero.jialebangyuangong;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torvero.jialebangyuangong.bean.Order2Event;
import com.torvero.jialebangyuangong.bean.OrderEvent;
import com.torvero.jialebangyuangong.bean.WashOrderBean;
import com.torvero.jialebangyuangong.common.MyApplication;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxBus;
import com.torvero.jialebangyuangong.ui.MainActivity;
import com.torvero.jialebangyuangong.ui.activity.FixOrderDetailsActivity;
import com.torvero.jialebangyuangong.ui.activity.SendSingleActivity;
import com.torvero.jialebangyuangong.ui.activity.ShoppingOrderDetailsActivity;
import com.torvero.jialebangyuangong.ui.activity.WashCarOrderDetailsActivity;
import com.torvero.jialebangyuangong.ui.express.CollectingExpressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7 items 1-5: the home order tabs of both roles, a row's detail screen, grabbing and dispatching. */
public class HomeOrdersTest extends AppTest {
    private static final String XC1 = "XC20240602001", WX2 = "WX20240603002", GW3 = "GW20240604003";

    @Test
    public void dispatcherHomeListsReloadsAndSwitchesTabs() {
        asDispatcher();
        MainActivity main = open(MainActivity.class);
        Fragment home = home(main);
        assertEquals(Arrays.asList("派单", "待服务", "服务中", "已服务"), tabTitles(home));
        assertEquals(Arrays.asList(GW3, WX2, XC1), shownOrders(home));

        // Another worker takes an order; a pull reloads the list without it.
        RecyclerView list = list(home);
        rob("3", XC1, "1");
        pull(list);
        assertEquals(Arrays.asList(GW3, WX2), shownOrders(home));

        // Load more at the end of the list: page 2 is past the end, so the footer says so.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> "已经全部为你呈现了".equals(footer(list)));

        // A push: Order2Event picks the tab, OrderEvent reloads the shown list.
        RxBus.getDefault().post(new Order2Event("XC20240608007", 1));
        assertEquals(2, tabs(home).getSelectedTabPosition());
        assertEquals(Arrays.asList("GW20240610009", "WX20240609008", "XC20240608007"), shownOrders(home));
        finish("2", "104");
        RxBus.getDefault().post(new OrderEvent("XC20240608007"));
        assertEquals(Arrays.asList("GW20240610009", "WX20240609008"), shownOrders(home));

        click(home.getView().findViewById(R.id.head_vRight));
        assertEquals(CollectingExpressActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void workerHomeOpensOnTheNotifiedTabAndFollowsPushes() {
        asWorker();
        MyApplication.getApp().putValue("w_status", 1);
        Fragment home = home(open(MainActivity.class));
        assertEquals(Arrays.asList("抢单", "待服务", "服务中", "已完成"), tabTitles(home));
        assertEquals(2, tabs(home).getSelectedTabPosition());
        assertEquals(Arrays.asList("GW20240610009", "WX20240609008", "XC20240608007"), shownOrders(home));
        assertNull(MyApplication.getApp().getValue("w_status"));

        RxBus.getDefault().post(new Order2Event("", 2));
        assertEquals(Arrays.asList("GW20240613012", "WX20240612011", "XC20240611010"), shownOrders(home));
        RxBus.getDefault().post(new Order2Event("", 100));
        assertEquals(0, tabs(home).getSelectedTabPosition());
        assertEquals(Arrays.asList(GW3, WX2, XC1), shownOrders(home));
    }

    @Test
    public void rowsOpenTheDetailScreenOfTheirKind() {
        asWorker();
        Fragment home = home(open(MainActivity.class));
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
        Fragment home = home(open(MainActivity.class));
        assertEquals(Arrays.asList(GW3, WX2, XC1), shownOrders(home));
        TextView grab = (TextView) row(list(home), 1).findViewById(R.id.tv_service_btn);
        assertEquals("立即抢单", grab.getText().toString());
        click(grab);
        waitFor(() -> "抢单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, tabs(home).getSelectedTabPosition());
        assertEquals(Arrays.asList("GW20240607006", "WX20240606005", "XC20240605004", WX2), shownOrders(home));
        assertFalse(call("all", "2").contains(WX2));
    }

    @Test
    public void dispatcherDispatchesAnOrderAndChangesItsWorker() {
        asDispatcher();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment home = home(main.get());
        assertEquals(Arrays.asList(GW3, WX2, XC1), shownOrders(home));

        SendSingleActivity send = sendSingle(row(list(home), 2), "派单");
        click(row((RecyclerView) send.findViewById(R.id.rv_content), 1));
        click(send, R.id.btn_confim);
        waitFor(send::isFinishing);
        assertEquals("派单成功", ShadowToast.getTextOfLatestToast());
        assertTrue(call("0", "3").contains(XC1));
        // Back on the home screen the list reloads without the dispatched order.
        main.pause().resume();
        assertEquals(Arrays.asList(GW3, WX2), shownOrders(home));
        assertEquals(false, MyApplication.getApp().getValue("refresh"));

        click(((android.view.ViewGroup) tabs(home).getChildAt(0)).getChildAt(1));
        assertEquals(Arrays.asList("WX20240614013", "GW20240607006", "WX20240606005", "XC20240605004", XC1), shownOrders(home));
        send = sendSingle(row(list(home), 0), "更改工人");
        click(row((RecyclerView) send.findViewById(R.id.rv_content), 0));
        click(send, R.id.btn_confim);
        waitFor(send::isFinishing);
        assertEquals("更换成功", ShadowToast.getTextOfLatestToast());
        assertTrue(call("0", "2").contains("WX20240614013"));
        assertFalse(call("0", "3").contains("WX20240614013"));
    }

    @Test
    public void refusedGrabsAndDispatches() {
        // An order another worker took meanwhile: the server's message, and the tab stays.
        asWorker();
        Fragment home = home(open(MainActivity.class));
        shownOrders(home);
        rob("3", XC1, "1");
        click(row(list(home), 2).findViewById(R.id.tv_service_btn));
        waitFor(() -> "订单已被抢".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, tabs(home).getSelectedTabPosition());

        // A dispatcher confirming with no worker chosen.
        asDispatcher();
        home = home(open(MainActivity.class));
        shownOrders(home);
        SendSingleActivity send = sendSingle(row(list(home), 0), "派单");
        click(send, R.id.btn_confim);
        assertEquals("请选择派单人员", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());

        // A village without workers cannot dispatch: the check refuses before the worker list opens.
        MyApplication.myShare.putString("USERDATA", "{\"uid\":\"1\",\"token\":\"token-dispatcher-1\",\"village_id\":\"2\",\"user_type\":1}");
        home = home(open(MainActivity.class));
        assertEquals(Arrays.asList("XC20240615014"), shownOrders(home));
        click(row(list(home), 0).findViewById(R.id.tv_service_btn));
        waitFor(() -> "该小区不可以派单！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
    }

    // ---- helpers ----

    private static Fragment home(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_flyContainer);
    }

    private static TabLayout tabs(Fragment home) {
        return (TabLayout) home.getView().findViewById(R.id.tablayout);
    }

    private static List<String> tabTitles(Fragment home) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs(home).getTabCount(); i++) titles.add(tabs(home).getTabAt(i).getText().toString());
        return titles;
    }

    /** The list of the tab shown now. */
    private static RecyclerView list(Fragment home) {
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) home.getChildFragmentManager().findFragmentById(R.id.main_flyContainer)
                .getView().findViewById(R.id.l_recycler_view);
    }

    /** Waits for the shown tab's rows and gives their order numbers. */
    private static List<String> shownOrders(Fragment home) {
        waitFor(() -> !orders(list(home)).isEmpty());
        return orders(list(home));
    }

    /** A row as the list's adapter builds and binds it. */
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static List<String> orders(RecyclerView list) {
        List<String> orders = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View no = row(list, i).findViewById(R.id.order_no);
            if (no != null) orders.add(((TextView) no).getText().toString().replace("订单号", ""));
        }
        return orders;
    }

    private static String footer(RecyclerView list) {
        return ((TextView) row(list, list.getAdapter().getItemCount() - 1)).getText().toString();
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
        assertEquals("张师傅", ((TextView) row(workers, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("李师傅", ((TextView) row(workers, 1).findViewById(R.id.tv_name)).getText().toString());
        return send;
    }

    private static void assertOpened(Class<?> screen, String orderNum) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(-1, intent.getIntExtra("orderId", 0));
        assertEquals(orderNum, ((WashOrderBean) intent.getSerializableExtra("data")).getO_num());
    }

    // ---- the server's state, read and changed through the app's own API ----

    /** The raw send_order answer for a worker's (or the dispatcher's) list of the status. */
    private static String call(String status, String uid) {
        return ApiUtil.getApiService_GetString(RuntimeEnvironment.getApplication())
                .Order_send_order("", uid, status, "1", "2", "1").toBlocking().single();
    }

    private static void rob(String worker, String orderNum, String orderId) {
        ApiUtil.getApiService_GetString(RuntimeEnvironment.getApplication())
                .Sendorder_rob_add("", worker, worker, orderNum, orderId, "1", "1").toBlocking().single();
    }

    private static void finish(String worker, String sendId) {
        java.util.Map<String, String> fields = new java.util.HashMap<>();
        fields.put("uid", worker);
        fields.put("id", sendId);
        fields.put("type", "2");
        fields.put("end_text", "完成");
        fields.put("end_img", "");
        ApiUtil.getApiService_GetString(RuntimeEnvironment.getApplication()).Sendorder_edit(fields).toBlocking().single();
    }
}
