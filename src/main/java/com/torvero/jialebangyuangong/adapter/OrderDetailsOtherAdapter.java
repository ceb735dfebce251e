/*
 * Fills one row per wash-order 'other' entry with that entry's wash name and brand, read from the
 * base class's data list by position. Null entries are skipped, so their recycled row keeps the
 * text from its last binding.
 */
package com.torvero.jialebangyuangong.adapter;

import android.content.Context;
import android.widget.TextView;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.WashOrderDetailBean;
import com.torvero.jialebangyuangong.common.ListBaseAdapter;
import com.torvero.jialebangyuangong.common.SuperViewHolder;

public class OrderDetailsOtherAdapter extends ListBaseAdapter<WashOrderDetailBean.DataBean.OtherBean> {
    public OrderDetailsOtherAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_orderdetailsother;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // A null entry returns before any view is touched, so neither text view is cleared for it.
        if (mDataList.get(position) == null) return;
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvDesc = holder.getView(R.id.tv_desc);
        tvName.setText(mDataList.get(position).getWash_name());
        tvDesc.setText(mDataList.get(position).getWash_brand());
    }
}
