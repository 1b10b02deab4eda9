package com.accenture.lincoln.model;

/**
 * Result of a lookup: errorID is the string resource of the error, 0 on success, and url the
 * value found.
 */
public class RetValue {
	private int errorID;
	private String url;

	public int getErrorID() {
		return errorID;
	}

	public void setErrorID(int errorID) {
		this.errorID = errorID;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
