/*
 * Android Handler that forwards finished HTTP calls to an HttpWork. Only messages whose what
 * equals HttpCall.HTTP_CALL_OK reach dealResult, whose return value is ignored; exceptions it
 * throws are printed and dropped, and other messages go only to the base handleMessage.
 */
package com.accenture.lincoln.model.manager;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.accenture.lincoln.net.HttpCall.HttpCall;

import java.lang.ref.SoftReference;

public class HttpHandler extends Handler {

	/**
	 * Soft reference, so once the worker is collected, OK messages go unhandled.
	 */
	private SoftReference<HttpWork> srWorker;

	public HttpHandler(HttpWork worker) {
		srWorker = new SoftReference<HttpWork>(worker);
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {

		case HttpCall.HTTP_CALL_OK:
			HttpWork work = srWorker.get();
			if (work != null) {
				try {
					work.dealResult(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
		super.handleMessage(msg);
	}

	public interface HttpWork{
		public boolean dealResult(Message msg);
		public Handler getHttpHandler();
		public ConnectivityManager getConManager();
	}

}
