package com.garberia.radarbasic.util;

import android.os.Handler;

/**
 * The process-wide pair of handlers: the screen's (main) and the calculation's (calc), so that the
 * Bluetooth service can reach both.
 */
public class MyHandlerUtil {

	private static final MyHandlerUtil instance = new MyHandlerUtil();
	private Handler mainHandler;
	private Handler calcHandler;

	public static MyHandlerUtil newInstance() {
		return instance;
	}

	public Handler getMainHandler() {
		return mainHandler;
	}

	public void setMainHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}

	public Handler getCalcHandler() {
		return calcHandler;
	}

	public void setCalcHandler(Handler calcHandler) {
		this.calcHandler = calcHandler;
	}
}
