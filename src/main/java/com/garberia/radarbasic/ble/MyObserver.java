/*
 * Extends EasyBLE's EventObserver with a do-nothing default handler for MyEvent.
 */
package com.garberia.radarbasic.ble;

import cn.wandersnail.ble.EventObserver;

public interface MyObserver extends EventObserver {

    default void testObserver(MyEvent event) {

    }
}
