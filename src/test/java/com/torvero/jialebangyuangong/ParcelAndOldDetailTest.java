/*
 * Robolectric tests for the dispatcher's parcel form and the older wash order detail. The parcel
 * tests reach the form from the main screen's header. They read what was recorded straight from
 * the in-process server's private store, through reflection. One test follows the form's
 * validation, field by field and photo by photo. The detail test opens the photo viewer and the
 * car location, then runs the before-wash and after-wash service screens. It reopens the detail
 * after each step to see the state the server reports.
 */
package com.torvero.jialebangyuangong;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torvero.jialebangyuangong.ui.MainActivity;
import com.torvero.jialebangyuangong.ui.express.CollectingExpressActivity;
import com.torvero.jialebangyuangong.ui.image.ImageActivity;
import com.torvero.jialebangyuangong.ui.image.ImageInfo;
import com.torvero.jialebangyuangong.ui.map.CarLocationActivity;
import com.torvero.jialebangyuangong.ui.order.OrderDetailsActivity;
import com.torvero.jialebangyuangong.ui.order.Service2Activity;
import com.torvero.jialebangyuangong.ui.order.ServiceActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Parcels, and the older wash detail with its service screens and image viewer. */
public class ParcelAndOldDetailTest extends AppTest {

    /** The parcels the server recorded; the app never reads them back. */
    private JsonArray mails() throws ReflectiveOperationException {
        // Reflection reads ApiServer's private "db" object, and its "mails" array is returned as
        // it is, so later checks see each new record.
        Field db = ApiServer.class.getDeclaredField("db");
        db.setAccessible(true);
        return ((JsonObject) db.get(server)).getAsJsonArray("mails");
    }

    private CollectingExpressActivity parcelScreen() {
        // The form is reached as a dispatcher from the main screen's header button.
        asDispatcher();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.head_vRight);
        return follow(CollectingExpressActivity.class);
    }

    @Test
    public void dispatcherRecordsParcelWithTwoPhotos() throws Exception {
        CollectingExpressActivity parcel = parcelScreen();
        assertEquals("代收快递", text(parcel, R.id.head_vTitle));
        type(parcel, R.id.et_name, "钱女士");
        type(parcel, R.id.et_phone, "13900000001");
        type(parcel, R.id.et_express_type, "顺丰");
        // The form needs exactly two photos, so two are added before submitting.
        addPhoto(parcel, R.id.rv_pic, false);
        addPhoto(parcel, R.id.rv_pic, false);
        click(parcel, R.id.btn_commit);
        waitFor(parcel::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        JsonArray mails = mails();
        assertEquals(1, mails.size());
        JsonObject mail = mails.get(0).getAsJsonObject();
        // uid and village_id both come out as "1" for this dispatcher.
        assertEquals("1", mail.get("uid").getAsString());
        assertEquals("1", mail.get("village_id").getAsString());
        assertEquals("钱女士", mail.get("mail_recipients").getAsString());
        assertEquals("13900000001", mail.get("mail_recipients_tel").getAsString());
        assertEquals("顺丰", mail.get("mail_name").getAsString());
        // The photo paths are joined with "|", so the split uses an escaped pipe, which is a regex
        // metacharacter.
        String[] imgs = mail.get("mail_img").getAsString().split("\\|");
        assertEquals(2, imgs.length);
        // Each stored path must download non-empty content from the server.
        assertTrue("the uploaded photos are served", download(imgs[0]).length > 0 && download(imgs[1]).length > 0);
    }

    @Test
    public void parcelFormRefusesMissingFieldsAndPhotos() throws Exception {
        CollectingExpressActivity parcel = parcelScreen();
        // Each tap fills the field the last toast asked for.
        int[] fields = {0, R.id.et_name, R.id.et_phone, R.id.et_express_type};
        String[] toasts = {"请输入您的姓名", "请输入您的手机号码", "请输入快递类型", "请上传快递照片"};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != 0) {
                type(parcel, fields[i], "x");
            }
            click(parcel, R.id.btn_commit);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        addPhoto(parcel, R.id.rv_pic, false);
        click(parcel, R.id.btn_commit);
        // One photo is not enough: the form asks for exactly two.
        assertEquals("请上传2张快递照片", ShadowToast.getTextOfLatestToast());
        addPhoto(parcel, R.id.rv_pic, false);
        // A third photo is refused; a deleted one leaves the form one short again.
        RecyclerView grid = (RecyclerView) parcel.findViewById(R.id.rv_pic);
        // With two photos the grid has at least three cells. Tapping the third gives the two-photo
        // limit toast.
        click(cell(grid, 2).findViewById(R.id.fiv));
        assertEquals("最多上传2张图片", ShadowToast.getTextOfLatestToast());
        click(cell(grid, 0).findViewById(R.id.ll_del));
        // After one photo is deleted, the grid holds two cells: the remaining photo and one more.
        assertEquals(2, grid.getAdapter().getItemCount());
        click(parcel, R.id.btn_commit);
        assertEquals("请上传2张快递照片", ShadowToast.getTextOfLatestToast());
        assertFalse(parcel.isFinishing());
        // No refused submit recorded a parcel on the server.
        assertEquals(0, mails().size());
    }

    /** The older wash detail, opened as its host would, with the order id under "order_ids". */
    private static OrderDetailsActivity oldDetail(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("order_ids", orderId);
        // The toast count taken beforehand lets the wait end on either outcome: a new error toast
        // or the detail view turning visible.
        int toasts = ShadowToast.shownToastCount();
        OrderDetailsActivity detail = open(OrderDetailsActivity.class, intent);
        waitFor(() -> ShadowToast.shownToastCount() > toasts || detail.findViewById(R.id.detail_view).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Opens the service screen the detail's service row starts, adds a photo and a remark, and submits it. */
    private static void serve(OrderDetailsActivity detail, Class<? extends ServiceActivity> screen, String type,
                              String title, String answer) throws IOException {
        click(detail, R.id.details_service);
        Intent intent = started(screen);
        // Type "4" belongs to the before-wash step and "5" to the after-wash step, and the order
        // number goes along with each.
        assertEquals(type, intent.getStringExtra("type"));
        assertEquals("XC20240605004", intent.getStringExtra("order_num"));
        ServiceActivity service = open(screen, intent);
        assertEquals(title, text(service, R.id.head_vTitle));
        type(service, R.id.et_remark, title + "已拍照");
        // A remark and one photo are added before submitting.
        addPhoto(service, R.id.rv_pic, false);
        click(service, R.id.btn_commit);
        waitFor(service::isFinishing);
        assertEquals(answer, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oldWashDetailOpensPhotosCarAndRunsBothServiceSteps() throws Exception {
        asWorker();
        OrderDetailsActivity detail = oldDetail("4");
        assertEquals("赵先生", text(detail, R.id.detail_user_name));
        assertEquals("京A12344", text(detail, R.id.detail_user_car));
        assertEquals("丰田-凯美瑞", text(detail, R.id.detail_car_model));
        assertEquals("交易单号：XC20240605004", text(detail, R.id.detail_user_car_order_no));
        assertEquals("洗车前，请先填写信息", text(detail, R.id.details_servic_text));
        assertEquals("开始服务", text(detail, R.id.detail_user_car_submit));

        // The second photo opens the viewer on it: "2/2"; a swipe shows "1/2"; a tap closes it.
        click(detail, R.id.detail_user_ranks_img2);
        Intent images = started(ImageActivity.class);
        // The viewer receives its images as a parcelable list inside the "TAG_BUNDLE" bundle.
        ArrayList<ImageInfo> infos = images.getBundleExtra("TAG_BUNDLE").getParcelableArrayList(ImageActivity.TAG_DATA);
        assertTrue(infos.get(1).getUrl().endsWith("/uploads/order-4-2.jpg"));
        ImageActivity viewer = open(ImageActivity.class, images);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_vPager);
        // The second photo opens at index 1. The title is the position plus one over the count, so
        // "2/2".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", text(viewer, R.id.head_vTitle));
        pager.setCurrentItem(0);
        assertEquals("1/2", text(viewer, R.id.head_vTitle));
        // A synthetic tap: down and up at the same point, 50 ms apart.
        long down = SystemClock.uptimeMillis();
        View page = pager.getChildAt(0);
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Moving the looper past the double-tap timeout lets any pending single-tap confirmation
        // run before the check.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 50, TimeUnit.MILLISECONDS);
        assertTrue(viewer.isFinishing());

        // The car row hands the order's point and address to the car location screen.
        click(detail, R.id.order_car);
        // The car location screen gets the point and address as strings in the "TAG_BUNDLE"
        // bundle.
        Bundle point = started(CarLocationActivity.class).getBundleExtra("TAG_BUNDLE");
        assertEquals("39.9154", point.getString("lat"));
        assertEquals("116.4044", point.getString("lon"));
        assertEquals("北京市朝阳区幸福小区东门停车场", point.getString("addr"));

        // Before the wash (start_add_data), then after it (end_add_data); the detail reads each step back.
        serve(detail, ServiceActivity.class, "4", "洗前服务", "开始服务");
        // A fresh detail screen is opened to read the step back from the server, not the one that
        // started the service screen.
        OrderDetailsActivity started = oldDetail("4");
        assertEquals("洗车后，请先填写信息", text(started, R.id.details_servic_text));
        assertEquals("完成服务", text(started, R.id.detail_user_car_submit));
        // The after-wash step uses Service2Activity with type "5".
        serve(started, Service2Activity.class, "5", "洗后服务", "服务已完成");
        OrderDetailsActivity done = oldDetail("4");
        assertEquals("已完成", text(done, R.id.detail_user_car_submit));
        // Once the order is finished, neither the service row nor the action button responds to
        // taps.
        assertFalse(done.findViewById(R.id.details_service).isClickable());
        assertFalse(done.findViewById(R.id.detail_user_car_submit).isClickable());
    }
}
