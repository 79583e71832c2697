/*
 * Plain holder for one suggestion entry: suggestion text, item name and device name, each with a
 * getter and setter and no validation.
 */
package com.example.lbq.guard.bean;

public class SuggetBean {
    private String Sugget;
    private String itemName_tv;
    private String deviceName;

    public SuggetBean() {
    }

    /**
     * Leaves itemName_tv null; set it separately when it is needed.
     */
    public SuggetBean(String sugget, String deviceName) {
        Sugget = sugget;
        this.deviceName = deviceName;
    }

    public String getSugget() {
        return Sugget;
    }

    public void setSugget(String sugget) {
        Sugget = sugget;
    }


    public String getItemName_tv() {
        return itemName_tv;
    }

    public void setItemName_tv(String itemName_tv) {
        this.itemName_tv = itemName_tv;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
