/*
 * Holds the customer number and hash for the whole process and keeps DownloadService bound while
 * the application runs. onCreate loads the pair through Utils and binds the service with
 * BIND_AUTO_CREATE, and onTerminate unbinds it. The getters turn a missing value into an empty
 * string and store it back. The setters change only memory until saveCustomerInfo writes both
 * values through Utils.
 */
package nl.selvador.kro.aaaui.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import nl.selvador.android.library.managers.Utils;
import nl.selvador.kro.aaa.library.video.managers.DownloadService;

public class KROAAAApplication extends Application {


	/**
	 * Index 0 is the customer number and index 1 the hash; the getters and setters assume the
	 * array from Utils has at least two slots.
	 */
	private String[] mCustomerInfo;
	boolean mIsBound;
	
    /**
     * Both callbacks are empty: the binding only keeps the service created, and no messenger to it
     * is kept here.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	mCustomerInfo = Utils.loadCustomerInfo(this);
    	
    	doBindService();
    }
    
    @Override
    public void onTerminate() {
        doUnbindService();
        super.onTerminate();
    }
    
    void doBindService() {
		//Start & bind service...
        boolean result =  bindService(new Intent(this,
        		DownloadService.class), mConnection, Context.BIND_AUTO_CREATE);
        Log.i("DRM", "Binding download service application: " + result);
        // Set whatever bindService returned, so doUnbindService will call unbindService once after
        // any bind attempt.
        mIsBound = true;
    }
    
    
    void doUnbindService() {
        if (mIsBound) {
            Log.i("DRM", "Unbinding download service from application");
            unbindService(mConnection);
            mIsBound = false;
        }
    }
    
    
    public String getCustomerNumber() {
    	// A null number becomes an empty string stored in the array, so a later saveCustomerInfo
    	// writes the empty string too.
    	if (mCustomerInfo[0] == null) {
    		mCustomerInfo[0] = "";
    	}
    	return mCustomerInfo[0];
    }

    public String getCustomerHash() {
    	if (mCustomerInfo[1] == null) {
    		mCustomerInfo[1] = "";
    	}
    	return mCustomerInfo[1];
    }
    
    public void setCustomerNumber(String customerNumber) {
    	mCustomerInfo[0] = customerNumber;
    }

    public void setCustomerHash(String hash) {
    	mCustomerInfo[1] = hash;
    }

    public void saveCustomerInfo() {
    	Utils.saveCustomerInfo(this, mCustomerInfo[0], mCustomerInfo[1]);
    }
    
}
