/*
 * Keeps the context a task was built with, for process() and finished() to reach through
 * getContext().
 */
package nl.selvador.android.library.startuptask;

import android.content.Context;

/**
 * One step of the startup: StartupManager runs process() off the UI thread and then asks
 * finished() on the UI thread.
 */
public abstract class BaseStartupTask
{
	private Context mContext;

	public BaseStartupTask(Context context)
	{
		mContext = context;
	}

	public Context getContext()
	{
		return mContext;
	}

	public abstract void process();

	/**
	 * StartupManager calls this but ignores the value it returns.
	 */
	public abstract boolean finished();
}
