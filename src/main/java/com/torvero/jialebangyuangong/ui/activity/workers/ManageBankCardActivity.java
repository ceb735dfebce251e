/*
 * Lists the user's bank cards from the server, shows a placeholder layout when there are none, and
 * offers a button to add a card. Each row shows the bank name with the holder's name, and the
 * number masked to its last four characters. If the screen is opened with a bundle asking for a
 * card, tapping a row hands that card back to the caller. In onResume the list reloads when
 * AddBankCardFirstStepActivity has set the app-wide "refresh" flag. onSubmit, called from
 * OrderConfirmDialog, removes the row at mPosition.
 */
package com.torvero.jialebangyuangong.ui.activity.workers;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.BankCardBean;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.common.ListBaseAdapter;
import com.torvero.jialebangyuangong.common.SuperViewHolder;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.ui.dialog.OrderConfirmDialog;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 类功能说明：管理银行卡
 */
public class ManageBankCardActivity extends BaseActivity implements OrderConfirmDialog.ClickListenerInterface {
    RecyclerView rv_bank_card;
    OrderConfirmDialog mDialog;
    ListBaseAdapter<BankCardBean> mAdapter;
    LinearLayout llayout_no_bank;
    /**
     * Index of the row that onSubmit removes.
     */
    private int mPosition = 0;
    /**
     * Key in the "TAG_BUNDLE" bundle. When its value is MyBalanceActivity.MYBALANCEACTIVITY_TYPE,
     * tapping a card returns that card to the caller instead of doing nothing.
     */
    public static final String MANAGEBANKCARDACTIVITY_TYPE = "MANAGEBANKCARDACTIVITY_TYPE";
    public static void start(Context context) {
        Intent starter = new Intent(context, ManageBankCardActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int initLayoutId() {
        return R.layout.activity_manage_bank_card;
    }

    @Override
    public void initView() {
        setHeaderLeft(R.mipmap.login_back);
        setTitle("我的银行卡");
        rv_bank_card = getView(R.id.rv_bank_card);
        llayout_no_bank = getView(R.id.llayout_no_bank);
        getViewAndClick(R.id.tv_add_bank);
        rv_bank_card.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // This activity is passed to the dialog as its ClickListenerInterface, and onSubmit below
        // is that interface's method.
        mDialog = new OrderConfirmDialog(context, "确定删除该银行卡吗？",
                ManageBankCardActivity.this, "");
        // The cancel callback is empty, so cancelling leaves the list unchanged.
        mDialog.setListener(dialog -> {
            //取消

        });

    }

    @Override
    public void initData() {
        // The adapter is built in initData, after initView has set the RecyclerView's layout
        // manager.
        mAdapter = new ListBaseAdapter<BankCardBean>(context) {
            @Override
            public void onBindItemHolder(SuperViewHolder holder, final int position) {
                BankCardBean item = getDataList().get(position);
                ImageView iv_bank_img = holder.getView(R.id.iv_bank_img);
                TextView tv_bank_name = holder.getView(R.id.tv_bank_name);
                TextView tv_bank_type = holder.getView(R.id.tv_bank_type);
                TextView tv_bank_number = holder.getView(R.id.tv_bank_number);
                tv_bank_name.setText(item.getBank_name() + "(" + item.getName() + ")");
                // substring(length - 4, length) keeps the last four characters, so
                // "6222021234567890" shows as **** **** **** 7890. The three masked groups are
                // fixed text, whatever the real length.
                tv_bank_number.setText("**** **** **** " + item.getNum().substring(item.getNum().length() - 4, item.getNum().length()));
                holder.itemView.setOnClickListener(v -> {
                    // Only when a bundle carries MANAGEBANKCARDACTIVITY_TYPE equal to
                    // MYBALANCEACTIVITY_TYPE is the tapped BankCardBean returned, with RESULT_OK
                    // under the key MYBALANCEACTIVITY_TYPE. The screen then closes. Without that
                    // bundle, a tap has no effect.
                    if (getBundle() != null) {
                        if (getBundle().getString(MANAGEBANKCARDACTIVITY_TYPE).equals(MyBalanceActivity.MYBALANCEACTIVITY_TYPE)) {
                            Intent intent = new Intent();
                            // The card is put in as an extra object, so BankCardBean must be
                            // Serializable or Parcelable for this putExtra call.
                            intent.putExtra(MyBalanceActivity.MYBALANCEACTIVITY_TYPE, getDataList().get(position));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_bank;
            }
        };
        rv_bank_card.setAdapter(mAdapter);
        loadData();

    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add_bank://添加银行卡
                // A new card shows up only after AddBankCardFirstStepActivity sets "refresh" and
                // this screen resumes.
                AddBankCardFirstStepActivity.start(context);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check comes first because the flag is unset until a card has been added; the
        // cast expects a Boolean to have been stored.
        if (getApp().getValue("refresh") != null && (Boolean) getApp().getValue("refresh")) {
            // The flag is cleared before loading so that later resumes don't reload again.
            getApp().putValue("refresh", false);
            // The adapter is cleared first because loadData appends with addAll rather than
            // replacing.
            mAdapter.clear();
            loadData();
        }
    }

    @Override
    public void onSubmit(String content) {
        // Removes the row at mPosition from the adapter and redraws the list.
        mAdapter.remove(mPosition);
        mAdapter.notifyDataSetChanged();
    }

    private void loadData() {
        Subscription subscription = ApiUtil.getApiService_GetString(context).BankCard_index(userDeta.getUid())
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
                    public void onNext(String model) {
                        MyLog.d(model);
                        JSONObject object = JSON.parseObject(model);
                        if (object.getIntValue("code") == 0) {
                            // addAll appends, so anything that replaces the list must clear
                            // mAdapter first, as onResume does.
                            mAdapter.addAll(JSON.parseArray(object.getString("data"),BankCardBean.class));
                            mAdapter.notifyDataSetChanged();
                            // Visibility is judged on the adapter's whole list after the append,
                            // so the placeholder shows only when the list is still empty.
                            if (mAdapter.getDataList().isEmpty()) {
                                llayout_no_bank.setVisibility(View.VISIBLE);
                            } else {
                                llayout_no_bank.setVisibility(View.GONE);
                            }
                        } else {
                            // On a non-zero code the placeholder keeps whatever visibility it had
                            // before.
                            MyToast.show(context, object.getString("msg"));
                        }
                    }
                });
        // onDestroy removes this subscription by the same key.
        RxApiManager.get().add("BankCard_index_manage", subscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxApiManager.get().remove("BankCard_index_manage");
    }
}
