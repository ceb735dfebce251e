/*
 * Lists wash-car orders. Each row is filled from the order bean and from car details parsed out of
 * its d_other JSON string. Tapping a row opens the wash detail screen for that order, passing its
 * w_status.
 */
package com.torvero.jialebangyuangong.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.WashOrderBean;
import com.torvero.jialebangyuangong.common.ListBaseAdapter;
import com.torvero.jialebangyuangong.common.SuperViewHolder;
import com.torvero.jialebangyuangong.ui.activity.WashCarOrderDetailsActivity;
import com.torvero.jialebangyuangong.utils.AppUtil;

public class WashCarOrderAdapter extends ListBaseAdapter<WashOrderBean> {
    private Context context;

    public WashCarOrderAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_wash_car_order;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        WashOrderBean bean = getDataList().get(position);
        TextView tvOrderNum = holder.getView(R.id.order_no);
        tvOrderNum.setText("订单号：" + bean.getO_num());
        TextView tvCarService = holder.getView(R.id.msg_type);
        ImageView ivCover = holder.getView(R.id.type_one_cover);
        TextView tvCarTitle = holder.getView(R.id.car_title1);
        TextView tvService = holder.getView(R.id.tv_service);
        TextView tvCarTime = holder.getView(R.id.tv_car_time);
        TextView tvPrice = holder.getView(R.id.tv_total_price);

        // d_other holds car_icon, car_num, car_brand, car_type and car_color. The icon path is
        // appended to a fixed image host, and the rest form one title such as [plate]brand type
        // color.
        JSONObject otherDataJSONObject = JSON.parseObject(bean.getD_other());
        Glide.with(context).load("http://api.orders.example/" + otherDataJSONObject.getString("car_icon")).into(ivCover);
        tvCarTitle.setText("[" + otherDataJSONObject.getString("car_num") + "]" + otherDataJSONObject.getString("car_brand") + " " +
                otherDataJSONObject.getString("car_type") + " " + otherDataJSONObject.getString("car_color"));
        // Business names are joined with '+' and the last '+' is dropped, so Wash and Polish read
        // Wash+Polish. With no types the text stays empty.
        StringBuilder temp = new StringBuilder();
        for (WashOrderBean.WashTypeBean washBean : bean.getWash_type()) {
            temp.append(washBean.getBusines_name()).append("+");
        }
        tvService.setText(AppUtil.isNoEmpty(temp.toString()) ?
                temp.toString().substring(0, temp.toString().length() - 1) : temp.toString());
        // d_booking_time is a numeric string, parsed to long and formatted with two spaces between
        // the date and the time.
        tvCarTime.setText(AppUtil.getDateTime(Long.parseLong(bean.getD_booking_time()), "yyyy-MM-dd  HH:mm:ss"));
        tvPrice.setText(bean.getWorker_price());
        // Unlike the mixed order adapter, the status passed on is the order's own w_status, not a
        // tab code.
        holder.itemView.setOnClickListener(v -> {
            WashCarOrderDetailsActivity.start(context, getDataList().get(position).getW_status(), getDataList().get(position));
        });
    }
}
