/*
 * Lets the logged-in user bind a new phone number in two steps: request a verification code, then
 * submit the number together with the code they type. Tapping the code label checks the number,
 * clears flag so repeat taps are ignored, and calls loadDataVertify. On server code 0, the
 * returned check code is saved in myShare under VERTIFY and a 60-second countdown starts; when the
 * countdown finishes it sets flag back to true. loadBindPhone will not submit until that stored
 * value exists. onDestroy cancels both keyed requests and the timer, and deletes the stored code.
 */
package com.torvero.jialebangyuangong.ui.mine.information;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.RegexUtils;
import com.blankj.utilcode.utils.StringUtils;
import com.google.gson.Gson;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.RegisterBean;
import com.torvero.jialebangyuangong.bean.VertifyBean;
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
 * 绑定手机号
 */

public class BindPhoneNumberActivity extends BaseActivity {


    private EditText editText_phone, editText_verif;
    private Button save_btn;

    /**
     * Key under which the server's check code is kept in myShare. It is removed in onDestroy, so
     * each new visit must request a fresh code before binding.
     */
    private static final String VERTIFY = "BINDPHONE_VERTIFY";

    private TextView verification_code;//获取验证码
    /**
     * True while a new code request is allowed. It is set false just before a request, and set
     * back to true on network error, on a non-zero server code, or when the countdown finishes.
     */
    private boolean flag = true;
    /**
     * Runs 60,000 ms with a tick every 1,000 ms. The label shows whole seconds by integer
     * division, so 59,480 ms left displays as "59s".
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Stops the countdown once the activity is closing, but this tick still writes to the
            // label.
            if (isFinishing()) {
                timer.cancel();
            }
            verification_code.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
            verification_code.setTextColor(Color.parseColor("#999999"));
        }

        @Override
        public void onFinish() {
            if (isFinishing()) {
                timer.cancel();
            }
            // Requests are re-enabled only here, so a successful request allows at most one more
            // request per 60 seconds.
            flag = true;
            verification_code.setText("重新获取");
            verification_code.setTextColor(Color.parseColor("#fa912b"));

        }
    };

    @Override
    public int initLayoutId() {
        return R.layout.act_bindphonenumber;
    }

    @Override
    public void initView() {
        setTitle("绑定手机号");
        setHeaderLeft(R.mipmap.login_back);
        getViewAndClick(R.id.save_btn);
        // The code label is fetched with getViewAndClick, so its taps reach onViewClick under
        // R.id.verification_code.
        verification_code = getViewAndClick(R.id.verification_code);
        editText_verif = getView(R.id.editText_verif);
        editText_phone = getView(R.id.editText_phone);
    }

    @Override
    public void initData() {

    }


    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.save_btn:

                loadBindPhone();

                break;
            case R.id.verification_code:


                // Ignores taps while a code request is running or the countdown is active.
                if (!flag) {
                    return;
                }

                if (StringUtils.isEmpty(editText_phone.getText().toString().trim())) {

                    MyToast.show(context, "请输入手机号！");
                    return;
                }
                // 判断输入的手机号码
                if (!RegexUtils.isMobileSimple(editText_phone.getText().toString().trim())) {
                    MyToast.show(context, "请输入正确的手机号！");
                    return;
                }

                // Cleared before the request starts, so a quick second tap cannot send a duplicate
                // request.
                flag = false;
                loadDataVertify();


                break;

        }
    }

    /**
     * 绑定手机号
     */
    private void loadBindPhone() {


        if (StringUtils.isEmpty(editText_phone.getText().toString().trim())) {

            MyToast.show(context, "请输入手机号！");
            return;
        }
        // 判断输入的手机号码
        if (!RegexUtils.isMobileSimple(editText_phone.getText().toString().trim())) {
            MyToast.show(context, "请输入正确的手机号！");
            return;
        }


        // Saved by loadDataVertify after a successful code request. If it is empty, no code was
        // obtained during this visit.
        String vertify = myShare.getString(VERTIFY);

        if (AppUtil.isEmpty(vertify)) {

            MyToast.show(context, "请获取验证码！");
            return;
        }

        // Only checks that the typed code is present. The typed code is sent to the server beside
        // the stored check code and is not compared with it here.
        if (AppUtil.isEmpty(editText_verif.getText().toString())) {

            MyToast.show(context, "请填写验证码！");
            return;
        }


        // Arguments are token, uid, phone as typed, typed code, then stored check code. The work
        // runs on the io scheduler, and callbacks come back on the main thread, where the toasts
        // and finish run.
        Subscription subscription = ApiUtil.getApiService(context).edit_mobile(userDeta.getToken(), userDeta.getUid(), editText_phone.getText().toString(), editText_verif.getText().toString(), vertify).subscribeOn(Schedulers.io())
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
                        // RxJava does not call onCompleted after onError, so the progress dialog
                        // must also be dismissed here.
                        MyToast.show(context, "网络异常！");
                        cancelProgressDialog();
                    }

                    @Override
                    public void onNext(RegisterBean registerBean) {
                        MyLog.d(new Gson().toJson(registerBean));
                        // The server message is shown for every reply, but only code 0 closes the
                        // screen.
                        MyToast.show(context, registerBean.getMsg());
                        if (registerBean.getCode() == 0) {
                            finish();
                        }

                    }
                });
        RxApiManager.get().add("bindPhone", subscription);


    }


    /**
     * 获取验证码
     */
    private void loadDataVertify() {


        // Requests a code for the typed number, with the purpose value "user_mobile".
        Subscription subscription = ApiUtil.getApiService(context).getVerify(editText_phone.getText().toString(), "user_mobile").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VertifyBean>() {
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

                        // Lets the user retry at once after a failed request, without waiting for
                        // a countdown.
                        flag = true;
                        MyToast.show(context, "网络异常！");
                        cancelProgressDialog();
                    }

                    @Override
                    public void onNext(VertifyBean vertifyBean) {
                        MyLog.d(new Gson().toJson(vertifyBean));
                        MyToast.show(context, vertifyBean.getMsg());
                        // On code 0, the check code from the response data is kept for
                        // loadBindPhone and the countdown starts. Any other code makes the label
                        // tappable again.
                        if (vertifyBean.getCode() == 0) {

                            myShare.putString(VERTIFY, vertifyBean.getData().getCheck_code());
                            timer.start();

                        } else {
                            flag = true;
                        }


                    }
                });
        RxApiManager.get().add("bindPhone_verify", subscription);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from updating the label after destruction.
        timer.cancel();
        myShare.remove(VERTIFY);
        RxApiManager.get().cancel("bindPhone_verify");
        RxApiManager.get().cancel("bindPhone");
    }
}
