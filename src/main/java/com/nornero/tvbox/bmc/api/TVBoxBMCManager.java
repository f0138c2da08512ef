/*
 * Static client for a remote BMC service reached by binding to the TVBOX_BMC_SERVICE action.
 * registService starts the bind, and the shared connection stores the service proxy once
 * connected. Every wrapper call goes through getTVBoxBMCService, which throws RemoteException
 * while no proxy is held. When the service disconnects, a timer rebinds once a second until the
 * proxy is back, then stops itself. The proxy, context and timer are process-wide static state,
 * not per-instance.
 */
package com.nornero.tvbox.bmc.api;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TVBoxBMCManager {
	
	private static final String TAG = TVBoxBMCManager.class.getSimpleName();
	private static ITVBoxBMCService mRemoteService = null;
	private static Context mGlobalContext = null;
	private static Timer mReConnectionTimer = null;
	
	private TVBoxBMCManager() {
	
	}

	/**
	 * Turns the not-yet-connected case into a RemoteException, so callers handle a missing binding
	 * the same way as a failed remote call.
	 */
	private static synchronized ITVBoxBMCService getTVBoxBMCService() throws RemoteException {
		if(mRemoteService==null) {
			throw new RemoteException();
		}
		return mRemoteService;
	}
	
	
	/**
	 * @brief The service should be connected before you call other methods. 
	 * @param context. The Android context.
	 * @return true, if the connection was successful.
	 */
	public static boolean registService(final Context context) {
		// The application context is kept because the binding and the reconnect timer outlive the
		// component that called this.
		mGlobalContext = context.getApplicationContext();
		// True only means the bind request was accepted. The proxy arrives later in
		// onServiceConnected, so isServiceOnBind can still be false right after this returns.
		return mGlobalContext.bindService(new Intent("TVBOX_BMC_SERVICE"), mRemoteConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * @brief Get the status of binding for BMCService
	 * @return true, if the binding of service is successful.
	 */
	public static boolean isServiceOnBind() {
		return (mRemoteService!=null);
	}
	
	public static boolean isTVBoxBMCServiceRunning(Context mContext) {
		boolean isServiceRunning = false;
		ActivityManager mServiceManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services are checked, matched by the service's full class
		// name; the loop scans every entry even after a match.
		List<ActivityManager.RunningServiceInfo> mServiceList = mServiceManager.getRunningServices(100);
		for(int i=0; i<mServiceList.size(); i++) {
			if(mServiceList.get(i).service.getClassName().equals("com.nornero.tvbox.bmc.service.TVBoxBMCService")) {
				isServiceRunning = true;
			}
		}
		if (isServiceRunning) {
			Log.i(TAG, "TVBoxBMCService is running");
		} else {
			Log.i(TAG, "TVBoxBMCService is not running");
		}
		return isServiceRunning;
	}
	

	public static String getAccountInfo() throws RemoteException{
		return getTVBoxBMCService().getAccountInfo();
	}
	
	public static String setAuthenticationResult(String resultInfo) throws RemoteException{
		return getTVBoxBMCService().setAuthenticationResult(resultInfo);
	}
	
	public static String setTMCAuthenticationResult(String resultInfo) throws RemoteException{
		return getTVBoxBMCService().setTMCAuthenticationResult(resultInfo);
	}
	
	public static String getVersionInfo() throws RemoteException{
		return getTVBoxBMCService().getVersionInfo();
	}
	
	public static String setBindResult(String resultInfo) throws RemoteException{
		return getTVBoxBMCService().setBindResult(resultInfo);
	}
	
	public static String setUnBindResult(String resultInfo) throws RemoteException{
		return getTVBoxBMCService().setUnBindResult(resultInfo);
	}
	
	public static void setNewPasswordCheckResult(String resultInfo) throws RemoteException{
		getTVBoxBMCService().setNewPasswordCheckResult(resultInfo);
	}
	
	public static void TMCKeepAlive() throws RemoteException{
		getTVBoxBMCService().TMCKeepAlive();
	}
	

	public static void BMCUpgrader() throws RemoteException{
		getTVBoxBMCService().BMCUpgrader();
	}
	
	public static void setSystemUpgrader(String resultInfo) throws RemoteException{
		getTVBoxBMCService().setSystemUpgrader(resultInfo);
	}
	
	private static ServiceConnection mRemoteConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        	// Wraps the binder in the generated proxy that the wrapper methods call.
        	mRemoteService = ITVBoxBMCService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        	// Clearing the proxy makes every wrapper throw RemoteException until reconnection.
        	mRemoteService = null;
        	mReConnectionTimer = new Timer();
        	// Timer for polling when service out of work.
        	mReConnectionTimer.schedule(new TimerTask() {
        		@Override
        		public void run() {
        			 // The first tick comes one second after the disconnect and then repeats every
        			 // second. Each tick while still disconnected issues another bindService; the
        			 // first tick that finds a proxy cancels and drops the timer.
        			 if(mRemoteService==null) {
        				 Log.i(TAG, "==========> ReConnection Service!");
        				 mGlobalContext.bindService(new Intent("TVBOX_BMC_SERVICE"), mRemoteConnection, Context.BIND_AUTO_CREATE);
        			 } else {
        				 Log.i(TAG, "==========> ReConnection Service success!");
        				 mReConnectionTimer.cancel();
        				 mReConnectionTimer = null;
        			 }
        		}
        	}, 1000, 1000);
        }
    };
}
