package com.garberia.radarbasic.update;

import android.app.Activity;

import com.garberia.radarbasic.demo_activity.FirmWareUpdataActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Runs the Nordic DFU of a firmware file to the picked radar; its notification opens the firmware
 * screen.
 */
public class DfuService extends DfuBaseService {

	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		return FirmWareUpdataActivity.class;
	}
}
