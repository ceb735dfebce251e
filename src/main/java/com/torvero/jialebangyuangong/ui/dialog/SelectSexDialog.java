/*
 * Full-screen sheet that lets the user pick a sex and saves the choice to the server. Picking man
 * or woman sends "1" or "2" through setting_edit for the user_sex field, with the uid and token
 * from the constructor. The request runs on an IO thread and results arrive on the main thread. A
 * loading view shows while the call runs; a reply with code 0 notifies the BaseDialog listener and
 * closes the sheet. The subscription is stored under a key so onStop can cancel it.
 */
package com.torvero.jialebangyuangong.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.RegisterBean;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.common.BaseDialog;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelectSexDialog extends BaseDialog {
    private BaseActivity activity;
    private LinearLayout loading;
    private String uid;
    private String token;
    public SelectSexDialog(Context context,String uid, String token) {
        super(context);
        // The cast requires a BaseActivity context; any other Context throws ClassCastException.
        // The activity is what ApiUtil uses to build the service.
        this.activity= (BaseActivity) context;
        this.uid=uid;
        this.token=token;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.dlg_selectsex;
    }

    @Override
    protected void initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }

    @Override
    protected void initView() {
        getViewAndClick(R.id.cancel);
    }

    @Override
    protected void initData() {
        getViewAndClick(R.id.txt_man);
        getViewAndClick(R.id.txt_woman);
        getViewAndClick(R.id.txt_cancel);
        loading= (LinearLayout) getView(R.id.loading);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.txt_cancel:
                dismiss();
                break;
            case R.id.txt_man:
                // The request is sent only when a listener is set, because success is reported
                // through that listener.
                if (getListener()!=null){
                    loadSex("1");
                }
                break;
            case R.id.txt_woman:
                if (getListener()!=null){
                    loadSex("2");
                }
                break;
        }
    }

    private void loadSex(String sex){
        Subscription subscribe = ApiUtil.getApiService(activity)
                .setting_edit(uid,token,"user_sex",sex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RegisterBean>() {
                    @Override
                    public void onStart() {
                        // onStart runs at subscribe time, before the request, so the loading view
                        // appears at once.
                        loading.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onCompleted() {
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network or parsing failure, a toast shows and loading hides; the
                        // sheet stays open for another try.
                        MyToast.show(getContext(),"网络异常！");
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(RegisterBean bean) {
                        MyLog.d(new Gson().toJson(bean));
                        // The server message is shown whatever the code; only code 0 counts as
                        // success.
                        MyToast.show(getContext(),bean.getMsg());
                        if (bean.getCode()==0){
                            if (getListener()!=null){
                                getListener().onDlgConfirm(SelectSexDialog.this);
                                dismiss();
                            }
                        }
                    }
                });
        // Stored under this key so onStop can unsubscribe a request still running when the dialog
        // stops.
        RxApiManager.get().add("loadNickname", subscribe);
    }

    @Override
    protected void onStop() {
        super.onStop();
        RxApiManager.get().cancel("loadNickname");
    }
}
