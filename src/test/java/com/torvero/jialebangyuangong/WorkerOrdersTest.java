package com.torvero.jialebangyuangong;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.torvero.jialebangyuangong.bean.WashOrderBean;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.ui.MainActivity;
import com.torvero.jialebangyuangong.ui.activity.FixOrderDetailsActivity;
import com.torvero.jialebangyuangong.ui.activity.ShoppingOrderDetailsActivity;
import com.torvero.jialebangyuangong.ui.activity.WashCarOrderDetailsActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.FixOrderListActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.ShoppingOrderListActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.WashCarOrderListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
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

/** Issue 7 job 8: the worker's order lists of one kind, opened from the mine tab (on a tall screen that shows every row). */
@Config(qualifiers = "w360dp-h1600dp")
public class WorkerOrdersTest extends AppTest {

    /** The worker's mine tab in MainActivity, as a tap on the footer's second tab shows it. */
    private MainActivity mineTab() {
        asWorker();
        MainActivity main = open(MainActivity.class);
        click(((ViewGroup) main.findViewById(R.id.main_groupFooter)).getChildAt(1));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return main;
    }

    /** Taps the entry of the mine tab and opens the list screen it starts. */
    private <T extends Activity> T openList(MainActivity main, int entry, Class<T> screen) {
        click(main, entry);
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T list = open(screen, intent);
        waitFor(() -> !rows(list).isEmpty());
        return list;
    }

    /** The app's rows shown in the list (the load-more footer left out), after a layout pass. */
    private static List<View> rows(Activity list) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.l_recycler_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAt(i).findViewById(R.id.order_no) != null) {
                rows.add(rv.getChildAt(i));
            }
        }
        return rows;
    }

    private static List<String> orderNos(Activity list) {
        List<String> nos = new ArrayList<>();
        for (View row : rows(list)) {
            nos.add(((TextView) row.findViewById(R.id.order_no)).getText().toString());
        }
        return nos;
    }

    @Test
    public void washListShowsCountAndSumRefreshesLoadsMoreAndOpensDetail() {
        WashCarOrderListActivity list = openList(mineTab(), R.id.tv_wash_car_order, WashCarOrderListActivity.class);
        assertEquals("洗车订单", text(list, R.id.head_vTitle));
        assertEquals("3", text(list, R.id.tv_count));
        assertEquals("60.00", text(list, R.id.tv_price));
        assertEquals(Arrays.asList("订单号：XC20240611010", "订单号：XC20240608007", "订单号：XC20240605004"), orderNos(list));
        View first = rows(list).get(0);
        assertEquals("[京A12340]丰田 凯美瑞 黑色", ((TextView) first.findViewById(R.id.car_title1)).getText().toString());
        assertEquals("标准洗车+打蜡", ((TextView) first.findViewById(R.id.tv_service)).getText().toString());

        // A row opens the wash detail with the order and its state.
        click(first);
        Intent detail = nextStarted();
        assertEquals(WashCarOrderDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("orderId", -1));
        assertEquals("XC20240611010", ((WashOrderBean) detail.getSerializableExtra("data")).getO_num());
        assertFalse(open(WashCarOrderDetailsActivity.class, detail).isFinishing());

        // The worker takes the hall's wash order; a pull to refresh shows it with the new count and sum.
        String grab = ApiUtil.getApiService_GetString(RuntimeEnvironment.getApplication())
                .Sendorder_rob_add("token-worker-2", "2", "2", "XC20240602001", "1", "1", "1").toBlocking().single();
        assertEquals(0, JSON.parseObject(grab).getIntValue("code"));
        LRecyclerView rv = (LRecyclerView) list.findViewById(R.id.l_recycler_view);
        rv.refresh();
        waitFor(() -> "4".equals(text(list, R.id.tv_count)));
        assertEquals("80.00", text(list, R.id.tv_price));
        assertEquals(Arrays.asList("订单号：XC20240611010", "订单号：XC20240608007", "订单号：XC20240605004",
                "订单号：XC20240602001"), orderNos(list));

        // Scrolling to the end asks for page 2; the server has none, so the footer says all is shown.
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> "已经全部为你呈现了".equals(footer(rv)));
        assertEquals(4, rows(list).size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The text of the load-more footer (the list's last child), or null while it is hidden. */
    private static String footer(RecyclerView rv) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        View last = rv.getChildAt(rv.getChildCount() - 1);
        return last instanceof TextView && last.getVisibility() == View.VISIBLE ? ((TextView) last).getText().toString() : null;
    }

    @Test
    public void repairAndShoppingListsShowTheirKindAndOpenTheirDetails() {
        MainActivity main = mineTab();
        FixOrderListActivity fix = openList(main, R.id.tv_fix_order, FixOrderListActivity.class);
        assertEquals("维修订单", text(fix, R.id.head_vTitle));
        assertEquals("3", text(fix, R.id.tv_count));
        assertEquals("180.00", text(fix, R.id.tv_price));
        assertEquals(Arrays.asList("订单号：WX20240612011", "订单号：WX20240609008", "订单号：WX20240606005"), orderNos(fix));
        assertEquals("维修项目：水管维修、更换龙头",
                ((TextView) rows(fix).get(2).findViewById(R.id.order_car_color)).getText().toString());
        click(rows(fix).get(2));
        Intent fixDetail = nextStarted();
        assertEquals(FixOrderDetailsActivity.class.getName(), fixDetail.getComponent().getClassName());
        assertEquals(0, fixDetail.getIntExtra("orderId", -1));

        ShoppingOrderListActivity shop = openList(main, R.id.tv_shopping_order, ShoppingOrderListActivity.class);
        assertEquals("购物订单", text(shop, R.id.head_vTitle));
        assertEquals("3", text(shop, R.id.tv_count));
        assertEquals("24.00", text(shop, R.id.tv_price));
        assertEquals(Arrays.asList("订单号：GW20240613012", "订单号：GW20240610009", "订单号：GW20240607006"), orderNos(shop));
        // A goods line of the middle order opens that order's detail.
        RecyclerView goods = (RecyclerView) rows(shop).get(1).findViewById(R.id.lr_goods);
        assertEquals(2, goods.getAdapter().getItemCount());
        assertEquals("矿泉水", ((TextView) goods.getChildAt(0).findViewById(R.id.tv_goods_title)).getText().toString());
        click(goods.getChildAt(0));
        Intent shopDetail = nextStarted();
        assertEquals(ShoppingOrderDetailsActivity.class.getName(), shopDetail.getComponent().getClassName());
        assertEquals(1, shopDetail.getIntExtra("orderId", -1));
        assertEquals("GW20240610009", ((WashOrderBean) shopDetail.getSerializableExtra("data")).getO_num());
        assertTrue(open(ShoppingOrderDetailsActivity.class, shopDetail).findViewById(android.R.id.content).isShown());
    }
}
