// Stand-in for LRecyclerView (not served here): a RecyclerView with pull-to-refresh (a header drawn above the rows) and load-more at the end (a footer row of LRecyclerViewAdapter).
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {

    /** A pull moves the header by half the finger's way. */
    private static final float DRAG_RATE = 2f;

    private static final String HINT_PULL = "下拉刷新";
    private static final String HINT_RELEASE = "释放立即刷新";
    private static final String HINT_REFRESHING = "正在刷新...";

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private LRecyclerViewAdapter mWrapAdapter;

    private boolean mPullRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mNoMore;

    private String mLoadingHint = "正在加载...";
    private String mNoMoreHint = "没有更多了";
    private int mFooterTextColor = 0xFF999999;
    private int mFooterBgColor;

    // Header: the top padding grows by mHeaderOffset and the hint is drawn in that space.
    private final int mHeaderHeight;
    private final int mBasePaddingTop;
    private float mHeaderOffset;
    private float mLastY = -1;
    private final Paint mHeaderBgPaint = new Paint();
    private final Paint mHeaderTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mArrow;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHeaderHeight = dp(50);
        mBasePaddingTop = getPaddingTop();
        mHeaderBgPaint.setColor(0);
        mHeaderTextPaint.setColor(0xFF999999);
        mHeaderTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        mHeaderTextPaint.setTextAlign(Paint.Align.CENTER);
        mIndicatorPaint.setColor(0xFF999999);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mWrapAdapter = adapter instanceof LRecyclerViewAdapter ? (LRecyclerViewAdapter) adapter : null;
        super.setAdapter(adapter);
        if (mWrapAdapter != null) {
            mWrapAdapter.setFooterEnabled(mLoadMoreEnabled);
            mWrapAdapter.setFooterColors(mFooterTextColor, mFooterBgColor);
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
        if (!enabled && !mRefreshing) {
            setHeaderOffset(0);
        }
    }

    /** Without load-more the list has no footer row. */
    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
        if (!enabled) {
            mLoadingMore = false;
        }
        if (mWrapAdapter != null) {
            mWrapAdapter.setFooterEnabled(enabled);
        }
        updateFooter();
    }

    /** Colour resources of the header's indicator, hint text and background. */
    public void setHeaderViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        mIndicatorPaint.setColor(ContextCompat.getColor(getContext(), indicatorColor));
        mHeaderTextPaint.setColor(ContextCompat.getColor(getContext(), hintColor));
        mHeaderBgPaint.setColor(ContextCompat.getColor(getContext(), backgroundColor));
        invalidate();
    }

    /** Colour resources of the footer's indicator, hint text and background; the footer shows text only. */
    public void setFooterViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        mFooterTextColor = ContextCompat.getColor(getContext(), hintColor);
        mFooterBgColor = ContextCompat.getColor(getContext(), backgroundColor);
        if (mWrapAdapter != null) {
            mWrapAdapter.setFooterColors(mFooterTextColor, mFooterBgColor);
        }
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

    /** The stand-in draws a single kind of refresh indicator. */
    public void setRefreshProgressStyle(int style) {
    }

    /** The stand-in's footer shows its hint text only. */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /** Drawable resource shown beside the header hint while pulling. */
    public void setArrowImageView(int resId) {
        mArrow = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /**
     * Starts a refresh as a pull would: load-more and no-more are reset, the header shows the
     * refreshing hint, and the refresh listener is called.
     */
    public void refresh() {
        mNoMore = false;
        mLoadingMore = false;
        mRefreshing = true;
        if (mPullRefreshEnabled) {
            setHeaderOffset(mHeaderHeight);
        }
        updateFooter();
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    /** Ends the running refresh or load-more; pageSize is the number of rows that came in. */
    public void refreshComplete(int pageSize) {
        mRefreshing = false;
        mLoadingMore = false;
        setHeaderOffset(0);
        updateFooter();
    }

    /** With no-more set, reaching the end shows the no-more hint instead of loading. */
    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
        if (noMore) {
            mLoadingMore = false;
        }
        updateFooter();
    }

    private void updateFooter() {
        if (mWrapAdapter == null) {
            return;
        }
        final CharSequence text = !mLoadMoreEnabled ? null
                : mLoadingMore ? mLoadingHint
                : mNoMore ? mNoMoreHint
                : null;
        if (isComputingLayout()) {
            post(new Runnable() {
                @Override
                public void run() {
                    mWrapAdapter.setFooterText(text);
                }
            });
        } else {
            mWrapAdapter.setFooterText(text);
        }
    }

    // ---- load more: when scrolling stops with the app's last row in view ----

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadMoreListener == null || !mLoadMoreEnabled
                || mRefreshing || mLoadingMore || mNoMore) {
            return;
        }
        LayoutManager lm = getLayoutManager();
        if (!(lm instanceof LinearLayoutManager) || lm.getChildCount() == 0) {
            return;
        }
        // The footer may have no height, so the app's last row (just above it) being in view
        // counts as the end.
        int lastRow = lm.getItemCount() - 2;
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        if (lastRow >= 0 && last >= lastRow) {
            mLoadingMore = true;
            updateFooter();
            // Brings the footer with the loading hint into view.
            scrollToPosition(lm.getItemCount() - 1);
            mLoadMoreListener.onLoadMore();
        }
    }

    // ---- pull to refresh ----

    @Override
    public boolean onTouchEvent(MotionEvent e) {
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
                // Once the header shows, the rows sit lower than laid out until the next layout pass,
                // so only the start of a pull asks whether the list is at its top.
                if (mPullRefreshEnabled && !mRefreshing
                        && (mHeaderOffset > 0 || dy > 0 && !canScrollVertically(-1))) {
                    setHeaderOffset(Math.max(0, mHeaderOffset + dy / DRAG_RATE));
                    if (mHeaderOffset > 0) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mHeaderOffset > 0 && !mRefreshing) {
                    if (mHeaderOffset >= mHeaderHeight) {
                        refresh();
                    } else {
                        setHeaderOffset(0);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    private void setHeaderOffset(float offset) {
        if (offset == mHeaderOffset) {
            return;
        }
        mHeaderOffset = offset;
        setPadding(getPaddingLeft(), mBasePaddingTop + (int) offset, getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderOffset <= 0) {
            return;
        }
        float top = mBasePaddingTop;
        float bottom = top + mHeaderOffset;
        canvas.drawRect(0, top, getWidth(), bottom, mHeaderBgPaint);
        String hint = mRefreshing ? HINT_REFRESHING : mHeaderOffset >= mHeaderHeight ? HINT_RELEASE : HINT_PULL;
        float centerY = bottom - mHeaderHeight / 2f;
        float textWidth = mHeaderTextPaint.measureText(hint);
        Paint.FontMetrics fm = mHeaderTextPaint.getFontMetrics();
        canvas.drawText(hint, getWidth() / 2f, centerY - (fm.ascent + fm.descent) / 2, mHeaderTextPaint);
        float markX = getWidth() / 2f - textWidth / 2 - dp(20);
        if (mRefreshing) {
            canvas.drawCircle(markX, centerY, dp(5), mIndicatorPaint);
        } else if (mArrow != null) {
            int size = dp(20);
            canvas.save();
            if (mHeaderOffset >= mHeaderHeight) {
                canvas.rotate(180, markX, centerY);
            }
            mArrow.setBounds((int) markX - size / 2, (int) centerY - size / 2, (int) markX + size / 2, (int) centerY + size / 2);
            mArrow.draw(canvas);
            canvas.restore();
        }
    }
}
