/*
 * Immutable event whose single field has no getter, so receivers can use only its type.
 */
package com.torvero.jialebangyuangong.bean;

/**
 * RxBus 事件：订单状态有变，刷新订单列表
 */
public class OrderEvent {

    private String order_num;

    public OrderEvent(String order_num) {
        this.order_num = order_num;
    }
}
