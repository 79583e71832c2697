/*
 * Mutable holder for one body-composition result: ten private fields, each with a plain getter and
 * setter that store or return the value unchanged. Nothing is checked or derived, so every field
 * reads 0 until it is set.
 */
package com.example.lbq.guard.modules.tizhicheng.bean;

/**
 * 体成分实体类
 */
public class FatInfo {
    private double weight;
    private double bodyFatRate;
    /**
     * visceralFatIndex, bodyAge and basicMetabolism are int, so a caller with a fractional value
     * must cast or round it before setting; a cast drops the fraction, e.g. 23.9 becomes 23.
     */
    private int visceralFatIndex;
    private double bmi;
    /**
     * Nothing here ties fattingWeight, muscle, bodyMoisture or boneWeight to weight or
     * bodyFatRate; each is stored on its own, so keeping them consistent is up to whoever fills
     * the object.
     */
    private double fattingWeight;
    private double muscle;
    private double bodyMoisture;
    private double boneWeight;
    private int bodyAge;
    private int basicMetabolism;

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getBodyFatRate() {
        return bodyFatRate;
    }

    public void setBodyFatRate(double bodyFatRate) {
        this.bodyFatRate = bodyFatRate;
    }

    public int getVisceralFatIndex() {
        return visceralFatIndex;
    }

    public void setVisceralFatIndex(int visceralFatIndex) {
        this.visceralFatIndex = visceralFatIndex;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public double getFattingWeight() {
        return fattingWeight;
    }

    public void setFattingWeight(double fattingWeight) {
        this.fattingWeight = fattingWeight;
    }

    public double getMuscle() {
        return muscle;
    }

    public void setMuscle(double muscle) {
        this.muscle = muscle;
    }

    public double getBodyMoisture() {
        return bodyMoisture;
    }

    public void setBodyMoisture(double bodyMoisture) {
        this.bodyMoisture = bodyMoisture;
    }

    public double getBoneWeight() {
        return boneWeight;
    }

    public void setBoneWeight(double boneWeight) {
        this.boneWeight = boneWeight;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public void setBodyAge(int bodyAge) {
        this.bodyAge = bodyAge;
    }

    public int getBasicMetabolism() {
        return basicMetabolism;
    }

    public void setBasicMetabolism(int basicMetabolism) {
        this.basicMetabolism = basicMetabolism;
    }
}
