package com.accenture.lincoln.model;

/**
 * A chosen security question with the user's answer, sent in the registration body. The
 * question id and answer keys are the ones the security question check uses.
 */
public class SecurityQuestionAndAnswer {
	private int securityQuestionId;
	private String question;
	private String answer;

	public SecurityQuestionAndAnswer(int securityQuestionId, String question, String answer) {
		this.securityQuestionId = securityQuestionId;
		this.question = question;
		this.answer = answer;
	}
}
