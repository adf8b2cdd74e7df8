/*
 * Contract for row holders that create their view and bind data at a position.
 */
package com.garberia.radarbasic.ble;

import android.view.View;

public interface BaseViewHolder<T> {
    void onBind(T data, int position);
    View createView();
}
