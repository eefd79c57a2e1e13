/*
 * Maps a LeanCloud "UserOrder" object: device identifiers, an order number and a pay result, each
 * kept under its own string key through the inherited get and put calls.
 */
package com.dalsanex.quicklygrab.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

@LCClassName("UserOrder")
public class UserOrder extends LCObject {


    public String getMac() {
        return getString("mac");
    }

    public void setMac(String mac) {
        put("mac", mac);
    }

    public String getImei() {
        return getString("imei");
    }

    public void setImei(String imei) {
        put("imei", imei);
    }

    public String getUdid() {
        return getString("udid");
    }

    public void setUdid(String udid) {
        put("udid", udid);
    }

    public String getOrderNumber() {
        return getString("orderNumber");
    }

    public void setOrderNumber(String orderNumber) {
        put("orderNumber", orderNumber);
    }

    /**
     * Returned as a primitive int; the shown code gives no meaning to particular result values.
     */
    public int getPayResult() {
        return getInt("payResult");
    }

    public void setPayResult(int payResult) {
        put("payResult", payResult);
    }
}
