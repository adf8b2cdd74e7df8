/*
 * Serializable record of one sample: a heartbeat and a breathing value at time tTime, plus
 * per-sample lists of both. CreateFiles.print(List, String) turns each record into a
 * "tTime,heartbeat,breathing" row, so the lists never reach the file, and toString leaves them out
 * too.
 */
package com.garberia.radarbasic.util.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class HMInfo implements Serializable {

    private float heartbeat;
    private float breathing;
    private long tTime;
    /**
     * Both lists start empty, so their getters return a usable list unless a setter stores null;
     * the setters keep the caller's list object itself, so later changes to it show here.
     */
    private ArrayList<Float> heartbeatList = new ArrayList<Float>();
    private ArrayList<Float> breathingList = new ArrayList<Float>();

    public ArrayList<Float> getHeartbeatList() {
        return heartbeatList;
    }

    public void setHeartbeatList(ArrayList<Float> heartbeatList) {
        this.heartbeatList = heartbeatList;
    }

    public ArrayList<Float> getBreathingList() {
        return breathingList;
    }

    public void setBreathingList(ArrayList<Float> breathingList) {
        this.breathingList = breathingList;
    }

    public float getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(float heartbeat) {
        this.heartbeat = heartbeat;
    }

    public float getBreathing() {
        return breathing;
    }

    public void setBreathing(float breathing) {
        this.breathing = breathing;
    }

    public long gettTime() {
        return tTime;
    }

    public void settTime(long tTime) {
        this.tTime = tTime;
    }

    @Override
    public String toString() {
        return "[breathing:" + breathing + ",heartbeat:" + heartbeat + ",tTime:" + tTime + "]";
    }

}
