// Stand-in for LRecyclerView (not served here): a RecyclerView with pull-to-refresh (the rows move down as the finger pulls) and load-more at the end (a footer row of LRecyclerViewAdapter).
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

/**
 * The header draws nothing and the footer shows its hint text only: the colour, style and arrow
 * setters are accepted and change nothing.
 */
public class LRecyclerView extends RecyclerView {

    /** A pull moves the rows by half the finger's way. */
    private static final float DRAG_RATE = 2f;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private LRecyclerViewAdapter mWrapAdapter;

    private boolean mPullRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mNoMore;

    private String mLoadingHint;
    private String mNoMoreHint;

    /** A pull this far (50dp) refreshes on release; while pulling, the top padding grows by mPull. */
    private final int mRefreshDistance;
    private final int mBasePaddingTop;
    private float mPull;
    private float mLastY = -1;

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        mBasePaddingTop = getPaddingTop();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mWrapAdapter = adapter instanceof LRecyclerViewAdapter ? (LRecyclerViewAdapter) adapter : null;
        super.setAdapter(adapter);
        if (mWrapAdapter != null) {
            mWrapAdapter.setFooterEnabled(mLoadMoreEnabled);
            updateFooter();
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    /** Without load-more the list has no footer row. */
    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
        if (mWrapAdapter != null) {
            mWrapAdapter.setFooterEnabled(enabled);
        }
        updateFooter();
    }

    public void setHeaderViewColor(int indicatorColor, int hintColor, int backgroundColor) {
    }

    public void setFooterViewColor(int indicatorColor, int hintColor, int backgroundColor) {
    }

    /**
     * Footer texts while loading, when there is no more, and on a network error. The callers
     * report no network errors to the list, so the last one is never shown.
     */
    public void setFooterViewHint(String loading, String noMore, String noNetWork) {
        mLoadingHint = loading;
        mNoMoreHint = noMore;
        updateFooter();
    }

    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
    }

    /** Starts a refresh as a pull would: load-more and no-more are reset and the refresh listener is called. */
    public void refresh() {
        mNoMore = false;
        mLoadingMore = false;
        mRefreshing = true;
        updateFooter();
        mRefreshListener.onRefresh();
    }

    /** Ends the running refresh or load-more; pageSize is the number of rows that came in. */
    public void refreshComplete(int pageSize) {
        mRefreshing = false;
        mLoadingMore = false;
        updateFooter();
    }

    /** With no-more set, reaching the end shows the no-more hint instead of loading. */
    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
        mLoadingMore = false;
        updateFooter();
    }

    private void updateFooter() {
        if (mWrapAdapter != null) {
            mWrapAdapter.setFooterText(!mLoadMoreEnabled ? null : mLoadingMore ? mLoadingHint : mNoMore ? mNoMoreHint : null);
        }
    }

    /** Load more: when scrolling stops with the app's last row in view. */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadMoreListener == null || !mLoadMoreEnabled
                || mRefreshing || mLoadingMore || mNoMore) {
            return;
        }
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        if (lm.getChildCount() == 0) {
            return;
        }
        // The footer may have no height, so the app's last row (just above it) being in view
        // counts as the end.
        int lastRow = lm.getItemCount() - 2;
        if (lastRow >= 0 && lm.findLastVisibleItemPosition() >= lastRow) {
            mLoadingMore = true;
            updateFooter();
            // Brings the footer with the loading hint into view.
            scrollToPosition(lm.getItemCount() - 1);
            mLoadMoreListener.onLoadMore();
        }
    }

    /** Pull to refresh: a pull that starts at the top of the list and goes far enough refreshes on release. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A row that takes the down event leaves this view only the moves.
        if (mLastY == -1) {
            mLastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getRawY() - mLastY;
                mLastY = e.getRawY();
                // Once the rows moved down, they sit lower than laid out until the next layout pass,
                // so only the start of a pull asks whether the list is at its top.
                if (mPullRefreshEnabled && !mRefreshing && (mPull > 0 || dy > 0 && !canScrollVertically(-1))) {
                    setPull(Math.max(0, mPull + dy / DRAG_RATE));
                    if (mPull > 0) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mPull >= mRefreshDistance && !mRefreshing) {
                    refresh();
                }
                setPull(0);
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    private void setPull(float pull) {
        mPull = pull;
        setPadding(getPaddingLeft(), mBasePaddingTop + (int) pull, getPaddingRight(), getPaddingBottom());
    }
}
