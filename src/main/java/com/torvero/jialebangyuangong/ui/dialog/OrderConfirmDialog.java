/*
 * Centred confirmation dialog that shows an optional message. On submit it passes the order ids it
 * was created with to the caller's ClickListenerInterface and closes; cancel only closes.
 */
package com.torvero.jialebangyuangong.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.common.BaseDialog;
import com.torvero.jialebangyuangong.utils.AppUtil;

public class OrderConfirmDialog extends BaseDialog {
    public String mContent;
    public View submit;
    public TextView textView;
    private ClickListenerInterface clickListenerInterface;
    private String orderIds;
    public OrderConfirmDialog(Context context, String content, ClickListenerInterface listener,
                               String orderIds) {
        super(context);
        this.mContent = content;
        this.clickListenerInterface=listener;
        this.orderIds=orderIds;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.dlg_orderconfirm;
    }

    @Override
    protected void initWindow() {
        windowDeploy(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Shifts the centred dialog 45dp down.
        WindowManager.LayoutParams  attributes = getWindow().getAttributes();
        // attributes.y is an offset from the gravity position, so with CENTER a positive value
        // moves the window down by 45dp converted to pixels.
        attributes.y = attributes.y + AppUtil.dip2px(getContext(), 45f);
        getWindow().setAttributes(attributes);
        setCancelable(true);
        setCanceledOnTouchOutside(true);


    }
    @Override
    protected void initView() {
        getViewAndClick(R.id.cancel);
        submit = getView(R.id.dlg_confirm);
        textView = (TextView) getView(R.id.content);
        // The listener is called before dismiss; a null listener given to the constructor throws
        // here.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListenerInterface.onSubmit(orderIds);
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        // With null or empty content, the layout's own text stays.
        if (AppUtil.isNoEmpty(mContent)) {
            textView.setText(mContent);
        }
    }
    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    public interface ClickListenerInterface {

        /**
         * Receives the orderIds string exactly as it was given to the constructor.
         */
        void onSubmit(String order_ids);

    }
}
