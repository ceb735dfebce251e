package com.torvero.jialebangyuangong.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 标题栏图标按钮: the ImageView type of the header's right icon (head_vRight in in_head_right),
 * which OrderDetailsActivity casts it to. As an AppCompatImageView it takes android:tint.
 */
public class TintImageView extends AppCompatImageView {

    public TintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
