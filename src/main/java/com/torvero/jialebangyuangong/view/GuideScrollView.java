package com.torvero.jialebangyuangong.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvero.jialebangyuangong.ui.image.view.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页: a full-size ViewPager of images. Images are added with addImage and shown with show().
 * Other views added later sit on top of the pager.
 */
public class GuideScrollView extends RelativeLayout {

    private final ViewPager viewPager;
    private final List<View> views = new ArrayList<>();

    public GuideScrollView(Context context) {
        super(context);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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
     * 显示已添加的图片
     */
    public void show() {
        viewPager.setAdapter(new ViewPagerAdapter(views));
    }

    /**
     * 隐藏圆点: the guide draws no page dots (its only caller hides them), so nothing is left to hide.
     */
    public void hidePoint() {
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * @return 当前页(从0开始)
     */
    public int getPostion() {
        return viewPager.getCurrentItem();
    }
}
