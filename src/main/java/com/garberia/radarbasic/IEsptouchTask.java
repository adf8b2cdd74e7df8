/*
 * Contract for an Esptouch run that can be cancelled, report results to a listener, and return one
 * or several results.
 */
package com.garberia.radarbasic;

import java.util.List;

public interface IEsptouchTask {

    void setEsptouchListener(IEsptouchListener esptouchListener);

    boolean isCancelled();

    void interrupt();

    IEsptouchResult executeForResult() throws RuntimeException;

    List<IEsptouchResult> executeForResults(int expectTaskResultCount) throws RuntimeException;
}
