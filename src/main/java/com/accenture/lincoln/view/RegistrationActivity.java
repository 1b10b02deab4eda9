/*
 * Runs a three-step registration wizard inside one activity. Step 0 collects an 11-digit numeric
 * user name with its confirmation, first and last name and a title; step 1 collects a password and
 * an optional security question answer; step 2 shows the terms and submits. Each Next button
 * validates its page into the shared RegistrationData. Steps 0 and 2 then call
 * RegistrationManager, whose results come back through callBack to advance registrationStep or
 * show dialogs. Security questions are cached per language in SecurityQuestionData and fetched
 * through RequestManager; dealResult stores the reply and, through UIHandler, preselects the first
 * question, while needShowSecurity records whether a tap on the question button is waiting for
 * that fetch.
 */
package com.accenture.lincoln.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.SecurityQuestionData;
import com.accenture.lincoln.model.ManagerContext;
import com.accenture.lincoln.model.Pair;
import com.accenture.lincoln.model.RegistrationData;
import com.accenture.lincoln.model.RequestManager;
import com.accenture.lincoln.model.SecurityQuestionModel;
import com.accenture.lincoln.model.bean.response.GetAllSecurityQuestionResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.RegistrationManager;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.accenture.lincoln.mylincolnmobilecn.SecurityQuestionListSelecterActivity;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.util.Uitools;
import com.accenture.lincoln.util.Util;
import com.lincoln.mlmchina.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class RegistrationActivity extends HttpActivity implements View.OnClickListener, ManagerContext {

    /**
     * Request code for the security question picker, matched again in onActivityResult.
     */
    private static final int ACTION_SELECT_QUESTION = 0;
    /**
     * Shared by all instances; initData's worker thread posts back through it so the question
     * request is started on this handler's thread instead of the worker thread.
     */
    private static Handler handler = new Handler();

    private static final Pattern emailPattern = Pattern.compile("^([a-zA-Z0-9]+[_|\\-|\\.]?)*[a-zA-Z0-9]+@([a-zA-Z0-9]+[_|\\-|\\.]?)*[a-zA-Z0-9]+\\.[a-zA-Z]{2,3}$");
    private static final Pattern alphabetPattern = Pattern.compile("[a-zA-Z]");
    private static final Pattern numberPattern = Pattern.compile("[0-9]");
    /**
     * Message code sent to mHandler after a non-empty question list has been cached, telling
     * UIHandler to preselect the first question.
     */
    static final int UPDATE_FIRST_QUESTION = 1;

    // 0,1,2, 这个为注册页面是第几页了。
    private int registrationStep = 0;
    private Button prevButton;
    private Button nextButton, twoButtonNextButton, btnUserTitle;
    private View firstPage, secondPage, lastPage;
    // 页面1
    private EditText username, confirmUsername, firstname, lastname;
    private TextView requiredInput;
    private View errUserNameNotMatch;
    private CheckBox receiveEmail;

    // 页面2
    private EditText password, confirmPassword, questionAnswer;
    private TextView errPasswordMismatch, errPasswordNotMatch, errorQuestionNoAnswer, requiredInput2, passRule1,
            passRule2, passRule3;
    private Button selectQuestion;
    private RegistrationData regData;
    private RegistrationManager regDataManager;

    /**
     * Holds this activity so anonymous dialog listeners, where "this" means the listener, can pass
     * the activity as a ManagerContext to the retry call in callBack.
     */
    private ManagerContext self;
    private View oneButton, twoButton;
    private UIHandler mHandler;

    /**
     * initView runs before initData, because initData writes into views that must already be
     * found; self and mHandler are only set after both have run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        initView();
        initData();
        self = this;
        mHandler = new UIHandler(this);
    }

    /** 初始化数据 */

    private void initData() {
        // The manager keeps this same RegistrationData object, so every later setter call on
        // regData is what registerUserProfile and isUserExist will read.
        regData = new RegistrationData();
        regDataManager = new RegistrationManager();
        regDataManager.setRegData(regData);
        // Any exception while setting the phone error text is ignored, so the label keeps whatever
        // text the layout gave it.
        try {
            String err = getString(R.string.registration_errorMessages_invalidMobileNumber);
            ((TextView) findViewById(R.id.errUserNameNotMatch)).setText(err);
        } catch (Exception ex) {

        }

        // Security questions are only prefetched when a network connection is up; otherwise
        // showPage or a tap on the question button requests them later.
        if (Util.checkStatus(this.getConManager())) {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            getSecurityQuestionModel();
                        }
                    });
                }
            }).start();
        }
        WebView wv = (WebView) findViewById(R.id.txtTOC);
        wv.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        String cssInfo = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />";
        String part1 = getResources().getString(R.string.legal_instructions_termsAndConditionsAbout);
        String words = cssInfo + part1;
        // The terms page is a local asset whose file name comes from a string resource, so each
        // language can point to its own file.
        wv.loadUrl("file:///android_asset/" + getResources().getString(R.string.terms_and_condition_file_name)); // 加载条款页面
        Util.setWebClickWithNetworkCheck(wv);
    }

    /** 初始化View */
    private void initView() {
        // The three pages share one screen and showPage switches their visibility: oneButton holds
        // the first page's single Next button, and twoButton holds the Prev and Next pair used on
        // steps 1 and 2.
        firstPage = findViewById(R.id.registrationFirstPage);
        secondPage = findViewById(R.id.registrationSecondPage);
        lastPage = findViewById(R.id.registrationLastPage);

        oneButton = findViewById(R.id.firstpageButtonContainer);
        twoButton = findViewById(R.id.buttonsContainer);

        // 设置nextButton
        nextButton = (Button) findViewById(R.id.btnNext);
        twoButtonNextButton = (Button) findViewById(R.id.btnNext2);
        prevButton = (Button) findViewById(R.id.btnPrev);
        nextButton.setOnClickListener(this);
        twoButtonNextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

        btnUserTitle = (Button) findViewById(R.id.btnUserTitle);
        btnUserTitle.setOnClickListener(this);
        receiveEmail = (CheckBox) findViewById(R.id.receiveEmail);
        // 设置firstPage
        username = (EditText) findViewById(R.id.registerUsername);
        confirmUsername = (EditText) findViewById(R.id.registerConfirmUsername);
        firstname = (EditText) findViewById(R.id.registerFirstname);
        lastname = (EditText) findViewById(R.id.registerLastname);
        requiredInput = (TextView) findViewById(R.id.requiredInput);
        errUserNameNotMatch = findViewById(R.id.errUserNameNotMatch);
        errorQuestionNoAnswer = (TextView) findViewById(R.id.errorQuestionNoAnswer);
        password = (EditText) findViewById(R.id.userPassword);
        passRule1 = (TextView) findViewById(R.id.passRule1);
        passRule2 = (TextView) findViewById(R.id.passRule2);
        passRule3 = (TextView) findViewById(R.id.passRule3);
        // Uitools watches the password field and updates the three rule labels, scrolling
        // secondPage, which must be a ScrollView or this cast fails.
        Uitools.validPasswordRules(password, passRule1, passRule2, passRule3, (ScrollView) secondPage);
        confirmPassword = (EditText) findViewById(R.id.userConfirmPassword);
        selectQuestion = (Button) findViewById(R.id.selectQuestion);
        selectQuestion.setOnClickListener(this);
        questionAnswer = (EditText) findViewById(R.id.questionAnswer);
        requiredInput2 = (TextView) findViewById(R.id.requiredInput2);
        errPasswordNotMatch = (TextView) findViewById(R.id.errPasswordNotMatch);
        errPasswordMismatch = (TextView) findViewById(R.id.errPasswordMismatch);
        initIncludeView();
    }

    /** 显示页面 */
    private void showPage() {
        // A step above 2 is clamped to 2 and nothing is redrawn. For 0 to 2, every page and button
        // container is hidden first and then only the current one is shown, so no two pages are
        // ever visible together.
        if (registrationStep > 2) {
            registrationStep = 2;
        } else {
            firstPage.setVisibility(View.GONE);
            secondPage.setVisibility(View.GONE);
            lastPage.setVisibility(View.GONE);
            oneButton.setVisibility(View.GONE);
            twoButton.setVisibility(View.GONE);

            switch (registrationStep) {
            case 0:
                firstPage.setVisibility(View.VISIBLE);
                oneButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                // The shared second Next button reads "Next" on step 1 and "Finish" on step 2;
                // onClick uses registrationStep, not this label, to decide what it does.
                twoButtonNextButton.setText(getResources().getString(R.string.global_labels_next));
                clearPage2Error();
                secondPage.setVisibility(View.VISIBLE);
                twoButton.setVisibility(View.VISIBLE);
                // If the question list for the current language is still missing when the password
                // page opens, it is fetched now with the spinner shown.
                if (SecurityQuestionData.getSecurityQuestion(AppData.getLang()) == null) {
                    startLoading();
                    getSecurityQuestionModel();
                }
                break;
            case 2:
                twoButtonNextButton.setText(getResources().getString(R.string.global_labels_finish));
                lastPage.setVisibility(View.VISIBLE);
                twoButton.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * The title bar views may be absent from the layout, so each is wired only when it is found.
     */
    public void initIncludeView() {
        ImageButton back = (ImageButton) findViewById(R.id.title_bar_back);
        if (back != null) {
            back.setOnClickListener(this);
        }
        ImageButton home = (ImageButton) findViewById(R.id.title_bar_home);
        if (home != null) {
            home.setOnClickListener(this);
        }
        TextView title = (TextView) findViewById(R.id.title_bar_text);
        if (title != null) {
            title.setText(getResources().getString(R.string.registration_labels_title));
        }
    }

    /** 上一步按钮 */
    @Override
    public void onBackPressed() {
        // System Back walks the wizard backwards and only leaves the activity from step 0.
        if (registrationStep == 0) {
            super.onBackPressed();
        } else if (registrationStep > 0) {
            registrationStep--;
            showPage();
        }
    }

    /**
     * Every click first closes the soft keyboard, so the dialogs and pages opened below are not
     * covered by it.
     */
    @Override
    public void onClick(View v) {
        hidesoftKeyboard();
        switch (v.getId()) {
        case R.id.btnPrev:
            registrationStep--;
            showPage();
            break;
        // Step 0 does not advance here; validFirstPage starts an async user check, and callBack
        // moves to step 1 when the name is free.
        case R.id.btnNext:
            validFirstPage();
            break;
        case R.id.btnUserTitle:
            // 选择标题
            final ArrayList<Pair> array = new ArrayList<Pair>();

            // The "NONE" entry lets the user pick no title; validFirstPage treats the key "NONE"
            // the same as a title never chosen.
            array.add(new Pair("NONE", getResources().getString(R.string.registration_labels_selectATitle)));
            array.add(new Pair("Mr.", getResources().getString(R.string.registration_formValues_mr)));
            array.add(new Pair("Ms.", getResources().getString(R.string.registration_formValues_mrs)));

            final ArrayAdapter<Pair> adapter = new ArrayAdapter<Pair>(RegistrationActivity.this,
                     R.layout.spiner_item_list, array);

            AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);
            builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Only the key is stored in regData, while the button shows the localized
                    // label.
                    regData.setRegisterTitle(array.get(item).key);
                    btnUserTitle.setText(array.get(item).value);
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

            break;
        case R.id.selectQuestion:
            // A null list means it has not been fetched yet. With state 0 the tap is remembered
            // (state 1) and a fetch is started, and dealResult reopens this click once the list
            // arrives. While state 1 or 2 leaves the list null, further taps do nothing.
            ArrayList<SecurityQuestionModel> questions = SecurityQuestionData.getSecurityQuestion(AppData.getLang());
            if (questions == null) {
                if (needShowSecurity == 0) {
                    needShowSecurity = 1;
                    getSecurityQuestionModel();
                }
                return;
            }
            // The picker receives the current question id, or -1 if none is chosen, and returns
            // its choice to onActivityResult.
            Intent selectQuestionIntent = new Intent(this, SecurityQuestionListSelecterActivity.class);
            int sId = -1;
            if (regData.getQuestionData() != null) {
                sId = regData.getQuestionData().getId();
            }
            selectQuestionIntent.putExtra("sID", sId);
            startActivityForResult(selectQuestionIntent, ACTION_SELECT_QUESTION);
            break;
        case R.id.btnNext2:// 第二页校验
            // On step 1 this button validates the password page; on step 2 it submits the
            // registration.
            if (registrationStep == 1) {
                validSecondPage();
            } else {
                registerUserProfile(); // 第三页。
            }
            break;
        case R.id.title_bar_back:
            onBackPressed();
            break;
        // Home closes the wizard and, through CLEAR_TOP, brings MainActivity forward, removing any
        // activities stacked above an existing instance.
        case R.id.title_bar_home:
            finish();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        default:
            break;
        }

    }

    /**
     * Checks run in order: network first, then the terms checkbox. The request is only sent when
     * both pass, and its outcome arrives in callBack as RegisterUserProfile.
     */
    private void registerUserProfile() {
        if (!Util.checkStatus(this.getConManager())) {
            this.showErrorDialog(R.string.global_errorMessages_networkErrorMessage);
        } else if (!((CheckBox) findViewById(R.id.agreeToc)).isChecked()) {
            this.showErrorDialog(R.string.registration_errorMessages_mustAgreeToTerms);
        } else {
            this.startLoading();
            regDataManager.registerUserProfile(this);
        }
    }

    /**
     * Resets the second page's labels to their normal state whenever step 1 is shown, so errors
     * from an earlier visit do not stay on screen.
     */
    private void clearPage2Error() {
        requiredInput2.setVisibility(View.GONE);
        findViewById(R.id.textView5).setVisibility(View.VISIBLE);
        errPasswordMismatch.setVisibility(View.GONE);
        errPasswordNotMatch.setVisibility(View.GONE);
        errorQuestionNoAnswer.setVisibility(View.GONE);
    }

    // 第二个页面校验
    private void validSecondPage() {
        // Errors are collected without stopping at the first one. The page only advances when none
        // were found and the answer question is settled.
        boolean isError = false;
        requiredInput2.setVisibility(View.GONE);
        requiredInput2.setText("");

        // 1. secondPage
        regData.setRegisterPassword(validEmptyInput(password));
        String confirmPass = validEmptyInput(confirmPassword);

        // 2. requiredInput2
        if ("".equals(regData.getRegisterPassword()) || "".equals(confirmPass) || isError) {
            requiredInput2.append(getString(R.string.registration_errorMessages_fieldsInvalid));
            isError = true;
        }
        // 3. showErrorLabelIfPasswordNotMatch
        // 把提示隐藏
        errPasswordMismatch.setVisibility(View.GONE);
        // The mismatch label only appears when a confirmation was typed; an empty confirmation is
        // already reported by the required-fields message.
        if (confirmPass.length() > 0 && !regData.getRegisterPassword().equals(confirmPass)) {
            isError = true;
            errPasswordMismatch.setVisibility(View.VISIBLE);
        }
        // 4. 如果有问题，显示requiredInput2
        if (!"".equals(requiredInput2.getText().toString())) {
            findViewById(R.id.textView5).setVisibility(View.GONE);
            requiredInput2.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.textView5).setVisibility(View.VISIBLE);
            requiredInput2.setVisibility(View.GONE);
        }
        // 5. checkNumWord
        String passwordStr = regData.getRegisterPassword();
        // A non-empty password must contain at least one letter and one digit and be 6 to 10
        // characters long. For example, "abc123" passes, "abcdef" fails for lacking a digit, and
        // "a1b2c3d4e5f" fails at 11 characters.
        if (passwordStr.length() > 0
                && !(alphabetPattern.matcher(passwordStr).find() && numberPattern.matcher(passwordStr).find() && !(passwordStr.length() > 10 || passwordStr
                        .length() < 6))) {
            errPasswordNotMatch.setText(R.string.registration_errorMessages_passwordRules);
            errPasswordNotMatch.setVisibility(View.VISIBLE);
            isError = true;
        } else if (regData.getRegisterPassword().equals(regData.getRegisterUsername())) {
            isError = true;
            errPasswordNotMatch.setText(R.string.global_errorMessages_passwordSameAsUserName);
            errPasswordNotMatch.setVisibility(View.VISIBLE);
        } else
            errPasswordNotMatch.setVisibility(View.GONE);
        // 6. choiseQuestion
        errorQuestionNoAnswer.setVisibility(View.GONE);
        questionAnswer.setBackgroundResource(R.drawable.input_background);

        // When the page has errors, the answer is only checked for a missing value so its label
        // can show beside the other errors. Nothing advances.
        if (isError) {
            // 某个数据不对
            if (regData.getQuestionData() != null) {
                regData.setAnswerText(validEmptyInput(questionAnswer));
                if ("".equals(regData.getAnswerText())) {
                    errorQuestionNoAnswer.setVisibility(View.VISIBLE);
                }
            }
        } else {
            regData.setAnswerText(questionAnswer.getText().toString().trim());
            if (regData.getQuestionData() != null && regData.getAnswerText().length() == 0) {
                // A question with an empty answer is allowed, but only after confirming. "Yes"
                // clears the question and moves on with no question; "No" returns focus to the
                // answer field.
                showConfirmDialog(null, getString(R.string.registration_messages_notInputAnswerAlert),
                        getString(R.string.global_labels_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                setFirstQuestionAsDefault(null);
                                registrationStep++;
                                showPage();
                            }
                        }, getString(R.string.global_labels_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                focus(questionAnswer);
                            }
                        }, false);
            } else {
                // 所有数据都ok.
                registrationStep++;
                showPage();
            }

        }
    }

    // 验证第一个页面填写信息
    private void validFirstPage() {
        // Fields are trimmed and stored in regData even when validation fails. The user name and
        // its confirmation are lowercased first, so "ABC" and "abc" count as matching. Messages
        // are appended to requiredInput one per line.
        requiredInput.setVisibility(View.GONE);
        requiredInput.setText("");
        boolean isError = false;
        regData.setRegisterUsername(validEmptyInput(username).toLowerCase());
        regData.setRegisterLastname(validEmptyInput(lastname));
        regData.setRegisterFirstname(validEmptyInput(firstname));

        String usernameConfirmStr = validEmptyInput(confirmUsername).toLowerCase();

        String userName = regData.getRegisterUsername();
        // 1.检查所有字段是否存在空的。
        if ("".equals(regData.getRegisterUsername()) || "".equals(regData.getRegisterFirstname())
                || "".equals(usernameConfirmStr) || "".equals(regData.getRegisterLastname())) {
            // One combined message covers any empty field; validEmptyInput has already marked each
            // empty box with the error background.
            requiredInput.append(getResources().getString(R.string.registration_errorMessages_fieldsInvalid));
            isError = true;
        }

        // 2. 称谓是否已选择
        if (!"NONE".equals(regData.getRegisterTitle()) && regData.getRegisterTitle() != null) {
            // A title counts as chosen only when it is non-null and not "NONE"; otherwise the
            // title button gets the error background.
            btnUserTitle.setBackgroundResource(R.drawable.shape_blue_button);
        } else {
            if (isError) {
                requiredInput.append("\n");
            }
            requiredInput.append(getResources().getString(R.string.registration_errorMessages_invalidTitle));
            btnUserTitle.setBackgroundResource(R.drawable.spinner_error);
            isError = true;
        }

        // 3. 用户名与确认用户名是否相同
        if (usernameConfirmStr.length() > 0 && !regData.getRegisterUsername().equals(usernameConfirmStr)) {
            // The confirmation is only compared when it is non-empty, so an empty confirmation is
            // reported once, by the required-fields message.
            if (isError)
                requiredInput.append("\n");
            requiredInput.append(getResources().getString(R.string.registration_errorMessages_emailMismatch));
            confirmUsername.setBackgroundResource(R.drawable.input_error_background);
            isError = true;
        } else if (!"".equals(usernameConfirmStr)) {
            confirmUsername.setBackgroundResource(R.drawable.input_background);
        }
        // 4. 手机是否合法
        if (userName.length() > 0 && !phonePattern.matcher(userName).matches()) {
            // The user name must be exactly 11 digits (phonePattern); "12345678901" passes, while
            // 10 digits or any letter fail. This error uses its own label, not requiredInput.
            errUserNameNotMatch.setVisibility(View.VISIBLE);
            confirmUsername.setBackgroundResource(R.drawable.input_error_background);
            username.setBackgroundResource(R.drawable.input_error_background);
            isError = true;
        } else {
            errUserNameNotMatch.setVisibility(View.GONE);
        }

        // The newsletter choice is saved whatever the validation outcome.
        regData.setRegisterReceiveEmails(receiveEmail.isChecked());
        // With no errors the page waits for isUserExist, whose answer arrives in callBack as
        // CheckUsername.
        if (!isError) {
            findViewById(R.id.page1head).setVisibility(View.VISIBLE);

            startLoading();
            regDataManager.isUserExist(this);

        } else {
            // The page heading and requiredInput take turns: the heading is hidden only while
            // requiredInput has text. A phone-format error alone leaves requiredInput empty, so
            // the heading stays.
            if (requiredInput.getText().toString().trim().length() > 0) {
                requiredInput.setVisibility(View.VISIBLE);
                findViewById(R.id.page1head).setVisibility(View.GONE);
            } else {
                findViewById(R.id.page1head).setVisibility(View.VISIBLE);
                requiredInput.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Returns the trimmed text and marks the box with the error or normal background, so callers
     * only need to compare the result with "".
     */
    private String validEmptyInput(EditText ed) {
        String input = ed.getText().toString().trim();
        if ("".equals(input)) {
            ed.setBackgroundResource(R.drawable.input_error_background);
        } else {
            ed.setBackgroundResource(R.drawable.input_background);
        }
        return input;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Receives the results of RegistrationManager calls and dialog callbacks. The spinner started
     * before each request is stopped first.
     */
    @Override
    public void callBack(int who, Object status, Integer messageId) {
        endLoading();
        switch (who) {
        case RegistrationManager.CheckUsername:
            endLoading();
            // True means no account exists with this user name, so the wizard moves to the
            // password page.
            if ((Boolean) status) { // 通过，你没有账号
                registrationStep++;
                showPage();
            } else {
                // A message id of 0 means the name is already registered: the dialog offers to
                // change it (focus goes back to the user name) or to log in, which passes the name
                // through AppData.uName and closes this screen.
                if (messageId != 0) {
                    showErrorDialog(messageId.intValue());
                } else {
                    this.showConfirmDialog(null, getString(R.string.registration_errorMessages_register209),
                            getString(R.string.registration_labels_changeEmail), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    focus(username);
                                }
                            }, getString(R.string.registration_labels_login), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    AppData.uName = regData.getRegisterUsername();
                                    finish();
                                }
                            }, false);
                }
            }
            break;
        case RegistrationManager.RegisterUserProfile:
            switch ((Integer) status) {
            case 200:
                // The success message is given this activity as its ManagerContext.
                showMessage(null, getString(R.string.registration_messages_registrationOK), this);
                break;
            case 317:
                // Status 317 offers a retry that sends the same regData again through self, or a
                // cancel that closes the wizard.
                showConfirmDialog(null, getString(R.string.registration_errorMessages_FillUserProfileFailed),
                        getString(R.string.registration_labels_tryAgain), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                regDataManager.registerUserProfile(self);
                            }
                        }, getString(R.string.global_labels_cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, false);
                break;
            default:
                showErrorDialog(R.string.registration_errorMessages_registrationGeneralErrorMessage);
            }
            break;
        // Ends registration by opening the login screen with the new user name placed in
        // AppData.uName.
        case ManagerContext.DIALOGOKBUTTONCLICKCALLBACK:
            finish();
            Intent intent = new Intent(this, LoginActivity.class);
            // CLEAR_TOP with SINGLE_TOP removes activities above an existing LoginActivity and
            // reuses that instance, which prefills the new user name from AppData.uName.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AppData.uName = regData.getRegisterUsername();
            startActivity(intent);
            break;
        }
    }

    /**
     * Without a cached list, request it; the spinner only shows when a tap is waiting (state 1).
     * With a cached list, preselect its first question, or none when the list is empty.
     */
    private void getSecurityQuestionModel() {
        // The cache is keyed by AppData.getLang(), so a language change leads to a new fetch.
        if (SecurityQuestionData.getSecurityQuestion(AppData.getLang()) == null) {
            GetAllSecurityQuestionResponseBean respBean = new GetAllSecurityQuestionResponseBean();
            if (needShowSecurity == 1) {
                startLoading();
            }
            RequestManager.getSecurityQuestion(this, respBean, AppData.getLang());
        } else {
            ArrayList<SecurityQuestionModel> questions = SecurityQuestionData.getSecurityQuestion(AppData.getLang());
            setFirstQuestionAsDefault(questions.size() > 0 ? questions.get(0) : null);
        }
    }

    /**
     * Stores the chosen question, or null for none, in regData and mirrors it on the question
     * button; null restores the prompt text. A later UPDATE_FIRST_QUESTION replaces whatever was
     * chosen before.
     */
    protected void setFirstQuestionAsDefault(SecurityQuestionModel securityQuestionModel) {
        regData.setQuestionData(securityQuestionModel);
        if (securityQuestionModel != null) {
            selectQuestion.setText(securityQuestionModel.getText());
        } else {
            selectQuestion.setText(getString(R.string.registration_labels_selectQuestion));
        }
    }



    /**
     * Holds the activity only through a WeakReference, so a message that arrives after the
     * activity has been collected is dropped.
     */
    private static class UIHandler extends Handler {
        private final WeakReference<RegistrationActivity> mActivity;

        UIHandler(RegistrationActivity activity) {
            mActivity = new WeakReference<RegistrationActivity>(activity);
        }

        /**
         * Reads the cached list at delivery time, not when the message was sent, and falls back to
         * no question when the list is null or empty.
         */
        @Override
        public void handleMessage(Message msg) {
            RegistrationActivity activity = mActivity.get();
            if (activity != null) {
                super.handleMessage(msg);
                final int msgId = msg.what;
                switch (msgId) {
                case UPDATE_FIRST_QUESTION:
                    if (SecurityQuestionData.getSecurityQuestion(AppData.getLang()) != null
                            && SecurityQuestionData.getSecurityQuestion(AppData.getLang()).size() > 0) {
                        activity.setFirstQuestionAsDefault(SecurityQuestionData.getSecurityQuestion(AppData.getLang())
                                .get(0));
                    } else {
                        activity.setFirstQuestionAsDefault(null);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Messages the superclass handles reset needShowSecurity to 0. The rest stop the spinner and
     * are matched by method name; only the question reply for the current language is acted on,
     * and true is returned in every case.
     */
    @Override
    public boolean dealResult(Message msg) {
        if (!super.dealResult(msg)) {
            endLoading();
            // 处理网络返回的信息
            BaseResponse baseResponse = ResponseHelper.getBaseResponse(msg);
            if (baseResponse.getMethodName().equals("getSecurityQuestion" + AppData.getLang())) {
                GetAllSecurityQuestionResponseBean respBean = (GetAllSecurityQuestionResponseBean) baseResponse
                        .getObjResponse();
                if (respBean.getStatus() == 200 && respBean.getQuestions() != null) {
                    // The list is cached even when it is empty, so a later tap on the question
                    // button opens the picker instead of fetching again.
                    SecurityQuestionData.putSecurityQuestion(AppData.getLang(), respBean.getQuestions().get$values());
                    if (!(respBean.getQuestions().get$values() == null || respBean.getQuestions().get$values().size() <= 0)) {
                        if (needShowSecurity == 1) {
                            // Repeats the tap that was waiting; the list is cached now, so onClick
                            // opens the picker, and state 2 stops further automatic opens.
                            selectQuestion.performClick();
                            needShowSecurity = 2;
                        }
                        Message uiMessage = new Message();
                        uiMessage.what = UPDATE_FIRST_QUESTION;
                        mHandler.sendMessage(uiMessage);

                    } else {
                        showErrorDialog(R.string.global_errorMessages_serviceAjaxErrorMessage);
                    }
                } else {
                    // A failed request leaves no tap waiting, so the next tap asks again.
                    needShowSecurity = 0;
                    showErrorDialog(R.string.global_errorMessages_serviceAjaxErrorMessage);
                }

            }
        } else {
            needShowSecurity = 0;
        }
        return true;
    }

    // 0默认值 当点击了之后会变成1，如果网络返回了，则会变成2，请求失败则回到0.
    private int needShowSecurity = 0;
    /**
     * Accepts exactly 11 ASCII digits and nothing else, with no spaces or plus sign.
     */
    public final Pattern phonePattern = Pattern.compile("^\\d{11}$");

    /**
     * The picker returns "id" and "txt"; an id of -1 clears the question. Choosing a different
     * question than the current one empties the answer, since the old answer belonged to the other
     * question.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case ACTION_SELECT_QUESTION:
            if (resultCode == RESULT_OK) {
                int sID = data.getIntExtra("id", -1);
                if (sID == -1) {
                    selectQuestion.setText(getString(R.string.registration_labels_selectQuestion));
                    setFirstQuestionAsDefault(null);
                } else {
                    if ((regData.getQuestionData() != null) && (regData.getQuestionData().getId() != sID)) {
                        questionAnswer.setText("");
                    }
                    String txt = data.getStringExtra("txt");
                    setFirstQuestionAsDefault(new SecurityQuestionModel(sID, txt));
                }
            }
        }
    }

    /**
     * Nothing happens when no view has focus, because the window token is taken from the focused
     * view.
     */
    private void hidesoftKeyboard() {
        if (getCurrentFocus() != null) {
            final InputMethodManager immMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (immMgr != null) {
                immMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Makes the view focusable in touch mode first, because requestFocus does nothing for a view
     * that is not focusable in touch mode.
     */
    private void focus(View v) {
        if (v != null) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
        }
    }
}
