package com.torvero.jialebangyuangong.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base for dialogs. On first show it sets the layout from initLayoutId, then calls initWindow,
 * initView and initData, in that order. Views registered with getViewAndClick or
 * setOnClickListener(id) report clicks to onViewClick.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    private IConfirmListener listener;

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(initLayoutId());
        initWindow();
        initView();
        initData();
    }

    @LayoutRes
    protected abstract int initLayoutId();

    /** Window size, gravity and cancel rules; called after the layout is set. */
    protected abstract void initWindow();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void onViewClick(View v);

    /**
     * Sizes and places the window over a transparent background without padding.
     *
     * @param width   -1f for match_parent, -2f for wrap_content, otherwise px
     * @param height  -1f for match_parent, -2f for wrap_content, otherwise px
     * @param gravity Gravity of the window
     */
    protected void windowDeploy(float width, float height, int gravity) {
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // MATCH_PARENT is -1 and WRAP_CONTENT is -2, so the cast keeps both.
        lp.width = (int) width;
        lp.height = (int) height;
        lp.gravity = gravity;
        window.setAttributes(lp);
    }

    public View getView(@IdRes int id) {
        return findViewById(id);
    }

    public View getViewAndClick(@IdRes int id) {
        View v = findViewById(id);
        v.setOnClickListener(this);
        return v;
    }

    public void setOnClickListener(@IdRes int id) {
        findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public IConfirmListener getListener() {
        return listener;
    }

    public void setListener(IConfirmListener listener) {
        this.listener = listener;
    }

    public interface IConfirmListener {
        void onDlgConfirm(BaseDialog dialog);
    }
}
