/*
 * A plain record stored by DbHelper in a table named RedPacketMoney. id is its key and stays 0
 * until the first save writes back the new row id.
 */
package com.dalsanex.quicklygrab.model;

import java.util.Date;

/**
 * One red packet that an alert recorded.
 */
public class RedPacketMoney {
    private int id;
    /**
     * Stored as epoch milliseconds in an INTEGER column.
     */
    private Date createTime;
    /**
     * Stored in a REAL column.
     */
    private double money;
    private String who;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getWho() {
        return who;
    }

    public void setWho(String who) {
        this.who = who;
    }
}
