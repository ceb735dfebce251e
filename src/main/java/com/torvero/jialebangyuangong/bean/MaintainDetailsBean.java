/*
 * Only send_id is held, and with no setter it stays null unless deserialization fills it.
 */
package com.torvero.jialebangyuangong.bean;

import java.io.Serializable;

/**
 * 维修详情（ServiceProgressActivity 的另一种 "data" 入参，提交时读它的派单 id）
 */
public class MaintainDetailsBean implements Serializable {

    private String send_id;

    public String getSend_id() {
        return send_id;
    }
}
