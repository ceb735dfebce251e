/*
 * Robolectric tests of the order detail screens as a worker and as a dispatcher. They cover
 * grabbing hall orders, the fields each kind of order shows, and dialling the contact through
 * SettingDialog and the runtime CALL_PHONE permission. They also check the car location map and
 * its hand-off to three navigation apps. The dial and navigate helpers return what the tapped flow
 * produced: the number called and the last toast shown. The install helper registers packages so
 * the map screen finds the apps.
 */
package com.torvero.jialebangyuangong;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.torvero.jialebangyuangong.bean.WashOrderBean;
import com.torvero.jialebangyuangong.ui.dialog.SettingDialog;
import com.torvero.jialebangyuangong.ui.map.CarLocationActivity;
import com.torvero.jialebangyuangong.utils.AppUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Grabbing on a detail screen, the detail screens and the car location. */
public class OrderDetailsTest extends AppTest {

    @Test
    public void workerGrabsHallOrdersOnTheirDetailScreens() {
        asWorker();
        // Each hall order shows the grab button. After a successful grab its screen finishes and
        // the order appears among the worker's orders under status "0".
        for (String id : new String[]{"1", "2", "3"}) { // a wash, a repair and a shopping order of the hall
            Activity screen = detail(-1, order("2", "all", id));
            assertEquals("立即抢单", text(screen, R.id.tv_order_status));
            click(screen, R.id.tv_order_status);
            waitFor(screen::isFinishing);
            assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
            assertNotNull("now under the worker's 待服务", listed("2", "0", id));
        }
    }

    @Test
    public void detailScreensShowTheOrderAndDialTheContact() {
        asWorker();
        // A finished wash order: the evaluation photos row is visible and the comment list holds
        // one entry.
        Activity wash = detail(2, order("2", "2", "10"));
        assertEquals("孙先生", text(wash, R.id.tv_name));
        assertEquals("[京A12340]丰田 凯美瑞 黑色", text(wash, R.id.tv_car));
        assertEquals("¥80.00元", text(wash, R.id.tv_price));
        assertEquals("¥20.00", text(wash, R.id.tv_total));
        assertEquals("已完成", text(wash, R.id.tv_order_status));
        assertEquals(View.VISIBLE, wash.findViewById(R.id.ll_evaluate_pic).getVisibility());
        assertEquals(1, rows(wash, R.id.rv_comment));
        // A pending repair order: the action reads 开始服务, the start-time row is hidden and two
        // repair items are listed.
        Activity fix = detail(0, order("2", "0", "5"));
        // The address is shown as two parts joined by a line break.
        assertEquals("北京市幸福小区\n1号楼3单元601", text(fix, R.id.tv_address));
        assertEquals("13900000005", text(fix, R.id.tv_phone));
        assertEquals("开始服务", text(fix, R.id.tv_order_status));
        assertEquals(View.GONE, fix.findViewById(R.id.ll_start_time).getVisibility());
        assertEquals(2, rows(fix, R.id.rv_fix_content));
        Activity shop = detail(1, order("2", "1", "9"));
        assertEquals("小区物业(¥5.00)", text(shop, R.id.tv_freight));
        assertEquals("完成服务", text(shop, R.id.tv_order_status));
        assertEquals(2, rows(shop, R.id.rv_goods));

        // For the worker, the wash order dials 13900000010.
        assertEquals("13900000010", dial(wash));
    }

    @Test
    public void repairDetailCallsTheOrdererForADispatcherAndKeepsACommentWithoutPictures() {
        asDispatcher();
        // The dispatcher gets order "11" from the same status list.
        WashOrderBean repair = order("1", "2", "11");
        // With the pictures cleared, the comment list must still show its single entry.
        repair.setPictures("");
        Activity fix = detail(2, repair);
        assertTrue(fix.findViewById(R.id.rv_comment).isShown());
        assertEquals(1, rows(fix, R.id.rv_comment));
        // For the dispatcher, the repair order dials 13700000011, the orderer's number.
        assertEquals("13700000011", dial(fix));

        WashOrderBean car = order("1", "2", "10");
        car.setPictures("");
        Activity wash = detail(2, car);
        // A wash order without pictures hides the evaluation photos row but keeps the comment
        // list.
        assertEquals(View.GONE, wash.findViewById(R.id.ll_evaluate_pic).getVisibility());
        assertTrue(wash.findViewById(R.id.rv_comment).isShown());
        assertEquals(1, rows(wash, R.id.rv_comment));
    }

    @Test
    public void carLocationShowsThePointAndHandsItToTheMapApps() {
        asWorker();
        click(detail(0, order("2", "0", "4")), R.id.ll_location); // o_coordinate "39.9154,116.4044"
        Activity map = follow(CarLocationActivity.class);
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        Marker marker = (Marker) baiduMap.getOverlays().get(0);
        assertEquals(39.9154, marker.getPosition().latitude, 0);
        assertEquals(116.4044, marker.getPosition().longitude, 0);
        // assertSame checks that the map is centred on the marker's own LatLng object, at zoom 18.
        assertSame(marker.getPosition(), baiduMap.getMapStatus().target);
        assertEquals(18f, baiduMap.getMapStatus().zoom, 0);

        // With checkActivities on, Robolectric throws when no activity resolves an intent. With no
        // map app installed, each button ends on its own not-found toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("您尚未安装腾讯地图软件或无权限调用.", navigate(map, R.id.tengxun));
        assertEquals("未检测到高德地图！", navigate(map, R.id.gaode));
        assertEquals("未检测到百度地图！", navigate(map, R.id.baidu));
        // Switched off, and the three packages are installed, so each tap now starts an intent
        // that the test can read.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        for (String app : new String[]{"com.tencent.map", "com.autonavi.minimap", "com.baidu.BaiduMap"}) {
            install(app);
        }
        double[] gaode = AppUtil.bdToGaoDe(39.9154, 116.4044); // {lon, lat}
        navigate(map, R.id.tengxun);
        Intent tencent = nextStarted();
        assertEquals("com.tencent.map", tencent.getPackage());
        // Tencent gets the converted point as "lat,lon" in tocoord, so the {lon, lat} array is
        // read in reverse.
        assertEquals(gaode[1] + "," + gaode[0], tencent.getData().getQueryParameter("tocoord"));
        navigate(map, R.id.gaode);
        Intent amap = nextStarted();
        assertEquals("com.autonavi.minimap", amap.getPackage());
        // Gaode gets the converted latitude and longitude as separate parameters, with dev set to
        // "0".
        assertEquals(gaode[1] + "", amap.getData().getQueryParameter("lat"));
        assertEquals(gaode[0] + "", amap.getData().getQueryParameter("lon"));
        assertEquals("0", amap.getData().getQueryParameter("dev"));
        navigate(map, R.id.baidu);
        Intent baidu = nextStarted();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        // Baidu gets the original, unconverted coordinates at the start of its destination.
        assertTrue(baidu.getData().getQueryParameter("destination").startsWith("latlng:39.9154,116.4044|"));
    }

    private static int rows(Activity screen, int id) {
        // Counts the adapter's items, not the child views laid out on screen.
        return ((RecyclerView) screen.findViewById(id)).getAdapter().getItemCount();
    }

    /** Taps the phone button, confirms in SettingDialog, grants CALL_PHONE as the system does: the number called. */
    private static String dial(Activity screen) {
        // The header's right button opens SettingDialog, and its phone row starts the call flow.
        click(screen, R.id.head_vRight);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SettingDialog);
        TextView phone = (TextView) dialog.findViewById(R.id.phone_tv);
        phone.performClick();
        // The first intent started is the permission request, so no call is placed before
        // CALL_PHONE is held.
        assertEquals("no call before the permission", "android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The result must come back with the same request code, 2004, for the screen to act on it.
        assertEquals(2004, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not deliver the result by itself, so the test grants the permission and
        // then calls the callback as the system would.
        screen.onRequestPermissionsResult(2004, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialog's label, 拨打 followed by the number, matches the number in the tel: URI that
        // was dialled.
        assertEquals("拨打" + call.getData().getSchemeSpecificPart(), phone.getText().toString());
        return call.getData().getSchemeSpecificPart();
    }

    /** Opens NavigationDialog from the map's header and taps one app: the toast shown last. */
    private static String navigate(Activity map, int app) {
        click(map, R.id.head_vRight);
        // The latest dialog is the navigation dialog opened by the header tap.
        ShadowDialog.getLatestDialog().findViewById(app).performClick();
        // If the tap shows no toast, this returns an earlier toast. The callers that start an
        // intent ignore the result.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void install(String packageName) {
        // A minimal package entry with no activities, enough for lookups by package name.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
