/*
 * Bottom sheet whose phone_tv item reads "拨打" followed by the given phone string. Tapping it
 * closes the sheet and calls the BaseDialog listener's onDlgConfirm with this dialog, leaving the
 * next step to the listener.
 */
package com.torvero.jialebangyuangong.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.common.BaseDialog;

public class SettingDialog extends BaseDialog {
    private Context context;
    private TextView phone;
    private String phoneStr;

    public SettingDialog(Context context, String phoneStr) {
        super(context);
        this.context=context;
        this.phoneStr=phoneStr;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.dlg_setting;
    }

    @Override
    protected void initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }

    @Override
    protected void initView() {
        // Kept so initData can set its text, so initData depends on initView having run first.
        phone = (TextView) getViewAndClick(R.id.phone_tv);
        getViewAndClick(R.id.cancel);
    }

    @Override
    protected void initData() {
        phone.setText("拨打"+phoneStr);
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()){
            case R.id.cancel:
                dismiss();
                break;
            case R.id.phone_tv:
                dismiss();
                // Dismiss has already run, so the sheet closes even when no listener is set.
                if (getListener()!=null) {
                    getListener().onDlgConfirm(SettingDialog.this);
                    dismiss();
                }
                break;
        }
    }


}
