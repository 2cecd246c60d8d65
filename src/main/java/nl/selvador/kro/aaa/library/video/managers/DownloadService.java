/*
 * Bound, sticky Android service that owns one DownloadManager and talks to clients only through
 * Messenger messages. Clients register their replyTo Messenger; add and remove requests edit the
 * loading list in IVideoStateManager and then reload that whole list into DownloadManager. Manager
 * callbacks update IVideoStateManager and are broadcast to every registered client as what-coded
 * messages whose Bundle carries the drmname under "name". A Wi-Fi state receiver and the wifi-only
 * request pause or resume the manager through setIdle.
 */
package nl.selvador.kro.aaa.library.video.managers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import nl.selvador.android.library.managers.Utils;
import nl.selvador.kro.aaa.library.models.VideoContentModel;
import nl.selvador.kro.aaa.library.video.managers.DownloadInstance.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends Service implements IDownloadManagerListener {

	/**
	 * Reply-to Messengers of registered clients; every outbound message goes to each of them.
	 */
	List<Messenger> mClients = new ArrayList<>();
	/**
	 * Its handler is created in the constructor, so inbound messages run on the thread that
	 * constructed the service.
	 */
	final Messenger mMessenger;

	// Define inbound message types
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_ADD = 3;
	public static final int MSG_REMOVE = 4;
	public static final int MSG_TRY_RESUME_DOWNLOAD = 7;
    public static final int MSG_SET_WIFI_ONLY = 8;

	// Define outbound message types
    public static final int MSG_EXCEPTION_NO_DISKSPACE = 9;
	public static final int MSG_DOWNLOADCOMPLETE = 5;
	public static final int MSG_DOWNLOADSTATUS = 6;
	/**
	 * Outbound codes go only to client Messengers, so clients read 7 as progress while the service
	 * reads an inbound 7 as a resume request.
	 */
	public static final int MSG_DOWNLOADPROGRESS = 7;
	
	protected IVideoStateManager mVideoStateManager;
	protected DownloadManager mDownloads;

	private boolean mStopIfIdle;

	// Shortcut handler class for handling incoming messages
	public class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REGISTER_CLIENT:
				// Keep the reply to address to notify to the client
				mClients.add(msg.replyTo);
				break;
			case MSG_UNREGISTER_CLIENT:
				//Keep track of the list of clients
				mClients.remove(msg.replyTo);
				mStopIfIdle = true;
				break;
			case MSG_ADD:
				Log.i("Download", "Add download");
				// The model arrives as a JSON string under "model"; on a JSONException the stack
				// trace is printed and the partly filled model is still added.
				String json = msg.getData().getString("model");
				VideoContentModel model = new VideoContentModel();
				try {
					model.parseJson(new JSONObject(json));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mVideoStateManager.addToLoading(DownloadService.this, model);
				// The manager gets the full loading list, not just the new item, so it rebuilds
				// its queue and keeps the current download if that is still listed.
				mDownloads.updateQueue(mVideoStateManager.getLoadingVideos());
				Log.i("Download", "Download added");
				break;
			case MSG_REMOVE:
				json = msg.getData().getString("model");
				model = new VideoContentModel();
				try {
					model.parseJson(new JSONObject(json));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mVideoStateManager.removeFromLoading(DownloadService.this, model);
				// If the removed item was downloading, updateQueue cancels it and deletes its
				// partial file; clients get FAILED here and again from notifyFailure once the
				// cancelled task finishes.
				mDownloads.updateQueue(mVideoStateManager.getLoadingVideos());
				notifyStatusChange(model, Status.FAILED);
				break;
            case MSG_SET_WIFI_ONLY:
                // With mobile data allowed a paused manager resumes; otherwise it pauses only
                // while isWiFiConnectedOrConnecting returns false.
                boolean allowThreeG = Utils.loadThreeGPermission(DownloadService.this);
                if (allowThreeG) {
                    if (mDownloads.isIdle()) {
                        mDownloads.setIdle(false);
                    }
                } else {
                    if (!Utils.isWiFiConnectedOrConnecting(DownloadService.this)) {
                        if (!mDownloads.isIdle()) {
                            mDownloads.setIdle(true);
                        }
                    }
                }
                break;
            case MSG_TRY_RESUME_DOWNLOAD:
                // Needed after a stop, since DownloadManager does not restart an interrupted item
                // by itself.
                mDownloads.scheduleDownload();
                break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("Download", "Bound download service");
		return mMessenger.getBinder();
	}

	public DownloadService() {
		super();
		mMessenger = new Messenger(new IncomingHandler());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("Download", "Received start id "+startId+": "+intent);
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}
	
	@Override 
	public void onCreate() {
	    super.onCreate();
	    
        Log.i("Download", "Download service started");

        registerReceiver();

        mVideoStateManager = VideoStateManager.getInstance(this);
	    // The manager starts on the stored loading list as soon as it is built.
	    mDownloads = new DownloadManager(getApplicationContext(), mVideoStateManager.getLoadingVideos(), this);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver();
		// The running download stops and keeps its partial file; onCreate resumes the queue.
		mDownloads.setIdle(true);
		Log.i("Download", "Download service stopped");
		super.onDestroy();
	}

	@Override
	public void notifyComplete(VideoContentModel model) {
	    // Moves the model from the loading list to the already-have list before telling clients.
	    mVideoStateManager.removeFromLoading(this, model);
	    mVideoStateManager.addToAlreadyHave(this, model);
	    
	    Message message = Message.obtain();
	    Bundle bundle = new Bundle();
	    bundle.putString("name", model.drmname);
	    message.setData(bundle);
	    message.what = MSG_DOWNLOADCOMPLETE;
	    broadcast(message);
	}

	@Override
	public void notifyProgress(VideoContentModel model, int percent) {
        // Records the percent by drmname before sending it under "percent".
        mVideoStateManager.setVideoLoadingProgress(model.drmname, percent);

        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("name", model.drmname);
        bundle.putInt("percent", percent);
        message.setData(bundle);
        message.what = MSG_DOWNLOADPROGRESS;
        broadcast(message);
	}
	
	@Override
	public void notifyStatusChange(VideoContentModel model, Status status) {
	    if (status == Status.INTERRUPTED) {
	    	
	    }
	    
	    Message message = Message.obtain();
	    Bundle bundle = new Bundle();
	    bundle.putString("name", model.drmname);
	    // The status travels as its enum name, e.g. "INTERRUPTED".
	    bundle.putString("status", status.name());
	    message.setData(bundle);
	    message.what = MSG_DOWNLOADSTATUS;
	    broadcast(message);
	}
	
	@Override
	public void notifyFailure(VideoContentModel model) {
		// DownloadManager has already dropped the item from its queue; this removes it from the
		// stored loading list too.
		mVideoStateManager.removeFromLoading(this, model);
		notifyStatusChange(model, Status.FAILED);
	}

    @Override
    public void notifyException(VideoContentModel model, Exception e) {
        // Only write failures reach clients, as MSG_EXCEPTION_NO_DISKSPACE; other exceptions end
        // here.
        if (e instanceof OutputWriteException) {
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("name", model.drmname);
            message.setData(bundle);
            message.what = MSG_EXCEPTION_NO_DISKSPACE;
            broadcast(message);
        }

    }

	/**
	 * Each client gets its own copy of the message, since a sent message belongs to its queue. A
	 * RemoteException for one client is logged, and the remaining clients still get the message.
	 */
	public void broadcast(Message message) {
		for (Messenger messenger : mClients) {
			try {
				messenger.send(Message.obtain(message));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

    private BroadcastReceiver wiFiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without the extra the state reads as WIFI_STATE_UNKNOWN, which only logs.
            int extraWifiState = intent.getIntExtra(
                    WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

            switch(extraWifiState){
                // Disabled and disabling both pause downloads unless mobile data is allowed.
                case WifiManager.WIFI_STATE_DISABLED:
                    Log.i("Download", "WIFI_STATE_DISABLED");
                    boolean allowThreeG = Utils.loadThreeGPermission(DownloadService.this);
                    if (!allowThreeG && !mDownloads.isIdle()) {
                        mDownloads.setIdle(true);
                    }
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    Log.i("Download", "WIFI_STATE_DISABLING");
                    allowThreeG = Utils.loadThreeGPermission(DownloadService.this);
                    if (!allowThreeG && !mDownloads.isIdle()) {
                        mDownloads.setIdle(true);
                    }
                    break;
                // Enabled Wi-Fi resumes a paused manager whatever the mobile data setting.
                case WifiManager.WIFI_STATE_ENABLED:
                    Log.i("Download", "WIFI_STATE_ENABLED");
                    if (mDownloads.isIdle()) {
                        mDownloads.setIdle(false);
                    }
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    Log.i("Download", "WIFI_STATE_ENABLING");
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    Log.i("Download", "WIFI_STATE_UNKNOWN");
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Paired with unregisterReceiver in onDestroy; listens for WIFI_STATE_CHANGED_ACTION.
     */
    private void registerReceiver() {

        IntentFilter filterWiFi = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wiFiStateReceiver, filterWiFi);

    }

    private void unregisterReceiver() {
        unregisterReceiver(wiFiStateReceiver);
    }

}
