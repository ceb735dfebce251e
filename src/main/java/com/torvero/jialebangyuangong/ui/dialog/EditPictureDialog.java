/*
 * Bottom sheet that spans the screen width and closes on the back key or an outside tap. Its only
 * wired control is the cancel view, which closes it. It fills in the BaseDialog hooks for layout,
 * window, views and clicks.
 */
package com.torvero.jialebangyuangong.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.common.BaseDialog;

public class EditPictureDialog extends BaseDialog {
    public EditPictureDialog(Context context) {
        super(context);
    }
    @Override
    protected int initLayoutId() {
        return R.layout.dlg_editpicture;
    }
    @Override
    protected void initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }
    @Override
    protected void initView() {
        getViewAndClick(R.id.cancel);
    }

    @Override
    protected void initData() {

    }
    @Override
    protected void onViewClick(View v) {
        // Only the cancel id is handled; any other click does nothing.
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
        }
    }
}
