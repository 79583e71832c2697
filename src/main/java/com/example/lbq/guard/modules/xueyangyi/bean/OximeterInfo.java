/*
 * Holds one reading of two int values, blood oxygen and heart rate, which are set and read through
 * plain getters and setters with no checks.
 */
package com.example.lbq.guard.modules.xueyangyi.bean;

public class OximeterInfo {
	
	private int bloodOxygen;

	private int heartRate;

	public int getBloodOxygen() {
		return bloodOxygen;
	}

	public void setBloodOxygen(int bloodOxygen) {
		this.bloodOxygen = bloodOxygen;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

}
