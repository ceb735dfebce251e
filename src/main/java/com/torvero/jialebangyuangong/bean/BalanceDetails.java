/*
 * One balance-history row holding a time, an amount and an order number, all strings exactly as
 * received, with getters and setters.
 */
package com.torvero.jialebangyuangong.bean;

/**
 * 余额明细（收入/提现）列表项：{create_time, money, o_num}
 */
public class BalanceDetails {

    /**
     * create_time : 1500000000
     * money : 10.00
     * o_num : 2017...
     */

    private String create_time;
    /**
     * Text such as "10.00", so sums or comparisons need Double.parseDouble or BigDecimal first.
     */
    private String money;
    private String o_num;

    /**
     * The raw value, for example "1500000000", is returned unformatted.
     */
    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getO_num() {
        return o_num;
    }

    public void setO_num(String o_num) {
        this.o_num = o_num;
    }
}
