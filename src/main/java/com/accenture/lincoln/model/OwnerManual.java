/*
 * Plain holder for one owner manual's name, link and secondary category. toString returns the
 * name, which may be null, so string conversion shows the manual name.
 */
package com.accenture.lincoln.model;

public class OwnerManual {
	private String manualName;
	private String url;
	private String secondaryCategory;

	public String getManualName() {
		return manualName;
	}

	public void setManualName(String manualName) {
		this.manualName = manualName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSecondaryCategory() {
		return secondaryCategory;
	}

	public void setSecondaryCategory(String secondaryCategory) {
		this.secondaryCategory = secondaryCategory;
	}
	
	@Override
	public String toString(){
		return this.manualName;
	}
}
