/*
 * Shows one wash-type entry per row by writing its wash name into tv_name, which is the only field
 * bound.
 */
package com.torvero.jialebangyuangong.adapter;

import android.content.Context;
import android.widget.TextView;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.WashOrderDetailBean;
import com.torvero.jialebangyuangong.common.ListBaseAdapter;
import com.torvero.jialebangyuangong.common.SuperViewHolder;

public class OrderDetailsTypeAdapter extends ListBaseAdapter<WashOrderDetailBean.DataBean.WashBean> {
    public OrderDetailsTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_orderdetailstype;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // A null entry returns before any view is touched, so the row keeps the name from its
        // previous binding.
        if (mDataList.get(position) == null) return;
        TextView tvName = holder.getView(R.id.tv_name);
        tvName.setText(mDataList.get(position).getWash_name());
    }
}
