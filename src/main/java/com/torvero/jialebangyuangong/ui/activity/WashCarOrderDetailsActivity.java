/*
 * Shows one car-wash order passed in through an Intent and lets the user act on it according to
 * the order's stage. start packs a stage code and the serialized order into the Intent. initView
 * binds the widgets and prepares list layouts and empty adapters. initData depends on those views
 * and adapters, so it must run after initView; it reads the extras, fills the text fields, hides
 * sections that don't fit the stage, and loads photo, service and review lists. The stage in page
 * and the role flag isWorks, both set in initData, decide what the status button does in
 * onViewClick, which number is dialled in onRightClick and onRequestPermissionsResult, and when
 * Sendorder_rob_add posts a grab request.
 */
package com.torvero.jialebangyuangong.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.WashOrderBean;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.common.ListBaseAdapter;
import com.torvero.jialebangyuangong.common.SuperViewHolder;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.ui.dialog.SettingDialog;
import com.torvero.jialebangyuangong.ui.map.CarLocationActivity;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.GlideManager;
import com.torvero.jialebangyuangong.utils.baseutils.ComUtil;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;
import com.torvero.jialebangyuangong.view.RatingBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 洗车订单详情
 */
public class WashCarOrderDetailsActivity extends BaseActivity {


    /**
     * The order on screen, read in initData from the "data" extra and used by every click handler
     * afterwards; it is null until initData runs.
     */
    WashOrderBean bean;
    /**
     * Numeric form of the order's id, parsed in initData; a non-numeric id throws
     * NumberFormatException there.
     */
    private int orderId;
    /**
     * Read in initData from the extra keyed "orderId", defaulting to 0, which start fills from its
     * itemType argument; initData also compares it with -1 to decide whether to show the call
     * button.
     */
    private int page; //0 待开始    1 已开始  2 已完成  其他 大厅订单

    /**
     * Set in initData when the stored user_type equals 2; it picks the phone number to dial, the
     * price row, and whether a hall order is grabbed or dispatched.
     */
    private boolean isWorks = false;//true 代表是工人

    /**
     * itemType is stored under the key "orderId" and becomes page on the new screen; value is
     * stored as a Serializable extra and read back with getSerializableExtra.
     */
    public static void start(Context context, int itemType, WashOrderBean value) {
        Intent intent = new Intent(context, WashCarOrderDetailsActivity.class);
        intent.putExtra("orderId", itemType);
        intent.putExtra("data", value);
        context.startActivity(intent);
    }

    /**
     * Each adapter backs one section; all are built in initAdapter and are attached and filled
     * once, at the end of initData.
     */
    private ListBaseAdapter<String> mWashAdapter, mBeautyAdapter, mStartTImeAdapter, mFinishTImeAdapter, mBackUpAdapter;
    private ListBaseAdapter<WashOrderBean> mCommentTImeAdapter;
    /**
     * Entries whose busines_type is "1", formatted as name plus price; every other type goes to
     * mBeautyList.
     */
    private List<String> mStringList = new ArrayList<>();
    private List<String> mBeautyList = new ArrayList<>();
    /**
     * This list and the next two, plus mCommentPicList, are replaced with Arrays.asList over a
     * '|'-split path string when the bean has that field, and otherwise stay empty. Arrays.asList
     * returns a fixed-size list, so calling add on them afterwards throws
     * UnsupportedOperationException.
     */
    private List<String> mBackUpList = new ArrayList<>();
    private List<String> mStartTImeList = new ArrayList<>();
    private List<String> mFinishTImeList = new ArrayList<>();
    /**
     * Review photo paths, read by every row of mCommentTImeAdapter; filled only for finished
     * orders that have a review time.
     */
    private List<String> mCommentPicList = new ArrayList<>();
    /**
     * Holds at most one entry, the order bean itself, added when a finished order has a review
     * time; the review row reads its fields from it.
     */
    private List<WashOrderBean> mCommentTImeList = new ArrayList<>();
    //标签  1
    private RecyclerView rv_wash_service, rv_beauty_service, rv_back_up_content_pic;
    /**
     * Shows worker_price for workers; its parent llayout_get_monye is hidden for everyone else.
     */
    TextView tv_total;
    private ImageView iv_header_img;
    /**
     * Status and action button whose text changes per stage and role; taps go to onViewClick.
     */
    private TextView tv_order_status;

    //信息  2
    TextView tv_name, tv_car, tv_address, tv_disturb;
    //服务类型  3
    TextView tv_price, tv_time, tv_time_title, tv_grab_name, tv_remark;
    //订单信息  4
    TextView tv_order_num, tv_order_time, tv_order_sendtime, tv_start_time, tv_end_time, tv_evaluate_time;
    /**
     * Rows for the grab, start, finish and review times, hidden per stage in initData.
     */
    LinearLayout ll_grab_time, ll_start_time, ll_finish_time, ll_evaluate_time;
    //图片
    RelativeLayout ll_evaluate_pic;
    LinearLayout ll_start_pic, ll_finish_pic;
    private RecyclerView rv_start_time_pic, rv_finish_time_pic, rv_comment;
    /**
     * Row showing the amount earned, visible only to workers.
     */
    private LinearLayout llayout_get_monye;

    /**
     * Registers the activity in the app's activity list, which onDestroy removes again, then binds
     * each widget and prepares lists and adapters. tv_order_status and ll_location are the only
     * views given click handling here, and their taps go to onViewClick.
     */
    @Override
    public void initView() {
        getApp().getAct().add(this);
        setHeaderLeft(R.mipmap.login_back);
        setTitle("订单详情");

        tv_total = getView(R.id.tv_total);
        iv_header_img = getView(R.id.iv_header_img);
        // The result of getViewAndClick is not kept, so the next line fetches the same view again
        // to store the reference.
        getViewAndClick(R.id.tv_order_status);
        tv_order_status = getView(R.id.tv_order_status);
        getViewAndClick(R.id.ll_location);

        //内容
        rv_wash_service = getView(R.id.rv_wash_service);
        rv_beauty_service = getView(R.id.rv_beauty_service);
        rv_back_up_content_pic = getView(R.id.rv_back_up_content_pic);

        //信息
        tv_name = getView(R.id.tv_name);
        tv_car = getView(R.id.tv_car);
        tv_address = getView(R.id.tv_address);
        tv_disturb = getView(R.id.tv_disturb);
        // 服务类型
        tv_price = getView(R.id.tv_price);
        tv_time = getView(R.id.tv_time);
        tv_time_title = getView(R.id.tv_time_title);
        tv_grab_name = getView(R.id.tv_grab_name);
        ll_grab_time = getView(R.id.ll_grab_time);
        tv_remark = getView(R.id.tv_remark);
        // 订单信息
        tv_order_num = getView(R.id.tv_order_num);
        tv_order_time = getView(R.id.tv_order_time);
        tv_order_sendtime = getView(R.id.tv_order_sendtime);
        tv_start_time = getView(R.id.tv_start_time);
        tv_end_time = getView(R.id.tv_end_time);
        tv_evaluate_time = getView(R.id.tv_evaluate_time);
        ll_start_time = getView(R.id.ll_start_time);
        ll_start_pic = getView(R.id.ll_start_pic);
        ll_finish_time = getView(R.id.ll_finish_time);
        ll_finish_pic = getView(R.id.ll_finish_pic);
        ll_evaluate_time = getView(R.id.ll_evaluate_time);
        ll_evaluate_pic = getView(R.id.ll_evaluate_pic);

        rv_start_time_pic = getView(R.id.rv_start_time_pic);
        rv_finish_time_pic = getView(R.id.rv_finish_time_pic);
        //订单获得金额
        llayout_get_monye = getView(R.id.llayout_get_monye);
        //订单评价
        rv_comment = getView(R.id.rv_comment);
        // Layouts are set before the adapters are built, and initData needs both before it
        // attaches and fills them.
        initRecycler();
        initAdapter();

    }

    /**
     * Text lists get a vertical linear layout and photo lists a two-column grid. Each list has
     * nested scrolling and touch-mode focus turned off, so it neither scrolls by itself nor takes
     * focus when touched.
     */
    private void initRecycler() {

        //wash服务
        rv_wash_service.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_wash_service.setNestedScrollingEnabled(false);
        rv_wash_service.setFocusableInTouchMode(false);

        //美容服务
        rv_beauty_service.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_beauty_service.setNestedScrollingEnabled(false);
        rv_beauty_service.setFocusableInTouchMode(false);

        //备注
        rv_back_up_content_pic.setLayoutManager(new GridLayoutManager(this, 2));
        rv_back_up_content_pic.setNestedScrollingEnabled(false);
        rv_back_up_content_pic.setFocusableInTouchMode(false);

        //开始图片
        rv_start_time_pic.setLayoutManager(new GridLayoutManager(this, 2));
        rv_start_time_pic.setNestedScrollingEnabled(false);
        rv_start_time_pic.setFocusableInTouchMode(false);

        //完成图片
        rv_finish_time_pic.setLayoutManager(new GridLayoutManager(this, 2));
        rv_finish_time_pic.setNestedScrollingEnabled(false);
        rv_finish_time_pic.setFocusableInTouchMode(false);

        //订单评价
        rv_comment.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_comment.setNestedScrollingEnabled(false);
        rv_comment.setFocusableInTouchMode(false);
    }


    /**
     * Builds the six section adapters without data; initData fills them later. The three photo
     * adapters are identical apart from layout: each loads its images by prefixing a fixed base
     * address to the relative path.
     */
    private void initAdapter() {
        // One line of text per row from item_service_contnet; the beauty adapter below works the
        // same way.
        mWashAdapter = new ListBaseAdapter<String>(this) {
            @Override
            public void onBindItemHolder(SuperViewHolder holder, int position) {
                TextView tv_content = holder.getView(R.id.tv_content);
                tv_content.setText(getDataList().get(position));
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_service_contnet;
            }
        };
        mBeautyAdapter = new ListBaseAdapter<String>(this) {
            @Override
            public void onBindItemHolder(SuperViewHolder holder, int position) {
                TextView tv_content = holder.getView(R.id.tv_content);
                tv_content.setText(getDataList().get(position));
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_service_contnet;
            }
        };
        // Each remark photo is drawn with corner radius 5. A tap rebuilds the whole section as
        // LocalMedia paths with the same prefix and opens PictureSelector's external preview at
        // the tapped index, so the viewer can swipe through every photo in the section.
        mBackUpAdapter = new ListBaseAdapter<String>(this) {
            @Override
            public void onBindItemHolder(SuperViewHolder holder, int position_im) {
                GlideManager.loadCircleRadImg("http://api.carwash-service.example/" + getDataList().get(position_im), holder.getView(R.id.iv_img), 5);
                holder.getView(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<LocalMedia> images = new ArrayList<>();
                        for (int i = 0; i < getDataList().size(); i++) {
                            LocalMedia imageBean = new LocalMedia();
                            imageBean.setPath("http://api.carwash-service.example/" + getDataList().get(i));
                            images.add(imageBean);
                        }
                        //外部预览图片
                        PictureSelector.create(WashCarOrderDetailsActivity.this).externalPicturePreview(position_im, images);
                    }
                });
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_image;
            }
        };
        // Same as the remark photo adapter, but with the smaller item_image_small layout, for the
        // photos taken at the start of service.
        mStartTImeAdapter = new ListBaseAdapter<String>(this) {
            @Override
            public void onBindItemHolder(SuperViewHolder holder, int position_im) {
                GlideManager.loadCircleRadImg("http://api.carwash-service.example/" + getDataList().get(position_im), holder.getView(R.id.iv_img), 5);
                holder.getView(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<LocalMedia> images = new ArrayList<>();
                        for (int i = 0; i < getDataList().size(); i++) {
                            LocalMedia imageBean = new LocalMedia();
                            imageBean.setPath("http://api.carwash-service.example/" + getDataList().get(i));
                            images.add(imageBean);
                        }
                        //外部预览图片
                        PictureSelector.create(WashCarOrderDetailsActivity.this).externalPicturePreview(position_im, images);
                    }
                });
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_image_small;
            }
        };
        // Same behaviour as the start-photo adapter, for the photos taken when service finished.
        mFinishTImeAdapter = new ListBaseAdapter<String>(this) {
            @Override
            public void onBindItemHolder(SuperViewHolder holder, int position_im) {
                GlideManager.loadCircleRadImg("http://api.carwash-service.example/" + getDataList().get(position_im), holder.getView(R.id.iv_img), 5);

                holder.getView(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<LocalMedia> images = new ArrayList<>();
                        for (int i = 0; i < getDataList().size(); i++) {
                            LocalMedia imageBean = new LocalMedia();
                            imageBean.setPath("http://api.carwash-service.example/" + getDataList().get(i));
                            images.add(imageBean);
                        }
                        //外部预览图片
                        PictureSelector.create(WashCarOrderDetailsActivity.this).externalPicturePreview(position_im, images);
                    }
                });

            }

            @Override
            public int getLayoutId() {
                return R.layout.item_image_small;
            }
        };
        // Binds the single review row: stars, text, date, reviewer name and avatar, plus a nested
        // photo grid.
        mCommentTImeAdapter = new ListBaseAdapter<WashOrderBean>(this) {
            @Override
            public void onBindItemHolder(SuperViewHolder holder, int position) {
                WashOrderBean washOrderBean = getDataList().get(position);
                RatingBar ratingbar = holder.getView(R.id.ratingbar);
                // score must be an integer string: "4" sets four stars, while "4.5" or an empty
                // value throws NumberFormatException.
                ratingbar.setStar(Integer.parseInt(washOrderBean.getScore()));
                ((TextView) holder.getView(R.id.tv_content)).setText(washOrderBean.getScore_text());
                ((TextView) holder.getView(R.id.tv_time)).setText(AppUtil.getDateTime(Integer.parseInt(washOrderBean.getScore_time()), "yyyy-MM-dd"));
                ((TextView) holder.getView(R.id.tv_name)).setText(washOrderBean.getU_name());
                ImageView iv_pic = holder.getView(R.id.iv_picture);
                GlideManager.loadRoundImg("http://api.carwash-service.example/" + washOrderBean.getU_avatar(), iv_pic);
                // A new two-column grid and inner adapter are made on every bind and filled from
                // the activity-level mCommentPicList; these photos have no tap-to-preview.
                RecyclerView rv_comment_pic = holder.getView(R.id.rv_comment_pic);
                rv_comment_pic.setLayoutManager(new GridLayoutManager(mContext, 2));
                ListBaseAdapter<String> adapter = new ListBaseAdapter<String>(mContext) {
                    @Override
                    public void onBindItemHolder(SuperViewHolder holder, int position) {
                        GlideManager.loadCircleRadImg("http://api.carwash-service.example/" + getDataList().get(position), holder.getView(R.id.iv_img), 5);
                    }

                    @Override
                    public int getLayoutId() {
                        return R.layout.item_image_small;
                    }
                };
                rv_comment_pic.setAdapter(adapter);
                adapter.addAll(mCommentPicList);
                adapter.notifyDataSetChanged();

            }

            @Override
            public int getLayoutId() {
                return R.layout.item_comment;
            }
        };

    }

    /**
     * Header call button. Workers dial the order's address phone and other users dial the
     * customer's mobile; an empty number only shows a toast. Otherwise a SettingDialog shows the
     * number, and on confirmation the call starts at once if ComUtil.requesCallPhonePermission
     * returns true. onRequestPermissionsResult handles request code 2004 by dialling the same
     * number once permission is granted.
     */
    @Override
    public void onRightClick(View v) {
        String phoneNum;
        if (isWorks) {
            phoneNum = bean.getO_addr_tel();
        } else {
            phoneNum = bean.getUser_mobile();
        }
        if (AppUtil.isEmpty(phoneNum)) {
            MyToast.show(context, "暂无电话！");
            return;
        }
        SettingDialog phoneDialog = new SettingDialog(context, phoneNum);
        phoneDialog.setListener(dialog -> {
            if (ComUtil.requesCallPhonePermission(this)) {
                // ACTION_CALL dials without a further prompt and needs the CALL_PHONE permission.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum)));
            }
        });
        phoneDialog.show();
    }

    @Override
    public int initLayoutId() {
        return R.layout.activity_wash_car_order_details;
    }

    /**
     * Fills every section from bean according to page and isWorks, then attaches the adapters and
     * hands them their lists.
     */
    @Override
    public void initData() {
        // A user_type of 2 marks a worker; any other value is treated as a non-worker.
        isWorks = myShare.getInt("user_type") == 2;
        bean = (WashOrderBean) getIntent().getSerializableExtra("data");
        // If the screen is started without a "data" extra, bean is null and this line throws; the
        // id must also be numeric.
        orderId = Integer.parseInt(bean.getId());
        page = getIntent().getIntExtra("orderId", 0);
        GlideManager.loadRoundImg("http://api.carwash-service.example/" + bean.getUser_avatar(), iv_header_img);
        tv_name.setText(bean.getO_addr_name());
        if (isWorks) {
            tv_grab_name.setText("抢单时间 : ");
            // An empty worker price is stored as "0.00", so tv_total shows "¥0.00" rather than
            // just the currency sign.
            if (AppUtil.isEmpty(bean.getWorker_price())) {
                bean.setWorker_price("0.00");
            }
            // The call button is shown for every page except -1.
            if (page != -1)
                setHeaderRight(R.mipmap.call_phone);
            tv_total.setText("¥" + bean.getWorker_price());
            llayout_get_monye.setVisibility(View.VISIBLE);
        } else {
            // For non-workers the status button is hidden whenever page is not -1, so they see it
            // only on hall orders (page -1), labelled for dispatch.
            if (page != -1) {
                setHeaderRight(R.mipmap.call_phone);
                tv_order_status.setVisibility(View.GONE);
            }
            llayout_get_monye.setVisibility(View.GONE);
        }
        // d_other holds the car as JSON; for example
        // {"car_num":"A1","car_brand":"B","car_type":"C","car_color":"red"} shows "[A1]B C red",
        // and a missing key prints as "null".
        JSONObject jsonObject = JSON.parseObject(bean.getD_other());
        tv_car.setText("[" + jsonObject.getString("car_num") + "]" + jsonObject.getString("car_brand") + " " + jsonObject.getString("car_type") + " " + jsonObject.getString("car_color"));
        tv_address.setText(bean.getO_addr());
        // An o_disturb of "0" shows "否" (no), and any other value shows "是" (yes).
        if (bean.getO_disturb().equals("0")) {
            tv_disturb.setText("否");
        } else {
            tv_disturb.setText("是");
        }
        // Each service goes to the wash list when busines_type is "1" and to the beauty list
        // otherwise, as "name(¥price)".
        for (WashOrderBean.WashTypeBean typeBean : bean.getWash_type()) {
            if (typeBean.getBusines_type().equals("1")) {
                mStringList.add(typeBean.getBusines_name() + "(¥" + typeBean.getBusines_new_price() + ")");
            } else {
                mBeautyList.add(typeBean.getBusines_name() + "(¥" + typeBean.getBusines_new_price() + ")");
            }
        }
        tv_price.setText("¥" + bean.getO_final_price() + "元");
        tv_time_title.setText("预计开始时间：");
        // The booking time is formatted as a date and a time joined by a literal backslash-n,
        // which the next line turns into a real newline, so the value shows on two lines.
        String time = AppUtil.getDateTime(Long.parseLong(bean.getD_booking_time()), "yyyy/MM/dd") + "\\n" + AppUtil.getDateTime(Long.parseLong(bean.getD_booking_time()), "HH:mm");
        tv_time.setText(time.replace("\\n", "\n"));
        tv_remark.setText(bean.getO_content());
        // o_img is a '|'-separated list of relative paths; for example "a.jpg|b.jpg" gives two
        // photos. The '|' is escaped because split takes a regex, and an empty value hides the
        // remark photo grid.
        if (AppUtil.isNoEmpty(bean.getO_img()))
            mBackUpList = Arrays.asList(bean.getO_img().split("\\|"));
        else
            rv_back_up_content_pic.setVisibility(View.GONE);
        tv_order_num.setText(bean.getO_num());

        // Creation time, shown with seconds. The same format is used for the send, start, finish
        // and review times below.
        tv_order_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getO_add_time()), "yyyy-MM-dd  HH:mm:ss"));
        //设置订单状态
        if (page == 0) {
            tv_order_status.setText("开始服务");
            tv_order_sendtime.setText(AppUtil.getDateTime(Long.parseLong(bean.getSend_time()), "yyyy-MM-dd  HH:mm:ss"));
            ll_start_time.setVisibility(View.GONE);
            ll_start_pic.setVisibility(View.GONE);
            ll_finish_time.setVisibility(View.GONE);
            ll_finish_pic.setVisibility(View.GONE);
            ll_evaluate_time.setVisibility(View.GONE);
            ll_evaluate_pic.setVisibility(View.GONE);
            tv_time_title.setText("预计开始时间：");
        } else if (page == 1) { //已开始
            tv_order_status.setText("完成服务");
            tv_order_sendtime.setText(AppUtil.getDateTime(Long.parseLong(bean.getSend_time()), "yyyy-MM-dd  HH:mm:ss"));
            tv_start_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getStart_time()), "yyyy-MM-dd  HH:mm:ss"));
            if (AppUtil.isNoEmpty(bean.getStart_img()))
                mStartTImeList = Arrays.asList(bean.getStart_img().split("\\|"));
            else
                ll_start_pic.setVisibility(View.GONE);
            ll_finish_time.setVisibility(View.GONE);
            ll_finish_pic.setVisibility(View.GONE);
            ll_evaluate_time.setVisibility(View.GONE);
            ll_evaluate_pic.setVisibility(View.GONE);
            tv_time_title.setText("预计完成时间：");
        } else if (page == 2) { //完成
            tv_order_status.setText("已完成");
            tv_order_sendtime.setText(AppUtil.getDateTime(Long.parseLong(bean.getSend_time()), "yyyy-MM-dd  HH:mm:ss"));
            tv_start_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getStart_time()), "yyyy-MM-dd  HH:mm:ss"));
            if (AppUtil.isNoEmpty(bean.getStart_img()))
                mStartTImeList = Arrays.asList(bean.getStart_img().split("\\|"));
            else
                ll_start_pic.setVisibility(View.GONE);
            tv_end_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getEnd_time()), "yyyy-MM-dd  HH:mm:ss"));
            if (AppUtil.isNoEmpty(bean.getEnd_img()))
                mFinishTImeList = Arrays.asList(bean.getEnd_img().split("\\|"));
            else
                ll_finish_pic.setVisibility(View.GONE);
            if (AppUtil.isNoEmpty(bean.getScore_time())) {
                tv_evaluate_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getScore_time()), "yyyy-MM-dd  HH:mm:ss"));
                if (AppUtil.isNoEmpty(bean.getPictures()))
                    mCommentPicList = Arrays.asList(bean.getPictures().split("\\|"));
                else
                    ll_evaluate_pic.setVisibility(View.GONE);
                // Adding the bean gives the review list exactly one row, built from this order's
                // own review fields.
                mCommentTImeList.add(bean);
            } else {
                ll_evaluate_time.setVisibility(View.GONE);
            }
            tv_time_title.setText("完成时间：");
        } else {  //大厅订单
            // Hall order: no grab has happened yet, so the grab row is hidden too, and the button
            // offers a grab for workers or a dispatch for others.
            ll_grab_time.setVisibility(View.GONE);
            ll_start_time.setVisibility(View.GONE);
            ll_start_pic.setVisibility(View.GONE);
            ll_finish_time.setVisibility(View.GONE);
            ll_finish_pic.setVisibility(View.GONE);
            ll_evaluate_time.setVisibility(View.GONE);
            ll_evaluate_pic.setVisibility(View.GONE);
            if (isWorks) {
                tv_order_status.setText("立即抢单");
            } else {
                tv_order_status.setText("立即派单");
            }
        }
        // Adapters are attached and filled only here, after every list field holds its final
        // value, because several fields are reassigned in the branches above.
        rv_wash_service.setAdapter(mWashAdapter);
        rv_beauty_service.setAdapter(mBeautyAdapter);
        rv_back_up_content_pic.setAdapter(mBackUpAdapter);
        rv_start_time_pic.setAdapter(mStartTImeAdapter);
        rv_finish_time_pic.setAdapter(mFinishTImeAdapter);
        rv_comment.setAdapter(mCommentTImeAdapter);
        mWashAdapter.addAll(mStringList);
        mWashAdapter.notifyDataSetChanged();
        mBeautyAdapter.addAll(mBeautyList);
        mBeautyAdapter.notifyDataSetChanged();
        mBackUpAdapter.addAll(mBackUpList);
        mBackUpAdapter.notifyDataSetChanged();
        mStartTImeAdapter.addAll(mStartTImeList);
        mStartTImeAdapter.notifyDataSetChanged();
        mFinishTImeAdapter.addAll(mFinishTImeList);
        mFinishTImeAdapter.notifyDataSetChanged();
        mCommentTImeAdapter.addAll(mCommentTImeList);
        mCommentTImeAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the status button and the location row.
     */
    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_order_status:
                // Stages 0 and 1 open ServiceProgressActivity with the stage and order, stage 2
                // does nothing, and any other page grabs the order for workers or opens
                // SendSingleActivity for others.
                if (page == 0 || page == 1) {
                    ServiceProgressActivity.start(this, page, bean,0);

                } else if (page == 2) {

                } else {
                    if (isWorks) {
                        Sendorder_rob_add(bean);
                    } else {
                        SendSingleActivity.start(this,bean);
                    }
                }
                break;
            case R.id.ll_location:
                Bundle bundle = new Bundle();
                // o_coordinate is read as "lat,lon": "30.5,114.3" passes lat 30.5 and lon 114.3 to
                // CarLocationActivity, and a value with no comma returns without opening the map.
                String[] strings = bean.getO_coordinate()
                        .split("\\,");
                if (strings.length < 2) return;
                bundle.putString("lon", strings[1]);
                bundle.putString("lat", strings[0]);
                bundle.putString("addr", bean.getO_addr());
                startAct(CarLocationActivity.class, bundle);
                break;
        }

    }

    /**
     * 抢单
     */
    private void Sendorder_rob_add(WashOrderBean item) {
        // o_type 1 and 2 map to "1" and "2", and any other value maps to "3".
        String fw_type;
        if (item.getO_type() == 1) {
            fw_type = "1";
        } else if (item.getO_type() == 2) {
            fw_type = "2";
        } else {
            fw_type = "3";
        }
        // The grab request sends the token, the uid twice, the order number, id, type and village
        // id. It runs on the io scheduler, and its results come back on the main thread.
        Subscription subscribe = ApiUtil.getApiService_GetString(context)
                .Sendorder_rob_add(
                        userDeta.getToken(), userDeta.getUid(),
                        userDeta.getUid(), item.getO_num(), item.getId(),
                        fw_type, userDeta.getVillage_id()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {

                    @Override
                    public void onStart() {
                        // A progress dialog stays up from subscription until completion or error,
                        // and both of those paths close it.
                        buildProgressDialog(true);
                    }

                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.show(context, "网络异常！");
                        cancelProgressDialog();
                    }

                    @Override
                    public void onNext(String s) {

                        MyLog.d(s);
                        JSONObject jsonObject = JSON.parseObject(s);

                        MyToast.show(context, jsonObject.getString("msg"));
                        // The server's msg is always shown. Only code 0 sets the app-wide
                        // "refresh" flag and closes this screen; any other code leaves the user
                        // here.
                        if (jsonObject.getIntValue("code") == 0) {
                            getApp().putValue("refresh", true);
                            finish();
                        }

                    }

                });

        // The key must match the one removed in onDestroy, so the pending request is dropped when
        // the screen closes.
        RxApiManager.get().add("washcar_Sendorder_rob_add", subscribe);
    }

    /**
     * Undoes initView's registration in the app's activity list and drops any pending grab request
     * under its key.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApp().removeThisAct(this);
        RxApiManager.get().remove("washcar_Sendorder_rob_add");
    }

    /**
     * For request code 2004 the permission is checked again, not read from grantResults, and the
     * number is chosen by role as in onRightClick before dialling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 2004) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                MyLog.d("获取电话权限成功");
                String phoneNum = isWorks ? bean.getO_addr_tel() : bean.getUser_mobile();
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum)));
            } else {
                MyToast.show(context, "您没有拨打电话权限，请去权限管理中心开启");
            }
        }
    }
}
