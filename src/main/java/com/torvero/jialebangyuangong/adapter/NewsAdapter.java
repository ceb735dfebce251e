/*
 * Binds a list of strings to the item_news row layout without putting any string into the row.
 * Each row only gets a click listener that opens the news detail screen using the adapter's
 * context.
 */
package com.torvero.jialebangyuangong.adapter;

import android.content.Context;
import android.view.View;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.common.ListBaseAdapter;
import com.torvero.jialebangyuangong.common.SuperViewHolder;
import com.torvero.jialebangyuangong.ui.activity.workers.NewsDetailsActivity;

public class NewsAdapter extends ListBaseAdapter<String> {
    /**
     * Kept so the click listener can start the detail activity; the same context also goes to the
     * base class.
     */
    private Context context;

    public NewsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_news;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDetailsActivity.start(context);
            }
        });
    }
}
