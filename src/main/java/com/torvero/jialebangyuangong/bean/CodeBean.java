package com.torvero.jialebangyuangong.bean;

/**
 * 删除订单结果：{code, msg}
 */
public class CodeBean extends CommonResponse<Object> {

    /**
     * code : 0
     * msg : 删除成功
     */
}
