/*
 * Drives the remote command and vehicle status screens against the test backend. open adds a user
 * with one authorized vehicle, logs in, marks the vehicle's real-name registration done in
 * persistent storage and taps a home-menu slot, returning the screen it opens. Commands are
 * clicked, then heartbeats calls the screen's private countdown and posts its heartbeat message by
 * reflection to drive polling, and the main looper clock is moved forward to reach the timeouts.
 * network switches Wi-Fi and mobile together for the offline checks.
 */
package com.accenture.lincoln.view;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.accenture.lincoln.AppRun;
import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.VehicleManagerData;
import com.accenture.lincoln.model.AvdModel;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.lincoln.mlmchina.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static com.accenture.lincoln.AppRun.lastDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21-23: remote engine start, stop and extend; door lock and unlock; vehicle status. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAndStatusJobsTest {
    @Before
    public void setUp() {
        AppRun.prepare();
        // Distances are then read in kilometres, as in 12 km and 1,234,567 km.
        AppData.setUnit("km");
    }

    /**
     * Logs in with one authorized vehicle whose real-name registration is done, opens the home
     * menu, taps the slot given and returns the screen it opens.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(String user, String vin, int slot) {
        AppRun.backend().addUser(user, "abc123", "Lei", "Wang");
        AppRun.backend().addVehicle(user, vin, "AUTHORIZED");
        AppRun.login(user, "abc123");
        MainActivity main = AppRun.launch(MainActivity.class);
        // Waits until the home screen holds exactly one vehicle with its authorization; the result
        // is not asserted.
        AppRun.await(() -> AvdModel.getVehicles().size() == 1 && AvdModel.getVehicles().get(0).getAuthorization() != null, 10000);
        // The key joins RNR_FINISHED, the login name and the VIN, so each vehicle carries its own
        // flag.
        new PersistentStore(main).saveToPersistence("RNR_FINISHED" + AppData.loginName + vin, "true");
        main.findViewById(R.id.menu_Btn).performClick();
        // Advancing the main looper one second lets delayed work from the menu click run before a
        // slot is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(slot).performClick();
        // The cast is unchecked, so callers assert the screen type themselves where it matters.
        return (T) AppRun.follow(10000);
    }

    /** Ticks the remote screen's heartbeat timer, as its TimerTask does, until done holds (at most 10 ticks). */
    private static boolean heartbeats(Activity screen, BooleanSupplier done) {
        try {
            // showCountDown and mHandler are private, so both are reached by reflection.
            Method countDown = RemoteFeaturesHomeActivity.class.getDeclaredMethod("showCountDown");
            countDown.setAccessible(true);
            Field handler = RemoteFeaturesHomeActivity.class.getDeclaredField("mHandler");
            handler.setAccessible(true);
            // Each tick runs the countdown, posts the polling message and waits up to a second for
            // done, so ten ticks bound the whole at about ten seconds.
            for (int i = 0; i < 10; i++) {
                countDown.invoke(screen);
                ((Handler) handler.get(screen)).sendEmptyMessage(RemoteFeaturesHomeActivity.HEARTBEAT_POLLING_TIMER);
                if (AppRun.await(done, 1000)) return true;
            }
            return false;
        } catch (ReflectiveOperationException e) {
            // Wrapped unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.messageLogo)).getText().toString();
    }

    private static String countdown(Activity screen) {
        return ((TextView) screen.findViewById(R.id.countdownText)).getText().toString();
    }

    private static void command(Activity screen, int button, String expected) {
        screen.findViewById(button).performClick();
        // The current message is the failure text, so a failed wait shows what the screen said.
        assertTrue(message(screen), AppRun.await(() -> message(screen).equals(expected), 10000));
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Each type is marked available with subtype 0, connected when on and disconnected
            // otherwise.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Points the app's service address elsewhere, as the developer settings would. */
    @Test
    public void remoteStartExtendAndStopTheEngine() {
        Activity screen = open("remote21@test.cn", "1LNZK1234GR210001", R.id.menu_pos5);
        assertTrue(screen instanceof RemoteFeaturesHomeActivity);
        command(screen, R.id.startEngine, "The engine has been started.");
        // The sync overlay appears while the start is confirmed and must clear within the
        // heartbeats.
        assertTrue(shown(screen, R.id.relativeLayoutSycn));
        assertTrue(heartbeats(screen, () -> !shown(screen, R.id.relativeLayoutSycn)));
        // A start gives ten minutes; the extension below adds ten more, reaching twenty.
        assertEquals("10 minutes until the engine shuts off", countdown(screen));
        assertFalse(shown(screen, R.id.startEngine));
        assertTrue(shown(screen, R.id.remoteEnginoffExtentTime));

        command(screen, R.id.extentTime, "The run time has been extended.");
        assertTrue(heartbeats(screen, () -> countdown(screen).equals("20 minutes until the engine shuts off")));

        command(screen, R.id.enginOff, "The engine has been stopped.");
        assertTrue(heartbeats(screen, () -> shown(screen, R.id.startEngine)));
        assertFalse(shown(screen, R.id.remoteEnginoffExtentTime));
    }

    @Test
    public void lockAndUnlockTheDoorsPollingAFreshAddress() {
        String vin = "1LNCK1234GR220001";
        // Cleared first so the poll count covers only this test.
        ShadowLog.clear();
        Activity screen = open("remote22@test.cn", vin, R.id.menu_pos5);
        command(screen, R.id.unlock, "The doors have been unlocked.");
        assertTrue(heartbeats(screen, () -> "UNLOCKED".equals(VehicleManagerData.getCurrentVehicleManager().getVehicle().getLockStatus())));
        assertTrue(screen.findViewById(R.id.lock).isEnabled());
        command(screen, R.id.lock, "The doors have been locked.");
        assertTrue(heartbeats(screen, () -> "LOCKED".equals(VehicleManagerData.getCurrentVehicleManager().getVehicle().getLockStatus())));
        // each poll of a command asks for a new address, so no cache can answer it
        long polls = ShadowLog.getLogsForTag("HttpCall").stream().filter(l -> l.msg.contains("/doors/lock/")).peek(l ->
                assertTrue(l.msg, l.msg.matches("URL \\[.*/doors/lock/\\d+/\\?\\d+\\].*"))).count();
        // Each log line on the lock path must carry a numeric path segment and a numeric query,
        // and four such lines are expected.
        assertEquals(4, polls);
    }

    @Test
    public void secondCommandIsRefusedAndASilentVehicleTimesOut() {
        Activity screen = open("remote23@test.cn", "1LNXK1234GR230001", R.id.menu_pos5);
        screen.findViewById(R.id.lock).performClick();
        // Calling Unlock directly while the lock is still running must be refused with the busy
        // message.
        VehicleManagerData.getCurrentVehicleManager().Unlock((RemoteFeaturesHomeActivity) screen);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Another command is still running. Please wait and try again.", message(screen));
        // The first command still finishes normally.
        assertTrue(AppRun.await(() -> message(screen).equals("The doors have been locked."), 10000));

        screen.findViewById(R.id.unlock).performClick();
        assertFalse(screen.findViewById(R.id.lock).isEnabled());
        // Ninety seconds of looper time reach the command timeout, which also enables lock again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals("The vehicle did not answer in time. Please try again.", message(screen));
        assertTrue(screen.findViewById(R.id.lock).isEnabled());
        // Waits the full second, as the condition never holds, to show nothing later replaces the
        // timeout message.
        AppRun.await(() -> false, 1000);
        assertEquals("The vehicle did not answer in time. Please try again.", message(screen));
    }

    @Test
    public void commandAnsweredWithAnHttpErrorEndsWithItsMessage() {
        Activity screen = open("remote25@test.cn", "1LNXK1234GR250002", R.id.menu_pos5);
        // Moved after open so login and vehicle loading succeed and only the command gets the 404.
        AppRun.endpoint(AppRun.backend().url() + "/moved");
        command(screen, R.id.lock, "The requested service was not found (404).");
        assertTrue(screen.findViewById(R.id.unlock).isEnabled());
    }

    @Test
    public void lowBatteryOrNoNetworkStopsACommand() {
        String vin = "1LNZK1234GR240001";
        Activity screen = open("remote24@test.cn", vin, R.id.menu_pos5);
        network(false);
        screen.findViewById(R.id.startEngine).performClick();
        // Checked without waiting: the offline message must be there as soon as the click returns.
        assertEquals("No network connection. Please check your connection and try again.", message(screen));
        network(true);
        AppRun.backend().setLowBattery(vin, true);
        screen.findViewById(R.id.startEngine).performClick();
        // Low battery is reported in a dialog, leaving the start button enabled and the connecting
        // overlay hidden.
        assertTrue(AppRun.await(() -> lastDialog().startsWith("The vehicle battery is low, so remote commands"), 10000));
        assertTrue(screen.findViewById(R.id.startEngine).isEnabled());
        assertFalse(shown(screen, R.id.relativeLayoutConnecting));
    }

    @Test
    public void viewAndRefreshTheVehicleStatus() {
        String vin = "1LNZK1234GR250001";
        Activity screen = open("status25@test.cn", vin, R.id.menu_pos6);
        assertTrue(screen instanceof VehicleStatusActivity);
        assertEquals("2016 MKZ", ((TextView) screen.findViewById(R.id.txtVehicleName)).getText().toString());
        // The backend odometer 12 shows as 12 km; after it is set to 1234567 below it shows
        // grouped as 1,234,567 km.
        assertEquals("12 km", ((TextView) screen.findViewById(R.id.txtOdometer)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.lastUpdateTime)).getText().toString().startsWith("Last update: "));
        assertFalse(shown(screen, R.id.battery_error));
        assertTrue(shown(screen, R.id.icon_fuel));

        AppRun.backend().setOdometer(vin, 1234567);
        screen.findViewById(R.id.buttonUpdateStatus).performClick();
        // The animation shows right on click and must disappear once the refresh is answered.
        assertTrue(shown(screen, R.id.connectingAnim));
        assertTrue(AppRun.await(() -> !shown(screen, R.id.connectingAnim), 10000));
        assertEquals("1,234,567 km", ((TextView) screen.findViewById(R.id.txtOdometer)).getText().toString());
    }

    @Test
    public void statusRefreshTimesOutOnlyWhilePendingWhenTheScreenComesBack() {
        open("status28@test.cn", "1LNZK1234GR280001", R.id.menu_pos6);
        // A second status screen under a controller lets the test pause and resume it.
        ActivityController<VehicleStatusActivity> controller = Robolectric.buildActivity(VehicleStatusActivity.class).setup();
        Activity screen = controller.get();
        screen.findViewById(R.id.buttonUpdateStatus).performClick();
        assertTrue(AppRun.await(() -> !shown(screen, R.id.connectingAnim), 10000));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        // After a completed refresh, pausing, resuming and 91 seconds bring no timeout message.
        assertEquals("", message(screen));

        // the phone sleeps past the deadline while the next refresh is on its way
        screen.findViewById(R.id.buttonUpdateStatus).performClick();
        controller.pause();
        // Deep sleep moves elapsed real time but not uptime, so delayed main-looper tasks do not
        // fire during it; the timeout must still show right after resume.
        ShadowSystemClock.simulateDeepSleep(Duration.ofSeconds(91));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The vehicle did not answer in time. Please try again.", message(screen));
        assertFalse(shown(screen, R.id.connectingAnim));
    }

    @Test
    public void vehicleWithoutTcuGetsTheReducedStatus() {
        // For this vehicle slot 5 opens the status screen, with refresh and the status area
        // hidden.
        Activity screen = open("status26@test.cn", "1LNZK1234FR260001", R.id.menu_pos5);
        assertTrue(screen instanceof VehicleStatusActivity);
        assertEquals("2015 MKZ", ((TextView) screen.findViewById(R.id.txtVehicleName)).getText().toString());
        assertFalse(shown(screen, R.id.buttonUpdateStatus));
        assertFalse(shown(screen, R.id.vehicleStatusArea));
    }

    @Test
    public void statusRefreshReportsLowBatteryTimeoutAndNoNetwork() {
        String vin = "1LNXK1234GR270001";
        AppRun.backend().addUser("status27@test.cn", "abc123", "Lei", "Wang");
        AppRun.backend().addVehicle("status27@test.cn", vin, "AUTHORIZED");
        // Low battery is set before open, so the warning shows on the first display.
        AppRun.backend().setLowBattery(vin, true);
        Activity screen = open("status27@test.cn", vin, R.id.menu_pos6);
        assertTrue(shown(screen, R.id.battery_error));
        screen.findViewById(R.id.buttonUpdateStatus).performClick();
        assertTrue(AppRun.await(() -> lastDialog().startsWith("The vehicle battery is low, so its status"), 10000));
        assertTrue(screen.findViewById(R.id.buttonUpdateStatus).isEnabled());

        AppRun.backend().setLowBattery(vin, false);
        screen.findViewById(R.id.buttonUpdateStatus).performClick();
        // With the battery fine the refresh gets no answer, and 90 seconds later it times out and
        // enables the button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals("The vehicle did not answer in time. Please try again.", message(screen));
        assertTrue(screen.findViewById(R.id.buttonUpdateStatus).isEnabled());

        network(false);
        screen.findViewById(R.id.buttonUpdateStatus).performClick();
        // Offline, the message is immediate and the connecting animation never shows.
        assertEquals("No network connection. Please check your connection and try again.", message(screen));
        assertFalse(shown(screen, R.id.connectingAnim));
    }
}
