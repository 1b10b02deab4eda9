/*
 * Extends the security-question check request with a new password. The constructor fills the
 * inherited user id, question id and answer, and the overridden getters read those fields
 * directly.
 */
package com.accenture.lincoln.model.bean.request;

public class ChangePasswordWithSecurityQuestionRequestBean extends
		CheckSecurityQuestionRequestBean {
	private String password;

	public ChangePasswordWithSecurityQuestionRequestBean(String uId, int qId,
			String answer, String pass) {
		setUserId(uId);
		securityQuestionId = qId;
		this.answer = answer;
		password = pass;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public int getSecurityQuestionId() {
		return securityQuestionId;
	}

	@Override
	public String getAnswer() {
		return answer;
	}

	public String getPassword() {
		return password;
	}

}
