/*
 * Bottom sheet with three choices. Album and photograph forward to the shared CameraUtil's
 * onDlgPhotoClick and onDlgCameraClick; cancel closes.
 */
package com.torvero.jialebangyuangong.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.common.BaseDialog;
import com.torvero.jialebangyuangong.utils.CameraUtil;

public class PhotographDialog extends BaseDialog {
    /**
     * Supplied by the caller; the dialog only triggers it and never receives the chosen image.
     */
    protected CameraUtil camera;

    public PhotographDialog(Context context, CameraUtil camera) {
        super(context);
        this.camera=camera;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.dlg_photograph;
    }

    @Override
    protected void initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }
    @Override
    protected void initView() {
        //照片
        setOnClickListener(R.id.save_btnPhotograph);
        //相册
        setOnClickListener(R.id.save_btnAlbum);
        //取消
        setOnClickListener(R.id.save_btnCancel);
    }
    @Override
    protected void onViewClick(View v) {
        // Closes the sheet before dispatching, so the camera or album action starts after the
        // dialog is gone.
        dismiss();
        // Any id not listed here only closes the sheet.
        switch (v.getId()) {
            // 相册
            case R.id.save_btnAlbum:
                camera.onDlgPhotoClick();
                dismiss();
                break;
            case R.id.save_btnCancel:
                dismiss();
                break;
            // 照片
            case R.id.save_btnPhotograph:
                camera.onDlgCameraClick();
                dismiss();
                break;
        }
    }
    @Override
    protected void initData() {

    }


}
