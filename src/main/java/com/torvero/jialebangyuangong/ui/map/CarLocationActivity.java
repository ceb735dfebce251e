/*
 * Shows a car's position on a Baidu map: the car's coordinates arrive as "lat" and "lon" strings
 * in the bundle, and the map drops a marker there and centers on it at zoom 18. initView sets up
 * the header and strips map controls, then initData reads the coordinates into point. The header's
 * right button reuses point, plus the bundle's "addr", to open a navigation dialog. The MapView
 * gets the activity's resume, pause and destroy calls, and a LocationClient is stopped on exit
 * when one is set.
 */
package com.torvero.jialebangyuangong.ui.map;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.ui.dialog.NavigationDialog;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;

// 车辆位置
public class CarLocationActivity extends BaseActivity {

    /**
     * Set in initView; onResume, onPause and onDestroy all call through it, so it must exist
     * before the first resume.
     */
    private MapView mMapView;

    // 百度地图
    private BaiduMap mBaiduMap;
    // 定位
    private LocationClient mLocClient = null;
    // 车辆经纬度
    private LatLng point;


    /**
     * 布局
     */
    @Override
    public int initLayoutId() {
        return R.layout.act_carlocation;
    }

    /**
     * 状态栏
     */
    @Override
    protected boolean isTranslucentStatus() {
        return false;
    }

    /**
     * View事件
     */
    @Override
    public void onViewClick(View view) {
    }

    /**
     * 初始化view
     */
    @Override
    public void initView() {
        setTitle("车辆位置");
        setHeaderLeft(R.mipmap.login_back);
        setHeaderRightTxt(R.string.car_location_right);
        TextView tv = (TextView) getHeaderRight();
        // Swaps the right header text's layout params for wrap-content, right-aligned, with a dp_3
        // right margin and dp_12 padding on all sides.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.dp_3), 0);
        tv.setLayoutParams(layoutParams);
        tv.setPadding(getResources().getDimensionPixelSize(R.dimen.dp_12), getResources().getDimensionPixelSize(R.dimen.dp_12),
                getResources().getDimensionPixelSize(R.dimen.dp_12), getResources().getDimensionPixelSize(R.dimen.dp_12));
        mMapView = getView(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.getUiSettings().setCompassEnabled(false);  // 地图指南针不显示
        // 隐藏地图logo
        View child = mMapView.getChildAt(1);
        // Hidden only when the child at index 1 is an ImageView or ZoomControls, so a child of
        // another type stays visible.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            // INVISIBLE hides the view but keeps its space in the layout.
            child.setVisibility(View.INVISIBLE);
        }
        mMapView.showScaleControl(false);  // 隐藏地图上的比例尺
        mMapView.showZoomControls(false);  // 隐藏地图缩放控件
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        Bundle bundle = getBundle();
        // A missing or non-numeric "lat" or "lon" makes Double.valueOf throw, so both extras must
        // hold numeric strings.
        point = new LatLng(Double.valueOf(bundle.getString("lat")), Double.valueOf(bundle.getString("lon")));

        // 构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.b13_icon2);
        // 构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        // 在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);

        //缩放
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(point)
                .zoom(18)
                .build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        // Applied with no animation, so the first frame already shows the marker at zoom 18.
        mBaiduMap.setMapStatus(mMapStatusUpdate);
    }

    /**
     * String concatenation turns each coordinate into its decimal text, e.g. 31.2 becomes "31.2",
     * before it goes to the dialog.
     */
    @Override
    public void onRightClick(View v) {
        //显示导航对话框
        new NavigationDialog(context, "" + point.latitude, "" + point.longitude, getBundle().getString("addr")).show();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        if (mLocClient != null) {
            // Stopped only when a client has been set; the null check keeps onDestroy from calling
            // through a null field.
            mLocClient.stop();
        }
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // The MapView is destroyed before the field is cleared and before super.onDestroy runs.
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after super.onResume so the map resumes along with the activity.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only request code 2003; results for other codes are ignored.
        if (requestCode == 2003) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MyLog.d("获取定位权限成功1");
                // Runs only when the first grant result is PERMISSION_GRANTED; an empty result
                // array takes the toast branch instead.
                mLocClient.start();
            } else {
                MyToast.show(context, "您没有定位权限，请去权限管理中心开启");
            }
        }
    }

}
