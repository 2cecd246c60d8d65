/*
 * Runs the downloads of a list of VideoContentModel items one at a time: scheduleDownload puts the
 * head of the queue into a new DownloadInstance, and that instance's callbacks decide whether the
 * item leaves the queue or goes to its end. mCurrentDownload is non-null from a start until
 * taskFinished and blocks any new start, while mIdle pauses scheduling. Every outcome is reported
 * to the IDownloadManagerListener.
 */
package nl.selvador.kro.aaa.library.video.managers;

import android.content.Context;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.selvador.kro.aaa.library.models.VideoContentModel;
import nl.selvador.kro.aaa.library.video.managers.DownloadInstance.Status;

public class DownloadManager implements DownloadInstance.DownloadThreadListener {

	private Context mContext;
	
	private List<VideoContentModel> mDownloadQueue;
	private VideoContentModel mCurrentDownload;
	private boolean mIdle = false;
	private DownloadInstance mCurrentThread;
	private IDownloadManagerListener mListener;
	
	/**
	 * mCurrentDownload is null before updateQueue runs, so the first call cancels nothing and
	 * starts the head item unless idle.
	 */
	public DownloadManager(Context context, List<VideoContentModel> downloads, IDownloadManagerListener listener) {
		mContext = context;
		mCurrentDownload = null;
		mListener = listener;
		updateQueue(downloads);
	}
	
	public void setListener(IDownloadManagerListener listener) {
    	mListener = listener;	
	}
	
	/**
	 * The current download is cancelled, deleting its partial file, when no incoming item has its
	 * drmname; the match is checked against every incoming item, including ones just dropped for
	 * being downloaded or lacking a path.
	 */
	public void updateQueue(List<VideoContentModel> content) {
		mDownloadQueue = new ArrayList<>(content);

        boolean stopdownload = false;
        if (mCurrentDownload != null) {
            stopdownload = true;
        }

		for (Iterator<VideoContentModel> iterator = mDownloadQueue.iterator(); iterator.hasNext(); ) {
			VideoContentModel item = iterator.next();
			if (item.downloaded) {
				iterator.remove();
			} else if (item.destinationpath == null) {
				Log.e("Download", "No destination path set for "+item.drmname);
				iterator.remove();
			}

            // If current download still part of queue, don't stop it
            if (stopdownload && item.drmname.equals(mCurrentDownload.drmname)) {
                stopdownload = false;
            }
		}

        if (stopdownload && mCurrentThread != null) {
            mCurrentThread.cancelDownload();
        }

		scheduleDownload();
	}
	
	/**
	 * Pausing only stops the running thread; mCurrentDownload stays set until taskFinished
	 * arrives, so the next start waits for a later setIdle(false) or scheduleDownload call.
	 */
	public void setIdle(boolean idle) {
		mIdle = idle;
		if (mIdle && mCurrentDownload != null) {
			mCurrentThread.stopDownload();
		}
		scheduleDownload();
	}
	
	public boolean isIdle() {
		return mIdle;
	}
	
	public boolean isActive() {
		if (mCurrentDownload != null) {
			return true;
		}
		return false;
	}
	
	// Schedule a new download
	protected synchronized void scheduleDownload() {
		if (mCurrentDownload == null) {
			// No download in progress
			if (!mIdle) {
				// Download not paused
				if (mDownloadQueue.size() > 0) {
					mCurrentDownload = mDownloadQueue.get(0);
					// Get model and start a download
					try {
						mCurrentThread = new DownloadInstance(new URL(mCurrentDownload.downloadurl), mCurrentDownload.destinationpath);
					} catch (MalformedURLException e) {
						Log.e("Download", "Model error", e);
						// A malformed URL drops that item and tries the next one; each retry
						// removes one item, so the recursion ends once the queue runs out.
						mDownloadQueue.remove(0);
						mCurrentDownload = null;
						scheduleDownload();
						return;
					}
					// Broadcast start
					mListener.notifyStatusChange(mCurrentDownload, Status.DOWNLOADING);
					// Attached before beginDownload, so the first posted callback already finds
					// the listener.
					mCurrentThread.setListener(this);
					mCurrentThread.beginDownload();
					Log.i("Download", "Download started: "+mCurrentDownload.drmname);
				}
			}
		}
	}

	// Download thread finished, update status
	@Override
	public void taskFinished(DownloadInstance thread, Status status) {
		// A completed or failed download starts the next item in the queue; a stopped one waits for
		// the next scheduleDownload call.
		Log.i("Download", "Download stopped: "+mCurrentDownload.drmname+": "+status.name());
		// Handle response, remove task or re-add it to the queue
		if (status == Status.COMPLETED) {	
			mCurrentDownload.downloaded = true;
			mDownloadQueue.remove(mCurrentDownload);
			// Broadcast completion
			mListener.notifyComplete(mCurrentDownload);
		} else if (status == Status.FAILED) {
			mDownloadQueue.remove(mCurrentDownload);
			// Broadcast failure

			mListener.notifyFailure(mCurrentDownload);
		} else {
			// Any other status (INTERRUPTED, QUEUED, or DOWNLOADING after a write failure) moves
			// the item to the end of the queue.
			mDownloadQueue.remove(mCurrentDownload);
			mDownloadQueue.add(mCurrentDownload);
			// Broadcast stop
			mListener.notifyStatusChange(mCurrentDownload, status);
		}

		mCurrentDownload = null;
		if (status == Status.COMPLETED || status == Status.FAILED) {
			scheduleDownload();
		}
	}

	@Override
	public void taskProgressed(DownloadInstance thread, long bytesDownloaded) {
		// Ignores callbacks from an instance that is no longer current.
		if (thread == mCurrentThread) {
			Log.v("Download", "Download received "+bytesDownloaded+" bytes");
			// E.g. a length of 50,000,000 gives 500,000 bytes per percent, so 1,310,720 bytes read
			// reports 2; a length under 100 or an unknown one gives 0.
			long onePercent = thread.getContentLength()/100;
			// Content length unknown or too small for a percentage
			if (onePercent > 0) {
				int percent = (int)(bytesDownloaded/onePercent);
				// Broadcast progress
				mListener.notifyProgress(mCurrentDownload, percent);
			}
		}
	}
	
	@Override
	public void taskException(DownloadInstance thread, Exception e) {
		if (thread == mCurrentThread) {
			Log.v("Download", "exception during download "+e);
			mListener.notifyException(mCurrentDownload, e);
		}
	}
}
