/*
 * Pages through a caller-supplied list of ImageViews. The view for each position is added to the
 * pager when the page is created and removed when the pager destroys it. The views themselves
 * serve as the page keys.
 */
package com.torvero.jialebangyuangong.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class ImgPagerAdapter extends PagerAdapter {
    private List<ImageView> data;

    public ImgPagerAdapter(List<ImageView> data) {
        this.data = data;
    }

    public List<ImageView> getData() {
        return this.data;
    }

    public void setData(List<ImageView> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages, so the pager never asks instantiateItem for a
        // page.
        if (this.data == null || this.data.size() <= 0) {
            return 0;
        }
        return this.data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page key is its own view, so identity comparison is enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Uses the same modulo mapping as instantiateItem, so the view removed is the one that was
        // added for this position.
        container.removeView(this.data.get(position % this.data.size()));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (this.data == null || this.data.size() == 0) {
            return null;
        }
        View view = this.data.get(position % this.data.size());
        // A view can have only one parent, and addView throws IllegalStateException otherwise. A
        // view still attached elsewhere is therefore detached first.
        if (view.getParent() == null) {
            container.addView(view);
        } else {
            ((ViewGroup) view.getParent()).removeView(view);
            container.addView(view);
        }
        return this.data.get(position % this.data.size());
    }
}
