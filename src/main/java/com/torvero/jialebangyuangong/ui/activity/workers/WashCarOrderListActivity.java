/*
 * Pages through the worker's wash-car orders using worker_list with "1" as the last argument, and
 * shows the order count and sum above the list. Pull-to-refresh sets page to 1 and empties the
 * adapter, while load-more increments page. Both then call loadData, which appends each accepted
 * page and reports its size to LRecyclerView. page is the only paging state, and each failure path
 * steps it back so a retry requests the same page. This screen differs from the shopping order
 * list only in title, adapter, that last argument and the subscription tag.
 */
package com.torvero.jialebangyuangong.ui.activity.workers;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.adapter.WashCarOrderAdapter;
import com.torvero.jialebangyuangong.bean.WashOrderBean;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WashCarOrderListActivity extends BaseActivity {

    private LRecyclerView recyclerView;
    private WashCarOrderAdapter mAdapter;
    private LRecyclerViewAdapter recyclerViewAdapter = null;

    /**
     * The page loadData asks for, counted from 1. Rollbacks check page > 1, so it stays at 1 or
     * above.
     */
    private int page = 1;

    /**
     * Only the latest page's orders; it is replaced on each successful response.
     */
    private List<WashOrderBean> list;

    TextView tv_count;
    TextView tv_price;

    public static void start(Context context) {
        Intent starter = new Intent(context, WashCarOrderListActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void initView() {
        setTitle("洗车订单");
        setHeaderLeft(R.mipmap.login_back);
        tv_count = getView(R.id.tv_count);
        tv_price = getView(R.id.tv_price);
        recyclerView = getView(R.id.l_recycler_view);
        mAdapter = new WashCarOrderAdapter(context);
        recyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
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
        recyclerView.setOnRefreshListener(() -> {
            page = 1;
            // The adapter is emptied first so that a fresh page 1 replaces the old rows rather
            // than being added after them.
            mAdapter.clear();
            loadData();
        });
        recyclerView.setOnLoadMoreListener(() -> {
            // The page is advanced before the request, so loadData always asks for the current
            // value of page. A failed load moves it back.
            page++;
            loadData();
        });
    }

    @Override
    public void initData() {
        list = new ArrayList<>();
        // refresh starts the first load through the refresh listener, which sets page to 1.
        recyclerView.refresh();
    }

    @Override
    public int initLayoutId() {
        return R.layout.activity_wash_car_order_list;
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void loadData() {
        Subscription subscribe = ApiUtil.getApiService_GetString(context)
                .worker_list(userDeta.getUid(), "" + page,"1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.show(context,"网络异常！");
                        // For example, after a failed request for page 4, page returns to 3, so
                        // the next load-more asks for 4 again. refreshComplete(0) stops the
                        // loading indicator.
                        if (page > 1) page--;
                        recyclerView.refreshComplete(0);
                    }

                    @Override
                    public void onNext(String s) {
                        MyLog.d(s);
                        JSONObject jsonObject = JSON.parseObject(s);
                        if (jsonObject.getIntValue("code") == 0) {
                            // The totals come with every page, so each response overwrites the
                            // header with the server's current count and sum.
                            tv_count.setText(jsonObject.getJSONObject("data").getString("count"));
                            tv_price.setText(jsonObject.getJSONObject("data").getString("sum"));
                            list.clear();
                            list = JSON.parseArray(jsonObject.getJSONObject("data").getString("data"), WashOrderBean.class);
                            mAdapter.addAll(list);
                            // The number of parsed orders tells LRecyclerView how many rows this
                            // refresh or load-more produced.
                            recyclerView.refreshComplete(list.size());
                        } else {
                            // A message beginning with "加载完成" or "暂无数据" means the end of the list,
                            // so no-more is set and page stays. Any other message is toasted and
                            // page is stepped back.
                            if (jsonObject.getString("msg").startsWith("加载完成") || jsonObject.getString("msg").startsWith("暂无数据")) {
                                recyclerView.setNoMore(true);
                            } else {
                                MyToast.show(context, jsonObject.getString("msg"));
                                if (page > 1) page--;
                            }
                            recyclerView.refreshComplete(0);
                        }
                    }
                });
        // Every page uses this single tag, and onDestroy removes it.
        RxApiManager.get().add("WashCar_orderList_act", subscribe);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxApiManager.get().remove("WashCar_orderList_act");
    }

}
