/*
 * Immutable event carrying an order number and a status, where only w_status can be read because
 * order_num has no getter.
 */
package com.torvero.jialebangyuangong.bean;

/**
 * RxBus 事件：订单状态有变，首页按 w_status 切换到对应标签
 */
public class Order2Event {

    private String order_num;
    private int w_status;

    public Order2Event(String order_num, int w_status) {
        this.order_num = order_num;
        this.w_status = w_status;
    }

    public int getW_status() {
        return w_status;
    }
}
