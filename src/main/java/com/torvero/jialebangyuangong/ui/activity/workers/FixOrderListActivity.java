/*
 * Shows the worker's repair orders in a paged pull-to-refresh list, with a total count and sum
 * above it. A refresh resets page to 1 and clears the adapter, while load-more raises page. Both
 * then call loadData, which requests that page and appends the WashOrderBean items it parses. Each
 * branch of loadData's callbacks ends with refreshComplete, so the header or footer spinner stops.
 * A failed request moves page back by one. initData starts the first load by calling refresh.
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
import com.torvero.jialebangyuangong.adapter.FixOrderAdapter;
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

/**
 * 类功能说明：维修订单列表
 */
public class FixOrderListActivity extends BaseActivity{
    /**
     * 订单列表
     */
    private LRecyclerView recyclerView;
    /**
     * Wraps mAdapter so the LRecyclerView can add its own header and footer views around the rows.
     */
    private LRecyclerViewAdapter recyclerViewAdapter = null;
    private FixOrderAdapter mAdapter;
    TextView tv_count, tv_price;
    /**
     * 当前第几页
     */
    private int page = 1;
    /**
     * Holds only the most recently parsed page; each successful response replaces it.
     */
    private List<WashOrderBean> list;

    public static void start(Context context) {
        Intent starter = new Intent(context, FixOrderListActivity.class);
        context.startActivity(starter);
    }


    @Override
    public int initLayoutId() {
        // This layout supplies the tv_count, tv_price and l_recycler_view ids used in initView.
        return R.layout.activity_wash_car_order_list;
    }

    @Override
    public void initView() {
        setTitle("维修订单");
        setHeaderLeft(R.mipmap.login_back);
        tv_count = getView(R.id.tv_count);
        tv_price = getView(R.id.tv_price);
        recyclerView = getView(R.id.l_recycler_view);
        mAdapter = new FixOrderAdapter(context);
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
            // Resetting to page 1 and clearing the adapter first stops a refresh from appending to
            // the old rows.
            page = 1;
            mAdapter.clear();
            loadData();
        });
        // The page number goes up before the request is sent, and back down if it fails.
        recyclerView.setOnLoadMoreListener(() -> {
            page += 1;
            loadData();
        });
    }

    @Override
    public void initData() {
        list = new ArrayList<>();
        // Fires the refresh listener above, so page 1 is requested on an empty adapter.
        recyclerView.refresh();
    }

    @Override
    public void onViewClick(View view) {

    }

    private void loadData() {
        // page goes out as text, so page 3 is sent as "3".
        Subscription subscription = ApiUtil.getApiService_GetString(context).worker_list(userDeta.getUid(), page + "", "2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.show(context, "网络异常！");
                        // Undoes the increment made by the load-more listener so the next try asks
                        // for the same page; page 1 is never lowered.
                        if (page > 1) page--;
                        recyclerView.refreshComplete(0);
                    }

                    @Override
                    public void onNext(String model) {
                        MyLog.d(model);
                        JSONObject object = JSON.parseObject(model);
                        if (object.getIntValue("code") == 0) {
                            // count and sum are read again on every page, so the header shows the
                            // totals from the latest response.
                            tv_count.setText(object.getJSONObject("data").getString("count"));
                            tv_price.setText(object.getJSONObject("data").getString("sum"));
                            list.clear();
                            list =JSON.parseArray(object.getJSONObject("data").getString("data"), WashOrderBean.class);
                            mAdapter.addAll(list);
                            // Passing the number of items just added lets LRecyclerView end the
                            // refresh or load-more.
                            recyclerView.refreshComplete(list.size());
                        } else if (object.getString("msg").startsWith("加载完成")
                                || object.getString("msg").startsWith("暂无数据")) {
                            recyclerView.setNoMore(true);
                            recyclerView.refreshComplete(0);
                        } else {
                            MyToast.show(context, object.getString("msg"));
                            if (page > 1) page--;
                            recyclerView.refreshComplete(0);
                        }
                    }
                });
        // onDestroy removes this subscription by the same key.
        RxApiManager.get().add("Fix_orderList_act", subscription);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxApiManager.get().remove("Fix_orderList_act");
    }
}
