/*
 * Event carrying a text message, shown as a toast by observers.
 */
package com.garberia.radarbasic.ble;

public class MyEvent {

    public String msg;

    public MyEvent(String msg) {
        this.msg = msg;
    }

}
