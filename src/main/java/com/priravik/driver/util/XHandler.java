package com.priravik.driver.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Simple UI-Thread Handler
 * 
 */
public abstract class XHandler
{

	private static Handler instance = null;

	/**
	 * @return Handler associated with the main looper
	 */
	public static Handler get()
	{
		final Looper looper = Looper.getMainLooper();
		// A new handler is made when none is cached or the cached one is bound to a different
		// looper than the current main looper.
		if( (instance == null) || (instance.getLooper() != looper) )
			instance = new Handler(looper);
		return instance;
	}

	/**
	 * adds specified action to MessageQueue
	 * 
	 * @param action
	 *            - action to post
	 */
	public static void post(Runnable action)
	{
		get().post(action);
	}

	/**
	 * adds specified action to MessageQueue with delay
	 * 
	 * @param action
	 *            - action to post
	 * @param delayMS
	 *            - delay in milliseconds
	 */
	public static void postDelayed(Runnable action, long delayMS)
	{
		get().postDelayed(action, delayMS);
	}

	/**
	 * removes specified action from MessageQueue if exists
	 * 
	 * @param action
	 *            - action
	 */
	public static void removeCallbacks(Runnable action)
	{
		// Acts only on the cached handler. If none was created yet, nothing was posted through
		// this class.
		if( instance != null ) instance.removeCallbacks(action);
	}

}
