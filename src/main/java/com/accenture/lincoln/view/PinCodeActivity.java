/*
 * Runs a 4-digit PIN screen in two modes, with every action triggered from afterTextChanged once
 * the field holds exactly four characters. In set-up mode (isInit) the first instance starts a
 * second instance carrying the typed PIN as confirm_code, and that second instance compares the
 * two entries and saves the PIN on a match. In unlock mode the entry is compared with the stored
 * PIN, and token validity then decides between unlocking at once or refreshing the token through
 * AvdModel, whose callback unlocks or offers abort and retry. The static checkPinNow is set while
 * unlocking and cleared in unLockApp.
 */
package com.accenture.lincoln.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.AvdModel;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.HttpHandler;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.util.Util;
import com.lincoln.mlmchina.R;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class PinCodeActivity extends BaseActivity implements TextWatcher {
    public static final String PIN_CODE_CANCEL = "PIN_CODE_CANCEL";
    public static final String PIN_CODE_INIT = "init";
    public static final String PIN_CODE_CONFIRM = "confirm";

    /**
     * Static, so it is shared by every instance and outlives this one; it is set only in unlock
     * mode and cleared only by unLockApp.
     */
    public static boolean checkPinNow = false;

    private boolean isInit = false;
    /**
     * Null in unlock mode and on the first set-up step; on the confirmation step it holds the PIN
     * typed on the first step.
     */
    private String confirm_code = null;
    private EditText input_box;
    private TextView error_text;
    /**
     * Counts wrong unlock attempts for this instance only; it is not persisted and is reset when
     * the attempt limit is hit.
     */
    private int errorCount = 0;
    /** Token refresh request class. */
    private AvdModel avdModel;
    /** The instance of token refresh request callback class. */
    private HttpHandler.HttpWork refreshTokenCallBack;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_pin_code);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        isInit = intent.getBooleanExtra(PIN_CODE_INIT, false);
        confirm_code = intent.getStringExtra(PIN_CODE_CONFIRM);

        TextView info = (TextView) findViewById(R.id.pinCode_info_text);
        input_box = (EditText) findViewById(R.id.pinCode_input);
        input_box.setFocusable(true);
        input_box.setFocusableInTouchMode(true);
        input_box.requestFocus();
        // The keyboard is shown after 200 ms from the Timer's own thread, and cancel() ends that
        // thread after its single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(input_box, 0);
                timer.cancel();
            }

        }, 200);
        input_box.addTextChangedListener(this);
        error_text = (TextView) findViewById(R.id.pinCode_error);

        setViewTitle(R.string.login_labels_pin);
        input_box.setHint(R.string.login_labels_pinDigits);

        // Picks the prompt for each case: first set-up step, confirmation step (confirm_code
        // present), or unlock, where back and home are hidden; system back still reaches the back
        // handler through onBackPressed.
        if (isInit) {
            info.setText(R.string.login_labels_provideAPin);
            if (confirm_code != null) {
                info.setText(R.string.login_labels_confirmYourPin);
                input_box.setHint(R.string.login_labels_confirmPinDigits);
            }
        } else {
            info.setText(R.string.login_labels_provideYourPin);
            checkPinNow = true;

            ImageButton back = (ImageButton) findViewById(R.id.title_bar_back);
            if (back != null) {
                back.setVisibility(View.INVISIBLE);
            }

            ImageButton home = (ImageButton) findViewById(R.id.title_bar_home);
            if (home != null) {
                home.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ImageButton back = (ImageButton) findViewById(R.id.title_bar_back);
        // Unlike onCreate there is no null check here, so both title bar buttons must exist in the
        // layout.
        back.setOnClickListener(this);

        ImageButton home = (ImageButton) findViewById(R.id.title_bar_home);
        home.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clears the field when pinMismatch brings an existing instance to the front; the empty
        // text reaches afterTextChanged with length 0, so nothing else runs.
        input_box.setText("");
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only length exactly 4 acts: typing "1234" fires on the fourth character, while other
        // lengths, including the empty text after a clear, are ignored.
        if (s.length() == 4) {
            if (isInit) {
                if (confirm_code == null) {
                    // This first set-up instance is not finished, so it stays below the
                    // confirmation instance and can be returned to by pinMismatch.
                    Intent intent = new Intent(this, PinCodeActivity.class);
                    intent.putExtra(PIN_CODE_INIT, true);
                    intent.putExtra(PIN_CODE_CONFIRM, s.toString());
                    startActivity(intent);
                } else {
                    if (confirm_code.equals(s.toString())) {

                        // On a match the PIN and the persistent-login flag are stored and saved
                        // before leaving; CLEAR_TOP then removes both PIN screens if MainActivity
                        // is already lower in the stack.
                        LoginModel.getLoginData().setbPersistentLogin(true);
                        LoginModel.getLoginData().setPinCode(confirm_code);
                        AppData.getInstance().updateData();

                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        showMessage(R.string.login_errorMessages_pinMismatch, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pinMismatch();
                            }
                        });
                    }
                }
            } else {
                checkPinAndToken(s);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_back) {
            // confirm_code is null both on the first set-up step and in unlock mode, so back there
            // asks to log out and returns to login with the cancel extra; on the confirmation step
            // it restarts entry instead.
            if (confirm_code == null) {
                showMessage(R.string.login_errorMessages_pinNotSet, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginModel.doLogout();
                        finish();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra(PIN_CODE_CANCEL, PIN_CODE_CANCEL);

                        startActivity(intent);
                    }
                });

            } else {
                pinMismatch();
            }
        } else if (v.getId() == R.id.title_bar_home) {

            // Home always asks to log out and then returns to MainActivity, whatever the mode.
            showMessage(R.string.login_errorMessages_pinNotSet, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginModel.doLogout();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Routes system back through the title-bar back handler, even in unlock mode where that
        // button is hidden.
        onClick(findViewById(R.id.title_bar_back));
    }

    /**
     * Reached after too many wrong PINs: logs out and returns to MainActivity, reusing an existing
     * instance through CLEAR_TOP and SINGLE_TOP.
     */
    private void errorOverrun() {
        LoginModel.doLogout();
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The intent carries no extras; with CLEAR_TOP and SINGLE_TOP an existing PinCodeActivity
     * below keeps its original intent and gets onNewIntent, which clears the field, while without
     * one a fresh instance starts in unlock mode.
     */
    private void pinMismatch() {
        finish();
        Intent intent = new Intent(this, PinCodeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /** Refresh the token if necessary. */
    private void refreshToken() {
        // The callback and AvdModel are built lazily once and reused, so a retry from
        // refreshTokenFailed sends a new request with the same objects.
        startLoading(R.string.login_labels_establishSession);
        if (refreshTokenCallBack == null) {
            refreshTokenCallBack = new HttpHandler.HttpWork() {

                @Override
                public boolean dealResult(Message msg) {
                    BaseResponse baseResponse = ResponseHelper.getBaseResponse(msg);
                    // Only HTTP 200 counts as success: the refresh alarm is started and user data
                    // saved before unlocking; any other code shows the abort or retry dialog.
                    if (baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK) {
                        Util.startRefreshTokenAlarm();
                        AppData.getInstance().currentUserDataSave();
                        unLockApp();
                    } else {
                        refreshTokenFailed();
                    }
                    return true;
                }

                @Override
                public Handler getHttpHandler() {
                    // Both getters return null; the connectivity manager is passed to the AvdModel
                    // constructor instead.
                    return null;
                }

                @Override
                public ConnectivityManager getConManager() {
                    return null;
                }
            };
        }
        if (avdModel == null) {
            avdModel = new AvdModel(refreshTokenCallBack, (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));
        }
        // A false return ends the loading indicator at once; otherwise it stays until dealResult
        // unlocks or shows the failure dialog.
        if (!avdModel.refreshToken()) {
            endLoading();
        }
    }

    private void checkPinAndToken(Editable s) {
        String pinCode = LoginModel.getLoginData().getPinCode();
        // Compares the whole entry with the stored PIN by exact string equality.
        if (pinCode.equals(s.toString())) {
            if (LoginModel.checkSDNTokenValidity()) {
                unLockApp();
                Util.startRefreshTokenAlarm();
            } else {
                refreshToken();
            }
        } else {
            // The limit is checked before the increment: five wrong entries raise errorCount from
            // 0 to 5, each showing the inline error, and the sixth shows the limit dialog, resets
            // the count and, once confirmed, logs out.
            if (errorCount >= 5) {
                errorCount = 0;
                showMessage(R.string.login_errorMessages_maxPinAttemptsError, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        errorOverrun();
                    }
                });
            } else {
                // Clearing the field drops the length below 4, so the next four digits trigger
                // another check.
                input_box.setText("");
                error_text.setText(R.string.global_errorMessages_incorrectPIN);
                error_text.setVisibility(View.VISIBLE);
                errorCount++;
            }
        }
    }

    private void refreshTokenFailed() {
        // Abort logs out yet still calls unLockApp to leave the screen and end loading; retry
        // calls refreshToken again.
        showConfirmDialog(null, getString(R.string.login_errorMessages_establishSessionError),
                            getString(R.string.global_labels_abort), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LoginModel.doLogout();
                                    unLockApp();
                                }
                            }, getString(R.string.global_labels_retry), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    refreshToken();
                                }
                            }, false);
    }

    private void unLockApp() {
        checkPinNow = false;
        endLoading();
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        // Forwards whatever PUSH_EXTRA the launching intent carried to MainActivity, and null when
        // it carried none.
        intent.putExtra("PUSH_EXTRA", getIntent().getSerializableExtra("PUSH_EXTRA"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
