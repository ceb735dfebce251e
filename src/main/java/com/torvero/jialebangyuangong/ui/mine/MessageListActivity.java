/*
 * Shows the user's messages as a paged list with pull-to-refresh, load-more, and a header button
 * that marks all messages read. The page field holds the current 1-based page: a refresh resets it
 * to 1 and clears the adapter, and load-more raises it by one. Each successful response adds its
 * page to the adapter, and a failed one moves page back unless it is 1. onResume forces a refresh,
 * so the list reloads from page 1 each time the screen comes back. user_type 1 picks the
 * service-user endpoints; any other value picks the app endpoints.
 */
package com.torvero.jialebangyuangong.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.adapter.MessageListAdapter;
import com.torvero.jialebangyuangong.bean.CommonResponse;
import com.torvero.jialebangyuangong.bean.MessageBean;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.common.MyApplication;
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

// 消息列表
public class MessageListActivity extends BaseActivity {

    /**
     * Wraps messageListAdapter, and LRecyclerView is given this wrapper rather than the inner
     * adapter.
     */
    private LRecyclerViewAdapter recyclerViewAdapter = null;

    private LRecyclerView recyclerView;

    private MessageListAdapter messageListAdapter;

    /**
     * Holds only the last page received, not every message shown; the adapter gathers the pages.
     */
    private List<MessageBean.DataBeanX.DataBean> list;

    //当前页
    private int page = 1;

    /**
     * 启动
     */
    public static void start(Context mContext) {
        // Started with no extras; the screen loads everything itself on resume.
        Intent intent = new Intent(mContext, MessageListActivity.class);
        mContext.startActivity(intent);
    }


    /**
     * 布局
     */
    @Override
    public int initLayoutId() {
        return R.layout.act_messagelist;
    }


    /**
     * View事件
     */
    @Override
    public void onViewClick(View view) {
    }

    /**
     * 初始化view
     */
    @Override
    public void initView() {
        setTitle("消息中心");
        setHeaderLeft(R.mipmap.login_back);
        setHeaderRightTxt(R.string.read_all);

        recyclerView = getView(R.id.l_recycler_view);
        //设置适配器
        messageListAdapter = new MessageListAdapter(context);
        recyclerViewAdapter = new LRecyclerViewAdapter(messageListAdapter);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        //设置是否可以下拉刷新
        recyclerView.setPullRefreshEnabled(true);

        //设置是否可以上拉加载
        recyclerView.setLoadMoreEnabled(true);

        //设置头部加载颜色
        recyclerView.setHeaderViewColor(R.color.colorAccent, R.color.dark, android.R.color.white);
        //设置底部加载颜色
        recyclerView.setFooterViewColor(R.color.colorAccent, R.color.dark, android.R.color.white);
        //设置底部加载文字提示
        recyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");

        recyclerView.setRefreshProgressStyle(23);//设置刷新加载样式
        recyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);//设置刷新箭头
        recyclerView.setLoadingMoreProgressStyle(22);//设置加载更多样式

        //设置下拉刷新监听
        recyclerView.setOnRefreshListener(() -> {
            // list must already be set by initData; it and the adapter are emptied before page 1
            // loads, so a refresh never stacks old items under new ones.
            list.clear();
            messageListAdapter.clear();
            page = 1;
            loadDataMessage("" + page);
        });
        //设置加载更多监听
        recyclerView.setOnLoadMoreListener(() -> {
            // page moves forward before the request is sent, and a failed load moves it back.
            page++;
            // E.g. page 2 sends "2"; if that request fails, page goes back to 1, so the next
            // load-more asks for 2 again.
            loadDataMessage("" + page);
        });
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        list = new ArrayList<MessageBean.DataBeanX.DataBean>();
        // Adds an empty list, so the adapter starts empty until the first refresh fills it.
        messageListAdapter.addAll(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refresh() drives the pull-to-refresh listener in initView, so each resume, including a
        // return from a detail screen, reloads from page 1.
        recyclerView.refresh();
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        // readAll refreshes the list itself on success, so no reload happens here.
        readAll();
    }

    /**
     * 按页加载消息
     */
    private void loadDataMessage(String p) {
        Subscription subscription;
        if (MyApplication.myShare.getInt("user_type") == 1) {
            subscription = ApiUtil.getApiService(context).ServiceUser_message_index(userDeta.getToken(), userDeta.getUid(), p)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<MessageBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            MyToast.show(context, "网络异常！");
                            // page is never moved below 1; refreshComplete(0) ends the refresh or
                            // load-more spinner with no new items.
                            if (page > 1) page--;
                            recyclerView.refreshComplete(0);
                        }

                        @Override
                        public void onNext(MessageBean bean) {
                            MyLog.d(new Gson().toJson(bean));
                            if (bean.getCode() == 0) {
                                list.clear();
                                // The field then points at the response's page, which is added to
                                // the adapter; e.g. 10 items give refreshComplete(10).
                                list = bean.getData().getData();
                                messageListAdapter.addAll(list);
                                recyclerView.refreshComplete(list.size());
                            } else {
                                // A msg starting with "加载完成" or "暂无数据" counts as the end of the
                                // data: it marks no-more, shows no toast, and keeps page as it is.
                                if (bean.getMsg().startsWith("加载完成") || bean.getMsg().startsWith("暂无数据")) {
                                    recyclerView.setNoMore(true);
                                } else {
                                    MyToast.show(context, bean.getMsg());
                                    // Other failure messages are toasted, and page is moved back
                                    // so the same page can be asked for again.
                                    if (page > 1) page--;
                                }
                                recyclerView.refreshComplete(0);
                            }
                        }
                    });
        } else {
            // Used for every user_type other than 1, with the same paging and rollback rules as
            // the branch above.
            subscription = ApiUtil.getApiService(context).AppMessage_index(userDeta.getToken(), userDeta.getUid(), p)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<MessageBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            MyToast.show(context, "网络异常！");
                            if (page > 1) page--;
                            recyclerView.refreshComplete(0);
                        }

                        @Override
                        public void onNext(MessageBean bean) {
                            MyLog.d(new Gson().toJson(bean));
                            if (bean.getCode() == 0) {
                                list.clear();
                                list = bean.getData().getData();
                                messageListAdapter.addAll(list);
                                recyclerView.refreshComplete(list.size());
                            } else {
                                if (bean.getMsg().startsWith("加载完成") || bean.getMsg().startsWith("暂无数据")) {
                                    recyclerView.setNoMore(true);
                                } else {
                                    MyToast.show(context, bean.getMsg());
                                    if (page > 1) page--;
                                }
                                recyclerView.refreshComplete(0);
                            }
                        }
                    });
        }
        // Stored under "load_message", which onDestroy cancels.
        RxApiManager.get().add("load_message", subscription);
    }

    /**
     * 全部标记已读
     */
    private void readAll() {
        Subscription subscription;
        if (MyApplication.myShare.getInt("user_type") == 1) {
            // Only the token and uid are sent: every message is marked read, not just the shown
            // ones.
            subscription = ApiUtil.getApiService(context).read_all_manager(userDeta.getToken(), userDeta.getUid())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CommonResponse<Object>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            MyToast.show(context, "网络异常！");
                        }

                        @Override
                        public void onNext(CommonResponse<Object> commonResponse) {
                            if (commonResponse.getCode() == 0) {
                                // On success the list is refreshed from page 1 so the read state
                                // shows; a failure only shows a toast and leaves the list as it
                                // was.
                                recyclerView.refresh();
                            } else {
                                MyToast.show(context, commonResponse.getMsg());
                            }
                        }
                    });
        } else {
            subscription = ApiUtil.getApiService(context).read_all(userDeta.getToken(), userDeta.getUid())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CommonResponse<Object>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            MyToast.show(context, "网络异常！");
                        }

                        @Override
                        public void onNext(CommonResponse<Object> commonResponse) {
                            if (commonResponse.getCode() == 0) {
                                recyclerView.refresh();
                            } else {
                                MyToast.show(context, commonResponse.getMsg());
                            }
                        }
                    });
        }
        // Stored under its own key, so a running read-all request can be cancelled apart from page
        // loads.
        RxApiManager.get().add("read_all", subscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both keys are cancelled, so neither a page load nor a read-all request can touch this
        // screen after it is destroyed.
        RxApiManager.get().cancel("load_message");
        RxApiManager.get().cancel("read_all");
    }
}
