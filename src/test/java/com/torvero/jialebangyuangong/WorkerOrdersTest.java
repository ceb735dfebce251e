package com.torvero.jialebangyuangong;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.torvero.jialebangyuangong.bean.WashOrderBean;
import com.torvero.jialebangyuangong.ui.MainActivity;
import com.torvero.jialebangyuangong.ui.activity.FixOrderDetailsActivity;
import com.torvero.jialebangyuangong.ui.activity.ShoppingOrderDetailsActivity;
import com.torvero.jialebangyuangong.ui.activity.WashCarOrderDetailsActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.FixOrderListActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.ShoppingOrderListActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.WashCarOrderListActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The worker's order lists of one kind, opened from the mine tab (on a tall screen that shows every row). */
@Config(qualifiers = "w360dp-h1600dp")
public class WorkerOrdersTest extends AppTest {

    /** The worker's mine tab in MainActivity, as a tap on the footer shows it. */
    private MainActivity mine() {
        asWorker();
        MainActivity main = open(MainActivity.class);
        mineTab(main);
        return main;
    }

    /** Taps the entry of the mine tab and opens the list screen it starts. */
    private static <T extends Activity> T openList(MainActivity main, int entry, Class<T> screen) {
        click(main, entry);
        T list = follow(screen);
        waitFor(() -> !rows(list).isEmpty());
        return list;
    }

    /** The app's rows shown in the list. */
    private static List<View> rows(Activity list) {
        return shownRows((RecyclerView) list.findViewById(R.id.l_recycler_view), R.id.order_no);
    }

    /** With ten more orders of the kind (13), a load-more that fails for want of network is asked again: page 2 then shows. */
    private void loadsPage2AfterAFailedTry(int entry, Class<? extends Activity> screen, String order) throws IOException {
        serve(db -> copies(db.getAsJsonArray("orders"), order, 10));
        Activity list = openList(mine(), entry, screen);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.l_recycler_view);
        assertEquals(10 + 1, rv.getAdapter().getItemCount()); // the rows and the footer
        loadMoreAfterAFailedTry(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 13 + 1);
    }

    private static List<String> orderNos(Activity list) {
        return texts((RecyclerView) list.findViewById(R.id.l_recycler_view), R.id.order_no);
    }

    @Test
    public void washListShowsCountAndSumRefreshesLoadsMoreAndOpensDetail() throws IOException {
        WashCarOrderListActivity list = openList(mine(), R.id.tv_wash_car_order, WashCarOrderListActivity.class);
        assertEquals("洗车订单", text(list, R.id.head_vTitle));
        assertEquals("3", text(list, R.id.tv_count));
        assertEquals("60.00", text(list, R.id.tv_price));
        assertEquals(Arrays.asList("订单号：XC20240611010", "订单号：XC20240608007", "订单号：XC20240605004"), orderNos(list));
        View first = rows(list).get(0);
        assertEquals("[京A12340]丰田 凯美瑞 黑色", text(first, R.id.car_title1));
        assertEquals("标准洗车+打蜡", text(first, R.id.tv_service));

        // A row opens the wash detail with the order and its state.
        click(first);
        Intent detail = started(WashCarOrderDetailsActivity.class);
        assertEquals(2, detail.getIntExtra("orderId", -1));
        assertEquals("XC20240611010", ((WashOrderBean) detail.getSerializableExtra("data")).getO_num());
        assertFalse(open(WashCarOrderDetailsActivity.class, detail).isFinishing());

        // The worker takes the hall's wash order; a pull to refresh shows it with the new count and sum.
        assertEquals(0, JSON.parseObject(rob("2", "1")).getIntValue("code"));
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

        loadsPage2AfterAFailedTry(R.id.tv_wash_car_order, WashCarOrderListActivity.class, "10");
    }

    @Test
    public void repairAndShoppingListsShowTheirKindAndOpenTheirDetails() throws IOException {
        MainActivity main = mine();
        FixOrderListActivity fix = openList(main, R.id.tv_fix_order, FixOrderListActivity.class);
        assertEquals("维修订单", text(fix, R.id.head_vTitle));
        assertEquals("3", text(fix, R.id.tv_count));
        assertEquals("180.00", text(fix, R.id.tv_price));
        assertEquals(Arrays.asList("订单号：WX20240612011", "订单号：WX20240609008", "订单号：WX20240606005"), orderNos(fix));
        assertEquals("维修项目：水管维修、更换龙头", text(rows(fix).get(2), R.id.order_car_color));
        click(rows(fix).get(2));
        assertEquals(0, started(FixOrderDetailsActivity.class).getIntExtra("orderId", -1));

        ShoppingOrderListActivity shop = openList(main, R.id.tv_shopping_order, ShoppingOrderListActivity.class);
        assertEquals("购物订单", text(shop, R.id.head_vTitle));
        assertEquals("3", text(shop, R.id.tv_count));
        assertEquals("24.00", text(shop, R.id.tv_price));
        assertEquals(Arrays.asList("订单号：GW20240613012", "订单号：GW20240610009", "订单号：GW20240607006"), orderNos(shop));
        // A goods line of the middle order opens that order's detail.
        RecyclerView goods = (RecyclerView) rows(shop).get(1).findViewById(R.id.lr_goods);
        assertEquals(2, goods.getAdapter().getItemCount());
        assertEquals("矿泉水", text(goods.getChildAt(0), R.id.tv_goods_title));
        click(goods.getChildAt(0));
        Intent shopDetail = started(ShoppingOrderDetailsActivity.class);
        assertEquals(1, shopDetail.getIntExtra("orderId", -1));
        assertEquals("GW20240610009", ((WashOrderBean) shopDetail.getSerializableExtra("data")).getO_num());
        assertTrue(open(ShoppingOrderDetailsActivity.class, shopDetail).findViewById(android.R.id.content).isShown());

        loadsPage2AfterAFailedTry(R.id.tv_shopping_order, ShoppingOrderListActivity.class, "12");
    }
}
