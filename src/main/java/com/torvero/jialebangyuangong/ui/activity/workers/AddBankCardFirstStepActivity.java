/*
 * Collects a cardholder name and card number, checks them on the device, and sends them to the
 * server as a new bank card for the logged-in user. A tap on the next button runs the checks in a
 * fixed order: empty name, then empty number, then BankInfoUtils.checkBankCard. Only when all
 * three pass is the bank name looked up from the number and updata called. A response with code 0
 * sets the app-wide "refresh" flag and closes the screen; ManageBankCardActivity reads that flag
 * in onResume to reload its list.
 */
package com.torvero.jialebangyuangong.ui.activity.workers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.utils.ToastUtils;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.utils.BankInfoUtils;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @describe 添加银行卡第一步
 */

public class AddBankCardFirstStepActivity extends BaseActivity {
	public static void start(Context context) {
		Intent starter = new Intent(context, AddBankCardFirstStepActivity.class);
		context.startActivity(starter);
	}

	private EditText et_name;
	private EditText et_card_number;

	@Override
	public int initLayoutId() {
		return R.layout.activity_add_bank_card_first_step;
	}

	@Override
	public void initView() {
		// Adds this activity to the activity list held by the application object.
		getApp().getAct().add(this);
		setTitle("添加银行卡");
		setHeaderLeft(R.mipmap.login_back);
		// btn_next is the only view given the click listener, so onViewClick treats every click as
		// a submit and never checks the view id.
		getViewAndClick(R.id.btn_next);
		et_name = getView(R.id.et_name);
		et_card_number = getView(R.id.et_card_number);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onViewClick(View view) {
		String name = et_name.getText().toString();
		String cardNumber = et_card_number.getText().toString();
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showShortToast("请输入姓名");
			return;
		}
		if (TextUtils.isEmpty(cardNumber)) {
			ToastUtils.showShortToast("请输入银行卡号");
			return;
		}
		// The empty check runs first, so checkBankCard is only ever given a non-empty number.
		if (!BankInfoUtils.checkBankCard(cardNumber)) {
			MyToast.show(context, "请输入正确的银行卡号");
			return;
		}
		// The bank name sent to the server comes from the card number, not from the user.
		String bankName = BankInfoUtils.getDetailNameOfBank(cardNumber);
		updata(cardNumber,bankName,name);
	}
	private void updata(String cardNumber,String bankName,String name) {
		Subscription subscr = ApiUtil.getApiService_GetString(context).BankCard_add(userDeta.getUid(),
				cardNumber,bankName,name)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<String>() {
					@Override
					public void onStart() {
						// onStart runs before the request is made, so the dialog stays up for the
						// whole call until onCompleted or onError closes it.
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
					public void onNext(String model) {
						MyLog.d(model);
						JSONObject object = JSON.parseObject(model);
						if (object.getIntValue("code") == 0) {
							// This flag makes ManageBankCardActivity clear its list and reload it
							// on its next onResume.
							getApp().putValue("refresh",true);
							finish();
						} else {
							// On a non-zero code the screen stays open and shows the server's msg,
							// so the user can correct the input.
							MyToast.show(context, object.getString("msg"));
						}
					}
				});
		// onDestroy unsubscribes by this same key.
		RxApiManager.get().add("AddBankCard_index_manage", subscr);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		RxApiManager.get().remove("AddBankCard_index_manage");
	}
}
