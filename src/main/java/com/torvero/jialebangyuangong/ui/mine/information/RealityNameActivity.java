/*
 * Edits the user's real name. initData copies the "real_name" intent extra into the field with the
 * cursor at the end. Save sends the text through setting_edit under the field name "true_name" and
 * closes the screen on server code 0. The request is tracked under "loadRealityName" and cancelled
 * in onDestroy.
 */
package com.torvero.jialebangyuangong.ui.mine.information;

import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.RegisterBean;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 编辑真实姓名
 */
public class RealityNameActivity extends BaseActivity{

    private EditText editText;

    @Override
    public int initLayoutId() {
        return R.layout.act_realityname;
    }

    @Override
    public void initView() {
        setTitle("真实姓名");
        setHeaderLeft(R.mipmap.login_back);
        getViewAndClick(R.id.save_btn);
        editText = getView(R.id.editText);
    }

    @Override
    public void initData() {

        editText.setText(getIntent().getStringExtra("real_name"));
        // Requires the "real_name" extra. Without it, getStringExtra gives null and length()
        // throws a NullPointerException.
        editText.setSelection(getIntent().getStringExtra("real_name").length());

    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()){
            case R.id.save_btn:

                loadRealityName();


                break;

        }
    }

    /**
     *修改真实姓名
     */
    private void loadRealityName(){


        // The field is sent as typed, with no trimming.
        String read_name = editText.getText().toString();

        if(AppUtil.isEmpty(read_name)){

            MyToast.show(context,"真实姓名不可以为空！");
            return;
        }



        // uid comes before token, then the field name "true_name" and the value.
        Subscription subscription =ApiUtil.getApiService(context).setting_edit(userDeta.getUid(),userDeta.getToken(),"true_name",read_name).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RegisterBean>() {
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
                        // The dialog must be closed here too, since an error ends the stream
                        // without onCompleted.
                        MyToast.show(context,"网络异常！");
                        cancelProgressDialog();
                    }

                    @Override
                    public void onNext(RegisterBean registerBean) {

                        MyLog.d(new Gson().toJson(registerBean));
                        MyToast.show(context,registerBean.getMsg());
                        // Only code 0 finishes the screen; other replies just show the server
                        // message.
                        if(registerBean.getCode()==0){
                            finish();
                        }

                    }
                });
        RxApiManager.get().add("loadRealityName",subscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a save still in flight when the screen is destroyed.
        RxApiManager.get().cancel("loadRealityName");
    }

}
