/*
 * Holds one body-movement record: an integer amplitude, its time as text, and integer action and
 * movement values. Fields are set one at a time through the setters, have no defaults beyond zero
 * and null, and toString prints all four in one bracketed line.
 */
package com.garberia.radarbasic.util.entity;

/**
 * 睡眠体动 实体
 *
 */
public class HMBodyWaveInfo {

    private int bValue;//体动振幅
    private String bTime;//体动记录时间
    private int bAction;//体动动作
    private int bMove;//体动移动

    public int getbAction() {
        return bAction;
    }

    public void setbAction(int bAction) {
        this.bAction = bAction;
    }

    public int getbMove() {
        return bMove;
    }

    public void setbMove(int bMove) {
        this.bMove = bMove;
    }

    public int getbValue() {
        return bValue;
    }

    public void setbValue(int bValue) {
        this.bValue = bValue;
    }

    public String getbTime() {
        return bTime;
    }

    public void setbTime(String bTime) {
        this.bTime = bTime;
    }

    @Override
    public String toString() {
        return "[bValue:" + bValue + ",bTime:" + bTime + ",bAction:" + bAction + ",bMove:" + bMove + "]";
    }
}
