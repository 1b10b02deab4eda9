/*
 * Contract for objects that run HTTP work and report results to a caller. It adds a typed callback
 * and the hosting Activity to HttpWork, and the two constants are callback type codes passed to
 * callBack.
 */
package com.accenture.lincoln.model;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.accenture.lincoln.model.manager.HttpHandler;

public interface ManagerContext extends HttpHandler.HttpWork {
	
	public static final int DIALOGOKBUTTONCLICKCALLBACK = 1006;
	
	public static final int SERVERERRORCALLBACK = 1050;
	
	@Override
	public ConnectivityManager getConManager();
	
	/**
	 * callback to the Caller
	 * 
	 * @param callBackType
	 * @param param
	 */
	public void callBack(int callBackType, Object param, Integer messageId);
	
	public Activity getActivity();
}
