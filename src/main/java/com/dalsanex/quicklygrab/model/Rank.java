/*
 * Maps a ranking entry onto a LeanCloud object of class "Rank", with typed getters and setters
 * that read and write four fields by string key.
 */
package com.dalsanex.quicklygrab.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

/**
 * 排行榜实体类
 *
 */
@LCClassName("Rank")
public class Rank extends LCObject {

    /**
     * 红包钱数
     */
    public Double getMoneyCount() {
        // The key here must match the "moneyCount" key written by setMoneyCount, or reads won't
        // see stored values.
        return getDouble("moneyCount");
    }

    public void setMoneyCount(Double moneyCount) {
        put("moneyCount", moneyCount);
    }

    public String getArea() {
        return getString("area");
    }

    public void setArea(String area) {
        put("area", area);
    }

    /**
     * 红包个数
     */
    public Integer getPacketCount() {
        // The inherited getInt returns a primitive int, which is boxed to the Integer return type.
        return getInt("packetCount");
    }

    public void setPacketCount(Integer packetCount) {
        put("packetCount", packetCount);
    }

    public String getPosition() {
        return getString("position");
    }

    public void setPosition(String position) {
        put("position", position);
    }
}
