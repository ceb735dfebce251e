// Stand-in for LRecyclerView's LRecyclerViewAdapter (not served here): wraps the app's adapter and adds one footer row that shows the loading or no-more hint.
package com.github.jdsjlzx.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Far from any view type an app adapter would use. */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private final RecyclerView.Adapter mInnerAdapter;
    private boolean mFooterEnabled = true;
    /** The footer's text, or null while it is hidden. */
    private CharSequence mFooterText;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
        // The app's adapters only ever report that all their data changed.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mInnerAdapter.getItemCount() + (mFooterEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return mFooterEnabled && position == mInnerAdapter.getItemCount() ? TYPE_FOOTER : mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            footer.setGravity(Gravity.CENTER);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FooterHolder(footer);
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            TextView footer = (TextView) holder.itemView;
            footer.setText(mFooterText);
            // A hidden footer takes no room.
            footer.getLayoutParams().height = mFooterText == null ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            footer.setVisibility(mFooterText == null ? View.INVISIBLE : View.VISIBLE);
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position);
    }

    // ---- driven by LRecyclerView ----

    void setFooterEnabled(boolean enabled) {
        if (mFooterEnabled != enabled) {
            mFooterEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    void setFooterText(CharSequence text) {
        mFooterText = text;
        if (mFooterEnabled) {
            notifyItemChanged(mInnerAdapter.getItemCount());
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(TextView itemView) {
            super(itemView);
        }
    }
}
