package com.torvero.jialebangyuangong.bean;

/**
 * 删除订单结果：{code, msg}
 */
public class CodeBean {

    /**
     * code : 0
     * msg : 删除成功
     */

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
