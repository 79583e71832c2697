/*
 * Plain holder for one blood glucose reading, stored as a double behind a getter and setter.
 */
package com.example.lbq.guard.modules.xuetangyi.bean;

public class SweetInfo {
  private double bloodGlucose;//血糖值

  public double getBloodGlucose() {
    return bloodGlucose;
  }

  public void setBloodGlucose(double bloodGlucose) {
    this.bloodGlucose = bloodGlucose;
  }
}
