/*
 * Runs one process-wide HTTP server bound to loopback on a random port under a random path,
 * streaming the current PlaybackBaseModel through DRMInputStream with support for a single byte
 * range. Switching content is asynchronous: setPlaybackResource queues a model and stops the
 * listener, and the listen thread then interrupts its workers. A waiter thread blocks until every
 * worker has left mServingThreads, then onComplete on the Handler thread promotes the queued
 * model, restarts on a new port and path, and posts the caller's completion handler. getURL is
 * meaningful only after that handler runs, and shared state is guarded by the instance monitor.
 */
package nl.selvador.kro.aaa.library.video.drm;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.apache.http.ConnectionClosedException;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpServerConnection;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;

public class VideoServer
implements HttpRequestHandler, Runnable
{
	/** Random path the video is served under. */
	protected String mServerFile;

	/**
	 * Live worker threads, guarded by this; the waiter thread started at the end of run waits for
	 * this set to become empty.
	 */
	protected Set<Thread> mServingThreads;

	protected byte[] mIV;

	protected final HttpParams mParams;

	protected final HttpService mService;

	/**
	 * Created in the constructor, so posted runnables run on the looper of whichever thread first
	 * called getInstance.
	 */
	protected Handler mHandler;

	/** Port used by the local server. */
	protected int mServerPort;

	/**
	 * Set by setPlaybackResource and moved into mStreamingResource by onComplete; handle reads
	 * only mStreamingResource.
	 */
	protected PlaybackBaseModel mQueuedResource;

	protected PlaybackBaseModel mStreamingResource;

	protected final Context mContext;

	protected Runnable mCompletionHandler;

	private Random mRandom;

	protected Thread mListenThread;

	protected ServerSocket mServerSocket;

	/**
	 * Once shutdown sets this, onComplete no longer promotes the queued model or restarts the
	 * server.
	 */
	protected boolean mStopping;

	private static VideoServer mInstance;

	/**
	 * Creates the server, which starts listening at once; after shutdown clears mInstance, the
	 * next call builds a fresh one.
	 */
	public static synchronized VideoServer getInstance(Context context)
	{
		if (mInstance == null)
		{
			mInstance = new VideoServer(context);
		}
		return mInstance;
	}

	private VideoServer(Context context)
	{
		mContext = context;

		mParams = new BasicHttpParams();
		mServingThreads = new HashSet<Thread>();

		BasicHttpProcessor httpproc = new BasicHttpProcessor();

		mService = new HttpService(
			httpproc,
			new DefaultConnectionReuseStrategy(),
			new DefaultHttpResponseFactory());

		mService.setParams(mParams);

		HttpRequestHandlerRegistry handlerResolver = new HttpRequestHandlerRegistry();

		handlerResolver.register("*", this);

		mService.setHandlerResolver(handlerResolver);

		mHandler = new Handler();
		mRandom = new SecureRandom();

		startServer();
	}

	/**
	 * The socket is closed before the interrupt because a thread blocked in accept does not wake
	 * on an interrupt alone; the close makes accept throw, and the loop then sees the interrupt
	 * flag. The queued model becomes the streaming one only if a completion handler is set, since
	 * the waiter posts onComplete only then.
	 */
	public synchronized void setPlaybackResource(
		final PlaybackBaseModel model, final Runnable completionHandler)
	{
		mQueuedResource = model;
		mCompletionHandler = completionHandler;

		try
		{
			if (mServerSocket != null)
				mServerSocket.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// The listen loop clears mListenThread once it has ended.
		if (mListenThread != null)
			mListenThread.interrupt();
	}

	/**
	 * @return local HTTP URL for the video view to play.
	 */
	public String getURL()
	{
		return "http://localhost:" + mServerPort + "/" + mServerFile;
	}

	/**
	 * Runs on the Handler thread after every worker has ended; the completion handler is posted
	 * after startServer, so getURL already reports the new port and path when it runs.
	 */
	private synchronized void onComplete()
	{
		if (!mStopping)
		{
			mStreamingResource = mQueuedResource;
			mQueuedResource = null;

			startServer();
			if (mCompletionHandler != null)
			{
				mHandler.post(mCompletionHandler);
				mCompletionHandler = null;
			}
		}
	}

	public synchronized void shutdown()
	{
		mStopping = true;
		try
		{
			if (mServerSocket != null)
				mServerSocket.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		if (mListenThread != null)
			mListenThread.interrupt();

		mInstance = null;
	}

	/**
	 * handle passes mIV to DRMInputStream as it stands, so this belongs before playback starts.
	 */
	public synchronized void setIV(byte[] iv)
	{
		mIV = iv;
	}

	private synchronized void startServer()
	{
		// nextInt(999) yields 0 to 998, so ports run from 3000 to 3998; the path is "data" plus 16
		// random characters, and handle refuses any other URI.
		mServerPort = mRandom.nextInt(999) + 3000;
		mServerFile = "data";
		String bits = "abcdefghijklmnopqrstuvwxyz_ABCDEFGHIJKLMNOPQRSTUVWXYZ-0123456789.";
		for (int i = 0; i < 16; ++i)
		{
			int offset = mRandom.nextInt(bits.length() - 1);
			mServerFile += bits.substring(offset, offset + 1);
		}

		try
		{
			// Bound to loopback only. A port in use is passed over for another random one; any
			// other failure is just logged.
			mServerSocket = new ServerSocket(mServerPort, 0, InetAddress.getByName("localhost"));
		}
		catch (BindException e)
		{
			Log.e("DRM", "Port in use: " + e.getMessage());
			// Retries with a fresh port and path, each retry as a nested call.
			startServer();
			return;
		}
		catch (Exception e)
		{
			Log.e("DRM", "Error starting server: " + e.getMessage());
		}

		mListenThread = new Thread(this);
		mListenThread.start();

	}

	@Override
	public void run()
	{
		// Each accepted connection gets its own WorkerThread; an IOException from accept, such as
		// after the socket is closed, is logged, and the loop re-checks the interrupt flag.
		while (!Thread.interrupted())
		{
			try
			{
				Socket connection = mServerSocket.accept();
				DefaultHttpServerConnection conn = new DefaultHttpServerConnection();

				Log.i("DRM", "Incoming connection from " + connection.getInetAddress());
				conn.bind(connection, mParams);

				Thread t = new WorkerThread(mService, conn);
				synchronized (this)
				{
					mServingThreads.add(t);
				}
				t.start();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		synchronized (this)
		{
			for (Thread thread : mServingThreads)
			{
				thread.interrupt();
			}

			// Wait for all workers to finish before switching to the queued resource
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					synchronized (VideoServer.this)
					{
						try
						{
							while (mServingThreads.size() != 0)
							{
								wait();
							}
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}

						if (mCompletionHandler != null)
						{
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									onComplete();
								}
							});
						}
					}

				}
			}).start();

			mListenThread = null;
		}
	}

	/**
	 * Serves the streaming resource only at the exact current path; otherwise it throws
	 * ProtocolException, so the worker ends the connection.
	 */
	@Override
	public void handle(HttpRequest httpRequest, HttpResponse httpResponse, HttpContext httpContext)
	throws HttpException, IOException
	{
		String expected = "/" + mServerFile;

		if (!expected.equals(httpRequest.getRequestLine().getUri()))
		{
			Log.e("DRM", "Hacking attempt");
			throw new ProtocolException();
		}

		httpResponse.setStatusCode(HttpStatus.SC_OK);
		httpResponse.setReasonPhrase("OK");

		httpResponse.addHeader("Content-Type", "video/mp4");
		httpResponse.addHeader("ETag", "\"3caa581-3270ab6-4c84f220b9a80\"");
		httpResponse.addHeader("Server", "DRM Integrated");
		httpResponse.addHeader("Last-Modified", "Sun, 1 Jan 2012 01:01:01 GMT");
		httpResponse.addHeader("Connection", "Close");

		// The served length is 16 bytes less than the stored file's size, and all range bounds are
		// checked against this smaller figure.
		long filesize = mStreamingResource.getFilesize() - 16;
		long contentlength = filesize;
		long start = 0;

		Header[] rangeheader = httpRequest.getHeaders("Range");
		if (rangeheader != null && rangeheader.length == 1)
		{
			Header range = rangeheader[0];

			HeaderElement[] rangeargs = range.getElements();

			for (HeaderElement element : rangeargs)
			{
				Log.i("DRM", "element: " + element.getName() + " = " + element.getValue());
				if (element.getName().equalsIgnoreCase("bytes"))
				{
					try
					{
						// For bytes=100-199 the value splits into 100 and 199, giving start 100,
						// length 100 and "bytes 100-199/N". For bytes=100- split drops the
						// trailing empty part, so the end defaults to filesize - 1. A suffix form
						// like -500 fails parseLong on its empty first part.
						String[] pair = element.getValue().split("\\-");
						if (pair.length != 2 && pair.length != 1)
						{
							Log.e("DRM", "Hacking attempt");
							throw new ProtocolException();
						}

						long rangeStart = Long.parseLong(pair[0]);
						long rangeEnd = (pair.length == 2) ? Long.parseLong(pair[1]) : (filesize - 1);
						// The end must lie strictly after the start, so a one-byte range such as
						// 5-5 is refused.
						if (rangeStart < 0 || rangeEnd >= filesize || rangeEnd <= rangeStart)
						{
							Log.e("DRM", "Hacking attempt: " + element.getValue());
							throw new ProtocolException();
						}

						start = rangeStart;
						contentlength = (rangeEnd - rangeStart + 1);
						httpResponse.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
						httpResponse.setReasonPhrase("Partial content");
					}
					catch (NumberFormatException e)
					{
						Log.e("DRM", "Hacking attempt");
						throw new ProtocolException();
					}
				}
			}
			Log.i("DRM", "range headers: " + range.getElements());
			// Added whenever exactly one Range header arrives; with no bytes element it reports
			// the whole length from 0.
			httpResponse.addHeader("Content-Range",
				"bytes " + start + "-" + (start + contentlength - 1) + "/" + filesize);
		}
		httpResponse.addHeader("Accept-Ranges", "bytes");
		httpResponse.addHeader("Content-Length", "" + contentlength);

		byte[] key = mStreamingResource.getKey();
		InputStream istream = mStreamingResource.getInputStream();
		// The stored stream is decrypted with the resource key and mIV, advanced to start, and
		// given contentlength through setTrim; the entity declares that same length, matching
		// Content-Length.
		DRMInputStream dstream = new DRMInputStream(istream, key, mIV);
		dstream.skip(start);
		dstream.setTrim(contentlength);

		InputStreamEntity entity = new InputStreamEntity(dstream, contentlength);
		httpResponse.setEntity(entity);
	}

	/**
	 * Parses a hex string into a 128-bit IV or a 256-bit key.
	 */
	public byte[] decryptKey(final String key, boolean isIV)
	{
		byte[] decryptKey;
		if (isIV)
		{
			decryptKey = new byte[128/8];
		}
		else
		{
			decryptKey = new byte[256/8];
		}

		// Each second input character stores one byte, so "0f" gives 15 and "1A" gives 26;
		// characters outside 0-9, A-F and a-f add nothing to the value but still count toward the
		// pairing. Input must hold at most twice the array size in characters, and shorter input
		// leaves trailing zero bytes.
		final byte[] cKey = key.getBytes(Charset.forName("UTF-8"));

		byte temp = 0;
		int j = 0;
		for (int i = 0; i < cKey.length; i++)
		{
			final byte character = cKey[i];

			if (character >= '0' && character <= '9')
			{
				temp = (byte)(temp*16 + character - '0');
			}
			else if (character >= 'A' && character <= 'F')
			{
				temp = (byte)(temp*16 + character - 'A' + 10);
			}
			else if (character >= 'a' && character <= 'f')
			{
				temp = (byte)(temp*16 + character - 'a' + 10);
			}

			if (i%2 == 1)
			{
				decryptKey[j++] = temp;
				temp = 0;
			}
		}

		return decryptKey;
	}

	/**
	 * Serves requests on one connection until it closes or the thread is interrupted, then shuts
	 * the connection down and removes itself from mServingThreads, notifying the waiter started by
	 * run.
	 */
	private class WorkerThread extends Thread
	{
		private final HttpService httpservice;
		private final HttpServerConnection conn;

		public WorkerThread(final HttpService httpservice, final HttpServerConnection conn)
		{
			super();
			this.httpservice = httpservice;
			this.conn = conn;
		}

		@Override
		public void run()
		{
			Log.i("DRM", "New connection thread");
			HttpContext context = new BasicHttpContext(null);
			try
			{
				while (!Thread.interrupted() && this.conn.isOpen())
				{
					this.httpservice.handleRequest(this.conn, context);
				}
			}
			catch (ConnectionClosedException ex)
			{
				Log.e("DRM", "Client closed connection");
			}
			catch (IOException ex)
			{
				Log.e("DRM", "I/O error: " + ex.getMessage());
			}
			catch (HttpException ex)
			{
				Log.e("DRM", "Unrecoverable HTTP protocol violation: " + ex.getMessage());
			}
			finally
			{
				try
				{
					this.conn.shutdown();
				}
				catch (IOException ignore)
				{
					// don't care
				}
			}

			synchronized (VideoServer.this)
			{
				mServingThreads.remove(this);
				VideoServer.this.notify();
			}
		}

	}
}
