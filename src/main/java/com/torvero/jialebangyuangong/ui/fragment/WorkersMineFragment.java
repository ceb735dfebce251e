/*
 * Shows the worker's "mine" screen: initView binds the avatar, nickname, unread-message badge and
 * a row of menu entries, and onViewClick sends each entry to its activity. Every onResume fetches
 * the user profile with RxJava, doing the request on an io thread and handling the result on the
 * main thread, and initDatas fills the avatar, nickname and badge when the response code is 0. The
 * subscription is stored in RxApiManager under "get_wash_user", and onDestroy removes it under the
 * same key. Logout clears push tags and the stored user data, then opens the login screen and
 * finishes the host activity.
 */
package com.torvero.jialebangyuangong.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.common.BaseFragment;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.ui.activity.workers.FixOrderListActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.ManageBankCardActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.MyBalanceActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.ShoppingOrderListActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.WashCarOrderListActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.WorkersPersonalCenterActivity;
import com.torvero.jialebangyuangong.ui.login.LoginActivity;
import com.torvero.jialebangyuangong.ui.mine.MessageListActivity;
import com.torvero.jialebangyuangong.ui.web.WebActivity;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.GlideManager;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;

import java.util.HashSet;
import java.util.Set;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * desc   : 员工的我的界面
 */

public class WorkersMineFragment extends BaseFragment {


    /**
     * Clickable avatar that opens the personal center; it shows a placeholder until the profile
     * response supplies the real image.
     */
    ImageView ivHeader;
    /**
     * Badge view that shows the unread message count from the profile response, or hides it.
     */
    BGABadgeImageView biv_icon;
    FrameLayout fl_message;
    TextView tv_user_name ;



    @Override
    public int initLayoutId() {
        return R.layout.frg_fourthly;
    }

    /**
     * Attaches an empty Bundle, so getArguments returns a Bundle rather than null for instances
     * built here.
     */
    public static WorkersMineFragment newInstance() {
        Bundle args = new Bundle();
        WorkersMineFragment fragment = new WorkersMineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView() {
        hideHeader();

        // Every view fetched with getViewAndClick has a matching case in onViewClick; a new
        // clickable row needs both.
        ivHeader= getViewAndClick(R.id.iv_header);

        biv_icon = getView(R.id.biv_icon);
        fl_message = getViewAndClick(R.id.fl_message);
        tv_user_name = getView(R.id.tv_user_name);

        getViewAndClick(R.id.user_exit);
        getViewAndClick(R.id.tv_wash_car_order );
        getViewAndClick(R.id.tv_fix_order );
        getViewAndClick(R.id.tv_shopping_order );
        getViewAndClick(R.id.tv_my_balance );
        getViewAndClick(R.id.tv_my_bank_card );
        getViewAndClick(R.id.tv_service_link );


        // Circular default image, replaced by initDatas once getUserMsg succeeds.
        GlideManager.loadCircleRadImg(R.mipmap.circle_defult, ivHeader, 3);


    }

    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume means that returning from the personal center or message list
        // shows the current name, avatar and unread count.
        getUserMsg();
    }

    @Override
    public void onViewClick(View view) {

        // Only the service-agreement case puts anything into this bundle; the other cases open
        // their activity through its own start method.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.fl_message://跳转到消息列表
                MessageListActivity.start(context);
                break;
            case R.id.iv_header://跳转到个人中心
                WorkersPersonalCenterActivity.start(context);
                break;
            case R.id.user_exit:
                logout();
                break;
            case R.id.tv_wash_car_order://洗车单
                WashCarOrderListActivity.start(context);
                break;
            case R.id.tv_fix_order://维修订单列表
                FixOrderListActivity.start(context);
                break;
            case R.id.tv_shopping_order://商城订单列表
                ShoppingOrderListActivity.start(context);
                break;
            case R.id.tv_my_balance://我的余额
                MyBalanceActivity.start(context);
                break;
            case R.id.tv_my_bank_card://银行卡管理
                ManageBankCardActivity.start(context);
                break;
            case R.id.tv_service_link://服务协议
                // Passes "7" under WebActivity.SERVICE_AGREEMENT to tell WebActivity which page to
                // show.
                bundle.putString(WebActivity.SERVICE_AGREEMENT, "7");
                startAct(WebActivity.class,bundle);

                break;
        }

    }

    /**
     * 退出登录
     */
    private void logout() {
        Set<String> tagset = new HashSet<>();
        // JPush removes all tags for this device; 1 is the sequence number JPush hands back in its
        // callback.
        JPushInterface.cleanTags(context,1);

        // Overwrites the saved USERDATA entry with an empty string, which drops the stored login
        // record.
        myShare.putString("USERDATA", "");
        startAct(LoginActivity.class);
        // Finishing the host activity removes the logged-in screens from the back stack, so Back
        // on the login screen cannot return to them.
        getActivity().finish();
    }

    private void getUserMsg() {
        // Sends the uid and token of the current user; the response arrives as a raw JSON string
        // and is parsed in onNext.
        Subscription subscription= ApiUtil.getApiService_GetString(context).user_info(userDeta.getUid(),userDeta.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onStart() {
                        // The progress dialog opens when the subscription starts and is closed by
                        // whichever terminal event arrives, onCompleted or onError.
                        buildProgressDialog(true);
                    }

                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.show(context,"网络异常！");
                        cancelProgressDialog();
                        return;
                    }

                    @Override
                    public void onNext(String s) {
                        MyLog.d(s);

                        JSONObject jsob=JSON.parseObject(s);
                        // A code of 0 means success and its "data" object fills the screen; any
                        // other code shows the server's "msg" text in a toast.
                        if(jsob.getIntValue("code")==0){
                            JSONObject detaJs=jsob.getJSONObject("data");
                            initDatas(detaJs);
                        }else{
                            MyToast.show(context,jsob.getString("msg"));
                        }
                    }
                });
        // Registering under a key lets onDestroy remove the request by that same key.
        RxApiManager.get().add("get_wash_user", subscription);
    }


    private void initDatas(JSONObject jsob) {

        GlideManager.loadRoundImg("http://api.workers.example/"+jsob.getString("user_avatar"), ivHeader);
        tv_user_name.setText(jsob.getString("user_nickname"));

        // The badge appears only for a non-empty count other than "0". For example, "3" shows a
        // badge of 3, while "0" or an empty value hides it.
        if(!AppUtil.isEmpty(jsob.getString("message_num"))
                && !"0".equals(jsob.getString("message_num"))){
            biv_icon.showTextBadge(jsob.getString("message_num"));
        }else{
            biv_icon.hiddenBadge();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same key as getUserMsg, so the profile request registered there is removed when
        // the fragment is destroyed.
        RxApiManager.get().remove("get_wash_user");
    }
}
