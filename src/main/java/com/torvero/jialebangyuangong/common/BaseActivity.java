package com.torvero.jialebangyuangong.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.LoginBean;
import com.torvero.jialebangyuangong.interf.IBaseActivity;
import com.torvero.jialebangyuangong.utils.AppManager;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.CameraUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.utils.baseutils.MyShare;
import com.torvero.jialebangyuangong.utils.baseutils.MyToast;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Base for screens. onCreate builds a header plus content layout (as BaseFragment does) and sets
 * it as the content view; initView then initData run once, on the first onStart.
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseActivity, View.OnClickListener, CameraUtil.CameraDealListener {
    protected MyShare myShare;
    private MyApplication app;
    protected Context context;
    protected LoginBean.DataBean userDeta;
    protected CameraUtil camera;
    private boolean init;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        app = (MyApplication) getApplication();
        myShare = MyApplication.myShare;
        AppManager.getInstance().addActivity(this);
        // userDeta stays null unless non-empty user JSON is stored, so null means "not logged in".
        if (AppUtil.isNoEmpty(myShare.getString("USERDATA"))) {
            userDeta = new Gson().fromJson(myShare.getString("USERDATA"), LoginBean.DataBean.class);
        }
        if (isTranslucentStatus() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // No screen layout holds its own head_toolBar, so every screen sits in the act_base frame:
        // its layout goes into base_flyMain. A layout id of 0 gives the bare frame (GuideActivity
        // sets its own content view later).
        View layout = getLayoutInflater().inflate(R.layout.act_base, null);
        toolbar = getView(layout, R.id.head_toolBar);
        toolbar.setTitle("");//置空以便接下来可以判断titleView是否存在
        int statusHeight = getStatusBarHeight();
        //如果需要处理沉浸式状态栏
        if (isTranslucentStatus() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusHeight > 0) {
            // The content draws beneath the status bar, so the toolbar is padded by its height and
            // grown by the same amount.
            toolbar.setPadding(0, statusHeight, 0, 0);
            toolbar.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.header_height) + statusHeight;
        }
        int layoutId = initLayoutId();
        if (layoutId > 0) {
            View.inflate(this, layoutId, getView(layout, R.id.base_flyMain));
        }
        setContentView(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs once per activity; later onStart calls (returning from another screen) are ignored.
        if (!init) {
            init = true;
            initView();
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        cancelProgressDialog();
        super.onDestroy();
    }

    /**
     * 是否是透明状态栏
     */
    protected boolean isTranslucentStatus() {
        return false;
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度,获取不到时为0
     */
    public int getStatusBarHeight() {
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
        toolbar.setVisibility(View.GONE);
    }

    public MyApplication getApp() {
        return app;
    }

    /**
     * @return the extras passed with startAct (the "TAG_BUNDLE" bundle), or null when there are none
     */
    public Bundle getBundle() {
        return getIntent().getBundleExtra("TAG_BUNDLE");
    }

    //==========================================================================标题栏处理开始==========================================================================
    private Toolbar toolbar;
    private Dialog progressDialog;

    /**
     * 设置标题
     *
     * @param title 标题
     */
    public void setTitle(String title) {
        // The title view is added once; later calls only replace the text.
        if (toolbar.findViewById(R.id.head_vTitle) == null) {
            View titleView = View.inflate(context, R.layout.in_head_title, null);
            Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            toolbar.addView(titleView, lp);
        }
        TextView titleTextView = getView(toolbar, R.id.head_vTitle);
        titleTextView.setText(title);
    }

    /**
     * 设置标题左边图标按钮
     *
     * @param leftIcon 左边图标
     */
    protected void setHeaderLeft(@DrawableRes int leftIcon) {
        View header = View.inflate(context, R.layout.in_head_left, toolbar);
        ImageView vLeft = getView(header, R.id.head_vLeft);
        vLeft.setOnClickListener(this);
        vLeft.setImageResource(leftIcon);
    }

    /**
     * 设置标题右边文本按钮
     *
     * @param rightTxt 右边文本
     */
    protected void setHeaderRightTxt(@StringRes int rightTxt) {
        View header = View.inflate(context, R.layout.in_head_tright, toolbar);
        TextView vRight = getView(header, R.id.head_vRight);
        vRight.setOnClickListener(this);
        vRight.setText(rightTxt);
    }

    /**
     * 设置标题右边图标按钮
     *
     * @param rightIcon 右边图标
     */
    protected void setHeaderRight(@DrawableRes int rightIcon) {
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

    /**
     * @return 获取右边控件
     */
    protected View getHeaderRight() {
        return toolbar.findViewById(R.id.head_vRight);
    }
    //==========================================================================标题栏处理结束===============================================================================

    @Override
    public void onClick(View view) {
        if (AppUtil.isFastClick()) {
            return;//过滤掉快速点击
        }
        if (view.getId() == R.id.head_vLeft) {// 标题栏左边控件点击
            onLeftClick();
        } else if (view.getId() == R.id.head_vRight) {// 标题栏右边控件点击
            onRightClick(view);
        } else {// 其他控件点击
            onViewClick(view);
        }
    }

    /**
     * 在指定View中查找控件
     */
    public <T extends View> T getView(View v, @IdRes int id) {
        return v.findViewById(id);
    }

    public <T extends View> T getView(@IdRes int id) {
        return (T) findViewById(id);
    }

    protected <T extends View> T getViewAndClick(@IdRes int id) {
        View v = getView(id);
        v.setOnClickListener(this);
        return (T) v;
    }

    //==========================================================================页面启动开始============================================================================
    protected void startAct(Class<?> clazz) {
        startAct(clazz, null);
    }

    /**
     * Extras are nested under TAG_BUNDLE and this screen's simple class name is stored under
     * LAST_ACT.
     */
    protected void startAct(Class<?> clazz, Bundle extras) {
        Intent intent = new Intent();
        if (extras != null) {
            intent.putExtra("TAG_BUNDLE", extras);
        }
        intent.putExtra("LAST_ACT", getClass().getSimpleName());
        intent.setClass(this, clazz);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
    //===========================================================================页面启动完成============================================================================

    public void buildProgressDialog(boolean loadingData) {
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.progress_dialog);
            progressDialog.setContentView(R.layout.in_dialog);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        progressDialog.show();
    }

    public void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends the request under the loading dialog; onNext gets the answer. The tag lets
     * onDestroy cancel it.
     */
    protected <T> void send(Observable<T> request, String tag, Action1<T> onNext) {
        Subscription subscription = request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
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
                    public void onNext(T t) {
                        onNext.call(t);
                    }
                });
        RxApiManager.get().add(tag, subscription);
    }

    @Override
    public void onCameraTakeSuccess(String filepath) {
    }

    @Override
    public void onCamerafail() {
    }

    @Override
    public void onCameraPickSuccess(String uri) {
    }

    @Override
    public void onCameraCutSuccess(String uri) {
    }

    /**
     * 开始加载数据,由子类负责触发
     */
    @Override
    public void onStartData() {
        //子类实现相应的功能
    }

    /**
     * 左边控件点击: closes the screen
     */
    @Override
    public void onLeftClick() {
        finish();
    }

    /**
     * 右边控件点击
     */
    @Override
    public void onRightClick(View view) {
        //子类实现相应的功能
    }
}
