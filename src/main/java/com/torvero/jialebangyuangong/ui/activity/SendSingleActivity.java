/*
 * Lets a user pick one worker for a wash order and then either dispatch the order to that worker
 * or reassign it. start puts the order into the intent under "data", and initView reads it back to
 * choose the title. initData builds a single-choice list adapter and calls loadData, which fetches
 * the candidate workers for the order's type. Pressing confirm takes the selected worker's id and
 * posts a first dispatch or a reassignment, depending on isReSend. Each request is registered with
 * RxApiManager under a fixed key, and onDestroy removes those keys.
 */
package com.torvero.jialebangyuangong.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.SendSingleBean;
import com.torvero.jialebangyuangong.bean.WashOrderBean;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.common.ListBaseAdapter;
import com.torvero.jialebangyuangong.common.SuperViewHolder;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 派单
 */

public class SendSingleActivity extends BaseActivity {

    /**
     * Holds the worker rows: names are bound from its data list, and its click handler keeps at
     * most one row selected.
     */
    ListBaseAdapter<SendSingleBean> mAdapter;
    RecyclerView rv_content;
    /**
     * Created empty in initData before loadData runs, then replaced by the parsed response; the
     * row binder reads selection state through it by position.
     */
    List<SendSingleBean> list;
    WashOrderBean bean;

    /**
     * Entry point: the bean goes under the "data" key, which initView reads back with
     * getSerializableExtra.
     */
    public static void start(Context context, WashOrderBean bean) {
        Intent intent = new Intent(context, SendSingleActivity.class);
        intent.putExtra("data", bean);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        // Registers this screen in the app's activity collection; onDestroy takes it out again
        // with removeThisAct.
        getApp().getAct().add(this);
        // bean is dereferenced on the next line, so the activity must be started with a "data"
        // extra, as start does.
        bean = (WashOrderBean) getIntent().getSerializableExtra("data");

        if (bean.isReSend) setTitle("更改工人");
        else {
            setTitle("派单");
        }
        setHeaderLeft(R.mipmap.login_back);
        getViewAndClick(R.id.btn_confim);

        rv_content = getView(R.id.rv_content);
        rv_content.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rv_content.setNestedScrollingEnabled(false);
        rv_content.setFocusableInTouchMode(false);
    }

    @Override
    public void initData() {

        // Anonymous adapter that binds item_send_single rows; because every row is rebound on
        // notifyDataSetChanged, a single tap refreshes all the check icons.
        mAdapter = new ListBaseAdapter<SendSingleBean> (this) {
            @Override
            public int getLayoutId() {
                return R.layout.item_send_single;
            }

            @Override
            public void onBindItemHolder(SuperViewHolder holder, final int position) {
                TextView tv_name = holder.getView(R.id.tv_name);
                tv_name.setText(getDataList().get(position).getTrue_name());

                // Selection state lives on each bean's isSelect field rather than in the adapter,
                // so it survives rebinding.
                if (list.get(position).isSelect)
                    holder.setNormalImage(R.id.iv_choose, R.mipmap.c_choose);
                else
                    holder.setNormalImage(R.id.iv_choose, R.mipmap.c_normal);

                holder.itemView.setOnClickListener(v->{
                    // Tapping the row that is already selected does nothing; otherwise every row
                    // is cleared and the tapped one set, e.g. tapping row 2 while row 0 is
                    // selected leaves only row 2 selected.
                    if (list.get(position).isSelect) return;
                    for (int i = 0; i < getDataList().size(); i++) {
                        getDataList().get(i).isSelect = false;
                    }
                    getDataList().get(position).isSelect = true;
                    notifyDataSetChanged();
                });
            }
        };
        // The adapter starts out empty; rows arrive when loadData's response calls addAll.
        rv_content.setAdapter(mAdapter);
        list = new ArrayList<>();
        loadData();
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confim:
                // A request is sent below only for a user_type of 1; for any other value the
                // button does nothing.
                int identify = myShare.getInt("user_type");
                String userID = "";
                // Takes the id of the selected row; if several were marked the last one would win,
                // but the row click handler keeps at most one. With no selection userID stays
                // empty and the toast below stops the send.
                for (SendSingleBean bean : mAdapter.getDataList()) {
                    if (bean.isSelect){
                        userID = bean.getId();
                    }
                }
                // Maps the order's o_type to the type string: 1 gives "1", 2 gives "2", and any
                // other value, including 0, gives "3".
                String type = "";
                if (this.bean.getO_type() ==1) type = "1";
                else if (this.bean.getO_type() ==2){
                    type = "2";
                }else {
                    type = "3";
                }
                if (identify == 1){
                    if (AppUtil.isEmpty(userID)){
                        MyToast.show(context,"请选择派单人员");
                        return;
                    }
                    // A reassignment does not send the order type; only a first dispatch does.
                    if (this.bean.isReSend) {
                        Sendorder_re_add(userID);
                    }
                    else {
                        Sendorder_add(userID,type);
                    }
                }
                break;
        }
    }

    /**
     * Posts a first dispatch with the token, the caller's uid passed twice, the chosen worker, the
     * order number and id, the type string and the user's village id.
     */
    private void Sendorder_add(String userID,String otype){
        Subscription subscribe = ApiUtil.getApiService_GetString(context).Sendorder_add(
                userDeta.getToken(), userDeta.getUid(), userDeta.getUid(), userID,
                bean.getO_num(), bean.getId(), otype, userDeta.getVillage_id())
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
                        JSONObject obj = JSON.parseObject(s);
                        MyToast.show(context, obj.getString("msg"));
                        // Code 0 means success: the app-wide "refresh" flag is set and removeAct
                        // is called on the activity collection. The server's message is toasted
                        // whether or not the call succeeded.
                        if (obj.getIntValue("code") == 0) {
                            getApp().putValue("refresh",true);
                            getApp().removeAct();
                        }
                    }
                });
        // Shares the "sendsingle_add" key with Sendorder_re_add's subscription; onDestroy removes
        // that key.
        RxApiManager.get().add("sendsingle_add", subscribe);
    }

    /**
     * Reassigns an order that was already dispatched, using its send_id, the caller's uid, the new
     * worker and the order number. Responses are handled the same way as in Sendorder_add.
     */
    private void Sendorder_re_add(String userID){
        Subscription subscribe = ApiUtil.getApiService_GetString(context).Sendorder_re_add(
                bean.getSend_id(), userDeta.getUid(), userID, bean.getO_num())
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
                        JSONObject obj = JSON.parseObject(s);
                        MyToast.show(context, obj.getString("msg"));
                        if (obj.getIntValue("code") == 0) {
                            getApp().putValue("refresh",true);
                            getApp().removeAct();
                        }
                    }
                });
        RxApiManager.get().add("sendsingle_add", subscribe);
    }

    /**
     * Fetches the workers who can take this order. The type string is mapped as follows: o_type 0
     * sends "3", 1 sends "1", and anything else, such as 2, sends "2".
     */
    private void loadData() {
        String otype = "";
        if (bean.getO_type() == 0) otype = "3";
        else if (bean.getO_type()==1){
            otype = "1";
        }else {
            otype = "2";
        }
        Subscription subscribe = ApiUtil.getApiService_GetString(context).Sendorder_users(
                userDeta.getToken(), userDeta.getUid(), userDeta.getVillage_id(), otype)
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
                        JSONObject obj = JSON.parseObject(s);
                        if (obj.getIntValue("code") == 0) {
                            // The old list is emptied and then replaced by the parsed one, which
                            // is handed to the adapter; from here on the binder's
                            // list.get(position) reads the new list.
                            list.clear();
                            list = JSON.parseArray(obj.getString("data"), SendSingleBean.class);
                            mAdapter.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            MyToast.show(context, obj.getString("msg"));
                            // If a failure's message is exactly this text, the screen closes after
                            // the toast; any other failure leaves it open.
                            if (AppUtil.isNoEmpty(obj.getString("msg")) && obj.getString("msg").equals("该小区不可以派单！")){
                                finish();
                            }
                        }
                    }
                });
        RxApiManager.get().add("sendsingle_data", subscribe);
    }

    /**
     * Removes the screen from the activity collection and drops the subscriptions stored under
     * both keys.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApp().removeThisAct(this);
        RxApiManager.get().remove("sendsingle_data");
        RxApiManager.get().remove("sendsingle_add");
    }

    @Override
    public int initLayoutId() {
        return R.layout.activity_send_single;
    }
}
