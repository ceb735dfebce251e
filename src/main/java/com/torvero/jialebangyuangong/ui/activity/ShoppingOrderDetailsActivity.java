/*
 * Shows one service order passed in through the launching Intent: its address, contact, goods,
 * prices, timeline rows and comments, plus one status button whose label and action depend on a
 * page code and on the stored user type. start() packs the page code and the order; initView()
 * finds the views and builds the adapters; initData() fills them from the order. A click on the
 * status button either posts a status change through updata(), opens SendSingleActivity, or sends
 * a grab request through Sendorder_rob_add(). The header phone button dials a number chosen by
 * user type, going through a permission check whose result returns in
 * onRequestPermissionsResult().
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShoppingOrderDetailsActivity extends BaseActivity {

    /**
     * Page code read from the Intent: 0 not finished, 1 accepted and started, 2 finished; -1 or
     * any other value takes the "not yet taken" branch in initData() and onViewClick().
     */
    private int page;
    TextView tv_order_status, tv_address, tv_name, tv_phone, tv_freight, tv_total, tv_pay_state, tv_order_num, tv_add_time, tv_grab_time;
    TextView tv_start_time, tv_end_time, tv_evaluate_time, tv_price, tv_grab_name;
    LinearLayout llayout_get_monye;
    RecyclerView rv_goods;
    /**
     * Rows for the order's goods; it is attached and filled in initData(), not here.
     */
    ListBaseAdapter<WashOrderBean.GoodsBean> goodsAdapter;
    /**
     * Order shown on this screen, deserialized from the "data" extra; every method below reads it
     * and initData() also writes defaults into it.
     */
    WashOrderBean bean;
    RecyclerView rv_comment;
    private ListBaseAdapter<WashOrderBean> mCommentAdapter;
    /**
     * Picture list shared by every comment row: each row's picture adapter is fed this same list,
     * so all rows show the same pictures.
     */
    private List<String> mCommentPicList = new ArrayList<>();
    private List<WashOrderBean> mCommentList = new ArrayList<>();
    LinearLayout ll_grab_time, ll_start_time, ll_end_time, ll_evaluate_time;
    /**
     * Value of "user_type" from shared preferences: 2 selects the grab flow and the address phone,
     * 1 the dispatch flow; any value other than 1 takes the non-dispatch branch in initData().
     */
    private int userType;

    /**
     * @param page    0 : 未完成     1：已接单，开始服务      2： 已完成
     */
    public static void start(Context context, int page, WashOrderBean order) {
        // The page code travels under the key "orderId"; initData() reads that key back with a
        // default of 0, so a caller that omits it gets the "not finished" layout.
        Intent intent = new Intent(context, ShoppingOrderDetailsActivity.class);
        intent.putExtra("orderId", page);
        // WashOrderBean must be Serializable, because initData() reads it back with
        // getSerializableExtra().
        intent.putExtra("data", order);
        context.startActivity(intent);
    }

    @Override
    public int initLayoutId() {
        return R.layout.activity_shopping_order_details;
    }

    @Override
    public void initView() {
        // Registers this screen in the app's activity list; onDestroy() removes it again with
        // removeThisAct().
        getApp().getAct().add(this);
        setHeaderLeft(R.mipmap.login_back);
        setTitle("订单详情");
        tv_grab_name = getView(R.id.tv_grab_name);
        // Only the status button gets a click listener; its clicks arrive in onViewClick().
        tv_order_status = getViewAndClick(R.id.tv_order_status);
        tv_address = getView(R.id.tv_address);
        tv_name = getView(R.id.tv_name);
        tv_phone = getView(R.id.tv_phone);
        tv_freight = getView(R.id.tv_freight);
        tv_total = getView(R.id.tv_total);
        tv_pay_state = getView(R.id.tv_pay_state);
        tv_order_num = getView(R.id.tv_order_num);
        tv_add_time = getView(R.id.tv_add_time);
        tv_grab_time = getView(R.id.tv_grab_time);
        tv_start_time = getView(R.id.tv_start_time);
        tv_end_time = getView(R.id.tv_end_time);
        tv_evaluate_time = getView(R.id.tv_evaluate_time);
        llayout_get_monye = getView(R.id.llayout_get_monye);
        tv_price = getView(R.id.tv_price);
        ll_grab_time = getView(R.id.ll_grab_time);
        ll_start_time = getView(R.id.ll_start_time);
        ll_end_time = getView(R.id.ll_end_time);
        ll_evaluate_time = getView(R.id.ll_evaluate_time);

        // initData() uses every view assigned above, so it can only run after this method has set
        // them.
        rv_comment = getView(R.id.rv_comment);
        rv_goods = getView(R.id.rv_goods);
        rv_goods.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is off so the list scrolls with the enclosing layout, and focus is off
        // so it does not pull the scroll position to itself.
        rv_goods.setNestedScrollingEnabled(false);
        rv_goods.setFocusableInTouchMode(false);
        goodsAdapter = new ListBaseAdapter<WashOrderBean.GoodsBean>(context) {
            @Override
            public void onBindItemHolder(SuperViewHolder holder, int position) {
                holder.setTextViewLine(R.id.tv_origin_price, 1);
                WashOrderBean.GoodsBean bean = getDataList().get(position);
                ImageView iv_shopping = holder.getView(R.id.iv_shopping);
                TextView tv_goods_title = holder.getView(R.id.tv_goods_title);
                TextView tv_intro = holder.getView(R.id.tv_intro);
                TextView tv_shopping_price = holder.getView(R.id.tv_shopping_price);
                TextView tv_origin_price = holder.getView(R.id.tv_origin_price);
                TextView tv_shopping_num = holder.getView(R.id.tv_shopping_num);
                // Image paths from the order are relative and are prefixed with the API host; the
                // last argument gives the corner radius passed to the loader.
                GlideManager.loadCircleRadImg("http://api.service.example/" + bean.getG_toppic(), iv_shopping, 5);
                tv_goods_title.setText(bean.getG_name());
                tv_intro.setText(bean.getG_intro());
                tv_shopping_price.setText(bean.getG_new_price());
                tv_origin_price.setText(bean.getG_price());
                tv_shopping_num.setText("x" + bean.getNum());
            }

            @Override
            public int getLayoutId() {
                return R.layout.adapter_goods;
            }
        };

        rv_comment.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_comment.setNestedScrollingEnabled(false);
        rv_comment.setFocusableInTouchMode(false);
        mCommentAdapter = new ListBaseAdapter<WashOrderBean>(this) {
            @Override
            public void onBindItemHolder(SuperViewHolder holder, int position) {
                WashOrderBean bean = getDataList().get(position);
                RatingBar ratingbar = holder.getView(R.id.ratingbar);
                // Score must be a decimal integer string; Integer.parseInt throws
                // NumberFormatException on anything else, including an empty string.
                ratingbar.setStar(Integer.parseInt(bean.getScore()));
                TextView tv_content = holder.getView(R.id.tv_content);
                tv_content.setText(bean.getScore_text());
                TextView tv_time = holder.getView(R.id.tv_time);
                // The comment time is parsed as an int and then formatted as a date only, without
                // hours.
                tv_time.setText(AppUtil.getDateTime(Integer.parseInt(bean.getScore_time()), "yyyy-MM-dd"));
                TextView tv_name = holder.getView(R.id.tv_name);
                tv_name.setText(bean.getU_name());
                ImageView iv_picture = holder.getView(R.id.iv_picture);
                GlideManager.loadRoundImg("http://api.service.example/" + bean.getU_avatar(), iv_picture);
                RecyclerView rv_comment_pic = holder.getView(R.id.rv_comment_pic);
                // A new two-column picture adapter is created on every bind, so recycled rows
                // never keep a previous row's adapter.
                rv_comment_pic.setLayoutManager(new GridLayoutManager(mContext, 2));
                ListBaseAdapter<String> mPicAdapter = new ListBaseAdapter<String>(mContext) {
                    @Override
                    public int getLayoutId() {
                        return R.layout.item_image_small;
                    }

                    @Override
                    public void onBindItemHolder(SuperViewHolder holder, int position) {
                        String pic = getDataList().get(position);
                        ImageView iv_img = holder.getView(R.id.iv_img);
                        GlideManager.loadCircleRadImg("http://api.service.example/" + pic, iv_img, 5);
                    }
                };

                rv_comment_pic.setAdapter(mPicAdapter);
                mPicAdapter.addAll(mCommentPicList);
                mPicAdapter.notifyDataSetChanged();
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_comment;
            }
        };

    }

    @Override
    public void onRightClick(View view) {
        String mobile;
        // User type 2 calls the order's address phone; every other type calls the ordering user's
        // mobile. onRequestPermissionsResult() must repeat this same choice.
        if (userType == 2){
            mobile = bean.getO_addr_tel();
        }else{
            mobile = bean.getUser_mobile();
        }

        // An empty number stops here with a toast, so no dialog opens.
        if (AppUtil.isEmpty(mobile)) {
            MyToast.show(context, "暂无电话！");
            return;
        }
        SettingDialog phoneDialog = new SettingDialog(context, mobile);
        phoneDialog.setListener(dialog -> {
            // When the permission helper returns false no call is placed here; the call happens in
            // onRequestPermissionsResult() once permission is granted.
            if (ComUtil.requesCallPhonePermission(this)) {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile)));
            }
        });
        phoneDialog.show();
    }

    @Override
    public void initData() {
        page = getIntent().getIntExtra("orderId", 0);
        userType = myShare.getInt("user_type");
        bean = (WashOrderBean) getIntent().getSerializableExtra("data");
        // For type 1 (dispatch) the status button is hidden on every page except -1, so those
        // users can act only on orders not yet taken; the earnings row is hidden too.
        if (userType == 1) {
            // The phone button is shown for every page except -1.
            if (page != -1){
                setHeaderRight(R.mipmap.call_phone);
                tv_order_status.setVisibility(View.GONE);
            }
            tv_grab_name.setText("派单时间 : ");
            llayout_get_monye.setVisibility(View.GONE);
        } else {
            if (page != -1) {
                setHeaderRight(R.mipmap.call_phone);
            }
            tv_grab_name.setText("抢单时间 : ");
            // The worker price defaults to "0.00" when empty, so the earnings row reads "¥0.00"
            // rather than a blank.
            if (AppUtil.isEmpty(bean.getWorker_price())) {
                bean.setWorker_price("0.00");
            }
            tv_total.setText("¥" + bean.getWorker_price());
            llayout_get_monye.setVisibility(View.VISIBLE);
        }

        // Empty unit and room values become "" before concatenation, so nothing else is inserted
        // into the address for them.
        if (AppUtil.isEmpty(bean.getUnit_name())) {//单元
            bean.setUnit_name("");
        }
        if (AppUtil.isEmpty(bean.getRoom_name())) {//房间号
            bean.setRoom_name("");
        }
        // The literal is a backslash followed by n, and the next line turns it into a real line
        // break. Example: city "A", village "B", building "C", unit "" and room "101" give "AB", a
        // break, then "BC101"; the village name starts both lines.
        String address = bean.getCity_name() + bean.getVillage_name() + "\\n" + bean.getVillage_name() + bean.getHome_name() + bean.getUnit_name() + bean.getRoom_name();
        tv_address.setText(address.replace("\\n", "\n"));
        tv_name.setText(bean.getO_addr_name());
        tv_phone.setText(bean.getO_addr_tel());

        // A nonzero freight is shown with two decimals, for example 5 gives "小区物业(¥5.00)"; zero
        // shows the label alone.
        if (bean.getFreight() != 0) {
            tv_freight.setText("小区物业" + "(¥" + String.format("%.2f", bean.getFreight()) + ")");
        } else {
            tv_freight.setText("小区物业");
        }
        tv_price.setText("¥" + bean.getO_final_price());
        // The payment state is set to the same success text for every order.
        tv_pay_state.setText("成功");
        tv_order_num.setText(bean.getO_num());
        // The creation time is formatted only when present; an empty value leaves the view's text
        // unchanged.
        if (AppUtil.isNoEmpty(bean.getO_add_time())) {
            tv_add_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getO_add_time()), "yyyy-MM-dd  HH:mm:ss"));
        }

        // Each later page shows one more timeline row: page 0 hides start, end and evaluate, page
        // 1 hides end and evaluate, page 2 hides only evaluate.
        if (page == 0) {//未完成
            tv_order_status.setText("开始服务");
            if (AppUtil.isNoEmpty(bean.getSend_time()))
                tv_grab_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getSend_time()), "yyyy-MM-dd  HH:mm:ss"));
            ll_start_time.setVisibility(View.GONE);
            ll_end_time.setVisibility(View.GONE);
            ll_evaluate_time.setVisibility(View.GONE);
        } else if (page == 1) {//已接单，开始服务

            tv_order_status.setText("完成服务");
            // Unlike page 0, pages 1 and 2 parse the send, start and end times without an
            // emptiness check, so these must be numeric strings; Long.parseLong throws on an empty
            // or missing value.
            tv_grab_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getSend_time()), "yyyy-MM-dd  HH:mm:ss"));
            tv_start_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getStart_time()), "yyyy-MM-dd  HH:mm:ss"));
            ll_end_time.setVisibility(View.GONE);
            ll_evaluate_time.setVisibility(View.GONE);

        } else if (page == 2) {//已完成
            tv_order_status.setText("已完成");
            tv_order_status.setBackgroundColor(Color.parseColor("#cccccc"));

            tv_grab_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getSend_time()), "yyyy-MM-dd  HH:mm:ss"));
            tv_start_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getStart_time()), "yyyy-MM-dd  HH:mm:ss"));
            tv_end_time.setText(AppUtil.getDateTime(Long.parseLong(bean.getEnd_time()), "yyyy-MM-dd  HH:mm:ss"));
            ll_evaluate_time.setVisibility(View.GONE);
        } else {//未接单
            // Not yet taken: all four timeline rows are hidden and the button offers "grab now" to
            // type 2 or "dispatch now" to everyone else.
            ll_grab_time.setVisibility(View.GONE);
            ll_start_time.setVisibility(View.GONE);
            ll_end_time.setVisibility(View.GONE);
            ll_evaluate_time.setVisibility(View.GONE);
            if (userType == 2) {
                tv_order_status.setText("立即抢单");
            } else {
                tv_order_status.setText("立即派单");
            }
        }

        rv_goods.setAdapter(goodsAdapter);
        // Goods are added after the adapter is attached, and notifyDataSetChanged() refreshes the
        // rows once.
        goodsAdapter.addAll(bean.getGoods());
        goodsAdapter.notifyDataSetChanged();

        rv_comment.setAdapter(mCommentAdapter);
        // Comments come from mCommentList, not from the order, so this list shows whatever that
        // field holds when initData() runs.
        mCommentAdapter.addAll(mCommentList);
        mCommentAdapter.notifyDataSetChanged();

    }

    @Override
    public void onViewClick(View view) {
        if (view.getId() == R.id.tv_order_status) {
            Map<String, String> map = new HashMap<>();
            // Every status update sends the user's uid and token, the order's send_id as "id", and
            // a fixed o_type of "0".
            map.put("uid", userDeta.getUid());
            map.put("access_token", userDeta.getToken());
            map.put("id", bean.getSend_id());
            map.put("o_type", "0");
            if (page == 0) {//未完成
                // The requested type is one step ahead of the page: page 0 sends "1", which
                // updata() shows as moving to "finish service"; page 1 sends "2", which it shows
                // as finished.
                map.put("type", "1");
                updata(map, page);
            } else if (page == 1) {//已接单，开始服务
                map.put("type", "2");
                updata(map, page);
            } else if (page == 2) {//已完成
            } else {
                if (userType == 1) {//派单
                    SendSingleActivity.start(this,bean);
                } else {//抢单
                    Sendorder_rob_add(bean);
                }
            }
        }
    }

    /**
     * The page parameter hides the field and only selects the button text after success. The
     * progress dialog opens in onStart and closes in onCompleted or onError.
     */
    private void updata(Map<String, String> map, int page) {
        Subscription subscribe = ApiUtil.getApiService_GetString(context).Sendorder_edit(map)
                .subscribeOn(Schedulers.io()) //在io线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())//回调到主线程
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
                        // Only code 0 counts as success; the server message is shown as a toast in
                        // every case.
                        if (jsonObject.getIntValue("code") == 0) {
                            // The "refresh" value is put into the app object on success for other
                            // screens to read.
                            getApp().putValue("refresh", true);
                            tv_order_status.setBackgroundColor(Color.parseColor("#cccccc"));
                            // After one success the button is greyed and made unclickable, and the
                            // page field is not advanced, so a page-0 order needs this screen
                            // reopened before it can be finished.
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
        // Registered under "goods_submit" so onDestroy() can remove it by the same key; a second
        // request made before then is added under the same key.
        RxApiManager.get().add("goods_submit", subscribe);
    }


    /**
     * 提交订单（抢单）
     */
    private void Sendorder_rob_add(WashOrderBean order) {
        String type = "";
        // Order types 1 and 2 are passed through as strings; every other value, including 0, is
        // sent as "3".
        if (order.getO_type() == 1) {
            type = "1";
        } else if (order.getO_type() == 2) {
            type = "2";
        } else {
            type = "3";
        }
        // The uid is passed twice, once before and once after the token order, alongside the order
        // number, the order id, the mapped type and the user's village id.
        Subscription subscribe = ApiUtil.getApiService_GetString(context).Sendorder_rob_add(userDeta.getToken(), userDeta.getUid(), userDeta.getUid(), order.getO_num(), order.getId(), type, userDeta.getVillage_id())
                .subscribeOn(Schedulers.io()) //在io线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())//回调到主线程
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
                        if (jsonObject.getIntValue("code") == 0) {
                            // On success this sets the same "refresh" value as updata() and then
                            // calls removeAct() on the app object.
                            getApp().putValue("refresh", true);
                            getApp().removeAct();
                        }
                    }
                });
        // The key must match the one removed in onDestroy(), or this subscription is not removed
        // there.
        RxApiManager.get().add("act_Sendorder_rob_add", subscribe);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the app's activity list and removes both request subscriptions by key,
        // so neither callback is left registered after this screen is destroyed.
        getApp().removeThisAct(this);
        RxApiManager.get().remove("goods_submit");
        RxApiManager.get().remove("act_Sendorder_rob_add");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only results for request code 2004 are handled; other codes are ignored.
        if (requestCode == 2004) {
            // The permission is checked again directly instead of reading grantResults, so the
            // call is placed only if the system now reports CALL_PHONE as granted.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                MyLog.d("获取电话权限成功");
                // same number as chosen in onRightClick
                String mobile = userType == 2 ? bean.getO_addr_tel() : bean.getUser_mobile();
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile)));
            } else {
                MyToast.show(context, "您没有拨打电话权限，请去权限管理中心开启");
            }
        }
    }

}
