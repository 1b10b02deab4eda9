/*
 * Pairs an HttpURLConnection with a closed flag; getNewConnection in HttpCall stores these in its
 * shared list and checks the host and the flag when scanning it.
 */
package com.accenture.lincoln.net.HttpCall;

import java.net.HttpURLConnection;

public class HttpConnectionItem  {

	private HttpURLConnection connect;
	
	private boolean isClosed = false;
	
	public HttpConnectionItem(HttpURLConnection conn) {
		this.connect = conn;
	}
	
	public HttpURLConnection getConnect() {
		return connect;
	}

	public void setConnect(HttpURLConnection connect) {
		this.connect = connect;
	}

	public boolean isClosed() {
		return isClosed;
	}

	public void setClosed(boolean isClosed) {
		this.isClosed = isClosed;
	}
}
