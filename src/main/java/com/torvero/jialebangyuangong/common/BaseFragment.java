/*
 * Base fragment that builds each page's root view, header toolbar and status-bar spacer, then runs
 * the subclass's initView and initData once per created view from onStart. onCreateView reads the
 * saved user data, uses the subclass layout as the root when it contains head_toolBar, and
 * otherwise uses act_base with the subclass layout inflated into base_flyMain. The header setters
 * lazily add title, left and right views to that toolbar and send their clicks to onClick, which
 * drops fast clicks and dispatches to onLeftClick, onRightClick, retry or onViewClick. The
 * toolbar, flyMain and the view lookups only work after onCreateView has run. A shared progress
 * dialog and a CameraUtil photo flow complete the page support.
 */
package com.torvero.jialebangyuangong.common;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.LogUtils;
import com.google.gson.Gson;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.LoginBean;
import com.torvero.jialebangyuangong.interf.IBaseActivity;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.CameraUtil;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyShare;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;

public abstract class BaseFragment extends Fragment implements IBaseActivity, View.OnClickListener, CameraUtil.CameraDealListener {
    protected MyShare myShare;
    private MyApplication      app;
    protected Context context;
    /**
     * Parsed from the "USERDATA" entry on each onCreateView; left unchanged when that entry is
     * empty, so it stays null on a first creation without saved data.
     */
    protected LoginBean.DataBean userDeta;
    /**
     * Created by getPicturesFromAlbum; stays null until then, which is why the result callbacks
     * check it.
     */
    protected CameraUtil camera;
    /**
     * Guards onStart so initView and initData run once per created view; onCreateView resets it to
     * false, so a recreated view is initialised again.
     */
    private boolean init;


    @Override
    public void onStart() {
        super.onStart();
        if (!init) {
            init = true;
            initView();
            initData();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.i(getClass().getSimpleName()+" onCreateView...");
        context = getActivity();
        // The host application must be a MyApplication, or this cast throws.
        app=(MyApplication)getActivity().getApplication();
        myShare = MyApplication.myShare;
        if (AppUtil.isNoEmpty(myShare.getString("USERDATA"))){
            userDeta = new Gson().fromJson(myShare.getString("USERDATA"),LoginBean.DataBean.class);
        }
        // A layout id of 0 means the subclass supplies no layout of its own.
        int layoutId = initLayoutId();
        View layout = null;
        boolean needMain = false;//为true时直接使用自带标题栏的布局,无需添加到框架布局main
        // The subclass layout becomes the root as it is, and needMain true keeps it from being
        // inflated a second time into flyMain.
        if (layoutId != 0) {
            layout = inflater.inflate(layoutId, container, false);
            needMain = true;
            toolbar= getView(layout,R.id.head_toolBar);
        }
          //没有标题栏
            if (layoutId == 0 || toolbar==null){
                // Fallback when there is no subclass layout or it has no head_toolBar: act_base
                // becomes the root, and the subclass layout is placed inside base_flyMain further
                // down.
                layout = inflater.inflate(R.layout.act_base, container, false);
                needMain = false;
                toolbar = getView(layout, R.id.head_toolBar);
            }
        // Whichever root was chosen must contain head_toolBar, or setTitle below throws.
        toolbar = getView(layout, R.id.head_toolBar);
        toolbar.setTitle("");//置空以便接下来可以判断titleView是否存在
        statusbarBackground = getView(layout, R.id.status_bar_background);
        // 0 when the system dimension is missing, which skips both status-bar branches below.
        int statusHeight = getStatusBarHeight();
        //如果需要处理沉浸式状态栏
        if (isTranslucentStatus() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusHeight > 0) {
            statusbarBackground.setVisibility(View.GONE);
            toolbar.setPadding(0, statusHeight, 0, 0);
            if (toolbar.getLayoutParams() != null) {
                toolbar.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.header_height) + statusHeight;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusHeight > 0) {
            toolbar.setVisibility(View.GONE);
            statusbarBackground.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
            statusbarBackground.setLayoutParams(lp);
        }
        // Null when the subclass layout is the root and has no base_flyMain; the error branch of
        // buildProgressDialog and cancelProgressDialog use it, so the root must contain it before
        // those are called.
        this.flyMain = getView(layout, R.id.base_flyMain);

        //处理main的显示(去掉一个无用的嵌套)
        if (!needMain && flyMain != null && layoutId > 0) {
            // Passing flyMain as the root attaches the subclass layout directly inside it.
            View.inflate(context, layoutId, flyMain);
        }

        //允许再次初始化(用于fragment可能存在的多次显示)
        init = false;
        return layout;
    }

    /**
     * 是否是透明状态栏
     * */
    protected boolean isTranslucentStatus() {
        // Delegates to the host activity only when it is a BaseActivity; false when detached or
        // hosted elsewhere.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).isTranslucentStatus();
        }
        return false;
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度,获取不到时为0
     */
    public int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name and returns its size in
        // pixels.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }



    /**
     * 隐藏标题栏
     */
    protected void hideHeader() {
        // The null checks let this run even before onCreateView has set the views; both the
        // toolbar and the spacer are hidden.
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
        if (statusbarBackground != null) {
            statusbarBackground.setVisibility(View.GONE);
        }
    }


    public MyApplication getApp(){
        // Null until onCreateView has run.
        return app;
    }
//==========================================================================标题栏处理开始==========================================================================
    private View statusbarBackground;
    /**
     * Set in onCreateView; the header setters and getters dereference it, so they must be called
     * after onCreateView.
     */
    private Toolbar toolbar;
    /**
     * Created lazily on first use and then reused, with its content view swapped on each
     * buildProgressDialog call.
     */
    private Dialog progressDialog;


    public void setTitle(@StringRes int resId) {
        setTitle(getString(resId));
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    public void setTitle(CharSequence title) {
        // The title view is inflated and centred in the toolbar only on the first call; later
        // calls reuse it and just change its text.
        if (toolbar.findViewById(R.id.head_vTitle) == null) {
            View titleView = View.inflate(context, R.layout.in_head_title, null);
            Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (lp != null) {
                lp.gravity = Gravity.CENTER;
            }
            toolbar.addView(titleView, lp);
        }
        TextView titleTextView = getView(toolbar, R.id.head_vTitle);
        titleTextView.setText(title);
    }

    /**
     * 设置标题左边文本控件
     *
     * @param leftTxt 左边文本控件
     */
    protected void setHeaderLeftTxt(@StringRes int leftTxt) {
        // Ids of 0 or below are ignored. With the toolbar as the inflate root the call returns the
        // toolbar, and the click listener is set only on first creation. An existing head_vLeft
        // must be a TextView, as placed by this method, not the image from setHeaderLeft.
        if (leftTxt > 0) {
            if (toolbar.findViewById(R.id.head_vLeft) == null) {
                View header = View.inflate(context, R.layout.in_head_tleft, toolbar);
                TextView vLeft = getView(header, R.id.head_vLeft);
                vLeft.setOnClickListener(this);
                vLeft.setText(leftTxt);
            } else {
                TextView vLeft = getView(toolbar, R.id.head_vLeft);
                vLeft.setText(leftTxt);
            }
        }
    }

    /**
     * 设置标题左边图标按钮
     *
     * @param leftIcon 左边图标
     */
    protected void setHeaderLeft(@DrawableRes int leftIcon) {
        // Same scheme as setHeaderLeftTxt, but it expects head_vLeft to be an ImageView, so text
        // and icon cannot both occupy the left slot.
        if (leftIcon > 0) {
            if (toolbar.findViewById(R.id.head_vLeft) == null) {
                View header = View.inflate(context, R.layout.in_head_left, toolbar);
                ImageView vLeft = getView(header, R.id.head_vLeft);
                vLeft.setOnClickListener(this);
                vLeft.setImageResource(leftIcon);
            } else {
                ImageView vLeft = getView(toolbar, R.id.head_vLeft);
                vLeft.setImageResource(leftIcon);
            }
        }
    }

    /**
     * 设置标题右边文本按钮
     *
     * @param rightTxt 右边文本
     */
    protected void setHeaderRightTxt(@StringRes int rightTxt) {
        // Right-side text counterpart; an existing head_vRight must be the TextView this method
        // inflates.
        if (rightTxt > 0) {
            if (toolbar.findViewById(R.id.head_vRight) == null) {
                View header = View.inflate(context, R.layout.in_head_tright, toolbar);
                TextView vRight = getView(header, R.id.head_vRight);
                vRight.setOnClickListener(this);
                vRight.setText(rightTxt);
            } else {
                TextView vRight = getView(toolbar, R.id.head_vRight);
                vRight.setText(rightTxt);
            }
        }
    }

    /**
     * 设置标题右边图标按钮
     *
     * @param rightIcon 右边图标
     */
    protected void setHeaderRight(@DrawableRes int rightIcon) {
        // Right-side icon counterpart; an existing head_vRight must be the ImageView this method
        // inflates.
        if (rightIcon > 0) {
            if (toolbar.findViewById(R.id.head_vRight) == null) {
                View header = View.inflate(context, R.layout.in_head_right, toolbar);
                ImageView vRight = getView(header, R.id.head_vRight);
                vRight.setOnClickListener(this);
                vRight.setImageResource(rightIcon);
            } else {
                ImageView vRight = getView(toolbar, R.id.head_vRight);
                vRight.setImageResource(rightIcon);
            }
        }
    }

    /**
     * @return 获取标题栏
     */
    protected View getHeader() {
        return toolbar;
    }

    /**
     * @return 获取标题
     */
    protected View getHeaderTitle() {
        // Returns null until setTitle has added the title view; the same holds for the left and
        // right getters below.
        return toolbar.findViewById(R.id.head_vTitle);
    }

    /**
     * @return 获取右边控件
     */
    protected View getHeaderRight() {
        return toolbar.findViewById(R.id.head_vRight);
    }

    /**
     * @return 获取左边控件
     */
    protected View getHeaderLeft() {
        return toolbar.findViewById(R.id.head_vLeft);
    }
//==========================================================================标题栏处理结束===============================================================================

    @Override
    public void onClick(View view) {
        // The fast-click filter applies to every click routed here, including the header buttons
        // and retry.
        if (AppUtil.isFastClick()) {
            return;//过滤掉快速点击
        }
        if (view.getId() == R.id.head_vLeft) {// 标题栏左边控件点击
            onLeftClick();
        } else if (view.getId() == R.id.head_vRight) {// 标题栏右边控件点击
            onRightClick(view);
        } else if (view.getId()==R.id.btn_retry){
            // btn_retry is the button in the error dialog that buildProgressDialog wires to this
            // listener.
            retry();// 点击重试
        }else {// 其他控件点击
            onViewClick(view);
        }
    }

    /**
     * 在指定View中查找控件
     */
    public <T extends View> T getView(View v, @IdRes int id) {
        // A wrong T fails at the caller's assignment. Returns null when the id is not found.
        return v.findViewById(id);
    }

    public <T extends View> T getView(@IdRes int id) {
        // Searches the fragment's root view, which is null until onCreateView returns, so calling
        // this earlier throws.
        return getView(getView(), id);
    }

    protected <T extends View> T getViewAndClick(@IdRes int id) {
        // The listener is this fragment, so clicks reach onViewClick unless the id is one of the
        // header or retry ids handled in onClick.
        View v = getView(id);
        v.setOnClickListener(this);
        return (T) v;
    }

    protected <T extends View> T getViewAndClick(View v, @IdRes int id) {
        View view = getView(v, id);
        view.setOnClickListener(this);
        return (T) view;
    }

    //==========================================================================页面启动开始============================================================================
    protected void startAct(Class<?> clazz) {
        startAct(clazz, null);
    }

    protected void startAct(Class<?> clazz, Bundle extras) {
        startAct(null, clazz, extras);
    }

    protected void startAct(Intent intent, Class<?> clazz, Bundle extras) {
        // Extras go under "TAG_BUNDLE" and the calling fragment's simple class name under
        // "LAST_ACT"; setClass retargets any passed intent to clazz before the slide transition
        // runs.
        if (intent == null) {
            intent = new Intent();
        }
        if (extras != null) {
            intent.putExtra("TAG_BUNDLE", extras);
        }
        intent.putExtra("LAST_ACT", getClass().getSimpleName());
        intent.setClass(getActivity(), clazz);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
//===========================================================================页面启动完成============================================================================
    protected FrameLayout flyMain;

    public void buildProgressDialog(boolean loadingData) {
        // An empty message leaves the choice between the loading and error layouts to the flag.
        buildProgressDialog(loadingData, "");
    }
    public void buildProgressDialog(boolean loadingData, String msg) {
        // A non-empty message wins over the flag: (false, "保存中") shows the loading layout with
        // that text, not the error layout. The showing dialog is dismissed first so its content
        // can be swapped.
        if (progressDialog == null) {
            progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (AppUtil.isNoEmpty(msg)) {
            progressDialog.setContentView(R.layout.in_dialog);
            ((TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg)).setText(msg);
        } else if (loadingData) {
            progressDialog.setContentView(R.layout.in_dialog);
            ((TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg)).setText("加载中...");
        } else {
            progressDialog.setContentView(R.layout.in_dialogerror);
            ((TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg)).setText("网络出现问题！");
            // The error layout hides the page content and wires its retry button to onClick, which
            // calls retry.
            flyMain.setVisibility(View.GONE);
            progressDialog.findViewById(R.id.btn_retry).setOnClickListener(this);
        }
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();
    }

    public void cancelProgressDialog() {
        if (progressDialog != null) {
            // Page content is made visible again whatever layout the dialog last showed.
            flyMain.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here stops the dialog from staying on screen once the fragment's view is
        // gone.
        if (progressDialog != null) progressDialog.dismiss();
    }
    //**************************************************
    public void getPicturesFromAlbum() {
        // Each call replaces any earlier CameraUtil; the fragment is both its host and its
        // listener.
        camera =new CameraUtil(this, this);
        camera. onDlgPhotoClick();
    }

    @Override
    public void onCameraTakeSuccess(String filepath) {

    }

    @Override
    public void onCamerafail() {

    }

    @Override
    public void onCameraPickSuccess(String uri) {
        // A null path or the literal marker string ends the flow without cropping.
        if (uri == null || uri.equals("no jurisdiction")) {
            MyLog.d(getClass(),"uri == null || uri.equals(\"no jurisdiction\")");
            return;
        }
        // 裁剪选取的图片
        Uri fileUri = Uri.parse("file://" + uri);
        // The picked path is turned into a file URI before being handed to the crop step.
        camera.cropImageUri(fileUri, 1, 1, 640);
    }

    @Override
    public void onCameraCutSuccess(String uri) {
        MyLog.d("uri = " + uri);
    }

    //**************************************************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLog.d("requestCode："+requestCode);
        //处理图片
        if (camera != null) {
            // Every result is forwarded while a CameraUtil exists, whatever the request code, and
            // that object decides which results to handle.
            camera.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 2002 is handled. The photo dialog reopens only if write-storage
        // permission is now granted; otherwise a toast says it is missing.
        if (requestCode == 2002) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                MyLog.d("获取文件写权限成功");
                if (camera != null) {
                    camera.onDlgPhotoClick();
                }
            } else {
                MyToast.show(context, "您没有文件存储权限，请去权限管理中心开启");
            }
        }
    }





    /**
     * 开始加载数据,由子类负责触发
     */
    @Override
    public void onStartData() {
        //子类实现相应的功能
    }

    /**
     * 左边控件点击
     */
    @Override
    public void onLeftClick() {
        //子类实现相应的功能
    }

    /**
     * 右边控件点击
     */
    @Override
    public void onRightClick(View view) {
        //子类实现相应的功能
    }

    /**
     * 点击按钮重试
     */
    protected void retry(){
        //子类实现相应的功能
    }

}
