/*
 * Shows one message: its title, its send time as "yyyy-MM-dd HH:mm", and its HTML body in a web
 * view. initData sets up the web view, then fetches the message whose id comes from the intent
 * extra "message_id". The stored user_type picks the endpoint: 1 uses the service-user API and any
 * other value uses the app API. Both subscribers handle the response the same way, and the
 * subscription is stored under "get_message" so onDestroy can cancel it.
 */
package com.torvero.jialebangyuangong.ui.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.MessageDetailBean;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.common.MyApplication;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.ui.web.MyWebView;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

// 消息详情
public class MessageDetailsActivity extends BaseActivity {

    private TextView name;

    private TextView date;

    private MyWebView webView;


    /**
     * 布局
     */
    @Override
    public int initLayoutId() {
        return R.layout.act_messagedetails;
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
        setTitle("消息详情");
        setHeaderLeft(R.mipmap.login_back);

        name = getView(R.id.message_name);
        date = getView(R.id.message_date);
        // Must be set before initData, which calls initWebView on it.
        webView = getView(R.id.bridge_webview);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        //初始化Webview配置
        webView.initWebView();

        // The id goes to the request as is; a missing extra is sent as null.
        getMessageDetail(getIntent().getStringExtra("message_id"));
    }

    /**
     * 获取详情
     */
    private void getMessageDetail(String message_id) {
        Subscription subscription;
        // user_type read from shared storage; only the value 1 takes this branch.
        if (MyApplication.myShare.getInt("user_type") == 1) {
            // The request runs on the IO scheduler, and every callback below runs on the main
            // thread, so the views can be updated directly.
            subscription = ApiUtil.getApiService(context).ServiceUser_message_detail(userDeta.getToken(), userDeta.getUid(), message_id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<MessageDetailBean>() {
                        @Override
                        public void onStart() {
                            // onStart runs when subscribe is called, so the progress dialog shows
                            // before the request goes out.
                            buildProgressDialog(true);
                        }

                        @Override
                        public void onCompleted() {
                            // The dialog is closed on completion and again on error, so it closes
                            // whether or not the request succeeds.
                            cancelProgressDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            MyToast.show(context, "网络异常！");
                            cancelProgressDialog();
                        }

                        @Override
                        public void onNext(MessageDetailBean bean) {
                            MyLog.d(new Gson().toJson(bean));
                            // Code 0 means success; any other code shows the server's msg and
                            // leaves the views blank.
                            if (bean.getCode() == 0) {
                                name.setText(bean.getData().getTitle());
                                // create_time comes as a string and is parsed to a long first, so
                                // a non-numeric value throws NumberFormatException.
                                date.setText(AppUtil.getDateTime(Long.parseLong(bean.getData().getCreate_time()), "yyyy-MM-dd HH:mm"));
                                // An empty or null body leaves the web view as it is; the title
                                // and date are still set.
                                if (!TextUtils.isEmpty(bean.getData().getContent())) {
                                    //设置Webview属性
                                    webView.getSettings().setDefaultTextEncodingName("UTF-8");//设置默认为utf-8
                                    // 需要进行对网页进行编码
                                    webView.loadData(bean.getData().getContent(), "text/html; charset=UTF-8", null);
                                }
                            } else {
                                MyToast.show(context, bean.getMsg());
                            }
                        }
                    });
        } else {
            // Every user_type other than 1 lands here; the response is handled just like the
            // branch above.
            subscription = ApiUtil.getApiService(context).AppMessage_detail(userDeta.getToken(), userDeta.getUid(), message_id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<MessageDetailBean>() {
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
                        public void onNext(MessageDetailBean bean) {
                            MyLog.d(new Gson().toJson(bean));
                            if (bean.getCode() == 0) {
                                name.setText(bean.getData().getTitle());
                                date.setText(AppUtil.getDateTime(Long.parseLong(bean.getData().getCreate_time()), "yyyy-MM-dd HH:mm"));
                                if (!TextUtils.isEmpty(bean.getData().getContent())) {
                                    //设置Webview属性
                                    webView.getSettings().setDefaultTextEncodingName("UTF-8");//设置默认为utf-8
                                    // 需要进行对网页进行编码
                                    webView.loadData(bean.getData().getContent(), "text/html; charset=UTF-8", null);
                                }
                            } else {
                                MyToast.show(context, bean.getMsg());
                            }
                        }
                    });
        }
        // The key must match the one cancelled in onDestroy.
        RxApiManager.get().add("get_message", subscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the request if it is still running, so its callbacks don't touch this screen
        // after it is destroyed.
        RxApiManager.get().cancel("get_message");
    }
}
