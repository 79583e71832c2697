/*
 * Plain data holder for one set of wristband readings, with no logic beyond getters and setters
 * that read and write each field unchanged. It groups day totals (step, mileage, calorie), a sleep
 * record (wholeTime, begin and finish times as strings, and deep, shallow, wake and total sleep
 * amounts) and a set of interim current values that also carries heart rate. Int fields start at 0
 * and the two time strings start at null until a setter runs, so a reader cannot tell an unset
 * value from a real zero.
 */
package com.example.lbq.guard.modules.shouhuan.bean;

public class HandInfo {
    private int     step;
    private int     mileage;
    private int     calorie;
    private int     wholeTime;
    /**
     * Kept as strings, so no parsing or range check happens here; whatever text the caller sets is
     * returned as is.
     */
    private String  beginSleepTime;
    private String  finishSleepTime;
    private int     deepSleepTime;
    private int     shallowSleepTime;
    private int     wakeTime;
    private int     sleepTime;

    /**
     * The interim fields are separate from the totals above: setting interimStep leaves step
     * untouched, and heart rate exists only in this group.
     */
    private int interimStep;
    private int interimheartRate;
    private int interimmileage;
    private int interimcalorie;
    //手环信息
    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    //当前步数
    public int getInterimStep() {
        return interimStep;
    }

    public void setInterimStep(int interimStep) {
        this.interimStep = interimStep;
    }
    //当前心率
    public int getInterimheartRate() {
        return interimheartRate;
    }

    public void setInterimheartRate(int interimheartRate) {
        this.interimheartRate = interimheartRate;
    }
    //当前里程
    public int getInterimmileage() {
        return interimmileage;
    }

    public void setInterimmileage(int interimmileage) {
        this.interimmileage = interimmileage;
    }
    //当前能量
    public int getInterimcalorie() {
        return interimcalorie;
    }

    public void setInterimcalorie(int interimcalorie) {
        this.interimcalorie = interimcalorie;
    }

    public int getWholeTime() {
        return wholeTime;
    }

    public void setWholeTime(int wholeTime) {
        this.wholeTime = wholeTime;
    }

    public String getBeginSleepTime() {
        return beginSleepTime;
    }

    public void setBeginSleepTime(String beginSleepTime) {
        this.beginSleepTime = beginSleepTime;
    }

    public String getFinishSleepTime() {
        return finishSleepTime;
    }

    public void setFinishSleepTime(String finishSleepTime) {
        this.finishSleepTime = finishSleepTime;
    }

    public int getDeepSleepTime() {
        return deepSleepTime;
    }

    public void setDeepSleepTime(int deepSleepTime) {
        this.deepSleepTime = deepSleepTime;
    }

    public int getShallowSleepTime() {
        return shallowSleepTime;
    }

    public void setShallowSleepTime(int shallowSleepTime) {
        this.shallowSleepTime = shallowSleepTime;
    }

    public int getWakeTime() {
        return wakeTime;
    }

    public void setWakeTime(int wakeTime) {
        this.wakeTime = wakeTime;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

}
