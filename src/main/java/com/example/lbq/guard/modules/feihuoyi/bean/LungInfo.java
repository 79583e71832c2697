/*
 * Plain data holder for four int values, vitalCapacity_bd and vitalCapacity_1 to vitalCapacity_3,
 * each read and written only through its own getter and setter, with no checks on range or order.
 * Every value starts at 0 until it is set, and nothing links the four together.
 */
package com.example.lbq.guard.modules.feihuoyi.bean;

public class LungInfo {
    private int vitalCapacity_bd;
    private int vitalCapacity_1;
    private int vitalCapacity_2;
    private int vitalCapacity_3;

    public int getVitalCapacity_bd() {
        return vitalCapacity_bd;
    }
    public void setVitalCapacity_bd(int vitalCapacity_bd) {
        this.vitalCapacity_bd = vitalCapacity_bd;
    }
    public int getVitalCapacity_1() {
        return vitalCapacity_1;
    }
    public void setVitalCapacity_1(int vitalCapacity_1) {
        this.vitalCapacity_1 = vitalCapacity_1;
    }
    public int getVitalCapacity_2() {
        return vitalCapacity_2;
    }
    public void setVitalCapacity_2(int vitalCapacity_2) {
        this.vitalCapacity_2 = vitalCapacity_2;
    }
    public int getVitalCapacity_3() {
        return vitalCapacity_3;
    }
    public void setVitalCapacity_3(int vitalCapacity_3) {
        this.vitalCapacity_3 = vitalCapacity_3;
    }

}
