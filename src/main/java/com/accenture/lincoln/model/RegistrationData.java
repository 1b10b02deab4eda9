/*
 * Mutable holder for the values a user enters when registering: user name, title, first and last
 * name, whether to receive emails, password, and the chosen security question with its answer.
 * Every field starts as null or false until its setter is called.
 */
package com.accenture.lincoln.model;

public class RegistrationData {
	private String registerUsername;
	private String registerTitle;
	private String registerFirstname;
	private String registerLastname;
	private boolean registerReceiveEmails;
	private String answerText;
	/**
	 * The security question the user picked; answerText holds the user's answer to it.
	 */
	private SecurityQuestionModel questionData;

	/**
	 * Kept as plain text in memory.
	 */
	private String registerPassword;
	
	public String getRegisterUsername() {
		return registerUsername;
	}

	public void setRegisterUsername(String registerUsername) {
		this.registerUsername = registerUsername;
	}
	
	public String getRegisterTitle() {
		return registerTitle;
	}

	public void setRegisterTitle(String registerTitle) {
		this.registerTitle = registerTitle;
	}

	public String getRegisterFirstname() {
		return registerFirstname;
	}

	public void setRegisterFirstname(String registerFirstname) {
		this.registerFirstname = registerFirstname;
	}

	public String getRegisterLastname() {
		return registerLastname;
	}

	public void setRegisterLastname(String registerLastname) {
		this.registerLastname = registerLastname;
	}

	/**
	 * Named get rather than is, so the boolean is read through getRegisterReceiveEmails.
	 */
	public boolean getRegisterReceiveEmails() {
		return registerReceiveEmails;
	}

	public void setRegisterReceiveEmails(boolean registerReceiveEmails) {
		this.registerReceiveEmails = registerReceiveEmails;
	}

	public String getAnswerText() {
		return answerText;
	}

	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}

	public SecurityQuestionModel getQuestionData() {
		return questionData;
	}

	public void setQuestionData(SecurityQuestionModel questionData) {
		this.questionData = questionData;
	}

	public String getRegisterPassword() {
		return registerPassword;
	}

	public void setRegisterPassword(String registerPassword) {
		this.registerPassword = registerPassword;
	}

}
