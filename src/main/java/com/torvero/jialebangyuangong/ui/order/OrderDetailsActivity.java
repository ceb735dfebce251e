/*
 * Loads one car-wash order by the id in the launching intent and shows it on a single screen.
 * initView looks up the views and sets up two non-paging lists, and initData, which needs
 * contentView from initView, hides the content and starts the RxJava detail request. A successful
 * response is stored in detailBean and passed to initDatas, which fills the views, the lists, the
 * image URL list, and the phone, order number and state fields that the click handlers read later.
 * Clicks then open a pre-wash or post-wash service screen by state, the car location map or the
 * image viewer, and the header button offers to call the customer. The request is registered under
 * a key and cancelled in onDestroy.
 */
package com.torvero.jialebangyuangong.ui.order;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.StringUtils;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.adapter.OrderDetailsOtherAdapter;
import com.torvero.jialebangyuangong.adapter.OrderDetailsTypeAdapter;
import com.torvero.jialebangyuangong.bean.WashOrderDetailBean;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.ui.dialog.SettingDialog;
import com.torvero.jialebangyuangong.ui.image.ImageActivity;
import com.torvero.jialebangyuangong.ui.image.ImageInfo;
import com.torvero.jialebangyuangong.ui.login.LoginActivity;
import com.torvero.jialebangyuangong.ui.map.CarLocationActivity;
import com.torvero.jialebangyuangong.utils.GlideManager;
import com.torvero.jialebangyuangong.utils.baseutils.ComUtil;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;
import com.torvero.jialebangyuangong.view.TintImageView;

import java.util.ArrayList;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends BaseActivity {
    private View contentView;
    private Button submit;
    private TextView serviceTv;
    private TextView userName, userName2, userCarNo, carUseTime, userRanks, userCarOrderNo,
            userCarDate, userCarPlace, detail_car_model, detail_car_color;
    private ImageView userPhoto, userService;
    private LRecyclerView recyclerView_type, recyclerView_other;
    private OrderDetailsTypeAdapter typeAdapter;
    private OrderDetailsOtherAdapter otherAdapter;
    private ArrayList<WashOrderDetailBean.DataBean.WashBean> typeList;
    private ArrayList<WashOrderDetailBean.DataBean.OtherBean> otherList;
    private LRecyclerViewAdapter recyclerViewAdapter_type = null;
    private LRecyclerViewAdapter recyclerViewAdapter_other = null;
    private ImageView ranksImg1, ranksImg2;
    private View ranksImgView, serviceView;
    /**
     * Stays empty until initDatas copies the customer's phone, so the header call button does
     * nothing before a successful load.
     */
    private String userPhone = "";
    /**
     * Copied from the response and passed to the service screens as the "order_num" extra.
     */
    private String order_num = "";
    /**
     * The order state string from the response. "1" and "2" choose the service screen in
     * onViewClick, and any other value marks the order as finished.
     */
    private String state = "";
    /**
     * Assigned only when a response has code 0. The car-location click reads its coordinates and
     * address.
     */
    private WashOrderDetailBean detailBean;
    /**
     * Image URLs taken from the response. showPicture turns them into the viewer's list.
     */
    ArrayList<String> data = new ArrayList<>();

    @Override
    public void initView() {
        setTitle("订单详情");
        setHeaderLeft(R.mipmap.login_back);
        setHeaderRight(R.mipmap.orderdetails_phone);
        // The header's right view is used as a TintImageView so its layout and padding can be
        // changed here.
        TintImageView right = (TintImageView) getHeaderRight();
        // Right-aligns the phone icon in the toolbar with a 3dp end margin. The 12dp padding on
        // every side enlarges the view, and so the area that takes taps, without changing the
        // icon.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams
                (Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.dp_3), 0);
        right.setLayoutParams(layoutParams);
        right.setPadding(
                getResources().getDimensionPixelSize(R.dimen.dp_12),
                getResources().getDimensionPixelSize(R.dimen.dp_12),
                getResources().getDimensionPixelSize(R.dimen.dp_12),
                getResources().getDimensionPixelSize(R.dimen.dp_12));

        // getViewAndClick also registers the view for onViewClick. serviceView is kept so
        // initDatas can switch its clickability by state.
        serviceView = getViewAndClick(R.id.details_service);
        // Only the click is needed here, so the returned view is not stored.
        getViewAndClick(R.id.order_car);
        submit = getViewAndClick(R.id.detail_user_car_submit);
        serviceTv = getView(R.id.details_servic_text);
        contentView = getView(R.id.detail_view);
        userPhoto = getView(R.id.detail_user_photo);
        userName = getView(R.id.detail_user_name);
        userName2 = getView(R.id.detail_user_seal);
        userCarNo = getView(R.id.detail_user_car);
        userCarPlace = getView(R.id.detail_car_place);
        userService = getView(R.id.detail_user_set);
        carUseTime = getView(R.id.detail_car_update_time);
        userRanks = getView(R.id.detail_user_ranks);
        userCarOrderNo = getView(R.id.detail_user_car_order_no);
        userCarDate = getView(R.id.detail_user_car_order_date);
        ranksImg1 = getViewAndClick(R.id.detail_user_ranks_img1);
        ranksImg2 = getViewAndClick(R.id.detail_user_ranks_img2);
        ranksImgView = getView(R.id.detail_user_ranks_img_view);
        detail_car_color = getView(R.id.detail_car_color);
        detail_car_model = getView(R.id.detail_car_model);

        //洗车类型
        recyclerView_type = getView(R.id.l_recycler_view_type);
        // The adapter is wrapped in an LRecyclerViewAdapter, which LRecyclerView takes.
        // Pull-to-refresh and load-more are turned off because the list is filled once from the
        // detail response.
        typeAdapter = new OrderDetailsTypeAdapter(context);
        recyclerViewAdapter_type = new LRecyclerViewAdapter(typeAdapter);
        recyclerView_type.setAdapter(recyclerViewAdapter_type);
        recyclerView_type.setLayoutManager(new LinearLayoutManager(context));
        recyclerView_type.setPullRefreshEnabled(false);
        recyclerView_type.setLoadMoreEnabled(false);
        //其他服务项
        recyclerView_other = getView(R.id.l_recycler_view_other);
        // Set up the same way as the wash-type list, for the extra service items.
        otherAdapter = new OrderDetailsOtherAdapter(context);
        recyclerViewAdapter_other = new LRecyclerViewAdapter(otherAdapter);
        recyclerView_other.setAdapter(recyclerViewAdapter_other);
        recyclerView_other.setLayoutManager(new LinearLayoutManager(context));
        recyclerView_other.setPullRefreshEnabled(false);
        recyclerView_other.setLoadMoreEnabled(false);
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        // With no phone loaded yet, the tap only runs the base handler.
        if (!StringUtils.isEmpty(userPhone)) {
            SettingDialog phoneDialog = new SettingDialog(context, userPhone);
            phoneDialog.setListener(dialog -> {
                // The call starts here only when the permission helper returns true.
                // onRequestPermissionsResult places the same call for request code 2004.
                if (ComUtil.requesCallPhonePermission(this)) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + userPhone)));
                }
            });
            phoneDialog.show();
        }
    }

    @Override
    public void initData() {
        // Kept invisible rather than gone, so the layout keeps its size until initDatas shows real
        // data.
        contentView.setVisibility(View.INVISIBLE);//内容部分隐藏
        typeList = new ArrayList<>();
        otherList = new ArrayList<>();

        // If the "order_ids" extra is absent, null is passed on as the order id.
        getDetails(getIntent().getStringExtra("order_ids"));
    }

    /**
     * Fills the screen from a code-0 response. It assumes getData() and getCar() are non-null.
     */
    private void initDatas(WashOrderDetailBean bean) {
        contentView.setVisibility(View.VISIBLE);//内容部分显示
        userPhone = bean.getData().getTel();
        order_num = bean.getData().getOrder_num();
        GlideManager.loadRoundImg(bean.getData().getHeadpic(), userPhoto);
        userName.setText(bean.getData().getName());
        // The second name field is always hidden on this screen.
        userName2.setVisibility(View.GONE);
        userCarNo.setText(bean.getData().getCar().getCar_num());
        // Brand "X" and type "Y" show as "X-Y".
        detail_car_model.setText(bean.getData().getCar().getCar_brand() + "-" + bean.getData().getCar().getCar_type());
        detail_car_color.setText(bean.getData().getCar().getCar_color());
        userCarPlace.setText(bean.getData().getAddress());
        // Only the exact string "1" shows the checked icon. Any other value, null included, shows
        // the unchecked one.
        if ("1".equals(bean.getData().getDisturb())) {
            userService.setImageResource(R.mipmap.washcarorderdetails_check);
        } else {
            userService.setImageResource(R.mipmap.washcarorderdetails_checkno);
        }

        // Booking "14:00" renders as "预计14:00完成服务".
        carUseTime.setText(String.format("%s%s%s", "预计", bean.getData().getBooking(), "完成服务"));
        userRanks.setText(bean.getData().getRemark());
        userCarOrderNo.setText(String.format("%s%s", "交易单号：", bean.getData().getOrder_num()));
        userCarDate.setText(String.format("%s%s", "下单时间：", bean.getData().getOrder_time()));

        // A null or empty image list hides the whole image row. One image fills the first
        // thumbnail and makes the second INVISIBLE, so the spacing is kept. Two or more images
        // fill both thumbnails from indexes 0 and 1.
        if (bean.getData().getImgs() == null || bean.getData().getImgs().size() == 0) {
            ranksImgView.setVisibility(View.GONE);
        } else {
            ranksImgView.setVisibility(View.VISIBLE);
            if (bean.getData().getImgs().size() == 1) {
                ComUtil.displayImage(this, ranksImg1, bean.getData().getImgs().get(0));
                ranksImg2.setVisibility(View.INVISIBLE);
            } else {
                ranksImg2.setVisibility(View.VISIBLE);
                ComUtil.displayImage(this, ranksImg1, bean.getData().getImgs().get(0));
                ComUtil.displayImage(this, ranksImg2, bean.getData().getImgs().get(1));
            }
        }

        // data holds every image URL, not only the two thumbnails. ImageActivity gets the
        // whole list, with position 0 or 1 matching the tapped thumbnail. URLs are appended on
        // each call.
        if (bean.getData().getImgs() != null) {
            for (int i = 0; i < bean.getData().getImgs().size(); i++) {
                data.add(bean.getData().getImgs().get(i));

            }
        }

        // addAll appends to what the adapters already hold, and notifyDataSetChanged then redraws
        // both lists.
        typeAdapter.addAll(bean.getData().getWash());
        typeAdapter.notifyDataSetChanged();
        otherAdapter.addAll(bean.getData().getOther());
        otherAdapter.notifyDataSetChanged();
        state = bean.getData().getState();
        // States "1" and "2" leave the service row and the submit button clickable, each with its
        // own hint text. Every other state disables both, so onViewClick never routes them.
        if ("1".equals(bean.getData().getState())) {
            serviceTv.setText("洗车前，请先填写信息");
            submit.setText(bean.getData().getStatus_text());
            submit.setClickable(true);
            serviceView.setClickable(true);
        } else if ("2".equals(bean.getData().getState())) {
            serviceTv.setText("洗车后，请先填写信息");
            submit.setText(bean.getData().getStatus_text());
            submit.setClickable(true);
            serviceView.setClickable(true);
        } else {
            submit.setText("已完成");
            serviceTv.setText("洗车后，请先填写信息");
            submit.setText(bean.getData().getStatus_text());
            submit.setClickable(false);
            serviceView.setClickable(false);
        }


    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.details_service:
            case R.id.detail_user_car_submit:
                Intent intent = new Intent();
                // State "1" opens ServiceActivity and state "2" opens Service2Activity. Both
                // receive order_num from the last loaded response.
                if ("1".equals(state)) {
                    intent.putExtra("type", "4");//4洗前服务,5洗后服务
                    intent.setClass(this, ServiceActivity.class);
                } else if ("2".equals(state)) {
                    intent.putExtra("type", "5");//4洗前服务,5洗后服务
                    intent.setClass(this, Service2Activity.class);
                }
                intent.putExtra("order_num", order_num);
                startActivity(intent);
                break;
            case R.id.order_car:
                //车辆位置
                Bundle b = new Bundle();
                // Coordinates and address are passed as strings under the keys "lon", "lat" and
                // "addr".
                b.putString("lon", detailBean.getData().getLon());
                b.putString("lat", detailBean.getData().getLat());
                b.putString("addr", detailBean.getData().getAddress());
                startAct(CarLocationActivity.class, b);
                break;

            case R.id.detail_user_ranks_img1:
                // 0 and 1 match the two thumbnails and index into the full URL list.
                showPicture(0);
                break;

            case R.id.detail_user_ranks_img2:
                showPicture(1);
                break;

            default:
                break;
        }
    }

    /**
     * Opens the image viewer on every image URL, at the tapped thumbnail.
     */
    private void showPicture(int position) {
        ArrayList<ImageInfo> images = new ArrayList<>();
        for (String url : data) {
            // Each URL in data becomes one ImageInfo, in the same order.
            images.add(new ImageInfo(0, null, url));
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ImageActivity.TAG_DATA, images);
        // With three URLs, tapping the second thumbnail passes index 1, so the viewer opens on the
        // second of three images.
        bundle.putInt(ImageActivity.TAG_INDEX, position);
        startAct(ImageActivity.class, bundle);
    }

    private void getDetails(String order_ids) {
        // Token and uid come from the logged-in user held by the base activity.
        Subscription subscription = ApiUtil.getApiService(context)
                .getWashOrderDetail(
                        userDeta.getToken(),
                        userDeta.getUid(),
                        order_ids
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WashOrderDetailBean>() {
                    @Override
                    public void onStart() {
                        // Shows the progress dialog before the request is sent.
                        buildProgressDialog(true);
                    }

                    @Override
                    public void onCompleted() {
                        // The dialog is closed both here and in onError, since exactly one of them
                        // ends the stream.
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure, network or parsing, shows the same toast, and the content
                        // stays hidden.
                        MyToast.show(context, "网络异常！");
                        cancelProgressDialog();
                    }

                    @Override
                    public void onNext(WashOrderDetailBean model) {
                        // Logs the whole response as JSON.
                        MyLog.e(new Gson().toJson(model));
                        // Code 0 fills the screen, code 2 shows the message and opens the login
                        // screen, and any other code only shows the message. detailBean is assigned
                        // only on code 0, and the car-location click reads it.
                        if (model.getCode() == 0) {
                            detailBean = model;
                            initDatas(model);
                        } else if (model.getCode() == 2) {
                            MyToast.show(context, model.getMsg());
                            startAct(LoginActivity.class);
                        } else {
                            MyToast.show(context, model.getMsg());
                        }
                    }
                });
        // Stored under "wash_order_detail" so onDestroy can cancel it by the same key.
        RxApiManager.get().add("wash_order_detail", subscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the detail request registered in getDetails, by the same key.
        RxApiManager.get().cancel("wash_order_detail");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only request code 2004 is handled. Other codes fall through with no action.
            case 2004:
                // The actual CALL_PHONE permission is checked again instead of reading
                // grantResults, and the number dialled is the one loaded in initDatas.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    MyLog.d("获取电话权限成功");
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + userPhone)));//直接拨打电话
                } else {
                    MyToast.show(context, "您没有拨打电话权限，请去权限管理中心开启");
                }
                break;
        }
    }

    @Override
    public int initLayoutId() {
        // The layout holding every view ID looked up in initView.
        return R.layout.act_orderdetails;
    }
}
