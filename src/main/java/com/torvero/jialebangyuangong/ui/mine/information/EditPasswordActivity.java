/*
 * Changes the login password from three fields: the old password, the new password and a repeat of
 * it. loadEditPassword runs the checks in order and stops at the first failure with a toast. It
 * then chooses an endpoint from "user_type" in MyApplication.myShare: 1 uses
 * ServiceUser_edit_password, and any other value uses edit_password. Both endpoints take the same
 * arguments and handle the reply the same way. The one subscription is registered under
 * "loadEditPassword" and cancelled in onDestroy.
 */
package com.torvero.jialebangyuangong.ui.mine.information;

import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.RegisterBean;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.common.MyApplication;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 修改密码
 */
public class EditPasswordActivity extends BaseActivity {

    /**
     * Per the toasts, these hold the old password, the new password and the repeated new password.
     */
    private EditText editText, editText1, editText2;

    @Override
    public int initLayoutId() {
        return R.layout.act_editpassword;
    }

    @Override
    public void initView() {
        setTitle("修改登录密码");
        setHeaderLeft(R.mipmap.login_back);
        getViewAndClick(R.id.save_btn);
        // These fields are fetched with getViewAndClick, but onViewClick handles only save_btn, so
        // taps on them match no case.
        editText = getViewAndClick(R.id.editText);
        editText1 = getViewAndClick(R.id.editText1);
        editText2 = getViewAndClick(R.id.editText2);

    }

    @Override
    public void initData() {

    }

    @Override
    public void onViewClick(View view) {

        switch (view.getId()) {
            case R.id.save_btn:

                loadEditPassword();

                break;

        }
    }


    /**
     * 修改登录密码
     */
    private void loadEditPassword() {


        // Check order: old password empty, old password shorter than 6, either new field empty,
        // new password shorter than 6, then the two new fields differ.
        if (editText.getText().toString().length()==0) {
            MyToast.show(context, "请输入原密码！");
            return;
        }

        // Only the minimum of 6 characters is enforced in this method: 5 characters are rejected,
        // and 20 would pass these checks.
        if (editText.getText().toString().length() < 6&& editText.getText().toString().length() > 0) {
            MyToast.show(context, "请输入6-16位原密码！");
            return;
        }

        if (editText1.getText().toString().length() == 0 || editText2.getText().toString().length() == 0) {

            MyToast.show(context, "请输入新密码！");
            return;

        }

        // The repeat field gets no separate length check. Because it must equal the new password
        // below, it also ends up at 6 or more characters.
        if (editText1.getText().toString().length() > 0 && editText1.getText().toString().length() < 6) {

            MyToast.show(context, "请输入6-16位新密码！");
            return;

        }

        // Compares exactly, with no trim, so a trailing space in one field alone counts as a
        // mismatch.
        if (!editText1.getText().toString().equals(editText2.getText().toString())) {

            MyToast.show(context, "输入密码与重复密码不一致！");
            return;

        }

        Subscription subscription = null;
        // A user_type of 1 picks the service-user endpoint. Any other stored value, including a
        // missing one, falls to the else branch.
        if(MyApplication.myShare.getInt("user_type")==1){

            // Arguments are token, uid, old password, new password, repeat.
            subscription = ApiUtil.getApiService(context).ServiceUser_edit_password(userDeta.getToken(), userDeta.getUid(), editText.getText().toString(), editText1.getText().toString(), editText2.getText().toString()).subscribeOn(Schedulers.io())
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
                            // The dialog is dismissed here because onCompleted does not follow an
                            // error.
                            MyToast.show(context, "网络异常！");
                            cancelProgressDialog();
                        }

                        @Override
                        public void onNext(RegisterBean registerBean) {
                            MyLog.d(new Gson().toJson(registerBean));
                            MyToast.show(context, registerBean.getMsg());
                            // Only code 0 closes the screen. Other codes leave the fields as
                            // entered, with the server message shown.
                            if (registerBean.getCode() == 0) {
                                finish();
                            }

                        }
                    });

        }else {

            // Same arguments and handling as the branch above; only the endpoint differs.
            subscription = ApiUtil.getApiService(context).edit_password(userDeta.getToken(), userDeta.getUid(), editText.getText().toString(), editText1.getText().toString(), editText2.getText().toString()).subscribeOn(Schedulers.io())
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
                            MyToast.show(context, "网络异常！");
                            cancelProgressDialog();
                        }

                        @Override
                        public void onNext(RegisterBean registerBean) {
                            MyLog.d(new Gson().toJson(registerBean));
                            MyToast.show(context, registerBean.getMsg());
                            if (registerBean.getCode() == 0) {
                                finish();
                            }

                        }
                    });
        }

        // Both branches register under this one key, which onDestroy cancels.
        RxApiManager.get().add("loadEditPassword", subscription);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxApiManager.get().cancel("loadEditPassword");
    }

}
