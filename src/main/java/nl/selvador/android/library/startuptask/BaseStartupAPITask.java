package nl.selvador.android.library.startuptask;

import android.content.Context;
import android.os.Handler;

import nl.selvador.android.library.net.EIBaseApiResponse;
import nl.selvador.android.library.net.requests.EIBaseApiRequest;

/**
 * Base abstract class for providing StartupTasks for network connections.
 */
public abstract class BaseStartupAPITask extends BaseStartupTask
{
	private boolean mStatus = false;
	/**
	 * The handler binds to the looper of the thread that constructs the task, so the request
	 * callbacks are posted back to that thread rather than the one running process.
	 */
	private Handler mHandler = new Handler();
	private EIBaseApiRequest mRequest;

	/**
	 * Create a new startup task with a initfield for starting an API call
	 * @param context - context for startupTask
	 * @param initField - value passed on to init for creating the request
	 */
	public BaseStartupAPITask(Context context, String initField)
	{
		super(context);

		// init runs during construction, before subclass field initializers, so it must not rely
		// on subclass fields. A null request makes process do nothing and finished stay false.
		mRequest = init(initField);
	}

	@Override
	/**
	 * Process - used to start the request synchronized
	 */
	public void process()
	{
		if (mRequest != null)
		{
			final EIBaseApiResponse response = mRequest.callUrl(mRequest.createUrl(), false, false);
			mRequest.parseResult(response.getResponseData(), response);
			// The status is stored before the callbacks are posted, so finished reports the result
			// even before they run.
			mStatus = response.isResponseSuccess();

			if (mStatus)
			{
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						mRequest.onRequestSuccess(response);
					}
				});
			}
			else
			{
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						mRequest.onRequestFailed(response);
					}
				});
			}
		}
	}

	@Override
	/**
	 * Returns whether the network call of the process succeeded.
	 */
	public boolean finished()
	{
		return mStatus;
	}

	/**
	 * Initialize your startup API request. Must be implemented.
	 *
	 * @param initField - a field which can be used
	 * @return base request - your actual request
	 */
	public abstract EIBaseApiRequest init(String initField);
}
