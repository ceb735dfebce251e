/*
 * Shows one tab of paged balance records. The tab index given to newInstance is sent to the server
 * as the type and also sets the adapter's display type. initData starts a pull refresh, which
 * clears the adapter, resets the page counter to 1 and loads. Each load-more raises the counter
 * and loads again. loadData parses the reply with fastjson, appends the records and reports the
 * count to the LRecyclerView. Failed loads roll the counter back, and the subscription is stored
 * under a fixed key and removed in onDestroyView.
 */
package com.torvero.jialebangyuangong.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.adapter.BalanceDetailsAdapter;
import com.torvero.jialebangyuangong.adapter.ServiceAllAdapter;
import com.torvero.jialebangyuangong.bean.BalanceDetails;
import com.torvero.jialebangyuangong.bean.WashOrderBean;
import com.torvero.jialebangyuangong.common.BaseFragment;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.ui.dialog.OrderConfirmDialog;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 余额详情
 */
public class BalanceDetailsFragment extends BaseFragment implements ServiceAllAdapter.ClickDel, OrderConfirmDialog.ClickListenerInterface {

    public static final String ARGS_PAGE = "args_page";

    private int mPage;
    private static final int TOTAL_COUNTER = 10000;
    /**
     * Each tab keeps its own page counter. Refresh resets it to 1.
     */
    private int mCurrentCounter = 1;

    /**
     * Replaced on every successful load, so it holds only the most recent page, not everything
     * shown.
     */
    private List<BalanceDetails> list;
    private BalanceDetailsAdapter balanceDetailsAdapter;
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter recyclerViewAdapter = null;
    private OrderConfirmDialog dialog;

    public static BalanceDetailsFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARGS_PAGE, page);
        BalanceDetailsFragment fragment = new BalanceDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView() {
        hideHeader();
        // mPage defaults to 0 when no argument was set. It is sent to the server as the type
        // field and also sets the adapter type.
        mPage = getArguments().getInt(ARGS_PAGE, 0);
        recyclerView = getView(R.id.l_recycler_view);
        balanceDetailsAdapter = new BalanceDetailsAdapter(context);
        recyclerViewAdapter = new LRecyclerViewAdapter(balanceDetailsAdapter);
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

        // The adapter is cleared before page 1 is fetched, so a refresh replaces the list instead
        // of appending a duplicate first page.
        recyclerView.setOnRefreshListener(() -> {
            balanceDetailsAdapter.clear();
            recyclerViewAdapter.notifyDataSetChanged();
            mCurrentCounter = 1;
            loadData();
        });
        recyclerView.setOnLoadMoreListener(() -> {
            // Incremented before the request, so the fetch asks for the next page; a failed fetch
            // takes it back.
            mCurrentCounter++;
            loadData();
        });
    }

    @Override
    public void initData() {
        list = new ArrayList<>();
        balanceDetailsAdapter.setType(mPage);
        recyclerView.refresh();
    }

    @Override
    public int initLayoutId() {
        return R.layout.frg_service;
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onDel(WashOrderBean item) {
    }

    @Override
    public void onSubmit(String order_ids) {
        dialog.dismiss();
    }

    /**
     * 拉取数据
     */
    private void loadData() {

        // The tab type and the page number are sent as strings; e.g. tab 1 on its third page sends
        // "1" and "3".
        Subscription subscription = ApiUtil.getApiService_GetString(context)
                .Money_index(userDeta.getUid(), userDeta.getToken(),mPage+"",mCurrentCounter+"")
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
                        // The rollback never goes below 1, so a failed first page keeps the
                        // counter at 1.
                        if (mCurrentCounter > 1) mCurrentCounter--;
                        recyclerView.refreshComplete(0);
                    }

                    @Override
                    public void onNext(String s) {
                        MyLog.d(s);
                        JSONObject object = JSON.parseObject(s);
                        if (object.getIntValue("code") == 0) {
                            // The records are read from data.data in the reply.
                            list = JSON.parseArray(object.getJSONObject("data").getString("data"), BalanceDetails.class);
                            balanceDetailsAdapter.addAll(list);
                            // The page size is passed so the view knows how many rows arrived and
                            // can end its loading state.
                            recyclerView.refreshComplete(list.size());
                        } else {
                            // The "暂无数据" message is treated as the end of the list: load-more
                            // stops and the counter is not rolled back. Any other message is shown
                            // and the counter is rolled back so a retry asks for the same page.
                            if ("暂无数据".equals(object.getString("msg"))) {
                                recyclerView.setNoMore(true);
                            } else {
                                MyToast.show(context, object.getString("msg"));
                                if (mCurrentCounter > 1) mCurrentCounter--;
                            }
                            recyclerView.refreshComplete(0);
                        }

                    }
                });
        // Stored under "balance_get_details"; each new load adds under the same key.
        RxApiManager.get().add("balance_get_details", subscription);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the stored subscription when the view is destroyed.
        RxApiManager.get().remove("balance_get_details");
    }
}
