/*
 * Second bank-card screen, which takes a phone number, runs a 60-second resend countdown on the
 * verification button, and on confirm shows success. Before it finishes, it asks AppManager to end
 * AddBankCardFirstStepActivity. The name and card number arrive as intent extras set by start and
 * are read in initData. The countdown is held in a CountDownTimer field. That timer sets the
 * verification button's enabled state and label, and onDestroy cancels it.
 */
package com.torvero.jialebangyuangong.ui.activity.workers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.utils.AppManager;

/**
 * @describe 添加银行卡下一步页面
 */

public class AddBankSecondStepActivity extends BaseActivity {
	public static void start(Context context, String name, String cardNumber) {
		Intent starter = new Intent(context, AddBankSecondStepActivity.class);
		starter.putExtra("name", name);
		starter.putExtra("cardNumber", cardNumber);
		context.startActivity(starter);
	}
	/**
	 * Counts down 60000 ms in steps of 1000 ms, so the label changes about once a second.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Once the activity is finishing the timer is cancelled, but this tick still updates
			// the label below.
			if (isFinishing()) {
				timer.cancel();
			}
			verification_code.setEnabled(false);
			// Integer division gives whole seconds: with 59999 ms left, 59999 / 1000 = 59, so the
			// label reads 重新获取(59s).
			long second = millisUntilFinished / 1000;
			Log.e(">>>", "重新获取(" + second + "s)");
			verification_code.setText("重新获取(" + second + "s)");
		}
		@Override
		public void onFinish() {
			if (isFinishing()) {
				timer.cancel();
			}
			// After the full minute the button becomes clickable again, so another code can be
			// requested.
			verification_code.setEnabled(true);
			verification_code.setText("重新获取");
			verification_code.setTextColor(Color.parseColor("#fa912b"));
		}
	};
	private TextView verification_code;
	private String name;
	private String cardNumber;
	private LinearLayout confirm;
	private EditText verify;
	private EditText et_phone;
	@Override
	public int initLayoutId() {
		return R.layout.activity_add_bank_second_step;
	}

	@Override
	public void initView() {
		setTitle("添加银行卡信息");
		setHeaderLeft(R.mipmap.login_back);
		verification_code= getViewAndClick(R.id.verification_code);
		et_phone = getView(R.id.phone);
		verify = getViewAndClick(R.id.verify);
		confirm = getViewAndClick(R.id.confirm);

	}

	@Override
	public void initData() {
		// These values come from the extras put in by start; each is null if the activity is
		// opened without them.
		name = getIntent().getStringExtra("name");
		cardNumber = getIntent().getStringExtra("cardNumber");

	}

	@Override
	public void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.confirm:
				// TODO: 验证码

				ToastUtils.showShortToast("添加成功");
				// Ends the first-step screen through AppManager before this one finishes.
				AppManager.getInstance().killActivity(AddBankCardFirstStepActivity.class);
				finish();
				break;
			case R.id.verification_code:
				String phone = et_phone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					ToastUtils.showShortToast("请输入手机号码");
					return;
				}
				// Only the first character and the length are checked. For example, a 10-character
				// number starting with 1 is rejected.
				if (!phone.startsWith("1") || phone.length() != 11) {
					ToastUtils.showShortToast("请输入正确的手机号码");
					return;
				}
				loadDataVertify();
				// The countdown starts right after loadDataVertify(), which sends nothing yet.
				timer.start();
				break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks don't touch views after the screen is gone, then
		// drops any subscription kept under "AddBankCard_verify".
		this.timer.cancel();
		RxApiManager.get().remove("AddBankCard_verify");
	}
	private void loadDataVertify() {
	}
}
