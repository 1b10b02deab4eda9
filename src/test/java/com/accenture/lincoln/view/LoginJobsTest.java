/*
 * Robolectric tests drive the app's login, PIN, unlock, logout and token-refresh flows end to end
 * against the backend that AppRun.backend() seeds. Before each test, setUp replaces the app's
 * static user and app data, empties the vehicle map and registers a new account. The tests then
 * act on real screens by clicking, submitting and typing PINs, and follow the intents each screen
 * fires. They check the login state in LoginModel, the loaded profile and vehicles, the dialogs
 * shown and the alarm scheduled in the shadow AlarmManager. The helpers at the end share the
 * static user and PASSWORD, and restart() rebuilds the statics to simulate a process restart.
 */
package com.accenture.lincoln.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.accenture.lincoln.AppRun;
import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.AppDataInterface;
import com.accenture.lincoln.data.UserDataInterface;
import com.accenture.lincoln.data.VehicleManagerData;
import com.accenture.lincoln.model.AvdModel;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.bean.response.LHTokenResponseBean;
import com.accenture.lincoln.model.manager.HttpHandler;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.view.settings.SettingsProfileActivity;
import com.google.gson.Gson;
import com.lincoln.mlmchina.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Date;

import static com.accenture.lincoln.AppRun.lastDialog;
import static com.accenture.lincoln.AppRun.next;
import static com.accenture.lincoln.AppRun.press;
import static com.accenture.lincoln.AppRun.start;
import static com.accenture.lincoln.AppRun.submitLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 (log in), 9 (set a PIN), 10 (unlock with it), 11 (log out) and the token refresh alarm. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /** A fresh account for each test, as the backend outlives the tests. */
    private static String user;
    /**
     * Every account made in setUp gets this password, and rememberedLoginWithPin and
     * changePasswordElsewhere rely on it as the current one.
     */
    private static final String PASSWORD = "abc123";
    /**
     * The PIN is set twice during setup (enter, then confirm) and entered again to unlock.
     */
    private static final String PIN = "1234";
    /**
     * One minute in milliseconds, for backdating the dates the app compares against
     * System.currentTimeMillis().
     */
    private static final long MINUTE = 60 * 1000L;

    @Before
    public void setUp() {
        // Runs before the statics are replaced below, so each test starts from AppRun's prepared
        // environment.
        AppRun.prepare();
        // The app keeps its state in statics: start each test as a fresh install would.
        AppData.getInstance().getData().setUserData(new UserDataInterface());
        AppData.getInstance().getData().setAppData(new AppDataInterface());
        // The test data above is replaced, but tcu vehicles live in a separate static map that
        // would otherwise carry vehicles over from the previous test.
        VehicleManagerData.getTcuVehicle().clear();
        // Builds "139" plus eight zero-padded digits taken from the nano clock, e.g. nanoTime
        // 1234567890123 % 100000000 = 67890123 gives "13967890123".
        user = String.format("139%08d", System.nanoTime() % 100000000L);
        // The account must exist on the backend before any test submits the login form.
        AppRun.backend().addUser(user, PASSWORD, "Lei", "Wang");
    }

    @Test
    public void loginLoadsProfileVehiclesAndStatusesAndArmsTheRefreshAlarm() {
        AppRun.backend().addVehicle(user, "1LNZK1234GR123456", "AUTHORIZED");
        // The login is reached through the home screen's side menu, not launched directly, so the
        // result code can be checked on the login screen opened from it.
        MainActivity main = AppRun.launch(MainActivity.class);
        main.findViewById(R.id.menu_Btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the menu opens
        main.findViewById(R.id.menu_pos5).performClick();
        LoginActivity login = (LoginActivity) AppRun.follow(1000);
        submitLogin(login, user, PASSWORD, false);
        // The login screen finishes only after a successful login; the wait allows for the network
        // calls that load the profile, vehicles and statuses.
        assertTrue(AppRun.await(login::isFinishing, 15000));

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(LoginModel.isLogin());
        // The remember-me box was passed as false, so the login must not be marked persistent.
        assertFalse(LoginModel.getLoginData().isbPersistentLogin());
        assertEquals(user, AvdModel.getUserProfile().getUserId());
        assertTrue(VehicleManagerData.getTcuVehicle().containsKey("1LNZK1234GR123456"));
        assertEquals(user, AppData.getLatestLoginName());
        // A scheduled alarm shows that login armed the token refresh.
        assertTrue(alarms().peekNextScheduledAlarm() != null);
    }

    @Test
    public void loginFieldsAreCheckedBeforeAnyCall() {
        LoginActivity login = AppRun.launch(LoginActivity.class);
        TextView error = login.findViewById(R.id.login_errorMessage);
        // Empty name and password fail the local checks, so no request is sent and the generic
        // fields error appears.
        submitLogin(login, "", "", false);
        assertEquals(login.getString(R.string.login_errorMessages_fieldsInvalid), error.getText().toString());

        // A name with "@" but no dot is rejected as a user name before any call.
        submitLogin(login, "lei@wang", PASSWORD, false);
        assertEquals(login.getString(R.string.login_errorMessages_invalidUsername),
                ((TextView) login.findViewById(R.id.login_name_errorText)).getText().toString());
        assertTrue(login.findViewById(R.id.login_name_error).isShown());

        // With the network reported as down, the check stops the login before the request and
        // shows the network dialog.
        RemoteAndStatusJobsTest.network(false);
        submitLogin(login, user, PASSWORD, false);
        assertEquals(login.getString(R.string.global_errorMessages_networkErrorMessage), lastDialog());
        assertFalse(LoginModel.isLogin());
    }

    @Test
    public void eightWrongPasswordsLockTheNameForFiveMinutes() {
        LoginActivity login = AppRun.launch(LoginActivity.class);
        TextView error = login.findViewById(R.id.login_errorMessage);
        for (int i = 1; i <= 8; i++) {
            submitLogin(login, user, "wrong1", false);
            AppRun.await(() -> error.isShown(), 10000);
            // The first seven failures show the wrong-login text; the eighth switches to the
            // forbidden text, which marks the lock.
            assertEquals(login.getString(i < 8 ? R.string.login_errorMessages_wrongLogin : R.string.login_errorMessages_loginForbidden),
                    error.getText().toString());
        }
        // Locked: even the right password is refused on the phone.
        submitLogin(login, user, PASSWORD, false);
        assertEquals(login.getString(R.string.login_errorMessages_loginForbidden), error.getText().toString());
        assertFalse(LoginModel.isLogin());

        // Five minutes after the last failure the name is free again.
        LoginModel.saveLogin400ErrorDate(user, System.currentTimeMillis() - 5 * MINUTE - 1000);
        submitLogin(login, user, PASSWORD, false);
        assertTrue(AppRun.await(login::isFinishing, 15000));
        assertTrue(LoginModel.isLogin());
        // A successful login resets the stored failure count for the name.
        assertEquals(0, LoginModel.getLogin400ErrorCount(user));
    }

    @Test
    public void aPasswordWithFormCharactersLogsIn() {
        // Replaces the "139" prefix with "138" to get a name different from the setup account; the
        // password holds "&", "+" and "%", which form encoding treats specially.
        AppRun.login("138" + user.substring(3), "a&b+1%c");
        assertTrue(LoginModel.isLogin());
    }

    @Test
    public void aFailedSessionCallEndsTheLoadingWithAnError() throws IOException {
        // Port 0 lets the system pick a free port, which getAddress().getPort() reads back below.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", ex -> {
            // The length 2 declared here matches the two bytes of "{}" written next.
            ex.sendResponseHeaders(503, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        down.start();
        AppRun.endpoint("http://127.0.0.1:" + down.getAddress().getPort()); // the session host is down, the token host answers
        try {
            LoginActivity login = AppRun.launch(LoginActivity.class);
            submitLogin(login, user, PASSWORD, false);
            TextView error = login.findViewById(R.id.login_errorMessage);
            assertTrue(AppRun.await(error::isShown, 10000));
            assertEquals(login.getString(R.string.login_errorMessages_internalError), error.getText().toString());
            // The latest dialog is the loading view, and it must be dismissed once the error
            // shows.
            assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading view
        } finally {
            // Stops at once, with no delay, even if an assertion above failed.
            down.stop(0);
        }
    }

    @Test
    public void aRefusedRefreshTokenIsReportedToTheCaller() {
        AppRun.login(user, PASSWORD);
        // Replaces the stored token bean with one that holds only a refresh token the backend will
        // refuse.
        LoginModel.getLoginData().setLhTokenBean(new Gson().fromJson("{\"refresh_token\":\"revoked\"}", LHTokenResponseBean.class));
        // A one-element array lets the anonymous handler write the code back; 0 means no answer
        // has arrived yet.
        int[] code = {0};
        HttpHandler.HttpWork caller = new HttpHandler.HttpWork() {
            public boolean dealResult(Message msg) {
                code[0] = ResponseHelper.getBaseResponse(msg).getReturnCode();
                return true;
            }

            public Handler getHttpHandler() {
                return null;
            }

            public ConnectivityManager getConManager() {
                return null;
            }
        };
        // The method returns true once the refresh request has gone out; its result reaches
        // caller.dealResult asynchronously.
        assertTrue(new AvdModel(caller, null).refreshTokenWithToken());
        assertTrue(AppRun.await(() -> code[0] != 0, 10000));
        // The backend's 400 refusal is passed to the caller as the return code.
        assertEquals(400, code[0]);
    }

    @Test
    public void rememberMeAsksForAPinTwiceAndKeepsTheLoginAcrossARestart() {
        LoginActivity login = AppRun.launch(LoginActivity.class);
        submitLogin(login, user, PASSWORD, true);
        // With remember-me checked, a successful login opens the PIN screen in its first-time
        // setup mode.
        ActivityController<PinCodeActivity> first = start(next(15000));
        assertTrue(first.get().getIntent().getBooleanExtra(PinCodeActivity.PIN_CODE_INIT, false));
        pin(first.get(), PIN);
        PinCodeActivity confirm = (PinCodeActivity) AppRun.follow(1000);
        pin(confirm, "4321");
        // The confirmation 4321 differs from 1234, so the mismatch dialog appears and the confirm
        // screen closes.
        clickDialog(DialogInterface.BUTTON_POSITIVE, R.string.login_errorMessages_pinMismatch);
        assertTrue(confirm.isFinishing());
        // The next intent goes to the existing first screen, which must come back with its PIN box
        // empty.
        first.newIntent(next(1000)); // back to the first step, box cleared
        assertEquals("", ((EditText) first.get().findViewById(R.id.pinCode_input)).getText().toString());

        pin(first.get(), PIN);
        pin((PinCodeActivity) AppRun.follow(1000), PIN);
        assertEquals(MainActivity.class.getName(), next(1000).getComponent().getClassName());

        // The remembered login and PIN must come back from storage after the statics are rebuilt.
        restart();
        assertTrue(LoginModel.isLogin());
        assertTrue(LoginModel.getLoginData().isbPersistentLogin());
        assertEquals(PIN, LoginModel.getLoginData().getPinCode());
    }

    @Test
    public void leavingThePinSetupLogsOutBackToAnEmptyLogin() {
        ActivityController<LoginActivity> login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        submitLogin(login.get(), user, PASSWORD, true);
        PinCodeActivity first = (PinCodeActivity) start(next(15000)).get();
        // Leaving the setup without a PIN asks for confirmation; accepting it logs the user out.
        first.onBackPressed();
        clickDialog(DialogInterface.BUTTON_POSITIVE, R.string.login_errorMessages_pinNotSet);

        assertFalse(LoginModel.isLogin());
        // Logging out here also cancels the refresh alarm.
        assertNull(alarms().peekNextScheduledAlarm());
        Intent back = next(1000);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        login.newIntent(back);
        // The login screen it returns to keeps neither the name nor the remember-me box.
        assertEquals("", ((EditText) login.get().findViewById(R.id.edit_username)).getText().toString());
        assertFalse(((CheckBox) login.get().findViewById(R.id.login_checkBox)).isChecked());
    }

    @Test
    public void pinUnlocksAtLaunchAndAfterIdleRenewsAnOldSession() {
        rememberedLoginWithPin();
        new PersistentStore(RuntimeEnvironment.getApplication()).saveToPersistence("agreedVersion", "0.3"); // terms accepted
        restart();
        AppRun.launch(FlashActivity.class);
        // With a remembered login and the terms accepted, the launch screen goes straight to the
        // PIN unlock.
        PinCodeActivity unlock = (PinCodeActivity) AppRun.follow(5000);
        pin(unlock, "0000");
        assertEquals(unlock.getString(R.string.global_errorMessages_incorrectPIN),
                ((TextView) unlock.findViewById(R.id.pinCode_error)).getText().toString());
        pin(unlock, PIN);
        ActivityController<MainActivity> main = start(next(1000));

        // Ten minutes untouched, and the session is older than its 3 hours.
        String oldToken = LoginModel.getAuthToken();
        // Last activity 10 minutes ago counts as idle, so resuming the home screen asks for the
        // PIN again.
        AppData.setActiveDate(new Date(System.currentTimeMillis() - 10 * MINUTE));
        // 181 minutes is one minute past the 3-hour session age, so the unlock must renew the
        // session and obtain a new token.
        LoginModel.saveLastLoginDate(new Date(System.currentTimeMillis() - 181 * MINUTE));
        main.pause().resume();
        PinCodeActivity again = (PinCodeActivity) start(next(1000)).get();
        pin(again, PIN);
        assertEquals(MainActivity.class.getName(), next(15000).getComponent().getClassName());
        assertNotEquals(oldToken, LoginModel.getAuthToken());
        assertTrue(LoginModel.checkSDNTokenValidity());
    }

    @Test
    public void sixWrongPinsLogOut() {
        rememberedLoginWithPin();
        PinCodeActivity unlock = (PinCodeActivity) start(new Intent(RuntimeEnvironment.getApplication(), PinCodeActivity.class)).get();
        // All six attempts are wrong, and the last one triggers the maximum-attempts dialog and
        // logs out.
        for (int i = 0; i < 6; i++) pin(unlock, "9999");
        clickDialog(DialogInterface.BUTTON_POSITIVE, R.string.login_errorMessages_maxPinAttemptsError);
        assertFalse(LoginModel.isLogin());
        assertEquals(MainActivity.class.getName(), next(1000).getComponent().getClassName());
    }

    @Test
    public void anOldSessionThatCannotBeRenewedOffersAbortWhichLogsOut() throws IOException {
        rememberedLoginWithPin();
        // Changing the password on the backend means the stored credentials can no longer renew
        // the session.
        changePasswordElsewhere("changed9");
        LoginModel.saveLastLoginDate(new Date(System.currentTimeMillis() - 181 * MINUTE));
        PinCodeActivity unlock = (PinCodeActivity) start(new Intent(RuntimeEnvironment.getApplication(), PinCodeActivity.class)).get();
        pin(unlock, PIN);
        // The renewal runs after the PIN is accepted, so the test waits for its failure dialog.
        AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        clickDialog(DialogInterface.BUTTON_POSITIVE, R.string.login_errorMessages_establishSessionError);
        assertFalse(LoginModel.isLogin());
        assertEquals(MainActivity.class.getName(), next(1000).getComponent().getClassName());
    }

    @Test
    public void idleWithoutPinLogsOut() {
        AppRun.login(user, PASSWORD);
        ActivityController<SettingsProfileActivity> profile = start(new Intent(RuntimeEnvironment.getApplication(), SettingsProfileActivity.class));
        AppData.setActiveDate(new Date(System.currentTimeMillis() - 10 * MINUTE));
        // Without a remembered PIN, resuming after idle logs out instead of asking for a PIN.
        profile.pause().resume();
        assertFalse(LoginModel.isLogin());
        assertEquals(MainActivity.class.getName(), next(1000).getComponent().getClassName());
    }

    @Test
    public void logoutFromTheProfileScreen() {
        AppRun.login(user, PASSWORD);
        SettingsProfileActivity profile = AppRun.launch(SettingsProfileActivity.class);
        profile.findViewById(R.id.logout).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE, R.string.global_messages_logoutConfirm);

        assertFalse(LoginModel.isLogin());
        assertNull(alarms().peekNextScheduledAlarm());
        Intent main = next(1000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Masks the intent flags so only the two task flags are compared, whatever other flags are
        // set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                main.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void exitingHomeTwiceDropsAPlainLogin() {
        AppRun.login(user, PASSWORD);
        MainActivity main = AppRun.launch(MainActivity.class);
        // The first back press only warns; the second drops the non-remembered login and finishes
        // the screen.
        main.onBackPressed();
        assertTrue(LoginModel.isLogin());
        main.onBackPressed();
        assertFalse(LoginModel.isLogin());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theRefreshAlarmReLogsInARememberedLogin() {
        // Alarms are set to fire by themselves, so idling the looper for two hours reaches the
        // refresh alarm.
        ShadowAlarmManager.setAutoSchedule(true);
        rememberedLoginWithPin();
        String oldToken = LoginModel.getAuthToken();
        long due = alarms().peekNextScheduledAlarm().triggerAtTime;

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        // A remembered login is renewed in the background, which replaces the auth token.
        assertTrue(AppRun.await(() -> !oldToken.equals(LoginModel.getAuthToken()), 10000));
        AppRun.await(() -> alarms().peekNextScheduledAlarm() != null, 5000);
        // After the renewal, the refresh alarm is armed again for a later time than the first.
        assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime > due);
    }

    @Test
    public void theRefreshAlarmEndsAPlainLoginWithTheExpiryMessage() {
        ShadowAlarmManager.setAutoSchedule(true);
        AppRun.login(user, PASSWORD);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        // A non-remembered login cannot be renewed, so the alarm ends it with the expiry dialog.
        clickDialog(DialogInterface.BUTTON_POSITIVE, R.string.login_expired_message);
        assertFalse(LoginModel.isLogin());
        assertEquals(MainActivity.class.getName(), next(1000).getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    private static void rememberedLoginWithPin() {
        // Remember-me is true, so a successful login leads to the PIN setup screens.
        submitLogin(AppRun.launch(LoginActivity.class), user, PASSWORD, true);
        // The first PIN screen needs the 15000 timeout because it opens only after the login calls
        // finish.
        pin((PinCodeActivity) AppRun.follow(15000), PIN);
        pin((PinCodeActivity) AppRun.follow(1000), PIN);
        assertEquals(MainActivity.class.getName(), next(1000).getComponent().getClassName());
    }

    /** The password changed on another phone, through the backend's change-password call. */
    private static void changePasswordElsewhere(String newPassword) throws IOException {
        // Sends the change with the current token, so it needs a logged-in session; the JSON body
        // is built by string concatenation and 200 means the backend accepted it.
        assertEquals(200, AppRun.call("PUT", "/api/users/passwords/", "{\"oldPassword\":\"" + PASSWORD + "\",\"newPassword\":\""
                + newPassword + "\"}", LoginModel.getAuthToken()).get("status").getAsInt());
    }

    /** A new start of the process: fresh statics, then the app reads its files back. */
    private static void restart() {
        // Plain objects stand in for what a new process would hold before loading.
        AppData.getInstance().getData().setUserData(new UserDataInterface());
        AppData.getInstance().getData().setAppData(new AppDataInterface());
        // Runs the application's start-up again so it reloads the stored login and PIN.
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void pin(PinCodeActivity screen, String pin) {
        ((EditText) screen.findViewById(R.id.pinCode_input)).setText(pin);
    }

    /**
     * Checks that the newest dialog shows the expected text before pressing the button, so a wrong
     * dialog fails here.
     */
    private static void clickDialog(int button, int expectedMessage) {
        assertEquals(RuntimeEnvironment.getApplication().getString(expectedMessage), lastDialog());
        press(button);
    }

    private static ShadowAlarmManager alarms() {
        // The shadow of the application's alarm service, whose scheduled alarms the tests inspect.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }
}
