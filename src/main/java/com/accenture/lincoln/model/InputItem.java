package com.accenture.lincoln.model;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * <p>Wraps up UI inputs and associated error handlers.</p>
 * <p>Error handlers take care of chosen rules and allows displaying of extended error messages.
 */
public class InputItem  { // Error Describing

	/**
	 * <p>User defined functions to validate a textbox.</p>
	 */
	public interface UserDefinedFunction {
		public boolean callback(String textInput);
		public String getErrorMessage();
	}

	/**
	 * Created on the first addExtentErrorList call, so getExErrorList returns null until an
	 * extended error is added.
	 */
	private ArrayList<String> exErrorList;

	private TextView errDescView;
	private String[] errDescList;
	private View input;
	private int rules;

	/**
	 * Indicate if we are to display only one error at a time.
	 */

	private boolean oneErrorDisplay;

	/**
	 * Construct for the inputItem
	 * @param input - The controlled input object, TextView or Picker
	 * @param rules - The rules used to filter the errors to be showed
	 * @param iDescView - Error description view
	 * @param errorDescList - The error message IDs, like "error_ica_incorrectError"
	 */
	public InputItem(View input, int rules, TextView iDescView, String[] errorDescList) {
		// This constructor always shows all errors; use the five-argument constructor to show one
		// error at a time.
		super();
		this.setInput(input);
		this.setRules(rules);
		this.setErrDescView(iDescView);
		this.setErrDescList(errorDescList);
		// by default all errors are displayed
		this.setOneErrorDisplay(false);
		this.setOneErrorDisplay(false);
	}

	/**
	 * Construct for the inputItem, with more propatries settings
	 * @param input - The controlled input object, TextView or Picker
	 * @param rules - The rules used to filter the errors to be showed
	 * @param iDescView - Error description view
	 * @param errorDescList - The error message IDs, like "error_ica_incorrectError"
	 * @param isOneErrorDisplay - Allow only one error to be showed at a time
	 */
	public InputItem(View input, int rules, TextView iDescView, String[] errorDescList, boolean isOneErrorDisplay) {
		super();
		this.setInput(input);
		this.setRules(rules);
		this.setErrDescView(iDescView);
		this.setErrDescList(errorDescList);
		// true - only one error display, false - display all errors as wanted
		this.setOneErrorDisplay(isOneErrorDisplay);
	}

	public View getInput() {
		return input;
	}

	public void setInput(View input) {
		this.input = input;
	}

	public int getRules() {
		return rules;
	}

	public void setRules(int rules) {
		this.rules = rules;
	}

	/**
	 * Get the error description view, which display the error.
	 * 
	 * @return
	 */
	public TextView getErrDescView() {
		return errDescView;
	}

	public void setErrDescView(TextView errDescView) {
		this.errDescView = errDescView;
	}

	public String[] getErrDescList() {
		return errDescList;
	}

	public void setErrDescList(String[] errDescList) {
		this.errDescList = errDescList;
	}

	public ArrayList<String> getExErrorList() {
		return exErrorList;
	}

	/**
	 * Appends in call order and keeps duplicates; the list is created on first use.
	 */
	public void addExtentErrorList(String errStr) {
		if (exErrorList == null) {
			exErrorList = new ArrayList<String>();
		}
		exErrorList.add(errStr);
	}

	/**
	 * Passing null empties it; the next addExtentErrorList starts a new list.
	 */
	public void setExErrorList(ArrayList<String> exErrorList) {
		this.exErrorList = exErrorList;
	}

	public boolean isOneErrorDisplay() {
		return oneErrorDisplay;
	}

	public void setOneErrorDisplay(boolean oneErrorDisplay) {
		this.oneErrorDisplay = oneErrorDisplay;
	}

}
