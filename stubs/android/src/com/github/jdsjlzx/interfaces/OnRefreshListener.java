// Stand-in for LRecyclerView's refresh listener (not served here): told when the list should reload from the start.
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
