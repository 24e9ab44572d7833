/*
 * Lazily creates one shared daemon Timer under a lock. stop() detaches and cancels it, so the next
 * get() or schedule creates a fresh timer.
 */
package com.priravik.driver.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holder of singleton Timer. Thread safe.
 */
public abstract class XTimer {

	private static final Object lock = new Object();

	private static Timer instance;

	public static Timer get() {
		synchronized (lock) {
			if (instance == null) {
				instance = new Timer(true);
			}
			return instance;
		}
	}

	public static void schedule(final TimerTask task, final long delay, final long period) {
		get().schedule(task, delay, period);
	}

	public static void scheduleAtFixedRate(final TimerTask task, final long delay, final long period) {
		get().scheduleAtFixedRate(task, delay, period);
	}

	/**
	 * Reads the instance without the lock; a timer stopped concurrently is simply purged again.
	 */
	public static void purge() {
		final Timer local = instance;
		if (local != null) {
			local.purge();
		}
	}

	public static void stop() {
		Timer local;
		synchronized (lock) {
			local = instance;
			instance = null;
		}
		if (local != null) {
			local.cancel();
			local.purge();
		}
	}

}
