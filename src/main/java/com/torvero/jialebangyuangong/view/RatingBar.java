package com.torvero.jialebangyuangong.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 评价星级: the platform's small five-star indicator, the first setStar(n) stars filled.
 */
public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
    }

    /**
     * 设置点亮的星数(0-5)
     */
    public void setStar(int star) {
        setRating(star);
    }
}
