/*
 * Shows one repair order passed in as a serialized WashOrderBean and lets the signed-in user act
 * on it. initData reads the user role from shared preferences and a stage number from the intent.
 * It then fills the text views, hides the rows for stages not yet reached, and splits
 * pipe-separated image paths into lists for five RecyclerView adapters that initAdapter built
 * earlier. The header call button and the status button both branch on role and stage. Calls go
 * through a confirm dialog and a permission check, while the status button opens another screen or
 * grabs the order over the network. Network subscriptions are registered by key with RxApiManager
 * and removed by the same keys in onDestroy.
 */
package com.torvero.jialebangyuangong.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.GlideManager;
import com.torvero.jialebangyuangong.utils.baseutils.ComUtil;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;
import com.torvero.jialebangyuangong.view.RatingBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FixOrderDetailsActivity extends BaseActivity {
    LinearLayout llayout_get_monye, ll_grab_time, ll_start_time, ll_end_time, ll_evaluate_time, ll_start_pic, ll_finish_pic;
    TextView tv_grab_name, tv_total, tv_order_status, tv_name, tv_phone, tv_address, tv_price, tv_remark
            , tv_order_num, tv_add_time, tv_grab_time, tv_start_time, tv_end_time, tv_evaluate_time;
    private RecyclerView rv_fix_content, rv_back_up_content_pic, rv_comment, rv_start_time_pic, rv_finish_time_pic;
    private ListBaseAdapter<String> mFixAdapter, mBackUpAdapter, mStartTImeAdapter, mFinishTImeAdapter;
    private ListBaseAdapter<WashOrderBean> mCommentAdapter;
    /**
     * True when the stored user_type is 2. It decides which phone number is called, whether the
     * earnings row is shown and whether the unclaimed-order action grabs or dispatches.
     */
    private boolean isWorks = false;
    WashOrderBean bean;
    /**
     * page holds the stage from the intent: 0, 1, 2, -1 or any other value, with 0 when the extra
     * is missing. orderId is parsed from the bean's id.
     */
    private int page, orderId;
    /**
     * Display lists filled in initData and copied into the adapters at its end. The picture lists
     * are swapped for fixed-size split results when the order has images.
     */
    private List<String> mStringList = new ArrayList<>();
    private List<String> mBackUpList = new ArrayList<>();
    private List<String> mCommentPicList = new ArrayList<>();
    private List<WashOrderBean> mCommentList = new ArrayList<>();
    private List<String> mStartTImeList = new ArrayList<>();
    private List<String> mFinishTImeList = new ArrayList<>();

    /**
     * The stage argument is stored under the extra key orderId, and initData reads it back from
     * that key into page, not into the orderId field.
     */
    public static void start(Context context, int page, WashOrderBean data) {
        Intent intent = new Intent(context, FixOrderDetailsActivity.class);
        intent.putExtra("orderId", page);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    public int initLayoutId() {
        return R.layout.activity_fix_order_details;
    }

    @Override
    public void initView() {
        // Registers this screen in the application's activity list. onDestroy removes it again
        // through removeThisAct.
        getApp().getAct().add(this);
        setHeaderLeft(R.mipmap.login_back);
        setTitle("订单详情");
        llayout_get_monye = getView(R.id.llayout_get_monye);
        tv_grab_name = getView(R.id.tv_grab_name);
        tv_order_status = getViewAndClick(R.id.tv_order_status);

        ll_grab_time = getView(R.id.ll_grab_time);
        ll_start_time = getView(R.id.ll_start_time);
        ll_end_time = getView(R.id.ll_end_time);
        ll_evaluate_time = getView(R.id.ll_evaluate_time);
        ll_start_pic = getView(R.id.ll_start_pic);
        ll_finish_pic = getView(R.id.ll_finish_pic);

        tv_address = getView(R.id.tv_address);
        tv_name = getView(R.id.tv_name);
        tv_phone = getView(R.id.tv_phone);
        tv_price = getView(R.id.tv_price);
        tv_remark = getView(R.id.tv_remark);
        tv_total = getView(R.id.tv_total);
        tv_order_num = getView(R.id.tv_order_num);
        tv_add_time = getView(R.id.tv_add_time);
        tv_grab_time = getView(R.id.tv_grab_time);
        tv_start_time = getView(R.id.tv_start_time);
        tv_end_time = getView(R.id.tv_end_time);
        tv_evaluate_time = getView(R.id.tv_evaluate_time);
        rv_fix_content = getView(R.id.rv_fix_content);
        rv_back_up_content_pic = getView(R.id.rv_back_up_content_pic);
        rv_comment = getView(R.id.rv_comment);
        rv_start_time_pic = getView(R.id.rv_start_time_pic);
        rv_finish_time_pic = getView(R.id.rv_finish_time_pic);
        // initAdapter must run here so that the adapters exist before initData attaches them and
        // adds data to them.
        initRecycler();
        initAdapter();

    }

    private void initRecycler() {
        rv_fix_content.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is turned off on every list so each one scrolls with the page instead
        // of on its own. Turning off focus in touch mode keeps a list from taking focus when it is
        // laid out.
        rv_fix_content.setNestedScrollingEnabled(false);
        rv_fix_content.setFocusableInTouchMode(false);

        // The back-up, start and finish picture lists use two-column grids. The repair items and
        // the comments use vertical lists.
        rv_back_up_content_pic.setLayoutManager(new GridLayoutManager(this, 2));
        rv_back_up_content_pic.setNestedScrollingEnabled(false);
        rv_back_up_content_pic.setFocusableInTouchMode(false);

        rv_comment.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_comment.setNestedScrollingEnabled(false);
        rv_comment.setFocusableInTouchMode(false);

        rv_start_time_pic.setLayoutManager(new GridLayoutManager(this, 2));
        rv_start_time_pic.setNestedScrollingEnabled(false);
        rv_start_time_pic.setFocusableInTouchMode(false);

        rv_finish_time_pic.setLayoutManager(new GridLayoutManager(this, 2));
        rv_finish_time_pic.setNestedScrollingEnabled(false);
        rv_finish_time_pic.setFocusableInTouchMode(false);

    }

    @Override
    public void onRightClick(View view) {
        String phone = "";

        // A user_type 2 user calls the order's contact number; everyone else calls the order's
        // user_mobile.
        if (isWorks) {
            phone = bean.getO_addr_tel();
        } else {
            phone = bean.getUser_mobile();
        }
        // With no number there is no dialog, only a toast.
        if (AppUtil.isEmpty(phone)) {
            MyToast.show(context, "暂无电话！");
            return;
        }
        SettingDialog phoneDialog = new SettingDialog(context, phone);
        // phone is assigned more than once, so it is not effectively final and the lambda cannot
        // capture it. This copy is.
        String finalPhone = phone;
        phoneDialog.setListener(dialog -> {
            // Dialing happens here only when the helper returns true. onRequestPermissionsResult
            // dials the same role-based number for request code 2004.
            if (ComUtil.requesCallPhonePermission(this)) {
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + finalPhone));
                startActivity(intent);
            }
        });
        phoneDialog.show();
    }

    @Override
    public void initData() {
        isWorks = myShare.getInt("user_type") == 2;
        // The bean is required: orderId is parsed from its id right away, so a missing extra or a
        // non-numeric id fails here.
        bean = (WashOrderBean) getIntent().getSerializableExtra("data");
        orderId = Integer.parseInt(bean.getId());
        page = getIntent().getIntExtra("orderId", 0);
        if (isWorks) {
            tv_grab_name.setText("抢单时间 : ");
            // A blank worker price is shown as 0.00, so the total reads ¥0.00 and not an empty
            // amount.
            if (AppUtil.isEmpty(bean.getWorker_price()))
                bean.setWorker_price("0.00");
            // Stage -1 never gets the call button. For other users, any stage except -1 also hides
            // the status button, so they only see it on the dispatch screen.
            if (page != -1) {
                setHeaderRight(R.mipmap.call_phone);
            }
            tv_total.setText("¥" + bean.getWorker_price());
            llayout_get_monye.setVisibility(View.VISIBLE);
        } else {
            if (page != -1) {
                setHeaderRight(R.mipmap.call_phone);
                tv_order_status.setVisibility(View.GONE);
            }
            llayout_get_monye.setVisibility(View.GONE);
        }

        // Blank unit and room names are reset to an empty string, so they add nothing to the
        // joined address.
        if (AppUtil.isEmpty(bean.getUnit_name())) {
            bean.setUnit_name("");
        }
        if (AppUtil.isEmpty(bean.getRoom_name())) {
            bean.setRoom_name("");
        }
        // The two-character sequence backslash-n is used as a marker and is then replaced by a
        // real newline. For example, city A, village B, home C and empty unit and room give "AB"
        // on the first line and "C" on the second.
        String address = bean.getCity_name() + bean.getVillage_name() + "\\n" +
                bean.getHome_name() + bean.getUnit_name() + bean.getRoom_name();
        tv_address.setText(address.replace("\\n", "\n"));
        tv_name.setText(bean.getO_addr_name());
        tv_phone.setText(bean.getO_addr_tel());
        if (bean.getRepairs_types() != null) {
            for (WashOrderBean.RepairsTypesBean typesBean : bean.getRepairs_types()) {
                // Each repair type becomes one line of title and price. A title Faucet with price
                // 30 gives Faucet(¥30).
                mStringList.add(typesBean.getRepairs_title() + "(¥" + typesBean.getRepairs_price() + ")");
            }
        }
        tv_price.setText("¥" + bean.getO_final_price() + "元");
        tv_remark.setText(bean.getO_content());

        if (AppUtil.isNoEmpty(bean.getO_img())) {
            // The split pattern escapes the pipe because a bare | is regex alternation.
            // "a.jpg|b.jpg" gives two paths, and the result replaces the empty list only for
            // reading in addAll.
            mBackUpList = Arrays.asList(bean.getO_img().split("\\|"));
        } else {
            rv_back_up_content_pic.setVisibility(View.GONE);
        }

        tv_order_num.setText(bean.getO_num());
        // The creation time, and later the grab, start, end and review times, are parsed as
        // numbers. A missing or non-numeric value throws here instead of showing blank.
        tv_add_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getO_add_time()), "yyyy-MM-dd  HH:mm:ss"));

        // Stage 0 shows only the grab time. The button offers to start service.
        if (page == 0) {
            tv_order_status.setText("开始服务");
            tv_grab_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getSend_time()), "yyyy-MM-dd  HH:mm:ss"));
            ll_start_time.setVisibility(View.GONE);
            ll_end_time.setVisibility(View.GONE);
            ll_evaluate_time.setVisibility(View.GONE);
            ll_start_pic.setVisibility(View.GONE);
            ll_finish_pic.setVisibility(View.GONE);
        } else if (page == 1) {
            tv_order_status.setText("完成服务");
            tv_grab_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getSend_time()), "yyyy-MM-dd  HH:mm:ss"));
            tv_start_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getStart_time()), "yyyy-MM-dd  HH:mm:ss"));
            ll_end_time.setVisibility(View.GONE);
            ll_evaluate_time.setVisibility(View.GONE);
            ll_finish_pic.setVisibility(View.GONE);
            if (AppUtil.isNoEmpty(bean.getStart_img())) {
                mStartTImeList = Arrays.asList(bean.getStart_img().split("\\|"));
                ll_start_pic.setVisibility(View.VISIBLE);
            } else {
                ll_start_pic.setVisibility(View.GONE);
            }
        } else if (page == 2) {
            tv_order_status.setText("已完成");
            tv_order_status.setBackgroundColor(Color.parseColor("#cccccc"));
            tv_grab_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getSend_time()), "yyyy-MM-dd  HH:mm:ss"));
            tv_start_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getStart_time()), "yyyy-MM-dd  HH:mm:ss"));
            tv_end_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getEnd_time()), "yyyy-MM-dd  HH:mm:ss"));
            if (AppUtil.isNoEmpty(bean.getStart_img())) {
                mStartTImeList = Arrays.asList(bean.getStart_img().split("\\|"));
            } else {
                ll_start_pic.setVisibility(View.GONE);
            }
            if (AppUtil.isNoEmpty(bean.getEnd_img())) {
                mFinishTImeList = Arrays.asList(bean.getEnd_img().split("\\|"));
            } else {
                ll_finish_pic.setVisibility(View.GONE);
            }
            // A review time decides whether the single review row appears. The order bean itself
            // is the only item in the comment list.
            if (AppUtil.isNoEmpty(bean.getScore_time())) {
                tv_evaluate_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getScore_time()), "yyyy-MM-dd  HH:mm:ss"));
                // The comment pictures are kept in an activity field, not on the comment item.
                // Each comment row's inner grid reads them from there; without pictures it stays empty.
                if (AppUtil.isNoEmpty(bean.getPictures())) {
                    mCommentPicList = Arrays.asList(bean.getPictures().split("\\|"));
                }
                mCommentList.add(bean);
            } else {
                ll_evaluate_time.setVisibility(View.GONE);
            }

        } else {
            ll_grab_time.setVisibility(View.GONE);
            ll_start_time.setVisibility(View.GONE);
            ll_end_time.setVisibility(View.GONE);
            ll_evaluate_time.setVisibility(View.GONE);
            ll_finish_pic.setVisibility(View.GONE);
            ll_start_pic.setVisibility(View.GONE);
            if (isWorks) {
                tv_order_status.setText("立即抢单");
            } else {
                tv_order_status.setText("立即派单");
            }
        }
        // Adapters are attached before data is added. Each list then receives the contents built
        // above, which are empty when a section was skipped.
        rv_fix_content.setAdapter(mFixAdapter);
        rv_back_up_content_pic.setAdapter(mBackUpAdapter);
        rv_comment.setAdapter(mCommentAdapter);
        rv_start_time_pic.setAdapter(mStartTImeAdapter);
        rv_finish_time_pic.setAdapter(mFinishTImeAdapter);
        mFixAdapter.addAll(mStringList);
        mFixAdapter.notifyDataSetChanged();
        mBackUpAdapter.addAll(mBackUpList);
        mBackUpAdapter.notifyDataSetChanged();
        mCommentAdapter.addAll(mCommentList);
        mCommentAdapter.notifyDataSetChanged();
        mStartTImeAdapter.addAll(mStartTImeList);
        mStartTImeAdapter.notifyDataSetChanged();
        mFinishTImeAdapter.addAll(mFinishTImeList);
        mFinishTImeAdapter.notifyDataSetChanged();
    }

    private void initAdapter() {
        // One text row per repair-type line from mStringList.
        mFixAdapter = new ListBaseAdapter<String>(this) {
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

        mBackUpAdapter = new ListBaseAdapter<String>(this) {
            @Override
            public void onBindItemHolder(SuperViewHolder holder, final int position) {
                // Each path is appended to the fixed image host prefix and loaded with corner
                // radius 5.
                GlideManager.loadCircleRadImg("http://api.service.example/" + getDataList().get(position), holder.getView(R.id.iv_img), 5);
                holder.getView(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping any picture opens the library's preview over all pictures in
                        // this adapter, starting at the tapped index. With three paths, tapping
                        // the second opens the preview at index 1 of three items.
                        List<LocalMedia> selectList = new ArrayList<>();
                        for (int i = 0; i < getDataList().size(); i++) {
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath("http://api.service.example/" + getDataList().get(i));
                            selectList.add(localMedia);
                        }
                        PictureSelector.create(FixOrderDetailsActivity.this)
                                .externalPicturePreview(position, selectList);
                    }
                });
            }

            @Override
            public int getLayoutId() {
                // Back-up pictures use the larger item_image layout. The start, finish and comment
                // grids use item_image_small.
                return R.layout.item_image;
            }
        };

        // Built the same way as the back-up adapter, but for the start-of-service photos in
        // mStartTImeList.
        mStartTImeAdapter = new ListBaseAdapter<String>(this) {
            @Override
            public void onBindItemHolder(SuperViewHolder holder, final int position) {
                GlideManager.loadCircleRadImg("http://api.service.example/" + getDataList().get(position), holder.getView(R.id.iv_img), 5);
                holder.getView(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<LocalMedia> selectList = new ArrayList<>();
                        for (int i = 0; i < getDataList().size(); i++) {
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath("http://api.service.example/" + getDataList().get(i));
                            selectList.add(localMedia);
                        }
                        PictureSelector.create(FixOrderDetailsActivity.this)
                                .externalPicturePreview(position, selectList);
                    }
                });
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_image_small;
            }
        };

        // Built the same way, for the end-of-service photos in mFinishTImeList.
        mFinishTImeAdapter = new ListBaseAdapter<String>(this) {
            @Override
            public void onBindItemHolder(SuperViewHolder holder, final int position) {
                GlideManager.loadCircleRadImg("http://api.service.example/" + getDataList().get(position), holder.getView(R.id.iv_img), 5);
                holder.getView(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<LocalMedia> selectList = new ArrayList<>();
                        for (int i = 0; i < getDataList().size(); i++) {
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath("http://api.service.example/" + getDataList().get(i));
                            selectList.add(localMedia);
                        }
                        PictureSelector.create(FixOrderDetailsActivity.this)
                                .externalPicturePreview(position, selectList);
                    }
                });
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_image_small;
            }
        };

        //评论
        mCommentAdapter = new ListBaseAdapter<WashOrderBean>(this) {
            @Override
            public void onBindItemHolder(SuperViewHolder holder, int position) {
                WashOrderBean bean = getDataList().get(position);
                RatingBar ratingbar = holder.getView(R.id.ratingbar);
                // The score string must be an integer; it is passed to the custom RatingBar as the
                // star count.
                ratingbar.setStar(Integer.parseInt(bean.getScore()));
                TextView tv_content = holder.getView(R.id.tv_content);
                tv_content.setText(bean.getScore_text());
                TextView tv_time = holder.getView(R.id.tv_time);
                tv_time.setText(AppUtil.getDateTime(Integer.parseInt(bean.getScore_time()), "yyyy-MM-dd"));
                TextView tv_name = holder.getView(R.id.tv_name);
                tv_name.setText(bean.getU_name());
                ImageView iv_picture = holder.getView(R.id.iv_picture);
                // The reviewer's avatar path gets the same host prefix and is drawn as a rounded
                // image.
                GlideManager.loadRoundImg("http://api.service.example/" + bean.getU_avatar(), iv_picture);

                final RecyclerView rv_comment_pic = holder.getView(R.id.rv_comment_pic);
                // Each bind creates a fresh two-column grid and a new inner adapter. Pictures
                // never carry over from an earlier bind, because the grid is refilled from
                // mCommentPicList every time.
                rv_comment_pic.setLayoutManager(new GridLayoutManager(mContext, 2));
                ListBaseAdapter mCommonPicAdapter = new ListBaseAdapter<String>(mContext) {

                    @Override
                    public void onBindItemHolder(SuperViewHolder holder, final int position) {
                        // The inner grid uses corner radius 3. Its preview covers only the comment
                        // pictures.
                        GlideManager.loadCircleRadImg("http://api.service.example/" + getDataList().get(position), holder.getView(R.id.iv_img), 3);
                        holder.getView(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                List<LocalMedia> selectList = new ArrayList<>();
                                for (int i = 0; i < getDataList().size(); i++) {
                                    LocalMedia localMedia = new LocalMedia();
                                    localMedia.setPath("http://api.service.example/" + getDataList().get(i));
                                    selectList.add(localMedia);
                                }
                                PictureSelector.create(FixOrderDetailsActivity.this)
                                        .externalPicturePreview(position, selectList);

                            }
                        });
                    }

                    @Override
                    public int getLayoutId() {
                        return R.layout.item_image_small;
                    }
                };
                rv_comment_pic.setAdapter(mCommonPicAdapter);
                mCommonPicAdapter.addAll(mCommentPicList);
                mCommonPicAdapter.notifyDataSetChanged();
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_comment;
            }
        };


    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_order_status:
                // The request map is filled from the logged-in user and the order, but none of the
                // branches below pass it on.
                Map<String, String> map = new HashMap<>();
                map.put("uid", userDeta.getUid());
                map.put("access_token", userDeta.getToken());
                map.put("id", bean.getSend_id());

                map.put("o_type", String.valueOf(bean.getO_type()));

                // Stages 0 and 1 open the progress screen with this stage, the order and mode 1.
                if (page == 0 || page == 1) {
                    ServiceProgressActivity.start(this, page, bean, 1);
                } else if (page == 2) {
                    // completed orders need no action
                } else {
                    //抢单或派单
                    if (isWorks) {
                        // Grabbing is a direct network request. Dispatching opens
                        // SendSingleActivity for the order.
                        Sendorder_rob_add(bean);
                    } else {
                        SendSingleActivity.start(this, bean);
                    }
                }
                break;
        }
    }

    /**
     * Sends an order edit with the given map and stage. On a zero code it sets the app-wide
     * refresh flag and greys and disables the status button. Its label then shows finish service
     * after stage 0 and completed after any other stage.
     */
    private void updata(Map<String, String> map, int page) {

        Subscription subscription = ApiUtil.getApiService_GetString(context).Sendorder_edit(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onStart() {
                        // The progress dialog opens when the subscription starts and closes on
                        // completion or error. The server's msg is shown as a toast whatever the
                        // code.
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
                        if (jsonObject.getIntValue("code") == 0) {
                            getApp().putValue("refresh", true);

                            tv_order_status.setBackgroundColor(Color.parseColor("#cccccc"));
                            tv_order_status.setFocusable(false);
                            tv_order_status.setClickable(false);
                            if (page == 0) {
                                tv_order_status.setText("完成服务");
                            } else {
                                tv_order_status.setText("已完成");
                            }
                        }
                    }
                });
        // Stored under repair_submit so onDestroy can remove it by that key.
        RxApiManager.get().add("repair_submit", subscription);
    }


    /**
     * 抢单
     */
    private void Sendorder_rob_add(WashOrderBean bean) {
        // The order type is sent as text. 1 maps to "1", 2 to "2", and any other value, including
        // 0, maps to "3".
        String o_type = bean.getO_type() == 1 ? "1" : bean.getO_type() == 2 ? "2" : "3";
        // Sends the token, the user id twice, the order number, the order id, the mapped type and
        // the user's village id.
        Subscription subscription = ApiUtil.getApiService_GetString(context)
                .Sendorder_rob_add(userDeta.getToken(), userDeta.getUid(), userDeta.getUid(),
                        bean.getO_num(), bean.getId(),
                        o_type,
                        userDeta.getVillage_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onStart() {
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
                        // Only a zero code counts as success. The app-wide refresh flag is set and
                        // this screen closes; for any other code the toast is shown and the screen
                        // stays.
                        if (jsonObject.getIntValue("code") == 0) {
                            getApp().putValue("refresh", true);
                            finish();
                        }
                    }
                });
        // The key matches the one onDestroy removes.
        RxApiManager.get().add("fixorder_Sendorder_rob_add", subscription);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the activity list that initView added this screen to, before the base
        // class tears down.
        getApp().removeThisAct(this);
        super.onDestroy();
        // Both keys are removed even if only one request, or none, was made on this screen.
        RxApiManager.get().remove("repair_submit");
        RxApiManager.get().remove("fixorder_Sendorder_rob_add");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Rechecks CALL_PHONE directly and does not read grantResults. It dials the number
        // onRightClick chose.
        if (requestCode == 2004) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                MyLog.d("获取电话权限成功");
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (isWorks ? bean.getO_addr_tel() : bean.getUser_mobile())));
                startActivity(intent);

            } else {
                // When the permission is still missing, a toast tells the user to enable calling
                // in the system permission settings. No call is made.
                MyToast.show(context, "您没有拨打电话权限，请去权限管理中心开启");
            }
        }
    }
}
