/*
 * Binds message entries into rows. Each row shows the title, a creation time formatted as
 * yyyy-MM-dd HH:mm, and a red dot unless is_read equals 1. Tapping a row starts
 * MessageDetailsActivity with the entry's id under the "message_id" extra.
 */
package com.torvero.jialebangyuangong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.MessageBean;
import com.torvero.jialebangyuangong.common.ListBaseAdapter;
import com.torvero.jialebangyuangong.common.SuperViewHolder;
import com.torvero.jialebangyuangong.ui.mine.MessageDetailsActivity;
import com.torvero.jialebangyuangong.utils.AppUtil;

public class MessageListAdapter extends ListBaseAdapter<MessageBean.DataBeanX.DataBean> {
    private Context context;

    public MessageListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_news;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        MessageBean.DataBeanX.DataBean dataBean = this.mDataList.get(position);
        // A null entry returns early, so a recycled row keeps whatever it showed for its previous
        // item.
        if (dataBean == null) {
            return;
        }
        TextView tvTitle = holder.getView(R.id.tv_news_title);
        TextView tvContent = holder.getView(R.id.tv_news_content);
        ImageView redSpot = holder.getView(R.id.iv_is_read);
        // Only the value 1 hides the dot. Zero or any other value shows it as unread.
        if (dataBean.getIs_read() == 1) {
            redSpot.setVisibility(View.GONE);
        } else {
            redSpot.setVisibility(View.VISIBLE);
        }
        tvTitle.setText(dataBean.getTitle());
        // create_time must parse as a long, or Long.parseLong throws during binding.
        tvContent.setText(AppUtil.getDateTime(Long.parseLong(dataBean.getCreate_time()), "yyyy-MM-dd HH:mm"));
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(this.context, MessageDetailsActivity.class);
            // The id is read from the list at tap time by the bound position. Marking the message
            // read is not done here.
            intent.putExtra("message_id", this.mDataList.get(position).getId());
            this.context.startActivity(intent);
        });
    }
}
