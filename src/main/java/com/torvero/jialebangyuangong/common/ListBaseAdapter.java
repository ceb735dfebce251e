/*
 * Base RecyclerView adapter that keeps its rows in mDataList. getItemCount reports the list size,
 * each new row is inflated from the subclass's getLayoutId, and binding is handed to
 * onBindItemHolder with only the position, so subclasses read mDataList themselves. addAll, remove
 * and clear change the list and then redraw every row through notifyDataSetChanged.
 */
package com.torvero.jialebangyuangong.common;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a list: every row uses getLayoutId() and is bound by
 * onBindItemHolder.
 */
public abstract class ListBaseAdapter<T> extends RecyclerView.Adapter<SuperViewHolder> {
    protected Context mContext;
    private LayoutInflater mInflater;
    protected List<T> mDataList = new ArrayList<>();

    public ListBaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params without adding it; RecyclerView attaches the row itself.
        View itemView = mInflater.inflate(getLayoutId(), parent, false);
        return new SuperViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void onBindItemHolder(SuperViewHolder holder, int position);

    /**
     * The list itself is returned, so changes made through it only show once the adapter is
     * notified.
     */
    public List<T> getDataList() {
        return mDataList;
    }

    /**
     * Appends the items; null adds nothing.
     */
    public void addAll(Collection<T> list) {
        if (list == null) {
            return;
        }
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // A position outside 0..size-1 makes the list throw IndexOutOfBoundsException before any
        // redraw.
        mDataList.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }
}
