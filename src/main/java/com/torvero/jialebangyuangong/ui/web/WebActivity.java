/*
 * Shows one agreement. initData prepares the web view and reads the agreement type from the Bundle
 * key SERVICE_AGREEMENT. It then requests the agreement's HTML with the user's token and loads the
 * returned content into the view, or shows the server's message when code is not 0.
 */
package com.torvero.jialebangyuangong.ui.web;

import android.view.View;

import com.google.gson.Gson;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.ServiceAgreementBean;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;


/**
 * 协议页: started with startAct and a Bundle holding SERVICE_AGREEMENT = the agreement type
 * (WorkersMineFragment passes "7" for the service agreement). The HTML text comes from
 * service_agreement(access_token, agr_type).
 */
public class WebActivity extends BaseActivity {

    /**
     * Bundle key under which callers put the agreement type.
     */
    public static final String SERVICE_AGREEMENT = "SERVICE_AGREEMENT";

    private MyWebView webView;

    @Override
    public int initLayoutId() {
        return R.layout.act_web;
    }

    @Override
    public void initView() {
        setTitle("服务协议");
        setHeaderLeft(R.mipmap.login_back);
        webView = getView(R.id.web_webview);
    }

    @Override
    public void initData() {
        // initWebView runs before any load, so the encoding, the viewport settings and the client
        // are in place first.
        webView.initWebView();
        loadAgreement(getBundle().getString(SERVICE_AGREEMENT));
    }

    @Override
    public void onViewClick(View view) {

    }

    /**
     * 获取协议
     */
    private void loadAgreement(String agrType) {
        send(ApiUtil.getApiService(context).service_agreement(userDeta.getToken(), agrType), "service_agreement", bean -> {
            MyLog.d(new Gson().toJson(bean));
            if (bean.getCode() == 0) {
                // With a null base URL, the HTML string is loaded as given and decoded as UTF-8.
                webView.loadDataWithBaseURL(null, bean.getData().getContent(), "text/html", "UTF-8", null);
            } else {
                MyToast.show(context, bean.getMsg());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the tag that loadAgreement passed to send.
        RxApiManager.get().cancel("service_agreement");
    }
}
