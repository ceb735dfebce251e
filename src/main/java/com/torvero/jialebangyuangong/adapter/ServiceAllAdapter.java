/*
 * Binds the mixed order list. Each row is a wash order (o_type 1), a repair order (o_type 2) or,
 * for any other value, a shopping order; the row shows one of three sub-layouts and fills it from
 * that order. The tab code set through setType and the stored user_type together decide the header
 * text, time label, action button and staff block. setType should be called before rows bind,
 * since the code is read on every bind and starts at 0. Row taps open the detail screen that
 * matches o_type, and the action button hands the order to the ClickDel callback.
 */
package com.torvero.jialebangyuangong.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.WashOrderBean;
import com.torvero.jialebangyuangong.common.ListBaseAdapter;
import com.torvero.jialebangyuangong.common.MyApplication;
import com.torvero.jialebangyuangong.common.SuperViewHolder;
import com.torvero.jialebangyuangong.ui.activity.FixOrderDetailsActivity;
import com.torvero.jialebangyuangong.ui.activity.ShoppingOrderDetailsActivity;
import com.torvero.jialebangyuangong.ui.activity.WashCarOrderDetailsActivity;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.GlideManager;

public class ServiceAllAdapter extends ListBaseAdapter<WashOrderBean> {
    private Context context;
    /**
     * Tab code read at bind time. -1 shows the order category and the action button, and other
     * values show the accepting worker's name. For wash orders it also picks the time label: -1
     * and 0 give estimated start, 1 estimated finish, 2 finish time, and anything else an empty
     * label.
     */
    private int type;
    /**
     * Receives the tapped row's order from the action button; the host decides what the tap does.
     */
    private ClickDel clickDel;

    public ServiceAllAdapter(Context context, ClickDel clickDel) {
        super(context);
        this.context = context;
        this.clickDel = clickDel;
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_serviceall;
    }

    /**
     * Does not refresh rows by itself, so rows already on screen keep their old labels until they
     * are rebound.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        WashOrderBean bean = getDataList().get(position);
        // Exactly one of the three sub-layouts stays visible. Any o_type other than 1 or 2, such
        // as 0 or 3, falls to the shopping layout.
        if (bean.getO_type() == 1) {
            holder.setVisible(R.id.llayout_type_one, true);
            holder.setVisible(R.id.rlayout_type_two, false);
            holder.setVisible(R.id.llayout_type_three, false);
        } else if (bean.getO_type() == 2) {
            holder.setVisible(R.id.llayout_type_one, false);
            holder.setVisible(R.id.rlayout_type_two, true);
            holder.setVisible(R.id.llayout_type_three, false);
        } else {
            holder.setVisible(R.id.llayout_type_one, false);
            holder.setVisible(R.id.rlayout_type_two, false);
            holder.setVisible(R.id.llayout_type_three, true);
        }
        // The listener reads the order again at the bind-time position, tests o_type again, and
        // passes the tab code so the detail screen matches the current tab.
        holder.itemView.setOnClickListener(v -> {
            if (getDataList().get(position).getO_type() == 1) {
                WashCarOrderDetailsActivity.start(mContext, type, getDataList().get(position));
            } else if (getDataList().get(position).getO_type() == 2) {
                FixOrderDetailsActivity.start(mContext, type, getDataList().get(position));
            } else {
                ShoppingOrderDetailsActivity.start(mContext, type, getDataList().get(position));
            }
        });
        // One button serves several actions. Its label is set further down by user_type and tab,
        // while the callback always receives the row's whole order.
        holder.getView(R.id.tv_service_btn).setOnClickListener(v -> clickDel.onDel(getDataList().get(position)));
        TextView state2 = holder.getView(R.id.state2);
        //订单编号
        TextView orderNo = holder.getView(R.id.order_no);
        TextView msgType = holder.getView(R.id.msg_type);
        //总价
        TextView tvPrice = holder.getView(R.id.tv_total_price);
        TextView tvBtn = holder.getView(R.id.tv_service_btn);
        TextView tvTitle = holder.getView(R.id.tv_time_title);


        orderNo.setText(String.format("%s%s", "订单号", bean.getO_num()));
        // Read from shared storage on every bind. Values 1 and 2 get separate handling below, and
        // any other value gets neither branch's changes.
        int userType = MyApplication.myShare.getInt("user_type");
        LinearLayout llayoutStaff = holder.getView(R.id.ll_staff);
        // user_type 1 hides the staff block and shows the final price in state2 after the yuan
        // sign, so a final price of 58 reads ¥58.
        if (userType == 1) {
            llayoutStaff.setVisibility(View.GONE);
            state2.setVisibility(View.VISIBLE);
            state2.setText("¥" + bean.getO_final_price());

        } else {
            state2.setVisibility(View.GONE);
        }
        // Tab -1 labels the row with its category (car wash, repair or home shopping) in
        // parentheses and shows the action button. Every other tab hides the button and shows the
        // name of whoever accepted the order.
        if (type == -1) {
            switch (bean.getO_type()) {
                case 1:
                    msgType.setText("(洗车保养)");
                    break;
                case 2:
                    msgType.setText("(报修维修)");
                    break;
                default:
                    msgType.setText("(宅居购物)");
                    break;
            }
            tvBtn.setVisibility(View.VISIBLE);
        } else {
            tvBtn.setVisibility(View.GONE);
            msgType.setText("已接单：" + bean.getTrue_name());
        }

        ImageView ivTypeCover = holder.getView(R.id.type_one_cover);

        TextView orderTvCarName = holder.getView(R.id.order_tv_car_name);

        TextView orderService = holder.getView(R.id.order_service);
        //服务时间
        TextView orderTime = holder.getView(R.id.order_time);
        //车信息
        TextView orderTvCarInfo = holder.getView(R.id.order_tv_car_info);

        //维修图片
        ImageView ivRepair = holder.getView(R.id.order_repair_picture);
        TextView tvRepairTitle = holder.getView(R.id.order_repair_title);
        TextView tvRepairProject = holder.getView(R.id.order_repair_project);

        //预约类型标记
        TextView tvTypeTag = holder.getView(R.id.tv_type_tag);
        // Wash orders keep car details as a JSON string in d_other. car_icon is appended to a
        // fixed image host, car_num fills the bracketed name, and brand, type and color form the
        // info line separated by spaces.
        if (bean.getO_type() == 1) {
            llayoutStaff.setVisibility(View.GONE);
            JSONObject otherDataJSONObject = JSON.parseObject(bean.getD_other());
            Glide.with(context).load("http://api.orders.example/" + otherDataJSONObject.getString("car_icon")).into(ivTypeCover);
            orderTvCarName.setText("[" + otherDataJSONObject.getString("car_num") + "]");
            orderTvCarInfo.setText(otherDataJSONObject.getString("car_brand") + " " + otherDataJSONObject.getString("car_type") + " " +
                    otherDataJSONObject.getString("car_color"));
            // Service names are joined with '+' and the trailing '+' is cut, so Wash and Wax give
            // 'Wash+Wax'. With no wash types the text stays empty.
            StringBuilder temp = new StringBuilder();
            if (bean.getWash_type() != null) {
                for (WashOrderBean.WashTypeBean washBean : bean.getWash_type()) {
                    temp.append(washBean.getBusines_name()).append("+");
                }
            }
            orderService.setText(AppUtil.isNoEmpty(temp.toString()) ? temp.toString().substring(0, temp.toString().length() - 1) : temp.toString());
            String titleStr = "";
            switch (type) {
                case -1:
                case 0:
                    titleStr = "预计开始：";
                    break;
                case 1:
                    titleStr = "预计完成：";
                    break;
                case 2:
                    titleStr = "完成时间：";
                    break;
            }
            tvTitle.setText(titleStr);
            orderTime.setText(AppUtil.getDateTime(Long.parseLong(bean.getD_booking_time()), "yyyy-MM-dd  HH:mm:ss"));
            // The tag shows only when service_time_type equals the string "2"; TextUtils.equals
            // treats a null value as not matching.
            if (TextUtils.equals(bean.service_time_type, "2")) {
                tvTypeTag.setVisibility(View.VISIBLE);
            } else {
                tvTypeTag.setVisibility(View.GONE);
            }
        } else if (bean.getO_type() == 2) {
            // Repair rows always use a local maintenance icon with corner radius 3, and the
            // order's address serves as the title.
            GlideManager.loadCircleRadImg(R.mipmap.icon_maintain, ivRepair, 3);
            tvRepairTitle.setText(bean.getAddress());
            // Repair titles are joined with the Chinese enumeration comma and the last comma is
            // trimmed, so titles A and B read A、B after the 'repair items' label.
            StringBuilder temp = new StringBuilder();
            if (bean.getRepairs_types() != null) {
                for (WashOrderBean.RepairsTypesBean repairsBean : bean.getRepairs_types()) {
                    temp.append(repairsBean.getRepairs_title()).append("、");
                }
            }
            tvRepairProject.setText("维修项目：" + (AppUtil.isNoEmpty(temp.toString()) ? temp.toString().substring(0, temp.toString().length() - 1) : temp.toString()));
            TextView payType = holder.getView(R.id.order_repair_pay_type);
            // online_pay 0 is labelled offline payment; any other value, for example 1, is
            // labelled online payment.
            if (bean.online_pay == 0) {
                payType.setText("线下支付");
            } else {
                payType.setText("线上支付");
            }
        } else {
            // Shopping rows get a fresh vertical goods list and a new goods adapter on every bind,
            // so the inner list never reuses the previous order's goods.
            RecyclerView lrGoods = holder.getView(R.id.lr_goods);
            //设置布局管理器
            lrGoods.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            lrGoods.setNestedScrollingEnabled(false);
            lrGoods.setFocusableInTouchMode(false);
            ListBaseAdapter<WashOrderBean.GoodsBean> goodsAdapter = new ListBaseAdapter<WashOrderBean.GoodsBean>(mContext) {
                @Override
                public int getLayoutId() {
                    return R.layout.adapter_goods;
                }

                @Override
                public void onBindItemHolder(SuperViewHolder goodsHolder, int goodsPosition) {
                    // Each goods line gets a light grey background and the cover from the fixed
                    // host plus g_toppic at radius 3. It also shows name, intro, new and original
                    // prices, and the count prefixed with x, e.g. x2.
                    goodsHolder.setTextViewLine(R.id.tv_origin_price, 1);
                    goodsHolder.getView(R.id.llayout_type_three).setBackgroundColor(Color.parseColor("#f5f5f5"));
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
                    // Tapping a goods line opens the outer order, found by the outer row's
                    // position rather than by the goods item, and passes the outer adapter's tab
                    // code.
                    goodsHolder.itemView.setOnClickListener(v -> {
                        ShoppingOrderDetailsActivity.start(mContext, ServiceAllAdapter.this.type, ServiceAllAdapter.this.getDataList().get(position));
                    });
                }
            };
            lrGoods.setAdapter(goodsAdapter);
            if (bean.getGoods() != null) {
                goodsAdapter.addAll(bean.getGoods());
            }
            // Goods are added only when the list is not null. The notify runs either way, so an
            // order with no goods shows no lines.
            goodsAdapter.notifyDataSetChanged();
        }
        // A missing worker price is written back into the bean as 0.00 before display, so later
        // reads of this order also see 0.00.
        if (AppUtil.isEmpty(bean.getWorker_price())) {
            bean.setWorker_price("0.00");
        }
        tvPrice.setText(bean.getWorker_price());
        // Runs after the tab logic, so for user_type 2 the button label, msgType and the staff block
        // are set last.
        if (userType == 2) {
            tvBtn.setText("立即抢单");
            msgType.setVisibility(View.GONE);
            llayoutStaff.setVisibility(View.VISIBLE);
        }
        // For user_type 1 on tab 0 the button is shown again as 'change worker', overriding the
        // hide applied to tabs other than -1 above.
        if (userType == 1 && type == 0) {
            tvBtn.setText("更改工人");
            tvBtn.setVisibility(View.VISIBLE);
        }
    }

    public interface ClickDel {
        void onDel(WashOrderBean bean);
    }
}
