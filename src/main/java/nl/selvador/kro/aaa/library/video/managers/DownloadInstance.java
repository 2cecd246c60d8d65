/*
 * Downloads one URL to a local file on a worker thread, resuming from the current file length with
 * an HTTP Range request when the server answers 206 at that offset. beginDownload starts the
 * thread; stopDownload and cancelDownload only raise volatile flags that the copy loop checks
 * after each read. Progress, exceptions and the final Status are posted through a Handler built in
 * the constructor, so listener calls run on the thread that built the instance.
 */
package nl.selvador.kro.aaa.library.video.managers;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadInstance implements Runnable {

	protected URL mUrl;
	protected String mDestinationFile;
	protected Handler mHandler;
	protected DownloadThreadListener mListener;
	/**
	 * Starts QUEUED; performDownload overwrites it, and taskFinished reports the value held when
	 * run ends.
	 */
	protected DownloadInstance.Status mStatus = DownloadInstance.Status.QUEUED;
	
	/**
	 * mLastUpdateIn is the byte count last published by the worker, mLastUpdateOut the count last
	 * passed to the listener; comparing them turns repeated posts for one count into a single
	 * callback.
	 */
	protected long mLastUpdateIn;
	protected long mLastUpdateOut;
	
	// Set on other threads and read by the worker, so each read sees the latest value.
	private volatile boolean mInterrupt = false;
	private volatile boolean mCancel = false;
	private volatile boolean mLive = false;
	
	/**
	 * First the Content-Length header; on a 206 the Content-Range total replaces it, because there
	 * Content-Length counts only the bytes still to come.
	 */
	private long mContentLength = 0;
	
	public class DownloadMeta {

	}

	/**
	 * FAILED and COMPLETED make DownloadManager drop the item and start the next; any other value
	 * puts it back at the end of the queue.
	 */
	public enum Status {
		FAILED,
		QUEUED,
		INTERRUPTED,
		DOWNLOADING,
		COMPLETED
	}

	public interface DownloadThreadListener {
		public void taskFinished(DownloadInstance thread, Status status);
		public void taskProgressed(DownloadInstance thread, long bytesRead);
		public void taskException(DownloadInstance thread, Exception e);
	}

	public DownloadInstance(URL source, String destination) {
		mUrl = source;
		mDestinationFile = destination;

		mHandler = new Handler();
	}

	/**
	 * mLive blocks a second worker while one runs; run clears it before posting taskFinished.
	 * mLastUpdateOut starts at -1 so the first published count always differs.
	 */
	public synchronized void beginDownload() {
		if (!mLive) {
			mLastUpdateIn = 0;
			mLastUpdateOut = -1;
			mLive = true;
			mInterrupt = false;
			mCancel = false;
			new Thread(this).start();
		}
	}

	public synchronized void setListener(DownloadThreadListener listener) {
		mListener = listener;
	}

	private synchronized void taskFinished() {
		if (mListener != null) {
			mListener.taskFinished(this, mStatus);
		}
	}
	
	private synchronized void taskException(Exception e) {
		if (mListener != null) {
			mListener.taskException(this, e);
		}
	}

	private synchronized void sendProgressUpdate() {
		if (mLastUpdateOut != mLastUpdateIn && mListener != null) {
			mLastUpdateOut = mLastUpdateIn;
			mListener.taskProgressed(this, mLastUpdateOut);
		}
	}

	public synchronized void stopDownload() {
		mInterrupt = true;
	}
	
	/**
	 * Like stopDownload, but the worker then deletes the partial file and ends as FAILED.
	 */
	public synchronized void cancelDownload() {
		mCancel = true;
		
	}

	@Override
	public void run() {
		// Both posts go to one Handler in order, so taskException reaches the listener before
		// taskFinished.
		try {
			performDownload();
		} catch (final Exception exc) {
			mHandler.post(
				new Runnable() {

					@Override
					public void run() {
						taskException(exc);
					}
				}
			);
		}
		mLive = false;
		mHandler.post(
			new Runnable() {

				@Override
				public void run() {
					taskFinished();
				}
			}
		);
	}
	
	private void performDownload() throws IOException, OutputWriteException {
		 
		DownloadRange range = null; 

		long downloaded = 0;
		
		boolean resumePossible = false;

		mLastUpdateIn = downloaded;
		// Packets will be 65536 bytes
		int buffersize = 65536;

		HttpURLConnection connection;
		try {

			// connect to url
			connection = (HttpURLConnection)mUrl.openConnection();

			File file = new File(mDestinationFile);

			if (file.exists()) {
				downloaded = file.length();
				// E.g. a 1,000,000-byte partial file asks for "bytes=1000000-", everything from
				// that offset on.
				connection.setRequestProperty("Range", "bytes=" + downloaded+"-");
				mStatus = Status.INTERRUPTED;
			}
			
			connection.setDoInput(true);
			int code = connection.getResponseCode();
			
			mContentLength = connection.getContentLength();
			
			if (code != 200 && code != 206) {
				Log.e("Download", "Invalid response code: "+connection.getResponseCode()+": "+connection.getResponseMessage()); 
				if (downloaded > 0) {
					mStatus = Status.INTERRUPTED;
				} else {
					mStatus = Status.FAILED;
				}
				// 416 means the requested range starts past the end; a local file at least as long
				// as the reported length is then taken as complete.
				if (code == 416 && downloaded >= mContentLength) {
					mStatus = Status.COMPLETED;
				} 
				return;
			}
			
			if (code == 206) {
				String rangeField = connection.getHeaderField("Content-Range");
				if (rangeField != null) {
					range = new DownloadRange(rangeField);
					mContentLength = range.totalSize;
					// Appending needs the server's start to equal the local length: local
					// 1,000,000 with "bytes 1000000-4999999/5000000" resumes, while any other
					// start, or a 200, rewrites the file from zero.
					if (range.startOffset == downloaded) {
						resumePossible = true;
					} else {
						resumePossible = false;
					}
				}
			}
		} catch (IOException ex) {
			Log.w("Download", "Connect exception: "+ex);
			// QUEUED when nothing is on disk, INTERRUPTED when a partial file exists; rethrown so
			// run reports it.
			if (downloaded == 0) {
				mStatus = Status.QUEUED;
			} else {
				mStatus = Status.INTERRUPTED;
			}
			throw ex;
		}

		BufferedInputStream in = null;
		FileOutputStream fos = null;
		BufferedOutputStream bout = null;

		try {

			// Open input stream
			in = new BufferedInputStream(connection.getInputStream()); 
			
			// Open output stream
			// If not resuming, don't append
			if (!resumePossible) {
				fos = new FileOutputStream(mDestinationFile);
			} else {
				fos = new FileOutputStream(mDestinationFile, true);
			}
			bout = new BufferedOutputStream(fos, buffersize);

			// Copy bytes from input to output stream

			byte[] data = new byte[buffersize];
			int bytesRead = 0;
			// Buffersize amount of bytes are read from input in each iteration
			while((bytesRead=in.read(data, 0, buffersize)) >= 0) {
				// When a download is stopped or cancelled from another thread,
				// this download is stopped
				mStatus = Status.DOWNLOADING;
				// Checked after a read and before its write, so that chunk is dropped; closing
				// bout flushes everything written before it.
				if (mInterrupt) {
					in.close();
					bout.close();
					fos.close();
					mStatus = Status.INTERRUPTED;
					Log.w("Download", "Download stopped");
					return;
				} else if (mCancel) {
					in.close();
					bout.close();
					fos.close();
					File fileToDelete = new File(mDestinationFile);
					fileToDelete.delete();
					mStatus = Status.FAILED;
					Log.w("Download", "Download stopped");
					return;
				}
				try {
					bout.write(data, 0, bytesRead);
				} catch (IOException ex) {
					// OutputWriteException is not an IOException, so it skips the catch blocks
					// below with mStatus still DOWNLOADING and reaches run.
					throw new OutputWriteException();
				}
				downloaded += bytesRead;
	            // Clearing the low 18 bits gives the 256 KiB block a count lies in (196,608 and
	            // 262,144 lie in blocks 0 and 1); an update is posted each time the count enters a
	            // new block.
	            if ((mLastUpdateIn & ~262143) != (downloaded & ~262143)) {
	            	// Update every 262144 bytes
	            	mLastUpdateIn = downloaded;
	            	mHandler.post(
	        			new Runnable() {
	
	        				@Override
	        				public void run() {
	        					sendProgressUpdate();
	        				}
	        			}
	        		);
	            }
			}
		} catch (FileNotFoundException ex) {
			// Filesystem issue, delete task
			Log.w("Download", "Filesystem exception: "+ex);
			mStatus = Status.FAILED;
			return;
		} catch (IOException ex) {
			Log.w("Download", "Download exception: "+ex);
			if (downloaded == 0) {
				mStatus = Status.QUEUED;
			} else {
				mStatus = Status.INTERRUPTED;
				// Cleanup
				try {
					if (in != null) {
						in.close();
					}
					if (bout != null) {
						bout.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException ex2) {

				}
			}
			throw ex;
		} 
		try {
			// Flushing pushes the last partial buffer to disk; a failure here is reported as a
			// write failure too.
			bout.flush();
			bout.close();
			fos.flush();
			fos.close();
		} catch (IOException ex) {
			throw new OutputWriteException();
		}
		mStatus = Status.COMPLETED;
	}
	
	public long getContentLength() {
		return mContentLength;
	}
	
	/**
	 * E.g. "bytes 1000-4999/5000" gives startOffset 1000, endOffset 4999 and totalSize 5000.
	 */
	private class DownloadRange {
		
		long startOffset = 0;
		long endOffset = 0;		
		long totalSize = 0;
		
		/**
		 * Parses "bytes start-end/total" as long values, so files over 2 GB resume too; a value
		 * missing "/" or "-" leaves the fields at 0.
		 */
		public DownloadRange(String rangeHeaderFieldValue) {
			// Line looks like this: "bytes %start-%end/%size"
			// Move line end after "bytes "
			String range = rangeHeaderFieldValue.substring("bytes ".length());
			String[] chunks = range.split("/");
			if (chunks.length > 1) {
				totalSize = Long.valueOf(chunks[1]);
				String byteRange = chunks[0];
				chunks = byteRange.split("-");
				if (chunks.length > 1) {
					startOffset = Long.valueOf(chunks[0]);
					endOffset = Long.valueOf(chunks[1]);
				}
			}
		}
		
		public DownloadRange(long size) {
			totalSize = size;
		}
		
		public DownloadRange() {
		}
	}
}
