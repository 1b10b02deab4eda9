/*
 * Lets a signed-in user change their password by entering the old one, the new one and a
 * confirmation. changePassword builds one InputItem per field and checks them together through
 * ValidInput, adding extra errors when the new password repeats the old one or the login name.
 * Only when every item passes does it start the loading indicator and send the request through
 * UserAccountManager. The asynchronous reply comes back through dealResult, which ends the loading
 * indicator and shows a success or error dialog. After a successful change, tapping the dialog
 * logs the user out and returns to MainActivity.
 */
package com.accenture.lincoln.view.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.InputItem;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.bean.response.BaseResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.UserAccountManager;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.util.Uitools;
import com.accenture.lincoln.util.ValidInput;
import com.accenture.lincoln.view.HttpActivity;
import com.lincoln.mlmchina.R;

public class ProfileChangePasswordActivity extends HttpActivity implements View.OnClickListener
{

    /**
     * Lets the dialog listener in dealResult use this activity as an Intent context, since this
     * there would mean the listener; it is assigned at the end of onCreate.
     */
    private Activity self;

    private Button save;
    private Button cancel;
    private EditText newPassword;
    private EditText confirmPassword;
    private EditText oldPassword;
    private TextView errField;
    private TextView confirmPassErrorField;
    private TextView newPassErrorField;
    private TextView oldPassErrorField;

    private View vContainer;
    private ScrollView scrollView;

    /**
     * initView must run before any click handler or changePassword touches the view fields,
     * because it fills every one of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_change_password);
        initView();
        self = this;
    }


    @Override
    protected void onStart()
    {
        super.onStart();
        setViewTitle(R.string.settings_labels_manageProfileTitle);
    }

    @Override
    public void onClick(View v)
    {
        // The base class sees every click first; ids other than the two buttons fall through the
        // switch unhandled.
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.btnSave:
            {
                changePassword();
                break;
            }

            case R.id.btnCancel:
            {
                // Cancel posts finish on a new Handler with a 100 ms delay instead of closing at
                // once.
                new Handler().postDelayed(new Runnable() {
                    public void run()
                    {
                        finish();
                    }
                }, 100);
                break;
            }
        }
    }

    private void changePassword()
    {
        // Hides a general error left over from an earlier attempt; the same TextView is handed to
        // validInput to report this attempt.
        errField.setVisibility(View.GONE);

        // The trimmed strings, not the raw field text, feed the same-as-old and same-as-login-name
        // checks and are what gets sent to the server.
        String newPassStr = newPassword.getText().toString().trim();
        String oldPassStr = oldPassword.getText().toString().trim();

        ValidInput validInput = new ValidInput();
        validInput.setErrField(errField);

        // Each item ties a field to a numeric code defined by InputItem, its own error TextView
        // and two messages: the formatted missing-field text first, then the invalid-password
        // text.
        InputItem oldPass = new InputItem(oldPassword, 5, oldPassErrorField, new String[] {
                String.format(getString(R.string.registration_errorMessages_missingRequiredField), getString(R.string.settings_labels_curentPassword)),
                getString(R.string.settings_errorMessages_passwordIsNotValid)
        });
        validInput.addInput(oldPass);

        InputItem newPass = new InputItem(newPassword,  5, newPassErrorField, new String[] {
                String.format(getString(R.string.registration_errorMessages_missingRequiredField), getString(R.string.settings_labels_newPassword1)),
                getString(R.string.settings_errorMessages_passwordIsNotValid)
        });
        // The length guard keeps two empty passwords from being reported as unchanged; for example
        // old "abc12" and new "abc12" adds the passwordRuleChanged error to the new-password item.
        if (newPassStr.length() > 0 && newPassStr.equals(oldPassStr)) {
            newPass.addExtentErrorList(getString(R.string.settings_errorMessages_passwordRuleChanged));
        }
        // No emptiness guard here; if the latest login name is null, equals returns false and no
        // error is added.
        if (newPassStr.equals(AppData.getLatestLoginName())) {
            newPass.addExtentErrorList(getString(R.string.global_errorMessages_passwordSameAsUserName));
        }
        validInput.addInput(newPass);


        // The confirmation item's second message is passwordsDontMatch rather than the
        // password-rule text used by the other two items.
        InputItem confirmPass = new InputItem(confirmPassword,  9, confirmPassErrorField, new String[] {
                String.format(getString(R.string.registration_errorMessages_missingRequiredField), getString(R.string.settings_labels_newPassword2)),
                getString(R.string.settings_errorMessages_passwordsDontMatch)
        });
        validInput.addInput(confirmPass);

        // The request is sent only when every added item passes, and the loading indicator started
        // here is ended at the top of dealResult.
        if (validInput.valid())
        {
            startLoading();
            UserAccountManager.changePassword(this, oldPassStr, newPassStr);
        }
    }

    /**
     * Ends the loading indicator for any reply, lets the base class handle the message first, and
     * returns true on every path.
     */
    public boolean dealResult(Message msg)
    {
        endLoading();

        if (!super.dealResult(msg))
        {
            BaseResponse baseRet = ResponseHelper.getBaseResponse(msg);

            // Replies to other requests are ignored, so only the changePassword result can open a
            // dialog here.
            if (baseRet.getMethodName().equals("changePassword"))
            {
                BaseResponseBean ret = (BaseResponseBean)baseRet.getObjResponse();
                int retCode = ret.getStatus();

                if (retCode == 200)
                {
                    // Logout waits until the user dismisses the success dialog; CLEAR_TOP with
                    // SINGLE_TOP brings an existing MainActivity to the front, closes the
                    // activities above it, and passes the string extra PASSWORD = "true".
                    showMessage(R.string.settings_messages_changePasswordOK,
                            new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    LoginModel.doLogout();
                                    Intent intent = new Intent(self, MainActivity.class);
                                    intent.putExtra("PASSWORD", "true");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                            });
                }
                else if (retCode == 308)
                    showErrorDialog(R.string.settings_errorMessages_changePassword308);
                else
                    showErrorDialog(R.string.settings_errorMessages_changePasswordGeneralErrorMessage);
            }
        }
        return true;
    }

    /**
     * Finds all views and wires both buttons to this activity; Uitools.validPasswordRules receives
     * the new-password field, three rule TextViews and the scroll view.
     */
    private void initView()
    {
        scrollView = (ScrollView)findViewById(R.id.scrollView1);

        this.oldPassword = (EditText)findViewById(R.id.oldPassword);

        this.newPassword = (EditText)findViewById(R.id.newPassword);

        this.confirmPassword = (EditText)findViewById(R.id.confirmPassword);

        errField = (TextView) findViewById(R.id.errorField);
        confirmPassErrorField = (TextView)findViewById(R.id.confirmPassError);
        newPassErrorField = (TextView)findViewById(R.id.newPassError);
        oldPassErrorField = (TextView)findViewById(R.id.oldPassError);

        save = (Button)findViewById(R.id.btnSave);
        save.setOnClickListener(this);

        cancel = (Button)findViewById(R.id.btnCancel);
        cancel.setOnClickListener(this);

        Uitools.validPasswordRules(newPassword,
                (TextView)findViewById(R.id.passRule1),
                (TextView)findViewById(R.id.passRule2),
                (TextView)findViewById(R.id.passRule3),
                scrollView);

    }
}
