package com.CalteLor.BatteryBooster.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer2
{
	// The interval in millis that the user receives callbacks
	final long countDownInterval;

	/**		
	 * The number of millis in the future from the call to {@link #start()}
	 * until the countdown is done and {@link #onFinish()} is called.
	 *	
	 * @param millisInFuture
	 *		The number of millis in the future from the call to {@link #start()}
	 *		until the countdown is done and {@link #onFinish()}
	 *		is called.
	 * @param countDownInterval
	 *		The interval along the way to receive
	 *		{@link #onTick()} callbacks.
	*/
	
	public CountDownTimer2(long millisInFuture, long countDownInterval)
	{
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}
	/**
	 * Start the countdown.
	 */
	
	public final synchronized CountDownTimer2 start()
	{
		if (millisInFuture <= 0)
		{
			onFinish();
		}
		else
		{
			stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
			tickHandler.sendMessage(tickHandler.obtainMessage(TIMER_MSG));
			this.stopped = false;
		}
		
		return this;
	}
	
	/**
	 * Callback fired on regular interval.
	 */
	
	public abstract void onTick();

	/**
	 * Callback fired when the time is up.
	 */
	
	public abstract void onFinish();

	long stopTimeMillis;
	public boolean stopped = false;
	/** message we get on tick */

	private static int TIMER_MSG = 1;

	/**
	 * The total duration of the countdown in millis.
	 */

	private final long millisInFuture;
	public Handler tickHandler = new Handler()
	{
		public void handleMessage(Message msg)
    	{
			synchronized(CountDownTimer2.this)
			{
				long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();
				if (millisLeft <= 0)
				{
					onFinish();
				}
				else if (millisLeft >= countDownInterval)
				{
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick();
					
					long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();
					
					// In case the tick happened quickly, keep decreasing the delay to maintain the same average rate
					while (delay < 0) delay += countDownInterval;
					
					if (!stopped)
					{
						sendMessageDelayed(obtainMessage(TIMER_MSG), delay);
					}
				}
				else
				{
					// Can't get called/computed again take what's remaining and call it
					if (!stopped)
					{
						sendMessageDelayed(obtainMessage(TIMER_MSG), millisLeft);
					}
				}
	      }	} };
}
