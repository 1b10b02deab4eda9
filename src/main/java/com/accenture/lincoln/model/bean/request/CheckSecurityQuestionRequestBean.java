package com.accenture.lincoln.model.bean.request;

/**
 * Answer to the user's security question, sent as a JSON body. The fields are protected because
 * ChangePasswordWithSecurityQuestionRequestBean writes them directly.
 */
public class CheckSecurityQuestionRequestBean extends BaseRequestBean {
	protected String userId;
	protected int securityQuestionId;
	protected String answer;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getSecurityQuestionId() {
		return securityQuestionId;
	}

	public void setSecurityQuestionId(int securityQuestionId) {
		this.securityQuestionId = securityQuestionId;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
