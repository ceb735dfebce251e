/*
 * Bottom sheet that passes a stored destination to one of three external navigation apps, picked
 * with the tengxun, gaode or baidu button, or closes on cancel. The constructor keeps latitude and
 * longitude as strings. Each click parses them, runs them through AppUtil.bdToGaoDe and builds an
 * app-specific URI from the result; the baidu case instead uses the stored values. If the gaode or
 * baidu package is not found, a toast is shown and the sheet stays open.
 */
package com.torvero.jialebangyuangong.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.common.BaseDialog;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;

import java.net.URISyntaxException;

public class NavigationDialog extends BaseDialog {

    private Button gaode,baidu;
    /**
     * Kept as the text the caller passed and parsed with Double.valueOf on every click, so a
     * non-numeric value throws NumberFormatException at that point.
     */
    private String longitude,latitude;
    /**
     * Sent as the destination label (poiname or name) in the gaode and baidu URIs.
     */
    String title="车辆位置";
    private String address;

    public NavigationDialog(Context context,String latitude,String longitude,String address) {
        super(context);
        this.latitude=latitude;
        this.longitude=longitude;
        this.address=address;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.dlg_navigation;
    }


    @Override
    protected void initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }
    
    
    @Override
    protected void initView() {
        gaode= (Button) getViewAndClick(R.id.gaode);
        baidu= (Button) getViewAndClick(R.id.baidu);
        setOnClickListener(R.id.tengxun);
        setOnClickListener(R.id.cancel);

    }

    @Override
    protected void initData() {

    }
    @Override
    protected void onViewClick(View v) {

        // The conversion runs before the switch, so it also runs when the cancel button is tapped.
        double[] doubles = AppUtil.bdToGaoDe(Double.valueOf(latitude), Double.valueOf(longitude));
        // Index 1 of the result is taken as latitude and index 0 as longitude. These locals shadow
        // the fields, so the tengxun and gaode URIs get the converted values.
        String latitude=doubles[1]+"";
        String longitude=doubles[0]+"";
        MyLog.d(latitude+"  "+longitude);
        switch (v.getId()) {
            case R.id.tengxun:
                // The destination is given only by tocoord as "lat,lon"; the to name and the from
                // fields are left empty.
                String url ="qqmap://map/routeplan?type=drive&from=&fromcoord=&to="
                        + "" + "&tocoord="
                        + latitude + "," + longitude+ "&policy=1&referer="+"示例应用";
                // A failure to start the activity, such as no app handling the URI, ends here with
                // a toast; the sheet closes either way.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.tencent.map");
                    intent.setData(Uri.parse(url));
                    getContext().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                    MyToast.show(getContext(),"您尚未安装腾讯地图软件或无权限调用.");
                }
                dismiss();
                break;
            case R.id.gaode:
                // The package is checked before the intent is built, whereas the tengxun case
                // relies on the catch.
                if(AppUtil.checkPackage(getContext(),"com.autonavi.minimap")){
                    Intent intent = null;
                    try {

                        intent = Intent.parseUri("androidamap://navi?sourceApplication="
                                + getContext().getString(R.string.app_name) + "&poiname="
                                + title + "&lat=" + latitude
                                + "&lon=" + longitude + "&dev=0&style=2", Intent.FLAG_ACTIVITY_NEW_TASK);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    intent.setPackage("com.autonavi.minimap");
                    getContext().startActivity(intent);
                    dismiss();
                }else {
                    MyToast.show(getContext(),"未检测到高德地图！");
                }
                break;
            case R.id.baidu:
                if (AppUtil.checkPackage(getContext(), "com.baidu.BaiduMap")){
                    Intent intent = null;
                    // Baidu uses the original (BD-09) coordinates, not the converted ones
                    try {
                        // The #Intent;...;end suffix lets parseUri read the scheme and package
                        // from the string itself, so no setPackage call follows.
                        intent = Intent.parseUri("intent://map/direction"+
                                "?destination=latlng:" + this.latitude + "," + this.longitude
                                + "|name:" + title + "&mode=driving"+"#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    getContext().startActivity(intent);
                    dismiss();
                }else {
                    MyToast.show(getContext(),"未检测到百度地图！");
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }
}
