/*
 * Serializable holder for one timed reading: an integer value with its time as text, plus
 * breathing rate and heart rate as doubles. toString prints all four fields in one bracketed line.
 */
package com.garberia.radarbasic.util.entity;

import java.io.Serializable;

public class HMBreathingInfo implements Serializable{
private int tValue;
private String tTime;
private double breathingRate;//呼吸率
private double hr;//心率
public int gettValue() {
	return tValue;
}
public void settValue(int tValue) {
	this.tValue = tValue;
}
public String gettTime() {
	return tTime;
}
public void settTime(String tTime) {
	this.tTime = tTime;
}
public double getBreathingRate() {
	return breathingRate;
}
public void setBreathingRate(double breathingRate) {
	this.breathingRate = breathingRate;
}
public double getHr() {
	return hr;
}
public void setHr(double hr) {
	this.hr = hr;
}

@Override
public String toString() {
	return "[tValue:"+tValue+",tTime:"+tTime+",breathingRate:"+breathingRate+",hr:"+hr+"]";
}

}
