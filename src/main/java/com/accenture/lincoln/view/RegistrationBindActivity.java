/*
 * Runs a two-page profile-completion form after login and submits it to the server. The first page
 * collects a title, first and last name and, for logins other than the normal type, an email or
 * mobile number; validStartPage must pass before the second page is shown. The second page shows
 * the terms from an asset file and the agreement and marketing checkboxes. registerBindUser sends
 * the request, and dealResult hands the outcome back to the caller as result code 200 or 317. The
 * isFirstPage flag is shared by the page switch and the title-bar back handling.
 */
package com.accenture.lincoln.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.Pair;
import com.accenture.lincoln.model.RequestManager;
import com.accenture.lincoln.model.bean.request.RegisterUserProfileRequestBean;
import com.accenture.lincoln.model.bean.response.BaseResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.util.Util;
import com.lincoln.mlmchina.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class RegistrationBindActivity extends HttpActivity {
	
	/**
	 * Tracks which page is visible; the title-bar back button closes the activity on the first
	 * page and returns to the first page from the second.
	 */
	private boolean isFirstPage = true;
	/**
	 * Key of the chosen title Pair ("Mr.", "Ms." or "NONE"); null until the picker dialog sets it,
	 * and validStartPage rejects both null and "NONE".
	 */
	private String title;
	private View bindFirstView;
	private View bindLastView;
	private Button btnUserTitle;
	private EditText edFirstname;
	private EditText edLastname;
	private EditText edEmail;
	private EditText edPhone;
	private TextView requiredInput;
	private TextView alternativeError;
	private View firstViewBtn;
	private View lastViewBtn;
	private CheckBox receiveEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_registration_bind);
		super.onCreate(savedInstanceState);
		setTitle(R.string.registration_labels_title);
		
		bindFirstView = findViewById(R.id.registrationBindStart);
		bindLastView = findViewById(R.id.bindLastPage);
		
		btnUserTitle = (Button) findViewById(R.id.btnUserTitle);
		edFirstname = (EditText) findViewById(R.id.bindFirstname);
		edLastname = (EditText) findViewById(R.id.bindLastname);
		edEmail = (EditText) findViewById(R.id.bindEmail);
		edPhone = (EditText) findViewById(R.id.bindMobile);
		requiredInput = (TextView) findViewById(R.id.requiredInput);
		alternativeError = (TextView) findViewById(R.id.alternativeError);
		lastViewBtn = findViewById(R.id.buttonsContainer);
		firstViewBtn = findViewById(R.id.firstpageButtonContainer);
		receiveEmail = (CheckBox) findViewById(R.id.receiveEmail);
		
		// Prefills the names from the login data; empty values leave the fields as the layout
		// defines them.
		String text = LoginModel.getLoginData().getLoginBean().getFirstName();
		if (!TextUtils.isEmpty(text)) edFirstname.setText(text);
		text = LoginModel.getLoginData().getLoginBean().getLastName();
		if (!TextUtils.isEmpty(text)) edLastname.setText(text);
		
		// Normal logins hide email and phone, so validStartPage skips them and registerBindUser
		// sends an empty email with the login user name as the phone number.
		if(LoginModel.getLoginData().getLoginType() == LoginActivity.LOGIN_TYPE_NORMAL){
			edEmail.setVisibility(View.GONE);
			edPhone.setVisibility(View.GONE);
			((TextView)findViewById(R.id.page1head)).setText(R.string.registration_instructions_registerException);
		}else{
			text = LoginModel.getLoginData().getLoginBean().getEmail();
			if (!TextUtils.isEmpty(text)) edEmail.setText(text);
		}
		
		// The terms are loaded from the asset file whose name comes from a string resource, over a
		// transparent background.
		WebView txtTOC = (WebView)findViewById(R.id.txtTOC);
		txtTOC.setBackgroundColor(Color.TRANSPARENT);
		String summary = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />" + getResources().getString(R.string.legal_instructions_termsAndConditionsAbout);
		txtTOC.loadUrl("file:///android_asset/" + getResources().getString(R.string.terms_and_condition_file_name));
		Util.setWebClickWithNetworkCheck(txtTOC);
	}
	
	/**
	 * Restores the first page's views and flag; shared by the Prev button and the title-bar back
	 * button.
	 */
	private void showPrevPage(){
		isFirstPage = true;
		bindFirstView.setVisibility(View.VISIBLE);
		bindLastView.setVisibility(View.GONE);
		lastViewBtn.setVisibility(View.GONE);
		firstViewBtn.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_back) {
			if (isFirstPage)
				finish();
			else
				showPrevPage();
		} else {
			super.onClick(v);
		}
	}
	
	/**
	 * Dispatches by view ID: Prev, Next, the title picker, and Next2 for the final submit.
	 */
	public void onBtnClick(View v){
		switch (v.getId()) {
		case R.id.btnPrev:
			showPrevPage();
			break;
		case R.id.btnNext:
			// The page switches only when validation passes; the soft keyboard is then hidden
			// through the first-name field's window token.
			if(validStartPage()){
				isFirstPage = false;
				bindFirstView.setVisibility(View.GONE);
				bindLastView.setVisibility(View.VISIBLE);
				lastViewBtn.setVisibility(View.VISIBLE);
				firstViewBtn.setVisibility(View.GONE);
				
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edFirstname.getWindowToken(), 0);
			}
			break;
		case R.id.btnUserTitle:
			// Each Pair holds the key that is sent to the server and the localized label that is
			// shown; the first entry "NONE" is a placeholder that validation rejects.
			final ArrayList<Pair> array = new ArrayList<Pair>();
			array.add(new Pair("NONE",  getResources().getString(R.string.registration_labels_selectATitle)));
			array.add(new Pair("Mr.",  getResources().getString(R.string.registration_formValues_mr)));
			array.add(new Pair("Ms.",  getResources().getString(R.string.registration_formValues_mrs)));
			
            ArrayAdapter<Pair> adapter = new ArrayAdapter<Pair>(this, R.layout.spiner_item_list, array);
			 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        // -1 leaves no item pre-checked; a tap stores the key, shows its label on the button
	        // and closes the dialog.
	        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int item) {
	            	title = array.get(item).key;

              	    btnUserTitle.setText(array.get(item).value);
                    dialog.cancel();           
	            }
	        });
	        AlertDialog alert = builder.create();
	        alert.show();
			break;
		case R.id.btnNext2:
			registerUserProfile();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Clears all error text and error backgrounds first, so messages from an earlier attempt do
	 * not linger. Example: both names blank and no title chosen gives two messages in
	 * requiredInput, joined by a newline, a red title button and a false result.
	 */
	private boolean validStartPage(){
		requiredInput.setVisibility(View.GONE);
		requiredInput.setText("");
		alternativeError.setText("");
		alternativeError.setVisibility(View.GONE);
		btnUserTitle.setBackgroundResource(R.drawable.shape_blue_button);
		edEmail.setBackgroundResource(R.drawable.input_background);
		edPhone.setBackgroundResource(R.drawable.input_background);
		
		// Both fields are checked before the test so each one gets its own error or normal
		// background, even when the other has already failed.
		String last_name = validEmptyInput(edLastname);
		String first_name = validEmptyInput(edFirstname);
		boolean name_error = false;
		boolean info_error = false;
		if (last_name.length() <= 0 || first_name.length() <= 0){
			name_error = true;
			requiredInput.append(getResources().getString(R.string.registration_errorMessages_fieldsInvalid));
		}
		if (title == null || title.equals("NONE")){
			if(name_error){
				requiredInput.append("\n");
			}
			requiredInput.append(getResources().getString(R.string.registration_errorMessages_invalidTitle));
			btnUserTitle.setBackgroundResource(R.drawable.spinner_error);
			name_error = true;
		}
		
		// At least one contact field is required, and email is checked before phone, so only the
		// first failure is reported. Example: email "a@" with any phone value shows only the
		// invalid-username message.
		if(LoginModel.getLoginData().getLoginType() != LoginActivity.LOGIN_TYPE_NORMAL){
			String email = edEmail.getText().toString().trim();
			String phone = edPhone.getText().toString().trim();
			if (email.length() <= 0 && phone.length() <= 0){
				alternativeError.setText(R.string.registration_errorMessages_alternative);
				info_error = true;
				edEmail.setBackgroundResource(R.drawable.input_error_background);
			}else if (email.length() > 0 && !Util.isEmail(email)){
				edEmail.setBackgroundResource(R.drawable.input_error_background);
				alternativeError.setText(String.format(getString(R.string.registration_errorMessages_invalidUsername), getString(R.string.registration_labels_username)));
				edEmail.setBackgroundResource(R.drawable.input_error_background);
				info_error = true;
			}else if(phone.length() > 0 && !Util.isMobile(phone) ){
				edPhone.setBackgroundResource(R.drawable.input_error_background);
				alternativeError.setText(String.format(getString(R.string.registration_errorMessages_invalidMobile), getString(R.string.registration_labels_username)));
				info_error = true;
			}
		}
		
		if(name_error)
			requiredInput.setVisibility(View.VISIBLE);
		if (info_error)
			alternativeError.setVisibility(View.VISIBLE);
		// True only when neither the name/title group nor the contact group found an error.
		return !name_error && !info_error;
	}
	
	/**
	 * Returns the trimmed text and marks the field red when it is empty; input of only spaces
	 * counts as empty.
	 */
	private String validEmptyInput(EditText ed){
		String input = ed.getText().toString().trim();
		if("".equals(input)){
			ed.setBackgroundResource(R.drawable.input_error_background);
		}else{
			ed.setBackgroundResource(R.drawable.input_background);
		}
		return input;
	}
    
    /**
     * Without the terms checkbox ticked, an error dialog is shown and no request is sent.
     */
    private void registerUserProfile(){
    	CheckBox agreeToc = (CheckBox)findViewById(R.id.agreeToc);
    	if (!agreeToc.isChecked())
    		showErrorDialog(R.string.registration_errorMessages_mustAgreeToTerms);
    	else
            registerBindUser();
    }

    /**
     * Starts the loading indicator, which dealResult ends when the response arrives.
     */
    private void registerBindUser(){
    	startLoading();
        RegisterUserProfileRequestBean request = new RegisterUserProfileRequestBean();
        request.setLighthouseToken(LoginModel.getLoginData().getLhTokenBean().getAccess_token());
        request.setFirstName(edFirstname.getText().toString().trim());
        request.setLastName(edLastname.getText().toString().trim());
        request.setTitle(title);
        request.setLanguage(AppData.getLang());
        // Any unit other than "mi" is sent as "KM".
        if(AppData.getUnit().equals("mi"))
        	request.setUomDistance("MI");
        else 
        	request.setUomDistance("KM");
        // The same agreed terms version fills both the version number and the terms version.
        request.setVersionNumber(AppData.getTocAgreedVersion());
        request.setTermsVersion(AppData.getTocAgreedVersion());
        request.setDeviceId(AppData.getInstance().getDeviceUniqueId());
        // Converts the marketing checkbox to 1 or 0.
        request.setSendMarketingEmails(receiveEmail.isChecked()?1:0);
        if(LoginModel.getLoginData().getLoginType() == LoginActivity.LOGIN_TYPE_NORMAL){
			request.setEmail("");
			request.setPhoneNumber(LoginModel.getUserName());
		}else{
			request.setEmail(edEmail.getText().toString().trim());
			request.setPhoneNumber(edPhone.getText().toString().trim());
		}
        // The reply comes back later through dealResult with the method name
        // "registerUserProfile".
        RequestManager.registerUserProfile(this, request, new BaseResponseBean());
    }
	
	@Override
	public boolean dealResult(Message msg) {
		endLoading();
		boolean ret = true;
		if (!super.dealResult(msg)) {
			ret = true;
			BaseResponse baseResponse = ResponseHelper.getBaseResponse(msg);
			if (baseResponse.getMethodName().equals("registerUserProfile")) {
				if(baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK){
					BaseResponseBean resp = (BaseResponseBean) baseResponse.getObjResponse();
					if(resp.getStatus() == 200){
						setResult(200);

						finish();
						return true;
					}else if(resp.getStatus() == 317){
						showConfirmDialog(null, getString(R.string.registration_errorMessages_FillUserProfileFailed), getString(R.string.registration_labels_tryAgain), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								registerBindUser();
							}
						}, getString(R.string.global_labels_cancel), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult(317);
								finish();
							}
						}, false);
						return true;
					}
				}
				showErrorDialog(R.string.registration_errorMessages_registrationGeneralErrorMessage);
			} 
		}
		return ret;
	}
}
