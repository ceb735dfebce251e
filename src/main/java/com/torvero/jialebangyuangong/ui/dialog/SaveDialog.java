/*
 * Bottom sheet with save and cancel buttons. Save closes it and reports to the listener registered
 * on BaseDialog through onDlgConfirm, passing this dialog; cancel only closes.
 */
package com.torvero.jialebangyuangong.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.common.BaseDialog;

public class SaveDialog extends BaseDialog {
    public SaveDialog(Context context) {
        super(context);
    }

    @Override
    protected void initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }
    @Override
    protected void initView() {
        //保存
        setOnClickListener(R.id.save_btnSave);
        //取消
        setOnClickListener(R.id.save_btnCancel);
    }
    @Override
    protected void onViewClick(View v) {
        // Dismiss runs first for every click, which is how cancel closes without a case of its
        // own.
        dismiss();
        switch (v.getId()) {
            // 点击事件
            case R.id.save_btnSave:
                // With no listener set, save just closes the sheet.
                if (getListener() != null) {
                    getListener().onDlgConfirm(this);
                }
                break;
        }
    }
    @Override
    protected void initData() {

    }

    @Override
    protected int initLayoutId() {
        return R.layout.dlg_save;
    }

}
