package com.torvero.jialebangyuangong;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static com.torvero.jialebangyuangong.OrderDetailsTest.detail;
import static com.torvero.jialebangyuangong.OrderDetailsTest.follow;
import static com.torvero.jialebangyuangong.OrderDetailsTest.order;
import static com.torvero.jialebangyuangong.OrderDetailsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7 job 7: service reports from the wash and repair details, and the shopping detail's own start/finish. */
public class ServiceReportTest extends AppTest {

    @Test
    public void workerStartsAndFinishesAWashOrderWithPhotoReports() throws IOException {
        asWorker();
        Activity detail = detail(0, order("2", "0", "4"));
        Activity report = report(detail, "洗车前信息");
        photo(report, true);
        photo(report, false);
        assertEquals("开始服务", submit(report, "已到达"));
        assertTrue(detail.isFinishing());
        JSONObject started = row("2", "1", "4");
        assertEquals(1, started.getIntValue("w_status"));
        assertEquals("已到达", started.getString("start_text"));
        assertEquals(2, started.getString("start_img").split("\\|").length);

        report = report(detail(1, order("2", "1", "4")), "洗车后信息");
        photo(report, false);
        photo(report, true);
        assertEquals("服务已完成", submit(report, "洗好了"));
        JSONObject done = row("2", "2", "4");
        assertEquals(2, done.getIntValue("w_status"));
        assertEquals("洗好了", done.getString("end_text"));
        assertEquals("58.00", coin()); // 38.00 + the order's worker_price 20.00
    }

    @Test
    public void repairReportTakesExactlyTwoUploadedPhotos() throws IOException {
        asWorker();
        Activity report = report(detail(1, order("2", "1", "8")), "维修后信息");
        RecyclerView grid = (RecyclerView) report.findViewById(R.id.rv_choose_pic);
        click(report, R.id.btn_commit);
        assertEquals("请上传两张照片", ShadowToast.getTextOfLatestToast());
        photo(report, true);
        photo(report, false);
        cell(grid, 2).findViewById(R.id.fiv).performClick();
        assertEquals("最多上传2张图片", ShadowToast.getTextOfLatestToast());
        cell(grid, 0).findViewById(R.id.ll_del).performClick();
        assertEquals(2, grid.getAdapter().getItemCount());
        click(report, R.id.btn_commit);
        assertEquals("请上传两张照片", ShadowToast.getTextOfLatestToast());
        photo(report, true);
        assertEquals("服务已完成", submit(report, "修好了"));
        String sent = row("2", "2", "8").getString("end_img");
        assertFalse("the removed photo is not sent: " + sent, sent.contains("uploads/1."));
        assertEquals(2, sent.split("\\|").length);
    }

    @Test
    public void shoppingDetailStartsAndFinishesItsOrderItself() {
        asWorker();
        Activity detail = detail(0, order("2", "0", "6"));
        click(detail, R.id.tv_order_status);
        waitFor(() -> "开始服务".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("完成服务", text(detail, R.id.tv_order_status));
        assertFalse(detail.findViewById(R.id.tv_order_status).isClickable());
        assertNotNull(row("2", "1", "6"));

        detail = detail(1, order("2", "1", "6"));
        click(detail, R.id.tv_order_status);
        waitFor(() -> "服务已完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已完成", text(detail, R.id.tv_order_status));
        assertNotNull(row("2", "2", "6"));
        assertEquals("46.00", coin()); // 38.00 + 8.00
    }

    /** Taps the detail's service button: the report screen it opens, checked by its title. */
    private static Activity report(Activity detail, String title) {
        click(detail, R.id.tv_order_status);
        Activity report = follow();
        assertEquals(title, text(report, R.id.tv_title));
        return report;
    }

    /** Adds a photo through the add cell and its action sheet, by camera or album, and waits for its upload. */
    private static void photo(Activity report, boolean camera) throws IOException {
        RecyclerView grid = (RecyclerView) report.findViewById(R.id.rv_choose_pic);
        int cells = grid.getAdapter().getItemCount();
        try { // FileProvider caches the folders of the first test run in this JVM
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        cell(grid, cells - 1).findViewById(R.id.fiv).performClick();
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), camera ? "拍照" : "从相册选择"));
        Intent pick = nextStarted();
        Intent result = null;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
            Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the camera app writes the file it names
            try (OutputStream out = new FileOutputStream(new File(new File(report.getExternalCacheDir(), "picture"), output.getLastPathSegment()))) {
                out.write("photo".getBytes());
            }
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            File file = File.createTempFile("album", ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                out.write("photo".getBytes());
            }
            result = new Intent().setData(Uri.fromFile(file));
        }
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, result);
        waitFor(() -> grid.getAdapter().getItemCount() == cells + 1);
    }

    private static String submit(Activity report, String text) {
        ((EditText) report.findViewById(R.id.et_content)).setText(text);
        click(report, R.id.btn_commit);
        waitFor(report::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    private static View cell(RecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The worker's income as the wallet reads it (user_info worker_coin). */
    private static String coin() {
        return JSON.parseObject(ApiUtil.getApiService_GetString(RuntimeEnvironment.getApplication())
                .user_info("2", "token-worker-2").toBlocking().single()).getJSONObject("data").getString("worker_coin");
    }
}
