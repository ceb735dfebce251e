/*
 * Shows the worker's withdrawable balance and a bound bank card, and lets the user pick another
 * card. initData makes two independent requests through getUserMsg. One fills tv_total_money from
 * the user-info response; the other fills the bank name, masked number and icon from the first
 * card in the card list. Choosing a card goes through ManageBankCardActivity with request code
 * 10001, and onActivityResult writes the returned card into the same bean field and views. Both
 * subscriptions are registered in RxApiManager under fixed tags and removed under those tags in
 * onDestroy.
 */
package com.torvero.jialebangyuangong.ui.activity.workers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.BankCardBean;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyBalanceActivity extends BaseActivity {
    /**
     * Used in two ways: as the value sent to ManageBankCardActivity so it knows which screen
     * opened it, and as the extra key under which the chosen BankCardBean comes back.
     */
    public static final String MYBALANCEACTIVITY_TYPE = "MYBALANCEACTIVITY_TYPE";

    public static void start(Context context) {
        Intent starter = new Intent(context, MyBalanceActivity.class);
        context.startActivity(starter);
    }

    private TextView tv_total_money;//可提现金额
    private TextView tv_bank_name;//银行名称
    private TextView tv_bank_number;//银行卡号
    private ImageView iv_bank_img;//银行卡图标
    private EditText et_edit_money;//提现金额
    private TextView tv_extract_all;//全部提现
    private LinearLayout btn_confim;//确认提现
    /**
     * The card currently shown. It is set either by the first entry of the card-list request or by
     * a card returned from ManageBankCardActivity, whichever arrives last.
     */
    BankCardBean bean;
    @Override
    public void initView() {
        setTitle("我的钱包");
        setHeaderRightTxt(R.string.balance_details);
        setHeaderLeft(R.mipmap.login_back);
        tv_total_money = getView(R.id.tv_total_money);
        tv_bank_name = getView(R.id.tv_bank_name);
        tv_bank_number = getView(R.id.tv_bank_number);
        iv_bank_img = getView(R.id.iv_bank_img);
        et_edit_money = getView(R.id.et_edit_money);
        tv_extract_all = getViewAndClick(R.id.tv_extract_all);
        btn_confim = getViewAndClick(R.id.btn_confim);
        // The card row is only registered for clicks and its view is not kept, because onViewClick
        // dispatches by id.
        getViewAndClick(R.id.rlayout_manage_bank);
    }

    @Override
    public void initData() {
        //获取用户余额钱包钱
        getUserMsg();
    }

    @Override
    public void onRightClick(View v) {
        BalanceDetailsActivity.start(context);
    }
    @Override
    public int initLayoutId() {
        return R.layout.activity_my_balance;
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.rlayout_manage_bank://绑定银行卡
                Bundle bundle = new Bundle();
                bundle.putString(ManageBankCardActivity.MANAGEBANKCARDACTIVITY_TYPE,MYBALANCEACTIVITY_TYPE);
                Intent intent = new Intent(this, ManageBankCardActivity.class);
                // The flag travels inside a nested Bundle under the "TAG_BUNDLE" extra, so the
                // receiving screen has to unwrap that bundle to find it.
                intent.putExtra("TAG_BUNDLE", bundle);
                // 10001 is the only request code that onActivityResult acts on.
                startActivityForResult(intent, 10001);
                break;
            case R.id.tv_extract_all:
                // Copies the displayed balance text as-is into the amount field, then puts the
                // cursor after its last character so typing appends. For example, a balance of
                // "128.50" gives selection index 6.
                et_edit_money.setText(tv_total_money.getText().toString());
                et_edit_money.setSelection(tv_total_money.getText().toString().length());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the previously shown card stays on screen.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 10001) {
            // A RESULT_OK return is expected to carry the chosen card under
            // MYBALANCEACTIVITY_TYPE, since data is read directly.
            bean = (BankCardBean) data.getSerializableExtra(MYBALANCEACTIVITY_TYPE);
            tv_bank_name.setText(bean.getBank_name());
            // Keeps all but the last six characters, adds "***", then adds the last three. For
            // "6222021234567890" (16 characters) this gives "6222021234***890", so three digits
            // are hidden behind the stars.
            tv_bank_number.setText(bean.getNum().substring(0,bean.getNum().length()-6)
                    +"***"+bean.getNum().substring(bean.getNum().length()-3,bean.getNum().length()));
        }
    }
    /**
     * 获取用户钱包信息+银行卡
     */
    private void getUserMsg() {
        // Fetches the user record with uid and token. Only data.worker_count's sibling field
        // worker_coin is shown as the balance; a nonzero code shows the server's msg instead.
        Subscription user_info_my_balances = ApiUtil.getApiService_GetString(context)
                .user_info(userDeta.getUid(),userDeta.getToken())
               .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onStart() {
                        // Each of the two requests opens the progress dialog when it starts and
                        // closes it when it completes or fails.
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
                    public void onNext(String s) {
                        MyLog.d(s);
                        JSONObject jsonObject = JSON.parseObject(s);
                        if (jsonObject.getIntValue("code") == 0) {
                            tv_total_money.setText( jsonObject.getJSONObject("data").getString("worker_coin"));

                        }else {
                            MyToast.show(context, jsonObject.getString("msg"));
                        }

                    }
                });
        RxApiManager.get().add("balance_get_wash_user", user_info_my_balances);

        // The card-list request needs only uid. data may be empty when no card exists; isNoEmpty
        // guards the parse, and an empty array leaves the card views as they were.
        Subscription subscribe = ApiUtil.getApiService_GetString(context)
                .BankCard_index(userDeta.getUid())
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
                    }

                    @Override
                    public void onNext(String s) {
                        MyLog.d(s);
                        JSONObject jsonObject = JSON.parseObject(s);
                        if (jsonObject.getIntValue("code") == 0) {
                            if (AppUtil.isNoEmpty(jsonObject.getString("data"))) {
                                List<BankCardBean> banListData = JSON.parseArray(jsonObject.getString("data"), BankCardBean.class);

                                if(banListData.size()!=0) {
                                    bean = banListData.get(0);
                                    tv_bank_name.setText(bean.getBank_name());
                                    tv_bank_number.setText(bean.getNum().substring(0, bean.getNum().length() - 6)
                                            + "***" + bean.getNum().substring(bean.getNum().length() - 3, bean.getNum().length()));
                                    // The icon is the same fixed image for any card; only the name
                                    // and number come from the bean.
                                    iv_bank_img.setImageResource(R.mipmap.g11_logo);
                                }
                            }
                        }else if ("暂无数据".equals(jsonObject.getString("msg"))) {
                                    // A nonzero code whose msg is exactly "暂无数据" gets a fixed
                                    // no-card toast instead of the server text.
                                    MyToast.show(context,"暂无银行卡");
                        }else {
                            MyToast.show(context, jsonObject.getString("msg"));
                        }
                    }
                });
        RxApiManager.get().add("balance_BankCard_index_manage", subscribe);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These tags are the same ones used with add in getUserMsg.
        RxApiManager.get().remove("balance_BankCard_index_manage");
        RxApiManager.get().remove("balance_get_wash_user");
    }

}
