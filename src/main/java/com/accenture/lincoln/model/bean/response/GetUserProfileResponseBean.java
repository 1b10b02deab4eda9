/*
 * Profile reply: Gson fills profile from the profile key, beside the inherited status.
 */
package com.accenture.lincoln.model.bean.response;

import com.accenture.lincoln.model.UserProfile;

public class GetUserProfileResponseBean extends BaseResponseBean {

	private UserProfile profile;

	public UserProfile getProfile() {
		return profile;
	}
}
