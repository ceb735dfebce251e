/*
 * Shows three full-screen guide images in a GuideScrollView built in code, with a "skip" button at
 * the top right and an "experience now" button at the bottom. Paging decides which button is
 * visible: skip on every page but the last, the experience button only on the last. Either button
 * opens LoginActivity and finishes this screen. The page listener registered in initData toggles
 * the buttons created in initView.
 */
package com.torvero.jialebangyuangong.ui;

import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.ui.login.LoginActivity;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.view.GuideScrollView;

public class GuideActivity extends BaseActivity {
    private final static String DEF_GUIDE1 = "DEF_GUIDE1";
    private final static String DEF_GUIDE2 = "DEF_GUIDE2";
    private final static String DEF_GUIDE3 = "DEF_GUIDE3";
    private Button btnEnter, btnExperience;
    private GuideScrollView vpager;
    private boolean canToMain = false;
    private float startX;

    @Override
    protected boolean isTranslucentStatus() {
        return true;
    }

    /**
     * No layout resource is used; initView sets the scroll view as the content view itself.
     */
    @Override
    public int initLayoutId() {
        return 0;
    }

    @Override
    public void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        vpager = new GuideScrollView(context);
        vpager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(vpager);

        btnEnter = new Button(context);
        btnEnter.setText("跳过");
        btnEnter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        btnEnter.setMinHeight(0);
        btnEnter.setGravity(Gravity.CENTER);
        btnEnter.setTextColor(getResources().getColor(R.color.white));
        btnEnter.setBackgroundResource(R.drawable.btn_white_border_selector);
        int p = getResources().getDimensionPixelSize(R.dimen.margin_normal);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_40),
                getResources().getDimensionPixelSize(R.dimen.dp_40));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The skip button sits below the status bar, at status-bar height plus dp_6 from the top
        // and twice margin_normal from the right edge.
        params.topMargin = getStatusBarHeight() + getResources().getDimensionPixelSize(R.dimen.dp_6);
        params.rightMargin = p * 2;
        btnEnter.setOnClickListener(this);
        btnEnter.setMinimumHeight(0);
        vpager.addView(btnEnter, params);

        vpager.hidePoint();

        // Starts hidden; onPageSelected shows it only on the last page.
        btnExperience = new Button(context);
        btnExperience.setText("立即体验");
        btnExperience.setMinHeight(0);
        btnExperience.setGravity(Gravity.CENTER);
        btnExperience.setTextColor(getResources().getColor(R.color.white));
        btnExperience.getPaint().setFakeBoldText(true);//加粗
        btnExperience.setBackgroundResource(R.drawable.btn_selector);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp_170),
                getResources().getDimensionPixelSize(R.dimen.dp_40));
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Centred horizontally, 30 dp above the bottom edge.
        params3.setMargins(0, 0, 0, AppUtil.dip2px(context, 30));
        btnExperience.setOnClickListener(this);
        btnExperience.setMinimumHeight(0);
        vpager.addView(btnExperience, params3);
        btnExperience.setVisibility(View.GONE);
    }

    @Override
    public void initData() {

        vpager.addImage(R.mipmap.def_guide1);
        vpager.addImage(R.mipmap.def_guide2);
        vpager.addImage(R.mipmap.def_guide3);
        // Index 2 is the third and last image, counted from zero, so it must match the number of
        // addImage calls above.
        setOnTouch(2);
        addOnPage(2);
        vpager.show();

    }

    /**
     * With lastPage 2, selecting page 0 or 1 shows skip and hides the experience button, and
     * selecting page 2 does the opposite. Before any page change, the visibility set in initView
     * applies.
     */
    public void addOnPage(final int lastPage) {
        vpager.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                btnEnter.setVisibility(position != lastPage ? View.VISIBLE : View.GONE);
                btnExperience.setVisibility(position == lastPage ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Only touches on the last page are tracked. The x of the first DOWN or MOVE is kept in
     * startX, and UP resets it to 0, so 0 means no gesture is in progress. Returning false lets
     * the ViewPager still handle every touch.
     */
    public void setOnTouch(final int lastPage) {
        vpager.getViewPager().setOnTouchListener((v, event) -> {
            if (vpager.getPostion() == lastPage) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (startX == 0) {
                            startX = event.getX();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        float endX = event.getX();
                        startX = 0;
                        break;
                }
            }
            return false;
        });
    }

    /**
     * Both buttons share this handler, so skip and experience lead to the same place.
     */
    @Override
    public void onViewClick(View view) {
        toNextPage();
    }

    /**
     * finish() takes the guide off the back stack, so Back from login does not come here.
     */
    private void toNextPage() {
        startAct(LoginActivity.class);
        finish();

    }
}
