/*
 * Runs a password-reset wizard in which each step is a separate instance of this activity. The
 * launching intent's pageNumber decides which of the stacked panels is shown. startNewActivity
 * carries the user id, question id, answer and question text on to the next instance. Next
 * dispatches on pageNumber to a validator that, on success, starts the loading indicator and calls
 * a UserAccountManager request with this activity as the callback. dealResult then routes each
 * response by its method name: it launches the next step, shows an error dialog, or returns to
 * MainActivity after a successful password change.
 */
package com.accenture.lincoln.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.accenture.lincoln.model.InputItem;
import com.accenture.lincoln.model.bean.response.BaseResponseBean;
import com.accenture.lincoln.model.bean.response.GetAllSecurityQuestionResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.UserAccountManager;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.util.Uitools;
import com.accenture.lincoln.util.Util;
import com.accenture.lincoln.util.ValidInput;
import com.lincoln.mlmchina.R;

import java.net.HttpURLConnection;

public class ForgetPasswordActivity extends HttpActivity implements
        View.OnClickListener {
    /**
     * Values of pageNumber, each choosing a panel in showContent and a Next action in onClick.
     * Step 0 leads to step 1 when the account has a security question and to step 2 when it has
     * none; step 1 leads to 3 and step 2 leads to 4.
     */
    private final static int PAGE_INPUTACCOUNT = 0;
    private final static int PAGE_INPUTQUESTION = 1;
    private final static int PAGE_REQUESTTOKEN = 2;
    private final static int PAGE_RESETPASSWORD = 3;
    private final static int PAGE_RESETPASSWORDWITHTOKEN = 4;

    private Button prev;
    private Button next;

    private EditText userId;
    private TextView errorField;
    /**
     * Account identifier typed on the account page. It is forwarded through intent extras to later
     * steps, sent with every request, and compared against the new password.
     */
    private String userIdStr;
    private TextView questionField;
    private Animation animationLeftClose, animationLeftOpen, animationRightClose, animationRightOpen;
    private EditText userQuestionAnswer;
    /**
     * Text of the first security question returned by getUserSecurityQuestion, forwarded so the
     * question page can display it.
     */
    private String questionTxt;
    /**
     * Trimmed answer from the question page, forwarded so the reset page can send it with
     * changePasswordWithQuestion.
     */
    private String answer;
    private View forgetpassword_input_account, forgetpassword_input_question_answer, forgetpassword_reset_password,
            forgetpassword_resetpassword_with_token;
    private EditText password;
    private EditText confirmPassword;
    private EditText resetPasswordByTokenPassword;
    private int pageStep = 0;
    private boolean backPage = false;
    private int noQuestionPageStep = 0;
    /**
     * Defaults to -1 when the launching intent carries no question id, as on the first launch.
     */
    private int securityQuestionId;
    /**
     * Read from the intent with a default of 0, so a launch without extras starts at account
     * entry.
     */
    private int pageNumber = 0;

    private View buttonSpliter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // initView must run before getExtraData, because getExtraData ends in showContent, which
        // uses the views found here.
        initView();
        getExtraData();
    }

    private void getExtraData() {
        Intent startedIntent = getIntent();
        // On the first launch these extras are absent, and userIdStr is only filled later by
        // validAccountInputAndGo.
        userIdStr = startedIntent.getStringExtra("userId");
        securityQuestionId = startedIntent.getIntExtra("securityQuestionId", -1);
        answer = startedIntent.getStringExtra("answer");
        pageNumber = startedIntent.getIntExtra("pageNumber", 0);
        questionTxt = startedIntent.getStringExtra("questionTxt");
        showContent();
    }

    /**
     * Starts a fresh instance of this activity for the given step, copying all collected state so
     * that step can build its request. This instance is not finished here, so when the new one
     * finishes the user comes back to this step.
     */
    private void startNewActivity(int pageNumber) {
        Intent intent = new Intent(ForgetPasswordActivity.this, ForgetPasswordActivity.class);
        intent.putExtra("userId", userIdStr);
        intent.putExtra("securityQuestionId", securityQuestionId);
        intent.putExtra("answer", answer);
        intent.putExtra("pageNumber", pageNumber);
        intent.putExtra("questionTxt", questionTxt);
        intent.putExtra("showTwoButton", true);
        startActivity(intent);
    }

    /**
     * Reveals the panel for pageNumber. The token-request step reuses the account panel with its
     * input area hidden and a single button labelled for reset by text. Steps 2 to 4 replace Prev
     * and Next with one relabelled button.
     */
    private void showContent() {
        switch (pageNumber) {
            case PAGE_INPUTACCOUNT:
                openPage(forgetpassword_input_account);
                findViewById(R.id.inputaccount_area).setVisibility(View.VISIBLE);
                break;
            case PAGE_INPUTQUESTION:
                questionField.setText(questionTxt);
                openPage(forgetpassword_input_question_answer);
                break;
            case PAGE_REQUESTTOKEN:
                openPage(forgetpassword_input_account);
                showOneButton(getString(R.string.registration_labels_resetPwByText));
                findViewById(R.id.inputaccount_area).setVisibility(View.GONE);
                break;
            case PAGE_RESETPASSWORD:
                openPage(forgetpassword_reset_password);
                showOneButton(getString(R.string.global_labels_save));
                break;
            case PAGE_RESETPASSWORDWITHTOKEN:
                showOneButton(getString(R.string.global_labels_save));
                openPage(forgetpassword_resetpassword_with_token);
                break;
        }
    }

    /**
     * Looks up the views and wires Prev, Next and the by-token button to onClick. It also attaches
     * the live password-rule indicators from Uitools.validPasswordRules to both new-password
     * fields.
     */
    private void initView() {
        prev = (Button) findViewById(R.id.btnPrev);
        next = (Button) findViewById(R.id.btnNext);
        buttonSpliter = findViewById(R.id.buttonSpliter);

        userId = (EditText) findViewById(R.id.userId);
        errorField = (TextView) findViewById(R.id.errDesc);
        prev.setOnClickListener(this);
        next.setOnClickListener(this);

        questionField = (TextView) findViewById(R.id.questionField);
        userQuestionAnswer = (EditText) findViewById(R.id.userQuestionAnswer);
        Button btn_resetPassword_byToken = (Button) findViewById(R.id.btn_resetPassword_byToken);
        btn_resetPassword_byToken.setOnClickListener(this);

        forgetpassword_input_account = findViewById(R.id.forgetpassword_input_account);
        forgetpassword_input_question_answer = findViewById(R.id.forgetpassword_input_question_answer);
        forgetpassword_reset_password = findViewById(R.id.forgetpassword_reset_password);
        forgetpassword_resetpassword_with_token = findViewById(R.id.forgetpassword_resetpassword_with_token);
        password = (EditText) findViewById(R.id.passwordNew);
        confirmPassword = (EditText) forgetpassword_reset_password.findViewById(R.id.passwordConfirm);

        // The rule labels are looked up inside each panel because both reset panels use the same
        // passRule ids; an activity-wide lookup could return the other panel's label.
        TextView passRule1 = (TextView) forgetpassword_reset_password.findViewById(R.id.passRule1);
        TextView passRule2 = (TextView) forgetpassword_reset_password.findViewById(R.id.passRule2);
        TextView passRule3 = (TextView) forgetpassword_reset_password.findViewById(R.id.passRule3);
        // The cast requires each reset panel's root view to be a ScrollView.
        Uitools.validPasswordRules(password, passRule1, passRule2, passRule3,
                (ScrollView) forgetpassword_reset_password);

        resetPasswordByTokenPassword = (EditText) findViewById(R.id.resetPasswordByToken_passwordNew);
        Uitools.validPasswordRules(resetPasswordByTokenPassword, (TextView) forgetpassword_resetpassword_with_token
                .findViewById(R.id.passRule1), (TextView) forgetpassword_resetpassword_with_token
                .findViewById(R.id.passRule2), (TextView) forgetpassword_resetpassword_with_token
                .findViewById(R.id.passRule3), (ScrollView) forgetpassword_resetpassword_with_token);

        animationLeftClose = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        animationRightOpen = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        animationLeftOpen = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        animationRightClose = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
    }

    /**
     * Calls the base handler first. Next then acts according to the current step, and the by-token
     * button lets the user skip the security question and request a token directly.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btnPrev:
                // Finishing only this step uncovers the previous wizard instance beneath it.
                finish();
                break;
            case R.id.btnNext:
                switch (pageNumber) {
                    case PAGE_INPUTACCOUNT:
                        validAccountInputAndGo();
                        break;
                    case PAGE_INPUTQUESTION:
                        validQuestion();
                        break;
                    case PAGE_REQUESTTOKEN:
                        requestPasswordToken();
                        break;
                    case PAGE_RESETPASSWORD:
                        resetPassword();
                        break;
                    case PAGE_RESETPASSWORDWITHTOKEN:
                        resetPasswordByToken();
                        break;
                }
                break;
            case R.id.btn_resetPassword_byToken:
                requestPasswordToken();
                break;
        }


    }

    /**
     * Validates token, new password and confirmation through one ValidInput that writes its
     * messages into errorField. The request is sent only when every item passes.
     */
    private void resetPasswordByToken() {
        ValidInput valid = new ValidInput();
        valid.setErrField(errorField);
        EditText resetPasswordByToken_passwordToken = (EditText) findViewById(R.id.resetPasswordByToken_passwordToken);
        String token = resetPasswordByToken_passwordToken.getText().toString();
        InputItem passTokenInputItem = new InputItem(resetPasswordByToken_passwordToken, 1, null,
                new String[]{String.format(getString(R.string.registration_errorMessages_missingRequiredField),
                        getString(R.string.registration_labels_passwordToken))});
        // An empty token is left to the required-field message, while any other length but 6 adds
        // the code-rules message. For example, "12345" has 5 characters and is flagged, and
        // "123456" passes this check.
        if (token.length() > 0 && token.length() != 6) {
            passTokenInputItem.addExtentErrorList(getString(R.string.registration_errorMessages_securityCodeRules));
        }
        valid.addInput(passTokenInputItem);
        String passwordStr = resetPasswordByTokenPassword.getText().toString();
        InputItem passInputItem = new InputItem(resetPasswordByTokenPassword, 5, null,
                new String[]{String.format(getString(R.string.registration_errorMessages_missingRequiredField),
                        getString(R.string.registration_labels_newPassword)),
                        getString(R.string.registration_errorMessages_passwordRules)});
        // The comparison is exact and case-sensitive, so a password differing from the user id
        // only in letter case is not flagged.
        if (passwordStr.equals(userIdStr)) passInputItem.addExtentErrorList(getString(R.string.global_errorMessages_passwordSameAsUserName));
        valid.addInput(passInputItem);
        valid.addInput(new InputItem(findViewById(R.id.resetPasswordByToken_passwordConfirm),
                9, null, new String[]{String.format(
                getString(R.string.registration_errorMessages_missingRequiredField),
                getString(R.string.registration_labels_confirmPassword)),
                getString(R.string.registration_errorMessages_passwordMismatch)}));
        if (valid.valid()) {
            errorField.setVisibility(View.GONE);
            startLoading();
            // The reply comes back to dealResult under the method name "changePasswordWithToken".
            UserAccountManager.changePasswordWithToken(this, userIdStr, token, passwordStr);
        }
    }

    /**
     * Does no validation of its own and relies on userIdStr carried over from the account page. It
     * serves both step 2's button and the by-token button, and its reply is matched as
     * "requestPasswordToken".
     */
    private void requestPasswordToken() {
        startLoading();
        UserAccountManager.requestPasswordToken(this, userIdStr);
    }

    /**
     * Performs the same password and confirmation checks as the token variant, but has no token
     * field. It sends the question id and answer collected in earlier steps, and dealResult
     * matches the reply as "changePasswordWithSecurityQuestion".
     */
    private void resetPassword() {
        ValidInput valid = new ValidInput();
        String passwordStr = password.getText().toString();
        valid.setErrField(errorField);
        InputItem passInputItem = new InputItem(password, 5, null, new String[]{String.format(
                getString(R.string.registration_errorMessages_missingRequiredField),
                getString(R.string.registration_labels_newPassword)),
                getString(R.string.registration_errorMessages_passwordRules)});
        if (passwordStr.equals(userIdStr)) passInputItem.addExtentErrorList(getString(R.string.global_errorMessages_passwordSameAsUserName));
        valid.addInput(passInputItem);
        valid.addInput(new InputItem(confirmPassword, 9, null, new String[]{String.format(
                getString(R.string.registration_errorMessages_missingRequiredField),
                getString(R.string.registration_labels_confirmPassword)),
                getString(R.string.registration_errorMessages_passwordMismatch)}));
        if (valid.valid()) {
            errorField.setVisibility(View.GONE);
            startLoading();
            UserAccountManager.changePasswordWithQuestion(this, userIdStr, securityQuestionId, answer, passwordStr);
        }
    }

    private void validQuestion() {
        // Clears the error styling from any earlier attempt before checking again.
        userQuestionAnswer.setBackgroundResource(R.drawable.input_background);
        errorField.setVisibility(View.GONE);
        // The trimmed answer is stored in the field so startNewActivity can forward it to the
        // reset step. For example, "  " becomes "" and is rejected as missing.
        answer = userQuestionAnswer.getText().toString().trim();
        if (answer.length() == 0) {
            userQuestionAnswer.setBackgroundResource(R.drawable.input_error_background);
            String errorMessage = String.format(getString(R.string.registration_errorMessages_missingRequiredField),
                    getString(R.string.registration_labels_securityAnswer));
            errorField.setText(errorMessage);
            errorField.setVisibility(View.VISIBLE);
        } else {
            startLoading();
            UserAccountManager.checkSecurityQuestion(this, userIdStr, securityQuestionId, answer);
        }
    }

    /**
     * Requires a non-blank user id that Util accepts as an email address or a mobile number. On
     * success it asks the server for the account's security question.
     */
    private void validAccountInputAndGo() {
        userId.setBackgroundResource(R.drawable.input_background);
        errorField.setVisibility(View.GONE);
        // Only the emptiness test uses the trimmed value; the untrimmed text is what gets
        // validated and sent.
        userIdStr = userId.getText().toString();
        if (userIdStr.trim().length() == 0) {
            userId.setBackgroundResource(R.drawable.input_error_background);
            String errorMessage = String.format(getString(R.string.registration_errorMessages_missingRequiredField),
                    getString(R.string.registration_labels_username));
            errorField.setText(errorMessage);
            errorField.setVisibility(View.VISIBLE);
            return;
        } else if (!Util.isEmail(userIdStr) && !Util.isMobile(userIdStr)) {
            userId.setBackgroundResource(R.drawable.input_error_background);
            errorField.setText(String.format(getString(R.string.registration_errorMessages_invalidUsername),
                    getString(R.string.registration_labels_username)));
            errorField.setVisibility(View.VISIBLE);
            return;
        }
        startLoading();
        UserAccountManager.getSecurityQuestion(this, userIdStr);
    }

    @Override
    public void onBackPressed() {
        // Does not call super; it finishes the step exactly as Prev does.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setViewTitle(R.string.login_labels_forgotPassword);
        ImageButton back = (ImageButton) findViewById(R.id.title_bar_back);
        // The title bar back button is optional in the layout, so the listener is attached only
        // when the view exists.
        if (null != back) {
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Clears the loading indicator first so it goes away whatever the outcome. A response arriving
     * after the inherited bTimeout flag is set is ignored and reported as unhandled.
     */
    @Override
    public boolean dealResult(Message msg) {
        endLoading();
        if (bTimeout) {
            return false;
        }
        // The base class handles transport failures and 400, 401 and 404 replies; a true result
        // means a message was already shown.
        if (super.dealResult(msg)) {
            return true;
        }
        BaseResponse baseResponse = ResponseHelper.getBaseResponse(msg);

        // This is the transport status; each branch below also checks the status carried inside
        // the response body.
        if (baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK) {
            if (baseResponse.getMethodName().equals("getUserSecurityQuestion")) {
                GetAllSecurityQuestionResponseBean respBean = (GetAllSecurityQuestionResponseBean) baseResponse
                        .objResponse;
                if (respBean.getStatus() == 200) {
                    // A null or empty question list means the account has no security question, so
                    // the flow switches to requesting a token. Otherwise only the first question
                    // is used.
                    if (respBean.getQuestions() == null || respBean.getQuestions().get$values() == null
                            || respBean.getQuestions().get$values().size() == 0) {
                        startNewActivity(PAGE_REQUESTTOKEN);
                    } else {
                        this.securityQuestionId = respBean.getQuestions().get$values()
                                .get(0).getId();
                        this.questionTxt = respBean.getQuestions().get$values().get(0)
                                .getText();
                        startNewActivity(PAGE_INPUTQUESTION);
                    }
                } else {
                    showErrorDialog(UserAccountManager.getErrorCode(respBean.getStatus()));
                }
            } else if (baseResponse.getMethodName().equals("checkSecurityQuestion")) {
                BaseResponseBean respBean = (BaseResponseBean) baseResponse.objResponse;
                if (respBean.getStatus() == 200) {
                    startNewActivity(PAGE_RESETPASSWORD);
                } else if (respBean.getStatus() == 402) {
                    showErrorDialog(R.string.registration_errorMessages_securityQuestionIncorrect);
                } else {
                    showErrorDialog(UserAccountManager.getErrorCode(respBean.getStatus()));
                }
            } else if (baseResponse.getMethodName().equals("changePasswordWithSecurityQuestion")) {
                BaseResponseBean respBean = (BaseResponseBean) baseResponse.objResponse;
                if (respBean.getStatus() == 200) {
                    // Dismissing this success dialog runs gotoHome, which ends the wizard.
                    showMessage(null, getString(R.string.registration_messages_passwordResetDone), null,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    gotoHome();
                                }
                            });

                } else {
                    showErrorDialog(R.string.registration_errorMessages_resetPasswordError);
                }

            } else if (baseResponse.getMethodName().equals("requestPasswordToken")) {
                BaseResponseBean respBean = (BaseResponseBean) baseResponse.objResponse;
                if (respBean.getStatus() == 200) {
                    // Once the token is sent, confirming the dialog opens the step where the token
                    // and the new password are entered.
                    showMessage(null, getString(R.string.registration_instructions_temporaryPwSent), null,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startNewActivity(PAGE_RESETPASSWORDWITHTOKEN);
                                }
                            });

                } else {
                    showErrorDialog(R.string.global_errorMessages_serviceErrorMessage);
                }
            } else if (baseResponse.getMethodName().equals("changePasswordWithToken")) {
                BaseResponseBean respBean = (BaseResponseBean) baseResponse.objResponse;
                if (respBean.getStatus() == 200) {
                    showMessage(null, getString(R.string.registration_messages_passwordResetDone), null,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    gotoHome();

                                }
                            });

                } else {
                    showErrorDialog(R.string.registration_errorMessages_securityCodeIncorrect);
                }
            }
        } else {
            showErrorDialog(R.string.global_errorMessages_serviceErrorMessage);

        }
        // Every response that gets this far is reported as handled, including one whose method
        // name matches no branch.
        return true;
    }


    /**
     * Hides Prev and its divider and relabels Next, so each later step shows a single action
     * button.
     */
    private void showOneButton(String text) {
        prev.setVisibility(View.GONE);
        buttonSpliter.setVisibility(View.GONE);
        next.setText(text);
    }

    /**
     * Restores the two-button bar with the default Next label.
     */
    private void showTwoButtons() {
        prev.setVisibility(View.VISIBLE);
        buttonSpliter.setVisibility(View.VISIBLE);
        next.setText(getString(R.string.global_labels_next));
    }

    private void closePage(View view) {

        if (backPage) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the given panel visible, which is all showContent needs to reveal a step.
     */
    private void openPage(View view) {
        if (backPage) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finishes this step, then brings MainActivity forward with FLAG_ACTIVITY_CLEAR_TOP. If
     * MainActivity is already in the task, the activities above it, including earlier wizard
     * steps, are removed. The slide animation plays in reverse to suggest going back.
     */
    private void gotoHome() {
        finish();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
