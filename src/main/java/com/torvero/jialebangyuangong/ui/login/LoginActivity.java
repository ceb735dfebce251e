/*
 * Login screen: the button calls login, which checks that the trimmed phone number and the
 * password are not empty, then sends service_login. On code 0 it stores the user, tags the device
 * for push and opens MainActivity; any other code shows the server's message.
 */
package com.torvero.jialebangyuangong.ui.login;

import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.LoginBean;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.ui.MainActivity;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;

import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * 登录: phone number and password. On success the user is stored as MyShare "USERDATA" (Gson JSON
 * of LoginBean.DataBean) and "user_type" (1 dispatcher, 2 worker), the JPush tags "jlb" and
 * "jlb_"+token that logout removes are added, and the main screen opens.
 */
public class LoginActivity extends BaseActivity {

    private EditText et_phone;
    private EditText et_password;

    @Override
    public int initLayoutId() {
        return R.layout.act_login;
    }

    @Override
    public void initView() {
        setTitle("登录");
        et_phone = getView(R.id.et_phone);
        et_password = getView(R.id.et_password);
        getViewAndClick(R.id.btn_login);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                login();
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        String tel = et_phone.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces are sent as typed, while the
        // phone number is trimmed.
        String pw = et_password.getText().toString();
        if (AppUtil.isEmpty(tel)) {
            MyToast.show(context, "请输入手机号！");
            return;
        }
        if (AppUtil.isEmpty(pw)) {
            MyToast.show(context, "请输入密码！");
            return;
        }

        // The request runs under the tag "login", which onDestroy cancels.
        send(ApiUtil.getApiService(context).service_login(tel, pw), "login", loginBean -> {
            MyLog.d(new Gson().toJson(loginBean));
            if (loginBean.getCode() == 0) {
                LoginBean.DataBean data = loginBean.getData();
                // The whole user is kept as one JSON string so other screens can read it back with
                // Gson; user_type is also kept separately as an int for quick checks.
                myShare.putString("USERDATA", new Gson().toJson(data));
                myShare.putInt("user_type", data.getUser_type());
                // The same two tags are removed again on logout and on code 998.
                Set<String> tags = new HashSet<>();
                tags.add("jlb");
                tags.add("jlb_" + data.getToken());
                // The 1 is the sequence number JPush passes back with the result of this tag
                // request.
                JPushInterface.addTags(context, 1, tags);
                startAct(MainActivity.class);
                // Finishing the login screen means back from the main screen does not return here.
                finish();
            } else {
                MyToast.show(context, loginBean.getMsg());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxApiManager.get().cancel("login");
    }
}
