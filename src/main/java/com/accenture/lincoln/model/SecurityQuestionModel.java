package com.accenture.lincoln.model;

/**
 * A security question as the server lists it.
 */
public class SecurityQuestionModel {
	private int id;
	private String text;

	/**
	 * For Gson.
	 */
	public SecurityQuestionModel() {
	}

	public SecurityQuestionModel(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
