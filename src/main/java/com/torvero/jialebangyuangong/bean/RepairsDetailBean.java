package com.torvero.jialebangyuangong.bean;

/**
 * 维修订单详情（repairs_order_detail 的返回类型；项目中无调用方读取其成员）
 */
public class RepairsDetailBean {
}
