/*
 * One wallet record: type, amount, payment method, state and times, all as strings. id, user_id
 * and pay_time have setters but no getters. Only type, price, create_time, payment and state can
 * be read back.
 */
package com.dm.xiaohongqi.bean;

/**
 * 钱包明细 (Index 1007).
 */
public class PurseDetailBean {
    private String id;
    private String type;
    private String user_id;
    /**
     * The amount stays a string, so sorting or adding amounts needs parsing first.
     */
    private String price;
    private String create_time;
    /**
     * Write-only: set with the record but not readable through this class.
     */
    private String pay_time;
    private String payment;
    /**
     * Read back as the raw string; the class gives no meaning to its values.
     */
    private String state;

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
