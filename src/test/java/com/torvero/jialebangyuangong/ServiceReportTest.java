/*
 * Tests the service report flow: from an order's detail the worker opens ServiceProgressActivity,
 * adds photos to its grid, types a note and submits, and the test then checks the toast, which
 * screens finished, and the order as the server lists it afterwards. The report screen is titled
 * by the order kind and by whether service is starting or ending. The shopping order has no report
 * screen and changes its own status from the detail's status button. The two private helpers open
 * the report from a detail and submit it.
 */
package com.torvero.jialebangyuangong;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.torvero.jialebangyuangong.bean.MaintainDetailsBean;
import com.torvero.jialebangyuangong.ui.activity.ServiceProgressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Service reports from the wash and repair details, and the shopping detail's own start/finish. */
public class ServiceReportTest extends AppTest {

    @Test
    public void workerStartsAndFinishesAWashOrderWithPhotoReports() throws IOException {
        asWorker();
        Activity detail = detail(0, order("2", "0", "4"));
        Activity report = report(detail, "洗车前信息");
        addPhoto(report, R.id.rv_choose_pic, true);
        addPhoto(report, R.id.rv_choose_pic, false);
        assertEquals("开始服务", submit(report, "已到达"));
        // A successful start also closes the detail, so the finishing step opens a fresh detail
        // from the in-service list.
        assertTrue(detail.isFinishing());
        JSONObject started = listed("2", "1", "4");
        assertEquals(1, started.getIntValue("w_status"));
        assertEquals("已到达", started.getString("start_text"));
        // start_img holds the uploaded paths joined by "|": two photos give two parts.
        assertEquals(2, started.getString("start_img").split("\\|").length);

        report = report(detail(1, order("2", "1", "4")), "洗车后信息");
        addPhoto(report, R.id.rv_choose_pic, false);
        addPhoto(report, R.id.rv_choose_pic, true);
        assertEquals("服务已完成", submit(report, "洗好了"));
        // The finished order is found in the list of status "2" of the same kind "4".
        JSONObject done = listed("2", "2", "4");
        assertEquals(2, done.getIntValue("w_status"));
        assertEquals("洗好了", done.getString("end_text"));
        assertEquals("58.00", profile(false).getString("worker_coin")); // 38.00 + the order's worker_price 20.00
    }

    @Test
    public void repairReportTakesExactlyTwoUploadedPhotos() throws IOException {
        asWorker();
        Activity report = report(detail(1, order("2", "1", "8")), "维修后信息");
        RecyclerView grid = (RecyclerView) report.findViewById(R.id.rv_choose_pic);
        click(report, R.id.btn_commit);
        // Commit with no photos is refused with a toast, and no request is sent.
        assertEquals("请上传两张照片", ShadowToast.getTextOfLatestToast());
        addPhoto(report, R.id.rv_choose_pic, true);
        addPhoto(report, R.id.rv_choose_pic, false);
        // The grid shows one cell per photo plus a final add cell, so with two photos cell 2 is
        // the add cell; tapping it when full shows the limit toast instead of opening the picker.
        cell(grid, 2).findViewById(R.id.fiv).performClick();
        assertEquals("最多上传2张图片", ShadowToast.getTextOfLatestToast());
        // Deleting the first photo leaves one photo and the add cell, an item count of 2, so
        // commit is refused again.
        cell(grid, 0).findViewById(R.id.ll_del).performClick();
        assertEquals(2, grid.getAdapter().getItemCount());
        click(report, R.id.btn_commit);
        assertEquals("请上传两张照片", ShadowToast.getTextOfLatestToast());
        addPhoto(report, R.id.rv_choose_pic, true);
        assertEquals("服务已完成", submit(report, "修好了"));
        String sent = listed("2", "2", "8").getString("end_img");
        // The deleted photo was the first upload, under "uploads/1."; end_img must leave it out
        // and still hold two paths.
        assertFalse("the removed photo is not sent: " + sent, sent.contains("uploads/1."));
        assertEquals(2, sent.split("\\|").length);

        // Started with a repair's details alone: the repair titles, and the report goes to its dispatch.
        ServiceProgressActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), 0,
                new Gson().fromJson("{\"send_id\":\"102\"}", MaintainDetailsBean.class));
        report = follow(ServiceProgressActivity.class);
        assertEquals("维修前信息", text(report, R.id.tv_title));
        addPhoto(report, R.id.rv_choose_pic, true);
        addPhoto(report, R.id.rv_choose_pic, false);
        assertEquals("开始服务", submit(report, "到了"));
        // The report was sent for dispatch 102, which then appears as started in the list of
        // status "1" and kind "5".
        assertEquals("到了", listed("2", "1", "5").getString("start_text"));
    }

    @Test
    public void shoppingDetailStartsAndFinishesItsOrderItself() {
        asWorker();
        Activity detail = detail(0, order("2", "0", "6"));
        click(detail, R.id.tv_order_status);
        // No report screen finishes here, so the toast is the sign that the start request has
        // answered.
        waitFor(() -> "开始服务".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("完成服务", text(detail, R.id.tv_order_status));
        // After starting, the button shows the finish text but takes no taps, so finishing needs a
        // detail opened from the in-service list.
        assertFalse(detail.findViewById(R.id.tv_order_status).isClickable());
        assertNotNull(listed("2", "1", "6"));

        detail = detail(1, order("2", "1", "6"));
        click(detail, R.id.tv_order_status);
        waitFor(() -> "服务已完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已完成", text(detail, R.id.tv_order_status));
        assertNotNull(listed("2", "2", "6"));
        assertEquals("46.00", profile(false).getString("worker_coin")); // 38.00 + 8.00
    }

    /** Taps the detail's service button: the report screen it opens, checked by its title. */
    private static Activity report(Activity detail, String title) {
        click(detail, R.id.tv_order_status);
        // The service button starts the report screen rather than changing the order itself;
        // follow builds that started screen.
        Activity report = follow(ServiceProgressActivity.class);
        assertEquals(title, text(report, R.id.tv_title));
        return report;
    }

    private static String submit(Activity report, String text) {
        // submit returns only after the report screen finishes, and the toast it returns tells
        // whether service started or ended.
        type(report, R.id.et_content, text);
        click(report, R.id.btn_commit);
        waitFor(report::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }
}
