/*
 * Worker row pairing server id and name with a local selection flag.
 */
package com.torvero.jialebangyuangong.bean;

/**
 * 可派单工人列表项：{id, true_name}；isSelect 只在本地记录选中状态
 */
public class SendSingleBean {

    /**
     * id : 1
     * true_name : 张三
     */

    private String id;
    private String true_name;
    /**
     * Public and false on each new instance, so selection must be set explicitly after loading.
     */
    public boolean isSelect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTrue_name() {
        return true_name;
    }

    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }
}
