/*
 * Binds balance-detail records into list rows. Each row shows the record's creation time as a
 * yyyy/MM/dd date. The adapter's type picks how the amount reads: type 2 shows a "+¥" amount
 * titled with the order number, and any other type shows a "-¥" amount under a fixed withdrawal
 * title.
 */
package com.torvero.jialebangyuangong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.BalanceDetails;
import com.torvero.jialebangyuangong.common.ListBaseAdapter;
import com.torvero.jialebangyuangong.common.SuperViewHolder;
import com.torvero.jialebangyuangong.utils.AppUtil;

public class BalanceDetailsAdapter extends ListBaseAdapter<BalanceDetails> {
    private Context context;
    /**
     * Defaults to 0, which takes the withdrawal branch until setType(2) is called.
     */
    private int type;

    public BalanceDetailsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only stores the value and does not refresh rows, so call it before the data is bound or
     * notify the adapter afterwards.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_balance_details;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        BalanceDetails balanceDetails = getDataList().get(position);
        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView tvMoney = holder.getView(R.id.tv_money);
        // create_time must be a numeric string, because Long.parseLong throws
        // NumberFormatException on null or non-digit text and binding would fail.
        tvTime.setText(AppUtil.getDateTime(Long.parseLong(balanceDetails.getCreate_time()), "yyyy/MM/dd"));
        // Only the exact value 2 selects the income layout. Type 1, 0 or any other value falls to
        // the withdrawal text.
        if (this.type == 2) {
            tvMoney.setText("+¥" + balanceDetails.getMoney());
            tvTitle.setText("订单号：" + balanceDetails.getO_num());
        } else {
            tvTitle.setText("提现");
            tvMoney.setText("-¥" + balanceDetails.getMoney());
        }
        RelativeLayout rlMain = holder.getView(R.id.rl_main);
        // Only the first row gets a dp_10 top margin, which sets it off from the list's top edge;
        // a recycled row at another position gets it cleared.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) rlMain.getLayoutParams();
        params.topMargin = position == 0 ? this.mContext.getResources().getDimensionPixelSize(R.dimen.dp_10) : 0;
        rlMain.setLayoutParams(params);
    }
}
