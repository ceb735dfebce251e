/*
 * Binds repair-order records into rows. Each row shows the order number, a fixed placeholder car
 * image, the address and the worker price. It also shows the order's repair item titles joined by
 * "、". Tapping a row opens FixOrderDetailsActivity with the order's w_status and the record
 * itself.
 */
package com.torvero.jialebangyuangong.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.WashOrderBean;
import com.torvero.jialebangyuangong.common.ListBaseAdapter;
import com.torvero.jialebangyuangong.common.SuperViewHolder;
import com.torvero.jialebangyuangong.ui.activity.FixOrderDetailsActivity;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.GlideManager;

public class FixOrderAdapter extends ListBaseAdapter<WashOrderBean> {
    private Context context;

    public FixOrderAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_fix_order;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        WashOrderBean washOrderBean = getDataList().get(position);
        TextView orderNo = holder.getView(R.id.order_no);
        TextView msgType = holder.getView(R.id.msg_type);
        ImageView orderCarPicture = holder.getView(R.id.order_car_picture);
        TextView orderCarNo = holder.getView(R.id.order_car_no);
        TextView orderCarColor = holder.getView(R.id.order_car_color);
        TextView tvTotalPrice = holder.getView(R.id.tv_total_price);

        orderNo.setText("订单号：" + washOrderBean.getO_num());
        // The picture is always the same bundled resource with corner radius 3, not an image taken
        // from the order.
        GlideManager.loadCircleRadImg(R.mipmap.e10_bg1, orderCarPicture, 3);
        orderCarNo.setText(washOrderBean.getAddress());
        // Titles are appended each with a trailing "、". For example, titles A and B give "A、B、",
        // and the trim below makes that "A、B". A null list leaves the string empty.
        String repairTypes = "";
        if (washOrderBean.getRepairs_types() != null) {
            for (WashOrderBean.RepairsTypesBean type : washOrderBean.getRepairs_types()) {
                repairTypes = repairTypes + type.getRepairs_title() + "、";
            }
        }
        // The trim runs only when this check passes. On an empty string, substring(0, -1) would
        // throw.
        if (AppUtil.isNoEmpty(repairTypes)) {
            repairTypes = repairTypes.substring(0, repairTypes.length() - 1);
        }
        orderCarColor.setText("维修项目：" + repairTypes);
        tvTotalPrice.setText(washOrderBean.getWorker_price());

        // The record is looked up again by the bound position when the row is tapped, not captured
        // at bind time.
        holder.itemView.setOnClickListener(view -> {
            FixOrderDetailsActivity.start(context, getDataList().get(position).getW_status(), getDataList().get(position));
        });
    }

}
