// Stand-in for LRecyclerView's load-more listener (not served here): told when the list was scrolled to its end.
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
