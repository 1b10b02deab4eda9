/*
 * Robolectric tests for authorizing a vehicle: the request and its answers, the pending screen's
 * steps, an access request to the primary driver, a take-over, and the real-name gate on the
 * remote screens. In setUp the last-request time is cleared and PRIMARY is added, so a test can
 * give a car to PRIMARY as AUTHORIZED or in progress before logging in as another user of it. The
 * helpers share one pattern. home opens the home screen and clears any screens or dialogs it
 * started, tap clicks a menu slot and returns the intent it started, and request or answer wait
 * for the dialog or screen an action brings. next pops one started intent at a time, so each
 * intent can be read once.
 */
package com.accenture.lincoln.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.accenture.lincoln.AppRun;
import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.PushModel;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.accenture.lincoln.view.settings.TocAndFaqActivity;
import com.lincoln.mlmchina.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static com.accenture.lincoln.AppRun.lastDialog;
import static com.accenture.lincoln.AppRun.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18-20: authorizing a connected vehicle and its pending steps, access request and take-over, the real-name gate. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationJobsTest {
    /**
     * The user created in setUp who holds cars as AUTHORIZED or mid-authorization, so other users
     * of those cars get access-request, take-over or in-progress answers.
     */
    private static final String PRIMARY = "13905000030";

    @Before
    public void setUp() {
        AppRun.prepare();
        // Setting the last authorization-request time to 0 keeps the frequent-request throttle
        // from carrying over between tests.
        AuthorizeActivity.updateAuthRequestDate(0);
        AppRun.backend().addUser(PRIMARY, "abc123", "Li", "Xu");
    }

    @Test
    public void authorizingFollowsThePendingStepsToTheRealNameGate() {
        String vin = "1LNCK5031GR500031";
        AppRun.login("13905000031", "abc123");
        AppRun.backend().addVehicle("13905000031", vin, null);
        // For a vehicle with no status, menu slot 5 opens the authorization screen, whose tip
        // shows the VIN in place of %s.
        Activity authorize = AppRun.launch(tap(home(1), R.id.menu_pos5));
        assertTrue(AppRun.texts(authorize).contains(str(R.string.rnr_auth_tip).replace("%s", vin)));
        authorize.findViewById(R.id.auth_action).performClick();
        // The request may take up to 10 s before the pending screen opens.
        Activity pending = AppRun.follow(10000);
        assertTrue(pending instanceof AuthPendingActivity);
        assertEquals("INITAUTHSTARTED", AppData.getCurrentVehicle().getAuthorization());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.wait_1st_allow_desc).getVisibility());
        pending.findViewById(R.id.wait_24hours_more).performClick(); // drawn disabled in step 1
        // The absence of a dialog shows the disabled link did nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        home(1);
        MainActivity main = home(1); // the car has reported both steps of the first allow
        assertEquals("INITAUTHCOMPLETE", AppData.getCurrentVehicle().getAuthorization());
        pending = AppRun.launch(tap(main, R.id.menu_pos5));
        assertEquals(View.GONE, pending.findViewById(R.id.wait_1st_allow_desc).getVisibility());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.wait_24hours_period_desc).getVisibility());
        // Pressing the second-allow button hides the 24-hour text, shows the second-allow text,
        // and turns the link into the try-remote-feature prompt.
        pending.findViewById(R.id.wait_2nd_allow_button).performClick();
        assertEquals(View.GONE, pending.findViewById(R.id.wait_24hours_period_desc).getVisibility());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.wait_2nd_allow_desc).getVisibility());
        TextView tryIt = pending.findViewById(R.id.wait_24hours_more);
        assertEquals(str(R.string.authorizeVehicle_instructions_try_remote_feature), tryIt.getText().toString());
        tryIt.performClick();
        assertEquals(str(R.string.authorizeVehicle_messages_experience), lastDialog());
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming the experience dialog opens the real-name screen, with ActivityName naming
        // the screen it leads on to.
        Intent rnr = next();
        assertEquals(RNRActivity.class.getName(), rnr.getComponent().getClassName());
        assertEquals("RemoteFeaturesHomeActivity", rnr.getStringExtra("ActivityName"));
    }

    @Test
    public void authorizationRequestAnswersAndThrottle() {
        // Four vehicles for one user, each set up to get a different answer to the same request.
        String busy = "1LNCK5032GR500032", lowBattery = "1LNXK5032GR500033", tcu = "1LNZK5032GR500034", noTcu = "1LNNV5032GR500035";
        // PRIMARY is already authorizing this car, so this user's request is answered with the
        // in-progress message.
        AppRun.backend().addVehicle(PRIMARY, busy, "INITAUTHSTARTED");
        AppRun.login("13905000032", "abc123");
        for (String vin : new String[] {busy, lowBattery, tcu, noTcu}) AppRun.backend().addVehicle("13905000032", vin, null);
        AppRun.backend().setLowBattery(lowBattery, true);
        home(4);

        assertEquals(str(R.string.authorizeVehicle_instructions_anotherUserInProgress), request(busy));
        assertEquals(str(R.string.error_low_battery_vehicle_authorization), request(lowBattery));
        assertEquals(str(R.string.authorizeVehicle_errorMessages_serviceErrorMessage), request(noTcu));
        // The first request on the TCU car opens the pending screen and records its time, so an
        // immediate second request gets the frequent-request error.
        assertEquals(AuthPendingActivity.class.getName(), request(tcu));
        assertEquals(str(R.string.frequent_request_error), request(tcu));

        AppData.setCurrentVehicleVin(busy); // chosen on the carousel
        MainActivity main = home(4);
        // With the busy car current and a request just sent, slot 5 opens nothing and shows the
        // try-later dialog.
        assertNull(tap(main, R.id.menu_pos5));
        assertEquals(str(R.string.authorizeVehicle_errorMessages_tryLaterAuthorization), lastDialog());
        // With the last request moved to just over 15 s back, the same tap opens AuthorizeActivity
        // instead.
        AuthorizeActivity.updateAuthRequestDate(System.currentTimeMillis() - 15001); // sent 15 s ago
        assertEquals(AuthorizeActivity.class.getName(), tap(main, R.id.menu_pos5).getComponent().getClassName());
    }

    @Test
    public void accessRequestGoesToThePrimaryDriverAndWaits() {
        String vin = "1LNXK5033GR500036";
        AppRun.backend().addVehicle(PRIMARY, vin, "AUTHORIZED");
        AppRun.login("13905000033", "abc123");
        AppRun.backend().addVehicle("13905000033", vin, null);
        Activity authorize = AppRun.launch(tap(home(1), R.id.menu_pos5));
        authorize.findViewById(R.id.auth_action).performClick();
        // The car is AUTHORIZED for PRIMARY, so the authorize click starts the take-over screen
        // for a result; the test polls up to 10 s for that intent.
        assertTrue(AppRun.await(() -> shadowOf(authorize).peekNextStartedActivityForResult() != null, 10000));
        Intent takeOverIntent = shadowOf(authorize).getNextStartedActivityForResult().intent;
        // Robolectric only records the started intent, so the take-over screen is launched from it
        // by hand.
        TakeOverActivity takeOver = AppRun.launch(takeOverIntent, TakeOverActivity.class);
        assertEquals(str(R.string.authorizeVehicle_labels_vehicleOwned), ((TextView) takeOver.findViewById(R.id.takeover_instructions)).getText().toString());
        takeOver.findViewById(R.id.takeover_request).performClick();
        assertEquals(str(R.string.authorizeVehicle_instructions_requestAccessSent), answer());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(takeOver.isFinishing());

        // Hands the take-over's result code and data back to the authorize screen, as the system
        // would when that screen returns.
        shadowOf(authorize).receiveResult(takeOverIntent, shadowOf(takeOver).getResultCode(), shadowOf(takeOver).getResultIntent());
        assertEquals(str(R.string.authorizeVehicle_instructions_waiting_approval),
                ((TextView) authorize.findViewById(R.id.auth_instructions)).getText().toString());
        assertEquals(View.GONE, authorize.findViewById(R.id.auth_action).getVisibility());
        MainActivity main = home(1);
        // After a reload the car reads PENDING, and slot 5 then answers with the vehicle-pending
        // dialog instead of a screen.
        assertEquals("PENDING", AppData.getCurrentVehicle().getAuthorization());
        tap(main, R.id.menu_pos5);
        assertEquals(str(R.string.authorizeVehicle_instructions_vehiclePending), lastDialog());
    }

    @Test
    public void takingOverStartsTheTakeOverStepsUnlessAnotherUserIsAuthorizing() {
        String vin = "1LNZK5034GR500037";
        AppRun.backend().addVehicle(PRIMARY, vin, "AUTHORIZED");
        AppRun.login("13905000034", "abc123");
        AppRun.backend().addVehicle("13905000034", vin, null);
        home(1);
        AppRun.launch(TakeOverActivity.class).findViewById(R.id.takeover_take).performClick();
        Activity pending = AppRun.follow(10000);
        assertTrue(pending instanceof AuthPendingActivity);
        assertEquals("INITTAKEOVERAUTHSTARTED", AppData.getCurrentVehicle().getAuthorization());
        assertTrue(AppRun.texts(pending).contains(str(R.string.authorizeVehicle_pending_takeover_instructions)));
        // In the take-over steps the try-remote-feature link is hidden.
        assertEquals(View.GONE, pending.findViewById(R.id.wait_24hours_more).getVisibility());
        pending.findViewById(R.id.accept_1st_allow_more).performClick();
        // The first-allow help link opens the terms and FAQ screen.
        assertEquals(TocAndFaqActivity.class.getName(), next().getComponent().getClassName());

        AppRun.login("13905000035", "abc123"); // another driver of the car, meanwhile
        AppRun.backend().addVehicle("13905000035", vin, null);
        home(1);
        TakeOverActivity takeOver = AppRun.launch(TakeOverActivity.class);
        takeOver.findViewById(R.id.takeover_take).performClick();
        // A second driver's take-over is refused while the first driver's take-over is still in
        // its started state.
        assertEquals(str(R.string.authorizeVehicle_instructions_anotherUserInProgress), answer());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(takeOver.isFinishing());
    }

    @Test
    public void realNameGateCanBeSkippedOrPassedOnce() {
        String vin = "1LNCK5036GR500038";
        AppRun.login("13905000036", "abc123");
        AppRun.backend().addVehicle("13905000036", vin, "AUTHORIZED");
        home(1);
        MainActivity main = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class) // opened from a push
                .putExtra("PUSH_EXTRA", PushModel.pareseMessage("{\"type\":\"General\",\"title\":\"Hello\"}")), MainActivity.class);
        // Closes the dialog the push extra brings up before the menu is used.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // For an AUTHORIZED car, slot 5 goes through the real-name gate first, and its cancel
        // button reads as a skip.
        Activity rnr = AppRun.launch(tap(main, R.id.menu_pos5));
        TextView skip = rnr.findViewById(R.id.auth_cancle);
        assertEquals(str(R.string.rnr_skip_button), skip.getText().toString());
        skip.performClick();
        assertEquals(RemoteFeaturesHomeActivity.class.getName(), next().getComponent().getClassName());
        // The gate's done flag is keyed by user name and VIN together, so it holds per user and
        // per car; a skip leaves it unset.
        String flag = "RNR_FINISHED" + LoginModel.getUserName() + vin;
        PersistentStore store = new PersistentStore(rnr);
        assertNull(store.getString(flag));

        // Slot 6 also goes through the gate, naming VehicleStatusActivity as the screen to open
        // afterwards.
        rnr = AppRun.launch(tap(main, R.id.menu_pos6));
        assertEquals("VehicleStatusActivity", rnr.getIntent().getStringExtra("ActivityName"));
        rnr.findViewById(R.id.btn_complete_register).performClick();
        // The complete-register button starts an intent whose data is the registration page
        // address.
        assertEquals("https://registration.example", next().getDataString());
        rnr.findViewById(R.id.btn_have_registered).performClick();
        assertEquals(VehicleStatusActivity.class.getName(), next().getComponent().getClassName());
        // Saying the user has registered opens the named screen and stores "true" under the flag.
        assertEquals("true", store.getString(flag));

        // Once the flag is stored, slot 5 skips the gate and opens RemoteFeaturesHomeActivity
        // directly.
        assertEquals(RemoteFeaturesHomeActivity.class.getName(), tap(main, R.id.menu_pos5).getComponent().getClassName());
    }

    /** The home screen as AppRun.home opens it, with the screens and dialogs of its opening cleared. */
    private static MainActivity home(int vehicles) {
        MainActivity main = AppRun.home(vehicles);
        // Clearing started screens and dialogs means next() and lastDialog() only see what the
        // test does afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowAlertDialog.reset();
        return main;
    }

    /** Opens the home menu, taps a slot, closes the menu; returns the screen the slot opened (null if none). */
    private static Intent tap(MainActivity main, int slot) {
        main.findViewById(R.id.menu_Btn).performClick();
        // Advances the main looper by 1 s so work posted by the menu click runs before the slot is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(slot).performClick();
        main.findViewById(R.id.menu_Btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return next();
    }

    /** Sends the authorization request for a vehicle; returns the message shown or the screen opened. */
    private static String request(String vin) {
        AppData.setCurrentVehicleVin(vin);
        // Clearing dialogs keeps an earlier vehicle's dialog from being taken as this answer.
        ShadowAlertDialog.reset();
        AppRun.launch(AuthorizeActivity.class).findViewById(R.id.auth_action).performClick();
        // A one-element array lets the lambda keep the intent it found.
        Intent[] opened = new Intent[1];
        // next() is only called when no dialog has appeared, and it pops the intent, so the value
        // is stored for the return line.
        assertTrue(AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null || (opened[0] = next()) != null, 10000));
        // Returns a class name when a screen opened, otherwise the dialog text, so callers compare
        // against either.
        return opened[0] != null ? opened[0].getComponent().getClassName() : lastDialog();
    }

    private static String answer() {
        // Waits up to 10 s for the dialog that answers the action.
        assertTrue(AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        return lastDialog();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
