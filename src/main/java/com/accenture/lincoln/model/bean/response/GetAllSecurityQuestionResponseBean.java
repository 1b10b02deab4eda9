/*
 * Response holder for the security question list, wrapped in QuestionList with a String $id and
 * the SecurityQuestionModel entries in $values; UserAccountManager.getSecurityQuestion passes an
 * empty instance to RequestManager.
 */
package com.accenture.lincoln.model.bean.response;

import com.accenture.lincoln.model.SecurityQuestionModel;

import java.util.ArrayList;

public class GetAllSecurityQuestionResponseBean extends BaseResponseBean {
	

	private static final long serialVersionUID = 6334703694920336857L;
	
	private QuestionList questions;

	/**
	 * @return the questions
	 */
	public QuestionList getQuestions() {
		return questions;
	}

	/**
	 * @param questions the questions to set
	 */
	public void setQuestions(QuestionList questions) {
		this.questions = questions;
	}
	
	 
	/**
	 * A default Gson, as used in BaseResponse, uses field names as JSON keys unchanged, $ prefix
	 * included.
	 */
	public class QuestionList{
		private String $id;
		private ArrayList<SecurityQuestionModel> $values;
		public String get$id() {
			return $id;
		}
		public void set$id(String $id) {
			this.$id = $id;
		}
		public ArrayList<SecurityQuestionModel> get$values() {
			return $values;
		}
		public void set$values(ArrayList<SecurityQuestionModel> $values) {
			this.$values = $values;
		}  
	}
	
}
