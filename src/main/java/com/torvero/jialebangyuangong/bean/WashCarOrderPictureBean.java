/*
 * Holds one public url with no accessors, so it is null until assigned directly or by
 * deserialization.
 */
package com.torvero.jialebangyuangong.bean;

/**
 * 洗车订单图片项：url
 */
public class WashCarOrderPictureBean {

    public String url;
}
