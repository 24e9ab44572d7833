package com.priravik.driver.util;

import android.os.SystemClock;

import java.util.TimerTask;

/**
 * Abstract TimerTask that starts normalRun() with period not less than set
 * 
 */
public abstract class NormalTimerTask extends TimerTask
{

	private final long periodMS;
	private long lastRunMS;

	/**
	 * @param periodMS - run timer with this period
	 * @param subSecond - run timer with (periodMS - 1000) period (if true), but not less than 999 ms
	 */
	public NormalTimerTask(long periodMS, boolean subSecond)
	{
		// MIN_VALUE marks "never run", so the first run always passes the interval check.
		lastRunMS = Long.MIN_VALUE;
		// E.g. 5000 with subSecond gives 4000; 1500 gives 999, the lower bound.
		this.periodMS = Math.max(999, subSecond ? (periodMS - 1000) : periodMS);
	}

	/**
	 * @param periodMS - run timer with this period
	 */
	public NormalTimerTask(long periodMS)
	{
		this(periodMS, true);
	}

	/**
	 * changes last run date to make it possible to rerun right now
	 */
	public void rollBack()
	{
		// Moving lastRunMS back one period lets the next run pass the check at once. It has no
		// effect before the first run.
		if( lastRunMS != Long.MIN_VALUE )
			lastRunMS -= periodMS;
	}

	@Override
	public final void run()
	{
		final long time = SystemClock.elapsedRealtime();

		// Если интервал не выдержан, то ничего не делаем
		if( (time >= lastRunMS) && (time < (lastRunMS + periodMS)) )
			return;

		// Работаем
		synchronized (this)
		{
			// Повторная проверка выдержанности интервала
			if( (time >= lastRunMS) && (time < (lastRunMS + periodMS)) )
				return;
			else
				lastRunMS = time;
		}

		normalRun();

		// На случай если normalRun работает долго, то перепроверяем время выполнения
		synchronized (this)
		{
			// The period is counted from the end of normalRun, so a long normalRun delays the next
			// run.
			final long time2 = SystemClock.elapsedRealtime();
			if( lastRunMS < time2 )
				lastRunMS = time2;
		}
	}

	/**
	 * executes users run() method beyond time check
	 */
	public abstract void normalRun();

}
