/*
 * Shows one paged list of orders filtered by a status and lets the user act on an order by
 * dispatching it, grabbing it or deleting it. The page passed to newInstance becomes a state
 * string in initData. Pull-to-refresh clears the adapter and reloads from page 1, and load-more
 * asks for the next page; both go through loadDataOrders, which appends each parsed page to the
 * adapter. The adapter's ClickDel callback onDel picks the dispatch or grab request from the
 * stored user_type, and the confirm dialog's onSubmit starts a delete. Each request is registered
 * with RxApiManager under a tag that onDestroyView cancels, and an OrderEvent on RxBus refreshes
 * the list while it is visible.
 */
package com.torvero.jialebangyuangong.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.adapter.ServiceAllAdapter;
import com.torvero.jialebangyuangong.bean.CodeBean;
import com.torvero.jialebangyuangong.bean.Order2Event;
import com.torvero.jialebangyuangong.bean.OrderEvent;
import com.torvero.jialebangyuangong.bean.WashOrderBean;
import com.torvero.jialebangyuangong.common.BaseFragment;
import com.torvero.jialebangyuangong.common.MyApplication;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.retrofit.RxBus;
import com.torvero.jialebangyuangong.ui.activity.SendSingleActivity;
import com.torvero.jialebangyuangong.ui.dialog.OrderConfirmDialog;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;

import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements both the adapter's ClickDel callback and the confirm dialog's listener, so the
 * adapter and the dialog call back into onDel and onSubmit here.
 */
public class ServiceAllFragment extends BaseFragment implements ServiceAllAdapter.ClickDel,
        OrderConfirmDialog.ClickListenerInterface {

    private LRecyclerView recyclerView;
    public static final String ARGS_PAGE = "args_page";

    private ServiceAllAdapter serviceAllAdapter;
    private LRecyclerViewAdapter recyclerViewAdapter = null;
    /**
     * Holds only the most recent page parsed in onNext; each response replaces it, while the
     * adapter keeps the rows already shown.
     */
    private List<WashOrderBean> list;
    /**
     * Only mCurrentCounter starts at 1; mPage stays 0 until initView reads it from the arguments,
     * and the home fragments create this fragment with pages -1 to 2.
     */
    private int mPage, mCurrentCounter = 1;
    private static final int TOTAL_COUNTER = 10000;
    public Subscription rxSubscription;
    private OrderConfirmDialog dialog;
    /**
     * Server filter derived from mPage in initData and sent with every list request, so
     * loadDataOrders relies on initData having set it first.
     */
    private String state;
    /**
     * Stores the page in the arguments bundle, where initView reads it back, including when the
     * fragment is recreated from saved state.
     */
    public static ServiceAllFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARGS_PAGE, page);
        ServiceAllFragment fragment = new ServiceAllFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView() {
        hideHeader();
        mPage = getArguments().getInt(ARGS_PAGE);
        recyclerView = getView(R.id.l_recycler_view);
        serviceAllAdapter = new ServiceAllAdapter(context, this);

        recyclerViewAdapter = new LRecyclerViewAdapter(serviceAllAdapter);

        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHeaderViewColor(R.color.colorAccent, R.color.dark, android.R.color.white);
        recyclerView.setFooterViewColor(R.color.colorAccent, R.color.dark, android.R.color.white);
        recyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");

        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setRefreshProgressStyle(23);
        recyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        recyclerView.setLoadingMoreProgressStyle(22);
//下拉刷新
        recyclerView.setOnRefreshListener(() -> {
            // Clears the rows and resets the page to 1 before reloading, so a refresh replaces the
            // list instead of adding page 1 after the old rows.
            serviceAllAdapter.clear();
            recyclerViewAdapter.notifyDataSetChanged();
            mCurrentCounter = 1;
            loadDataOrders();
        });
//加载更多
        recyclerView.setOnLoadMoreListener(() -> {
            // The page number is sent to the server as a string. It starts at 1 and grows by one
            // for each load-more, and drops back by one when that load fails.
            mCurrentCounter++;
            loadDataOrders();
        });
    }

    @Override
    public int initLayoutId() {
        return R.layout.frg_service;
    }

    @Override
    public void initData() {

        // Passes the raw page to the adapter as its type before the page is mapped to a state
        // string.
        serviceAllAdapter.setType(mPage);
        // Maps the page to the server filter: -1 gives "all", 0 gives "0", 1 gives "1", and any
        // other value, such as 2, gives "2".
        if (mPage == -1) {
            state = "all";
        } else if (mPage == 0) {
            state = "0";
        } else if (mPage == 1) {
            state = "1";
        } else {
            state = "2";
        }


//刷新
        if (rxSubscription != null) rxSubscription.unsubscribe();
        // Any OrderEvent posted on RxBus triggers a refresh, but only while this fragment is
        // visible, so list tabs that are not shown ignore it; the error handler swallows failures.
        rxSubscription = RxBus.getDefault().toObservable(OrderEvent.class)
                .subscribe(s -> {
                    MyLog.d("ServiceAllFragment ------------1");
                    if (isVisible()) {
                        MyLog.d("ServiceAllFragment ------------2");
                        recyclerView.refresh();
                    }
                }, error -> {

                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the OrderEvent subscription so its handler no longer runs against this fragment's
        // views after it is destroyed.
        if (rxSubscription != null)
            rxSubscription.unsubscribe();
    }

    @Override
    public void onViewClick(View view) {

    }

    @Override
    public void onStartData() {
        super.onStartData();
    }

    private void loadDataOrders() {

        // Requests one page for the current state, user type and page number. The call runs on an
        // io thread and the callbacks on the main thread, since they update the list and show
        // toasts.
        Subscription request_data = ApiUtil.getApiService_GetString(context).Order_send_order(userDeta.getToken(),
                userDeta.getUid(), state,
                userDeta.getVillage_id(), myShare.getInt("user_type") + "", mCurrentCounter + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.show(context, "网络异常！");
                        // Gives back the page taken by load-more; page 1 is never lowered. For
                        // example, after two good load-mores the counter is 3; a failed load-more
                        // raises it to 4 and this returns it to 3, so the next attempt asks for
                        // page 4 again.
                        if (mCurrentCounter > 1) mCurrentCounter--;
                        // Ends the loading state of the header or footer with no new rows.
                        recyclerView.refreshComplete(0);
                    }

                    @Override
                    public void onNext(String s) {
                        MyLog.e(s);
                        JSONObject json = AppUtil.getJson(s);
                        int code = json.optInt("code");
                        if (code == 0) {
                            // The rows sit two levels deep, as a string under data.data, parsed
                            // with fastjson into WashOrderBean; addAll appends them, so load-more
                            // pages build up after the rows already shown.
                            list = JSON.parseArray(json.optJSONObject("data").optString("data"), WashOrderBean.class);
                            serviceAllAdapter.addAll(list);
                            // Reports how many rows arrived so the list can finish the refresh or
                            // load-more.
                            recyclerView.refreshComplete(list.size());
                        } else {
                            // A non-zero code whose msg starts with one of these two prefixes is
                            // read as the end of the data: further load-more stops, with no toast
                            // and no page rollback. Any other message is shown and the page taken
                            // is given back.
                            if (json.optString("msg").startsWith("加载完成")
                                    || json.optString("msg").startsWith("暂无数据")){
                                recyclerView.setNoMore(true);
                            }else {
                                MyToast.show(context, json.optString("msg"));
                                if (mCurrentCounter > 1) mCurrentCounter--;
                            }
                            recyclerView.refreshComplete(0);
                        }
                    }

                    @Override
                    public void onStart() {

                    }
                });
        RxApiManager.get().add("wash_order", request_data);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, which through the listener set in initView clears the rows
        // and reloads page 1. The app-wide refresh flag is only reset to false here; the refresh
        // runs whether or not it was set.
        recyclerView.refresh();
        if (getApp().getValue("refresh") != null && (boolean) getApp().getValue("refresh")) {
            getApp().putValue("refresh", false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels each tagged request this fragment starts, by the same tags used when they were
        // added, so no callback reaches views that are gone.
        RxApiManager.get().cancel("wash_order");
        RxApiManager.get().cancel("del_order");
        RxApiManager.get().cancel("frg_Sendorder_rob_add");
        RxApiManager.get().cancel("sendsingle_data");
    }

    @Override
    public void onDel(WashOrderBean order) {

        // user_type 1 dispatches the order, other users grab it
        if (MyApplication.myShare.getInt("user_type") == 1) {
            // On page 0 the order is marked for resending before the dispatch request.
            if (mPage == 0) {
                order.isReSend = true;
            }
            sendSingleAct(order);

        } else {
            Sendorder_rob_add(order);
        }
    }

    //派送单
    private void sendSingleAct(WashOrderBean order) {

        String o_type;//1 干洗  2定饮 3 电话单
        // Maps the order's o_type to the request code: 0 gives "3", 1 gives "1", and any other
        // value gives "2"; for example an o_type of 5 is sent as "2".
        if (order.getO_type() == 0) {
            o_type = "3";
        } else if (order.getO_type() == 1) {
            o_type = "1";
        } else {
            o_type = "2";
        }

        // Calls Sendorder_users with the user's token, uid, village and the mapped type. Only a
        // code of 0 opens SendSingleActivity for the order; any other code shows the server
        // message.
        Subscription sendsingle_data = ApiUtil.getApiService_GetString(context)
                .Sendorder_users(userDeta.getToken(), userDeta.getUid(),
                        userDeta.getVillage_id(), o_type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onStart() {
                        // Shows the progress dialog when the subscription starts; onCompleted and
                        // onError each close it, so both ending paths dismiss it.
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
                        com.alibaba.fastjson.JSONObject json = JSON.parseObject(s);
                        if (json.getIntValue("code") == 0) {
                            SendSingleActivity.start(getActivity(), order);
                        } else {
                            MyToast.show(context, json.getString("msg"));
                        }
                    }
                });

        RxApiManager.get().add("sendsingle_data", sendsingle_data);
    }


    //抢单
    private void Sendorder_rob_add(WashOrderBean order) {

        String o_type;//1 干洗  2定饮 3 电话单
        // This mapping differs from the one in sendSingleAct above 2: here 0 and any value other
        // than 1 or 2 give "3", so an o_type of 5 is sent as "3" rather than "2".
        if (order.getO_type() == 1) {
            o_type = "1";
        } else if (order.getO_type() == 2) {
            o_type = "2";
        } else {
            o_type = "3";
        }

        Subscription frg_Sendorder_rob_add = ApiUtil.getApiService_GetString(context)
                .Sendorder_rob_add(userDeta.getToken(), userDeta.getUid(),
                        userDeta.getUid(), order.getO_num(), order.getId(), o_type, userDeta.getVillage_id())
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
                        com.alibaba.fastjson.JSONObject json = JSON.parseObject(s);
                        // The server message is shown for every response, success or not.
                        MyToast.show(context, json.getString("msg"));
                        if (json.getIntValue("code") == 0) {
                            // On success an Order2Event is posted, which the home fragments listen
                            // for to switch tabs, and this list reloads.
                            RxBus.getDefault().post(new Order2Event("", 0));
                            recyclerView.refresh();
                        }
                    }
                });

        RxApiManager.get().add("frg_Sendorder_rob_add", frg_Sendorder_rob_add);
    }

    @Override
    public void onSubmit(String order_ids) {
        // Closes the confirm dialog, then deletes the ids it confirmed.
        dialog.dismiss();
        delOrder(order_ids);
    }

    private void delOrder(String id) {
        // Uses the typed API service, so the response arrives as a CodeBean rather than a raw
        // string, and only its message is shown.
        Subscription del_order = ApiUtil.getApiService(context).delOrderById(userDeta.getToken(), userDeta.getUid(), id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CodeBean>() {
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
                    public void onNext(CodeBean codeBean) {
                        MyLog.d(new Gson().toJson(codeBean));
                        MyToast.show(context, codeBean.getMsg());
                    }
                });
        RxApiManager.get().add("del_order", del_order);
    }
}
