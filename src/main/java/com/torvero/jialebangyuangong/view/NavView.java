package com.torvero.jialebangyuangong.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 底部导航的一个标签: a TextView that its NavGroup reports when tapped; its android:tag is the
 * index of the page it shows.
 */
public class NavView extends AppCompatTextView {

    public NavView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
