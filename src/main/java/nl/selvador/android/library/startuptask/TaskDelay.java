package nl.selvador.android.library.startuptask;

import android.content.Context;

public class TaskDelay extends BaseStartupTask
{
	private int mDelayTime;
	private long mConstructorTime;

	/**
	 * Delays the startup until at least the given time has passed since construction
	 *
	 * @param delayTime - time to make the delay
	 */
	public TaskDelay(Context context, int delayTime)
	{
		super(context);

		mDelayTime = delayTime;
		mConstructorTime = System.currentTimeMillis();
	}

	@Override
	public void process()
	{
		// Time already spent since construction is subtracted. For example, a 2000 ms delay
		// created 500 ms ago sleeps 1500 ms, and an interrupt ends the wait early.
		int delay = mDelayTime - (int) (System.currentTimeMillis() - mConstructorTime);

		if (delay > 0)
		{
			try
			{
				Thread.sleep(delay);
			} catch (InterruptedException e)
			{
			}
		}
	}

	@Override
	public boolean finished()
	{
		// always finished once the delay has passed
		return true;
	}


}
