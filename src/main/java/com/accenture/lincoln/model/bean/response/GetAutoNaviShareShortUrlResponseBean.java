package com.accenture.lincoln.model.bean.response;

/**
 * Short URL for a shared map location, read from ats.transfer_url.
 */
public class GetAutoNaviShareShortUrlResponseBean extends BaseResponseBean {

	/**
	 * Share text that LocatorActivity builds around the short URL. Static, so Gson leaves it out.
	 */
	public static String address;

	private Ats ats;

	public Ats getAts() {
		return ats;
	}

	public static class Ats {
		private String transfer_url;

		public String getTransfer_url() {
			return transfer_url;
		}
	}
}
