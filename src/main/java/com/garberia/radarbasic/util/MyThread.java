package com.garberia.radarbasic.util;

public class MyThread {

	/*
	 * 类名称：startNewThread 类描述：给出 Runnable接口实现，启动新的线程 输入参数：Runnable target
	 * 参见接口：Runnble
	 */
	public static Thread startNewThread(Runnable target) {
		Thread newThread = new Thread(target);
		// 持有线程对象锁时启动线程
		synchronized (newThread) {
			newThread.start();
			return newThread;
		}
	}
}
