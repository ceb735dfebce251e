/*
 * Mutable holder of three strings with getters and setters. Any field added later must itself be
 * Serializable, or writing the object into an Intent fails at runtime.
 */
package com.torvero.jialebangyuangong.bean;

import java.io.Serializable;

/**
 * 银行卡列表项：{bank_name, name, num}；作为 Intent 结果传递，须可序列化
 */
public class BankCardBean implements Serializable {

    /**
     * bank_name : 中国银行
     * name : 张三
     * num : 6216...
     */

    private String bank_name;
    private String name;
    /**
     * Holds the card number exactly as set, without masking.
     */
    private String num;

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
