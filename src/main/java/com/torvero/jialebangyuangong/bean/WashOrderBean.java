/*
 * Flat, mutable record for one order as the list endpoint returns it. Nearly every scalar is text,
 * and only type, status, online_pay and freight are numeric. The three nested lists carry wash
 * items, repair items or goods. Because the order travels inside an Intent, the outer class and
 * each nested class implement Serializable separately, so a non-serializable field type added
 * anywhere makes writing the extra fail at runtime. Fields are private with getter and setter
 * pairs, apart from the three public flags written directly.
 */
package com.torvero.jialebangyuangong.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 服务订单（洗车 o_type=1 / 维修 o_type=2 / 购物 其他）列表项，经 Intent "data" 在页面间传递
 */
public class WashOrderBean implements Serializable {

    /**
     * 派单页“更改工人”时置为 true（本地字段）
     */
    public boolean isReSend;
    /**
     * 预约类型，"2" 显示预约标记
     */
    public String service_time_type;
    /**
     * 0 线下支付，其他 线上支付
     */
    public int online_pay;

    /**
     * id and send_id are separate values here, and neither is derived from the other.
     */
    private String id;
    private String send_id;
    /**
     * An int, so an order whose JSON lacks o_type reads as 0, which falls into the "other"
     * (shopping) branch of the type rule.
     */
    private int o_type;
    /**
     * A missing value reads as 0, which cannot be told apart from a real status 0.
     */
    private int w_status;
    /**
     * Kept as text, so long order numbers such as "2017..." survive without numeric overflow.
     */
    private String o_num;
    private String true_name;
    /**
     * The full address and its parts (city, village, home, unit, room) are stored independently,
     * and nothing here joins or checks them against each other.
     */
    private String address;
    private String city_name;
    private String village_name;
    private String home_name;
    private String unit_name;
    private String room_name;
    /**
     * The delivery address, contact name and phone are a second address set next to address above.
     */
    private String o_addr;
    private String o_addr_name;
    private String o_addr_tel;
    /**
     * One string, so any split into longitude and latitude is left to the caller.
     */
    private String o_coordinate;
    private String o_disturb;
    private String user_mobile;
    private String user_avatar;
    /**
     * Both prices are text, for example "10.00", so totals need parsing.
     */
    private String o_final_price;
    private String worker_price;
    /**
     * A double, unlike the other prices, that defaults to 0.0 when absent. Adding it to
     * o_final_price "10.00" needs Double.parseDouble("10.00") + 2.0 = 12.0, not string
     * concatenation.
     */
    private double freight;
    private String o_content;
    /**
     * A single string, which this class never splits into a list of images.
     */
    private String o_img;
    /**
     * Timestamps are raw strings, returned unformatted.
     */
    private String o_add_time;
    private String send_time;
    private String start_time;
    private String end_time;
    private String start_img;
    /**
     * Raw string for the end image, kept apart from start_img.
     */
    private String end_img;
    private String d_other;
    private String d_booking_time;
    /**
     * Text, so an absent score is null rather than 0.
     */
    private String score;
    private String score_text;
    private String score_time;
    /**
     * Another single image string, held separately from o_img, start_img and end_img.
     */
    private String pictures;
    /**
     * A second name and avatar pair, kept apart from true_name and user_avatar with no link
     * between them.
     */
    private String u_name;
    private String u_avatar;
    /**
     * Which list holds items follows o_type, and the others may be null, so check before
     * iterating.
     */
    private List<WashTypeBean> wash_type;
    private List<RepairsTypesBean> repairs_types;
    private List<GoodsBean> goods;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSend_id() {
        return send_id;
    }

    public void setSend_id(String send_id) {
        this.send_id = send_id;
    }

    public int getO_type() {
        return o_type;
    }

    public void setO_type(int o_type) {
        this.o_type = o_type;
    }

    public int getW_status() {
        return w_status;
    }

    public void setW_status(int w_status) {
        this.w_status = w_status;
    }

    public String getO_num() {
        return o_num;
    }

    public void setO_num(String o_num) {
        this.o_num = o_num;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getVillage_name() {
        return village_name;
    }

    public void setVillage_name(String village_name) {
        this.village_name = village_name;
    }

    public String getHome_name() {
        return home_name;
    }

    public void setHome_name(String home_name) {
        this.home_name = home_name;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getO_addr() {
        return o_addr;
    }

    public void setO_addr(String o_addr) {
        this.o_addr = o_addr;
    }

    public String getO_addr_name() {
        return o_addr_name;
    }

    public void setO_addr_name(String o_addr_name) {
        this.o_addr_name = o_addr_name;
    }

    public String getO_addr_tel() {
        return o_addr_tel;
    }

    public void setO_addr_tel(String o_addr_tel) {
        this.o_addr_tel = o_addr_tel;
    }

    public String getO_coordinate() {
        return o_coordinate;
    }

    public void setO_coordinate(String o_coordinate) {
        this.o_coordinate = o_coordinate;
    }

    public String getO_disturb() {
        return o_disturb;
    }

    public void setO_disturb(String o_disturb) {
        this.o_disturb = o_disturb;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getO_final_price() {
        return o_final_price;
    }

    public void setO_final_price(String o_final_price) {
        this.o_final_price = o_final_price;
    }

    public String getWorker_price() {
        return worker_price;
    }

    public void setWorker_price(String worker_price) {
        this.worker_price = worker_price;
    }

    /**
     * Returns the primitive, so no null check is needed.
     */
    public double getFreight() {
        return freight;
    }

    public void setFreight(double freight) {
        this.freight = freight;
    }

    public String getO_content() {
        return o_content;
    }

    public void setO_content(String o_content) {
        this.o_content = o_content;
    }

    public String getO_img() {
        return o_img;
    }

    public void setO_img(String o_img) {
        this.o_img = o_img;
    }

    public String getO_add_time() {
        return o_add_time;
    }

    public void setO_add_time(String o_add_time) {
        this.o_add_time = o_add_time;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getStart_img() {
        return start_img;
    }

    public void setStart_img(String start_img) {
        this.start_img = start_img;
    }

    public String getEnd_img() {
        return end_img;
    }

    public void setEnd_img(String end_img) {
        this.end_img = end_img;
    }

    public String getD_other() {
        return d_other;
    }

    public void setD_other(String d_other) {
        this.d_other = d_other;
    }

    public String getD_booking_time() {
        return d_booking_time;
    }

    public void setD_booking_time(String d_booking_time) {
        this.d_booking_time = d_booking_time;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScore_text() {
        return score_text;
    }

    public void setScore_text(String score_text) {
        this.score_text = score_text;
    }

    public String getScore_time() {
        return score_time;
    }

    public void setScore_time(String score_time) {
        this.score_time = score_time;
    }

    public String getPictures() {
        return pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public String getU_name() {
        return u_name;
    }

    public void setU_name(String u_name) {
        this.u_name = u_name;
    }

    public String getU_avatar() {
        return u_avatar;
    }

    public void setU_avatar(String u_avatar) {
        this.u_avatar = u_avatar;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this order.
     */
    public List<WashTypeBean> getWash_type() {
        return wash_type;
    }

    /**
     * Stores the reference given, so the caller and this order then share one list.
     */
    public void setWash_type(List<WashTypeBean> wash_type) {
        this.wash_type = wash_type;
    }

    public List<RepairsTypesBean> getRepairs_types() {
        return repairs_types;
    }

    public void setRepairs_types(List<RepairsTypesBean> repairs_types) {
        this.repairs_types = repairs_types;
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
    }

    /**
     * One wash item. A static nested class does not inherit Serializable, so it declares it
     * itself, or serializing an order with wash items would throw.
     */
    public static class WashTypeBean implements Serializable {

        private String busines_type;
        private String busines_name;
        /**
         * Price as text such as "25.00", parsed by whoever sums items.
         */
        private String busines_new_price;

        public String getBusines_type() {
            return busines_type;
        }

        public void setBusines_type(String busines_type) {
            this.busines_type = busines_type;
        }

        public String getBusines_name() {
            return busines_name;
        }

        public void setBusines_name(String busines_name) {
            this.busines_name = busines_name;
        }

        public String getBusines_new_price() {
            return busines_new_price;
        }

        public void setBusines_new_price(String busines_new_price) {
            this.busines_new_price = busines_new_price;
        }
    }

    /**
     * One repair item, Serializable for the same reason as WashTypeBean.
     */
    public static class RepairsTypesBean implements Serializable {

        private String repairs_title;
        /**
         * Text price, so a sum over repairs_types must parse each entry.
         */
        private String repairs_price;

        public String getRepairs_title() {
            return repairs_title;
        }

        public void setRepairs_title(String repairs_title) {
            this.repairs_title = repairs_title;
        }

        public String getRepairs_price() {
            return repairs_price;
        }

        public void setRepairs_price(String repairs_price) {
            this.repairs_price = repairs_price;
        }
    }

    /**
     * One goods line, Serializable for the same reason.
     */
    public static class GoodsBean implements Serializable {

        private String g_toppic;
        private String g_name;
        private String g_intro;
        /**
         * Two prices are kept side by side as strings, with no rule here about which one applies.
         */
        private String g_new_price;
        private String g_price;
        /**
         * Quantity as text, so a line total needs both parsed: num "2" with g_new_price "5.00"
         * gives 2 × 5.00 = 10.00.
         */
        private String num;

        public String getG_toppic() {
            return g_toppic;
        }

        public void setG_toppic(String g_toppic) {
            this.g_toppic = g_toppic;
        }

        public String getG_name() {
            return g_name;
        }

        public void setG_name(String g_name) {
            this.g_name = g_name;
        }

        public String getG_intro() {
            return g_intro;
        }

        public void setG_intro(String g_intro) {
            this.g_intro = g_intro;
        }

        public String getG_new_price() {
            return g_new_price;
        }

        public void setG_new_price(String g_new_price) {
            this.g_new_price = g_new_price;
        }

        public String getG_price() {
            return g_price;
        }

        public void setG_price(String g_price) {
            this.g_price = g_price;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }
    }
}
