/*
 * Callback contract for receiving each Esptouch result as it is added.
 */
package com.garberia.radarbasic;

public interface IEsptouchListener {
    void onEsptouchResultAdded(final IEsptouchResult result);
}
