package cn.obtezo.utils;

import android.os.HandlerThread;

/**
 * A looper thread that starts itself, so getLooper() can be handed to a Handler at once.
 */
public class WorkerThread extends HandlerThread {

	public WorkerThread(String name) {
		super(name);
		start();
	}
}
