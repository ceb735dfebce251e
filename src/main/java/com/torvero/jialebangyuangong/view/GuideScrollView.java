package com.torvero.jialebangyuangong.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.ui.image.view.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页: a full-size ViewPager of images with a row of page dots at the bottom. Images are added
 * with addImage and shown with show(). Other views added later sit on top of the pager.
 */
public class GuideScrollView extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private LinearLayout llyPoint;
    private List<View> views = new ArrayList<>();
    private int position;

    public GuideScrollView(Context context) {
        this(context, null);
    }

    public GuideScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        llyPoint = new LinearLayout(context);
        llyPoint.setOrientation(LinearLayout.HORIZONTAL);
        llyPoint.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.bottomMargin = dip2px(20);
        addView(llyPoint, params);

        viewPager.addOnPageChangeListener(this);
    }

    /**
     * 添加一张引导图
     */
    public void addImage(@DrawableRes int resId) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(resId);
        views.add(imageView);
    }

    /**
     * 显示已添加的图片,并按图片数量生成圆点
     */
    public void show() {
        llyPoint.removeAllViews();
        int size = dip2px(8);
        for (int i = 0; i < views.size(); i++) {
            ImageView point = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            point.setLayoutParams(params);
            point.setImageResource(R.drawable.btn_circle_selector);
            point.setSelected(i == position);
            llyPoint.addView(point);
        }
        viewPager.setAdapter(new ViewPagerAdapter(views));
        viewPager.setCurrentItem(position);
    }

    /**
     * 隐藏圆点
     */
    public void hidePoint() {
        llyPoint.setVisibility(View.GONE);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * @return 当前页(从0开始)
     */
    public int getPostion() {
        return position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        for (int i = 0; i < llyPoint.getChildCount(); i++) {
            llyPoint.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private int dip2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
