/*
 * Lists shopping orders, one row per order, with its number, its worker price and a nested
 * vertical list of the order's goods. Each bind builds a fresh goods adapter inside the row. Both
 * the outer row and every goods line open the shopping detail screen for the whole order, passing
 * the order's w_status as the status code.
 */
package com.torvero.jialebangyuangong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.WashOrderBean;
import com.torvero.jialebangyuangong.common.ListBaseAdapter;
import com.torvero.jialebangyuangong.common.SuperViewHolder;
import com.torvero.jialebangyuangong.ui.activity.ShoppingOrderDetailsActivity;
import com.torvero.jialebangyuangong.utils.GlideManager;

public class ShoppingOrderAdapter extends ListBaseAdapter<WashOrderBean> {

    /**
     * Used only to start the detail screen from the outer row; goods lines use the base class's
     * mContext instead.
     */
    private Context context;

    public ShoppingOrderAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_shopping_order;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        WashOrderBean bean = getDataList().get(position);
        //订单编号
        TextView tvNum = holder.getView(R.id.order_no);
        tvNum.setText("订单号：" + bean.getO_num());
        TextView msgType = holder.getView(R.id.msg_type);
        TextView tvPrice = holder.getView(R.id.tv_total_price);
        RecyclerView lrGoods = holder.getView(R.id.lr_goods);
        // The worker price is shown as stored, with no default when it is empty.
        tvPrice.setText(bean.getWorker_price());
        //设置布局管理器
        lrGoods.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Nested scrolling and touch focus are turned off, so scroll gestures stay with the outer
        // list and the inner list does not take focus when touched.
        lrGoods.setNestedScrollingEnabled(false);
        lrGoods.setFocusableInTouchMode(false);
        // An anonymous adapter per row keeps each order's goods separate; it is replaced whenever
        // the row binds again.
        ListBaseAdapter<WashOrderBean.GoodsBean> goodsAdapter = new ListBaseAdapter<WashOrderBean.GoodsBean>(mContext) {
            @Override
            public int getLayoutId() {
                return R.layout.adapter_goods;
            }

            @Override
            public void onBindItemHolder(SuperViewHolder goodsHolder, int goodsPosition) {
                goodsHolder.setTextViewLine(R.id.tv_origin_price, 1);
                goodsHolder.getView(R.id.llayout_type_three).setBackgroundColor(Color.parseColor("#f5f5f5"));
                // Each goods line shows the cover from the fixed image host plus g_toppic with
                // corner radius 3, then its name, intro, new and original price, and the count as
                // x plus num, e.g. x3.
                WashOrderBean.GoodsBean goodsBean = getDataList().get(goodsPosition);
                //商品图片
                ImageView ivShopping = goodsHolder.getView(R.id.iv_shopping);
                //订单名称
                TextView tvGoodsTitle = goodsHolder.getView(R.id.tv_goods_title);
                //订单描述
                TextView tvIntro = goodsHolder.getView(R.id.tv_intro);
                //订单新价格
                TextView tvNewPrice = goodsHolder.getView(R.id.tv_shopping_price);
                //商品原价
                TextView tvOriginPrice = goodsHolder.getView(R.id.tv_origin_price);
                TextView tvnum = goodsHolder.getView(R.id.tv_shopping_num);

                GlideManager.loadCircleRadImg("http://api.orders.example/" + (goodsBean.getG_toppic()), ivShopping, 3);
                tvGoodsTitle.setText(goodsBean.getG_name());
                tvIntro.setText(goodsBean.getG_intro());
                tvNewPrice.setText(goodsBean.getG_new_price());
                tvOriginPrice.setText(goodsBean.getG_price());
                tvnum.setText("x" + goodsBean.getNum());
                // The lambda captures the outer position, so every goods line of one order opens
                // that same order rather than a single goods item.
                goodsHolder.itemView.setOnClickListener(v -> {
                    ShoppingOrderDetailsActivity.start(mContext, ShoppingOrderAdapter.this.getDataList().get(position).getW_status(), ShoppingOrderAdapter.this.getDataList().get(position));
                });
            }
        };
        lrGoods.setAdapter(goodsAdapter);
        goodsAdapter.addAll(bean.getGoods());
        goodsAdapter.notifyDataSetChanged();
        // Tapping outside the goods list opens the same detail screen, looking the order up again
        // by position at tap time.
        holder.itemView.setOnClickListener(v -> {
            ShoppingOrderDetailsActivity.start(context, getDataList().get(position).getW_status(), getDataList().get(position));
        });
    }
}
