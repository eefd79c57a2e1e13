package com.dalsanex.quicklygrab.model;

import cn.leancloud.LCObject;

/**
 * 排行榜实体类
 *
 */
public class Rank extends LCObject {

    private String area;

    /**
     * 红包钱数
     */
    private Double moneyCount;

    /**
     * 红包个数
     */
    private Integer packetCount;

    private String position;


    public Double getMoneyCount() {
        return moneyCount;
    }

    public void setMoneyCount(Double moneyCount) {
        this.moneyCount = moneyCount;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public Integer getPacketCount() {
        return packetCount;
    }

    public void setPacketCount(Integer packetCount) {
        this.packetCount = packetCount;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
