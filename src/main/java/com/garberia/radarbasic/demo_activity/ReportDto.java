package com.garberia.radarbasic.demo_activity;

import java.util.ArrayList;

/**
 * Plain holder for one report: its start and end times, counts and durations of snoring, movement
 * and stops, sleep stage durations, a sleep type, and a list of Data2mDTO entries. Every field has
 * a matching getter and setter with no checks. Numeric fields default to 0 and list defaults to
 * null until set.
 */
public class ReportDto {
    long startTime;
    long endTime;
    int snoreTimes;
    int snoreTime;
    int moveTimes;
    int stopTimes;
    int sleepDuration;
    int n1n2Duration;
    int n3n4Duration;
    int sleepType;
    ArrayList<Data2mDTO> list;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getSnoreTimes() {
        return snoreTimes;
    }

    public void setSnoreTimes(int snoreTimes) {
        this.snoreTimes = snoreTimes;
    }

    public int getSnoreTime() {
        return snoreTime;
    }

    public void setSnoreTime(int snoreTime) {
        this.snoreTime = snoreTime;
    }

    public int getStopTimes() {
        return stopTimes;
    }

    public void setStopTimes(int stopTimes) {
        this.stopTimes = stopTimes;
    }


    public int getMoveTimes() {
        return moveTimes;
    }

    public void setMoveTimes(int moveTimes) {
        this.moveTimes = moveTimes;
    }

    public int getSleepDuration() {
        return sleepDuration;
    }

    public void setSleepDuration(int sleepDuration) {
        this.sleepDuration = sleepDuration;
    }

    public int getN3n4Duration() {
        return n3n4Duration;
    }

    public void setN3n4Duration(int n3n4Duration) {
        this.n3n4Duration = n3n4Duration;
    }

    public int getN1n2Duration() {
        return n1n2Duration;
    }

    public void setN1n2Duration(int n1n2Duration) {
        this.n1n2Duration = n1n2Duration;
    }

    public int getSleepType() {
        return sleepType;
    }

    public void setSleepType(int sleepType) {
        this.sleepType = sleepType;
    }

    public ArrayList<Data2mDTO> getList() {
        return list;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show through getList.
     */
    public void setList(ArrayList<Data2mDTO> list) {
        this.list = list;
    }
}
