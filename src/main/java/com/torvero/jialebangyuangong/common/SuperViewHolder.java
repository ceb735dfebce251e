/*
 * RecyclerView view holder that caches child views by id and offers chained setters for text,
 * images, visibility and text decoration. Every setter returns this, so calls can be chained on
 * one holder.
 */
package com.torvero.jialebangyuangong.common;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.jialebangyuangong.utils.GlideManager;

public class SuperViewHolder extends RecyclerView.ViewHolder {
    //缓存已查找过的控件
    private SparseArray<View> views;

    public SuperViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<>();
    }


    /**
     * The first lookup for an id runs findViewById and stores the result; a stored null is
     * searched again next time, because get returns null for it too. The cast is unchecked, so a
     * wrong target type fails at the caller.
     */
    public <T extends View> T getView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }
        return (T) v;
    }

    //***************************************************
    public SuperViewHolder setText(int id, String text) {
        TextView tv = getView(id);
        tv.setText(text);
        return this;
    }

    /**
     * Loading goes through GlideManager's rounded-image path from a URL.
     */
    public SuperViewHolder setRoundImage(int id, String imgUrl) {
        ImageView iv = getView(id);
        GlideManager.loadRoundImg(imgUrl, iv);
        return this;
    }

    public SuperViewHolder setNormalImage(int id, int resId) {
        ImageView iv = getView(id);
        GlideManager.loadImg(resId,iv);
        return this;
    }

    /**
     * Hidden views use GONE, not INVISIBLE, so they also give up their space in the item layout.
     */
    public SuperViewHolder setVisible(int id, boolean visible) {
        if (visible) {
            getView(id).setVisibility(View.VISIBLE);
        } else {
            getView(id).setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * 给TextView添加中划线或下划线
     *
     * @param id 控件id
     * @param flag 1为中划线,2为下划线
     */
    public SuperViewHolder setTextViewLine(int id, int flag) {
        // setFlags replaces the paint flags, so strike-through and underline exclude each other;
        // anti-aliasing is set again with either. Any other flag value leaves the paint unchanged.
        TextView mTxt = getView(id);
        switch (flag) {
            case 1:
                mTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中划线
                break;
            case 2:
                mTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);  //下划线
                break;
            default:

        }
        return this;
    }

}
