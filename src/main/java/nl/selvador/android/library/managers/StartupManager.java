/*
 * Each call to run() builds a new one-shot AsyncTask over the same task list. That list is read by
 * the background loop and by the UI-thread loop, so all tasks should be added before run().
 */
package nl.selvador.android.library.managers;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import nl.selvador.android.library.startuptask.BaseStartupTask;

/**
 * Runs the added tasks one after another off the UI thread, in the order they were added. Back on
 * the UI thread, after the callbacks the tasks posted there, each task's finished() is called and
 * then the listener is told.
 */
public class StartupManager
{
	public interface OnStartupManagerFinished
	{
		public void onFinishedStartupTasks();
	}

	private ArrayList<BaseStartupTask> mTasks = new ArrayList<BaseStartupTask>();
	private OnStartupManagerFinished mListener;

	/**
	 * The context is not kept.
	 */
	public StartupManager(Context context)
	{
	}

	public void setListener(OnStartupManagerFinished listener)
	{
		mListener = listener;
	}

	public void addTask(BaseStartupTask task)
	{
		mTasks.add(task);
	}

	public void run()
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				for (BaseStartupTask task : mTasks)
				{
					// An exception from process() ends the loop, so the later tasks, every
					// finished() and the listener are not reached.
					task.process();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				for (BaseStartupTask task : mTasks)
				{
					// The boolean that finished() returns is ignored.
					task.finished();
				}
				// With no listener set, the run ends without notice.
				if (mListener != null)
				{
					mListener.onFinishedStartupTasks();
				}
			}
		}.execute();
	}
}
