/*
 * Robolectric tests drive LocatorActivity: the phone and car markers, refreshing the car's
 * position with its failure and timeout cases, the saved parking spot, the photo, the meter minder
 * with its alarms, and the share menu. Fixes are passed straight to onLocationChanged, and the
 * private phoneMarker and vehicleMarker fields are read by reflection. Camera moves are awaited by
 * idling the main looper in small steps. Screens started for a result are checked by request code,
 * launched on their own, and their result is handed back through receiveResult. The store field
 * reads the same persistence the screen writes, so tests seed and check the saved spot and minder
 * times through it.
 */
package com.accenture.lincoln.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.accenture.lincoln.AppRun;
import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.config.AppConfigData;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.accenture.lincoln.mylincolnmobilecn.MyIntentService;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.lincoln.mlmchina.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static com.accenture.lincoln.AppRun.lastDialog;
import static com.accenture.lincoln.AppRun.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 26-30: the locator map, the parked spot, the photo, the meter minder and sharing. The phone's
 * fix is handed to the screen's location listener as the device would; the map's reverse geocode
 * and short-address services are the stand-in backend's, reached through the start's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public class LocatorJobsTest {

    private PersistentStore store;

    @Before
    public void setUp() {
        // The store is built on the application returned by AppRun.prepare, so it sees the lat,
        // address, minder and reminder keys the locator writes.
        store = new PersistentStore(AppRun.prepare());
    }

    private static AMapLocation fix(double lat, double lng) {
        AMapLocation l = new AMapLocation("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Error code 0 marks the fix as successful; a nonzero code would stand for a failed fix.
        l.setErrorCode(0);
        return l;
    }

    /** The screen's phone ("phoneMarker") or car ("vehicleMarker") marker on the map, or null. */
    private static Marker marker(LocatorActivity loc, String which) {
        try {
            // The markers are private fields of LocatorActivity. A wrong field name becomes an
            // AssertionError rather than a null marker.
            Field f = LocatorActivity.class.getDeclaredField(which);
            f.setAccessible(true);
            return (Marker) f.get(loc);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static LatLng camera(Activity loc) {
        return ((MapView) loc.findViewById(R.id.map)).getMap().getCameraPosition().target;
    }

    /** Lets the map's camera animation run, moving the app's clock with it, until it reaches the point. */
    private static boolean cameraAt(Activity loc, double lat, double lng) {
        // This runs at most 200 rounds of 50 ms of looper time, so about 10 s of app time. The
        // short real sleep gives work on other threads time to progress between rounds.
        for (int i = 0; i < 200 && !near(camera(loc), lat, lng); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait returns false, so the caller's assertion fails.
                return false;
            }
        }
        return near(camera(loc), lat, lng);
    }

    /** Within about 10 m (the map keeps positions as floats). */
    private static boolean near(LatLng p, double lat, double lng) {
        // 1e-4 degrees of latitude is about 11 m. For example, 31.2400 against 31.2404 differs by
        // 4e-4 and is not near.
        return Math.abs(p.latitude - lat) < 1e-4 && Math.abs(p.longitude - lng) < 1e-4;
    }

    /** A logged-out locator that has the phone's fix and its address. */
    private static LocatorActivity locatorWithFix(double lat, double lng) {
        LocatorActivity loc = AppRun.launch(LocatorActivity.class);
        loc.onLocationChanged(fix(lat, lng));
        // The wait result is not asserted; callers that need the marker check it themselves.
        AppRun.await(() -> marker(loc, "phoneMarker") != null, 5000);
        return loc;
    }

    /** Logs in with a connected, authorized car and opens the locator from the home menu. */
    private static LocatorActivity locatorWithCar(String user, String vin) {
        AppRun.backend().addUser(user, "Passw0rd1", "Lei", "Wang");
        AppRun.backend().addVehicle(user, vin, "AUTHORIZED");
        AppRun.login(user, "Passw0rd1");
        MainActivity main = AppRun.launch(MainActivity.class);
        // The locator is opened only after the current vehicle reports GPS state SHIFTED, allowing
        // up to 10000.
        assertTrue(AppRun.await(() -> AppData.getCurrentVehicle() != null
                && "SHIFTED".equals(AppData.getCurrentVehicle().getGpsState()), 10000));
        main.findViewById(R.id.menu_locator).performClick();
        LocatorActivity loc = (LocatorActivity) AppRun.follow(2000);
        // The vehicle marker's arrival is not asserted here; the tests check its position
        // themselves.
        AppRun.await(() -> marker(loc, "vehicleMarker") != null, 5000);
        return loc;
    }

    /** The screen or device app that the activity started for a result, checked by request code. */
    private static ShadowActivity.IntentForResult next(Activity from, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        // The photo and minder flows share one queue of results, so checking the request code ties
        // each started intent to its action.
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    @Test
    public void mapShowsCarAndPhoneAndRefreshFetchesTheCarsNewPosition() {
        String vin = "1LNZK7777GR260001";
        LocatorActivity loc = locatorWithCar("map26@test.cn", vin);
        // The first car position on the locator comes with the GPS congratulation dialog.
        assertEquals(loc.getString(R.string.authorizeVehicle_instructions_locatorShowGpsCongratulations), lastDialog());
        // 31.230416, 121.473701 is the position the backend reports for a newly added car.
        assertTrue(near(marker(loc, "vehicleMarker").getPosition(), 31.230416, 121.473701));

        loc.onLocationChanged(fix(31.24, 121.48));
        assertTrue(AppRun.await(() -> marker(loc, "phoneMarker") != null, 5000));
        assertTrue(near(marker(loc, "phoneMarker").getPosition(), 31.24, 121.48));
        loc.findViewById(R.id.locator_phoneLocation).performClick();
        assertTrue(cameraAt(loc, 31.24, 121.48));
        loc.findViewById(R.id.locator_vehicleLocation).performClick();
        assertTrue(cameraAt(loc, 31.230416, 121.473701));

        // Only the backend's car moves, so the marker can reach the new point only through the
        // refresh below.
        AppRun.backend().moveVehicle(vin, "31.240000", "121.490000");
        loc.findViewById(R.id.locator_refreshLocation).performClick();
        assertTrue(AppRun.await(() -> near(marker(loc, "vehicleMarker").getPosition(), 31.24, 121.49), 10000));
        assertTrue(((TextView) loc.findViewById(R.id.locator_updateDateText)).getText().toString()
                .startsWith(loc.getString(R.string.locator_labels_lastUpdate)));
        // The car's button and its shared place follow the refresh.
        loc.findViewById(R.id.locator_phoneLocation).performClick();
        // The phone button must still center on the phone after the refresh has moved the car.
        assertTrue(cameraAt(loc, 31.24, 121.48));
        loc.findViewById(R.id.locator_vehicleLocation).performClick();
        assertTrue(cameraAt(loc, 31.24, 121.49));
        // The shared text starts with the reverse-geocoded address of the car's new spot in
        // brackets, so the share uses the refreshed place and not the first one.
        assertTrue(shareBySms(loc, "vehicleMarker").getStringExtra("sms_body").startsWith("【The Bund, Huangpu District, Shanghai】"));
    }

    @Test
    public void refreshReportsLowBatteryAndNoNetwork() {
        String vin = "1LNZK7777GR260002";
        LocatorActivity loc = locatorWithCar("refresh26@test.cn", vin);
        // With low battery, the refresh ends in a dialog and the refresh button stays visible for
        // another try.
        AppRun.backend().setLowBattery(vin, true);
        loc.findViewById(R.id.locator_refreshLocation).performClick();
        assertTrue(AppRun.await(() -> lastDialog().equals(loc.getString(R.string.error_low_battery_vehicle_locator)), 10000));
        assertEquals(View.VISIBLE, loc.findViewById(R.id.locator_refreshLocation).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) loc.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi disconnected and no mobile network, the refresh is refused at once with the
        // network error, which is why no wait is needed.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        loc.findViewById(R.id.locator_refreshLocation).performClick();
        assertEquals(loc.getString(R.string.global_errorMessages_networkErrorMessage), lastDialog());
    }

    @Test
    public void refreshAfterATimeoutWhoseResultCameFirstShowsTheCarsNewPosition() {
        String vin = "1LNZK7777GR260003";
        LocatorActivity first = locatorWithCar("timeout26@test.cn", vin);
        // The refresh request gets no answer, and the user leaves and comes back while it runs.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // The executor now drops every task, so this refresh request never runs or answers.
        first.findViewById(R.id.locator_refreshLocation).performClick();
        first.finish();
        // A new locator picks up the refresh still pending and shows the connecting indicator.
        LocatorActivity loc = AppRun.launch(LocatorActivity.class);
        View connecting = loc.findViewById(R.id.locator_remoteConnecting);
        assertTrue(AppRun.await(() -> connecting.getVisibility() == View.VISIBLE, 5000));
        // The refresh's own timeout result comes just before the screen's timeout; none follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfigData.getAppCommandPollingTimeoutMS()));
        // After the polling timeout only the error container shows; no second timeout result
        // follows.
        assertEquals(View.VISIBLE, loc.findViewById(R.id.errorContainer).getVisibility());
        // Restoring the executor lets later tasks run; without it the next refresh would hang too.
        ShadowPausedAsyncTask.overrideExecutor(null);

        AppRun.backend().moveVehicle(vin, "31.240000", "121.490000");
        View refresh = loc.findViewById(R.id.locator_refreshLocation);
        assertTrue(AppRun.await(() -> refresh.getVisibility() == View.VISIBLE, 10000));
        refresh.performClick();
        assertTrue(AppRun.await(() -> near(marker(loc, "vehicleMarker").getPosition(), 31.24, 121.49), 10000));
        // The connecting indicator must not be left showing by the earlier timeout once a refresh
        // succeeds.
        assertEquals(View.INVISIBLE, connecting.getVisibility());
    }

    @Test
    public void refreshWhoseDeadlinePassedWhileAwayTimesOutOnReturn() {
        LocatorActivity first = locatorWithCar("sleep26@test.cn", "1LNZK7777GR260004");
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        first.findViewById(R.id.locator_refreshLocation).performClick();
        first.finish();
        // the phone sleeps past the refresh's deadline before the user comes back
        ShadowSystemClock.simulateDeepSleep(Duration.ofMillis(AppConfigData.getAppCommandPollingTimeoutMS() + 1000));
        LocatorActivity loc = AppRun.launch(LocatorActivity.class);
        // No looper time passes here, only queued work runs, so the timeout must come from a
        // deadline that has already passed.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals(View.VISIBLE, loc.findViewById(R.id.errorContainer).getVisibility());
        assertEquals(View.INVISIBLE, loc.findViewById(R.id.locator_remoteConnecting).getVisibility());
    }

    @Test
    public void savedSpotNeedsAFixShowsAgainOnTheNextVisitUntilReset() {
        LocatorActivity loc = AppRun.launch(LocatorActivity.class);
        // With no fix yet, saving stores nothing.
        loc.findViewById(R.id.locator_save_btn).performClick();
        assertNull(store.getString("lat"));

        loc.onLocationChanged(fix(31.2305, 121.4738));
        AppRun.await(() -> marker(loc, "phoneMarker") != null, 5000);
        loc.findViewById(R.id.locator_save_btn).performClick();
        // The latitude is stored as the text 31.2305, and the address comes from the reverse
        // lookup of that point.
        assertEquals("31.2305", store.getString("lat"));
        assertEquals("People's Square, Huangpu District, Shanghai", store.getString("address"));
        assertEquals(View.VISIBLE, loc.findViewById(R.id.locator_more_menu).getVisibility());

        // A new locator shows the saved spot with the vehicle marker, and hides the save button
        // until the spot is reset.
        LocatorActivity again = AppRun.launch(LocatorActivity.class);
        assertTrue(near(marker(again, "vehicleMarker").getPosition(), 31.2305, 121.4738));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.locator_save_btn).getVisibility());
        again.findViewById(R.id.locator_reset_btn).performClick();
        assertEquals(again.getString(R.string.locator_messages_resetAlert), lastDialog());
        // Confirming the reset clears the stored address and the marker and shows the save button
        // again.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(store.getString("address"));
        assertNull(marker(again, "vehicleMarker"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.locator_save_btn).getVisibility());
    }

    @Test
    public void cameraPictureIsKeptAndOpensInTheViewerWhoseNewButtonRetakes() {
        LocatorActivity loc = AppRun.launch(LocatorActivity.class);
        loc.findViewById(R.id.locator_photo_btn).performClick();
        // With no photo kept, the button asks the camera app for a picture.
        ShadowActivity.IntentForResult camera = next(loc, LocatorActivity.ACTION_TAKE_PHOTO);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The camera returns a 40 by 30 thumbnail in the data extra, and the locator then starts
        // the viewer for it.
        shadowOf(loc).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));

        ShadowActivity.IntentForResult shown = next(loc, LocatorActivity.ACTION_USE_PHOTO);
        LocatorPhotoActivity photo = (LocatorPhotoActivity) AppRun.launch(shown.intent);
        photo.findViewById(R.id.locatorPhotoSave).performClick();
        assertTrue(photo.isFinishing());
        // Save finishes the viewer and writes the picture to the locatorImg file in app files.
        assertTrue(new File(photo.getFilesDir(), "locatorImg").length() > 0);
        // The viewer's result is handed back by hand, after which the photo button's title is the
        // view-picture label.
        shadowOf(loc).receiveResult(shown.intent, shadowOf(photo).getResultCode(), null);
        assertEquals(loc.getString(R.string.locator_labels_viewPicture),
                ((TextView) loc.findViewById(R.id.locator_txt_photo_ac_title)).getText().toString());

        LocatorActivity again = AppRun.launch(LocatorActivity.class);
        again.findViewById(R.id.locator_photo_btn).performClick();
        // With a picture kept, the button opens the viewer with the saved bitmap, still 40 pixels
        // wide.
        ShadowActivity.IntentForResult view = next(again, LocatorActivity.ACTION_USE_PHOTO);
        LocatorPhotoActivity viewer = (LocatorPhotoActivity) AppRun.launch(view.intent);
        assertEquals(40, ((Bitmap) view.intent.getParcelableExtra("data")).getWidth());
        viewer.findViewById(R.id.locatorPhotoNew).performClick();
        shadowOf(again).receiveResult(view.intent, shadowOf(viewer).getResultCode(), null);
        // The viewer's New button makes the locator ask the camera again.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next(again, LocatorActivity.ACTION_TAKE_PHOTO).intent.getAction());
    }

    @Test
    public void minderSetsWarningAndExpiryAlarmsAndTheAlarmReachesTheOpenLocator() {
        LocatorActivity loc = AppRun.launch(LocatorActivity.class);
        loc.findViewById(R.id.locator_minder_btn).performClick();
        ShadowActivity.IntentForResult asked = next(loc, LocatorActivity.ACTION_USE_MINDER);
        MeterMinderActivity minder = (MeterMinderActivity) AppRun.launch(asked.intent);
        TimePicker picker = minder.findViewById(R.id.meter_minder_timePicker);
        // This sets 1 hour 0 minutes; item 2 of the warning choices is the lead that, by the
        // assertions below, gives a reminder 600000 ms before expiry.
        picker.setHour(1);
        picker.setMinute(0);
        minder.findViewById(R.id.meter_minder_option).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        long now = System.currentTimeMillis();
        minder.findViewById(R.id.meter_minder_set).performClick();
        long expiry = store.getLong("minder"), warning = store.getLong("reminder");
        // The expiry is now plus 3600000 ms, with 2000 ms of slack for the time between reading
        // now and pressing Set. The warning is exactly 600000 ms (10 minutes) before the expiry.
        assertEquals(now + 3600000, expiry, 2000);
        assertEquals(expiry - 600000, warning);
        shadowOf(loc).receiveResult(asked.intent, shadowOf(minder).getResultCode(), null);

        // Logged out, too, the warning and the expiry are two alarms (F6).
        ShadowAlarmManager alarms = shadowOf((AlarmManager) loc.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        // There are exactly two alarms: the warning first, then the expiry.
        assertEquals(2, set.size());
        assertEquals(warning, set.get(0).triggerAtTime);
        ShadowAlarmManager.ScheduledAlarm end = set.get(1);
        assertEquals(expiry, end.triggerAtTime);

        // The expiry goes off while the locator is the top screen. (Robolectric keeps the Intent
        // object, not a copy as the device does, so only the last alarm still holds its own extras.)
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(loc, LocatorActivity.class);
        shadowOf((ActivityManager) loc.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        // The service is started with the expiry alarm's saved intent, as the alarm firing would
        // start it.
        Robolectric.buildService(MyIntentService.class, shadowOf(end.operation).getSavedIntent()).create().startCommand(0, 1);
        String expired = loc.getString(R.string.global_messages_meterExpired);
        NotificationManager nm = (NotificationManager) loc.getSystemService(Context.NOTIFICATION_SERVICE);
        // The expiry shows as a notification and also as a dialog on the open locator.
        assertEquals(expired, shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
        assertTrue(AppRun.await(() -> expired.equals(lastDialog()), 10000));

        // Stopping the minder cancels both alarms.
        loc.findViewById(R.id.locator_minder_btn).performClick();
        // Neutral chooses stop in the running-minder dialog, and positive confirms it.
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void runningMinderOffersItsTimesForChangeOrStops() {
        long now = System.currentTimeMillis();
        // The expiry is 90 min 30 s away with the warning 10 minutes before it. The extra 30 s
        // keeps the countdown at 01:30: and the dialog at 90 minutes while the test runs.
        store.saveToPersistence("minder", now + 90 * 60000 + 30000);
        store.saveToPersistence("reminder", now + 80 * 60000 + 30000);
        // A controller is kept so the screen can be paused and resumed around the result below.
        ActivityController<LocatorActivity> screen = Robolectric.buildActivity(LocatorActivity.class).setup();
        LocatorActivity loc = screen.get();
        TextView minderText = loc.findViewById(R.id.locator_btn_minder_text);
        assertTrue(minderText.getText().toString().startsWith("01:30:"));
        loc.findViewById(R.id.locator_minder_btn).performClick();
        assertEquals("Your meter expires in 90 minutes. You will be reminded 10 minutes before.", lastDialog());

        // Negative opens the change screen, filled in from the running minder.
        press(DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult asked = next(loc, LocatorActivity.ACTION_USE_MINDER);
        MeterMinderActivity change = (MeterMinderActivity) AppRun.launch(asked.intent);
        TimePicker picker = change.findViewById(R.id.meter_minder_timePicker);
        assertEquals(1, (int) picker.getHour());
        assertEquals(30, (int) picker.getMinute());
        assertTrue(((TextView) change.findViewById(R.id.meter_minder_option)).getText().toString().contains("10 minutes"));
        // Set is offered only for a duration longer than the warning lead.
        View set = change.findViewById(R.id.meter_minder_set);
        // 0:10 only equals the 10-minute lead, so Set is off; 0:11 exceeds it and Set is on.
        picker.setHour(0);
        picker.setMinute(10);
        assertFalse(set.isEnabled());
        picker.setMinute(11);
        assertTrue(set.isEnabled());
        change.findViewById(R.id.meter_minder_option).performClick();
        // Item 4 is a lead that 11 minutes no longer exceeds, so Set turns off again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertFalse(set.isEnabled());

        // Changed to a later expiry, the countdown runs on past the old one.
        picker.setHour(2);
        // 2:11 from now is later than the old 90-minute expiry.
        set.performClick();
        screen.pause();
        // The result arrives between pause and resume, as it does when returning from the change
        // screen.
        shadowOf(loc).receiveResult(asked.intent, shadowOf(change).getResultCode(), null);
        screen.resume();
        // 91 minutes of looper time go past the old expiry, so the countdown showing anything but
        // zero proves the new time is in use.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(91));
        assertNotEquals("00:00:00", minderText.getText().toString());

        loc.findViewById(R.id.locator_minder_btn).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(loc.getString(R.string.locator_messages_stopMinder), lastDialog());
        press(DialogInterface.BUTTON_POSITIVE);
        // Stopping stores -1 as the expiry, and the button goes back to the set-minder label.
        assertEquals(-1, store.getLong("minder"));
        assertEquals(loc.getString(R.string.locator_labels_setMinder), minderText.getText().toString());
    }

    @Test
    public void minderUnderAMinuteFromExpiryOffersNoSetForATimeWithinItsWarningLead() {
        long now = System.currentTimeMillis();
        // The expiry is 40 s away, and its warning, 15 minutes before, has already passed.
        store.saveToPersistence("minder", now + 40000);
        store.saveToPersistence("reminder", now + 40000 - 15 * 60000);
        LocatorActivity loc = AppRun.launch(LocatorActivity.class);
        loc.findViewById(R.id.locator_minder_btn).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        MeterMinderActivity change = (MeterMinderActivity) AppRun.launch(next(loc, LocatorActivity.ACTION_USE_MINDER).intent);
        // The picker opens at 15 minutes, which does not exceed the warning lead, so Set stays
        // off.
        assertEquals(15, (int) ((TimePicker) change.findViewById(R.id.meter_minder_timePicker)).getMinute());
        assertFalse(change.findViewById(R.id.meter_minder_set).isEnabled());
    }

    /** Taps the share button in the info window that the map shows for the marker ("phoneMarker" or "vehicleMarker"). */
    private static void share(LocatorActivity loc, String which) {
        // getInfoWindow builds the marker's info view, and the share button inside it starts the
        // share.
        loc.getInfoWindow(marker(loc, which)).findViewById(R.id.marker_share_btn).performClick();
    }

    /** Shares the marker's place, waits for the share menu and picks SMS; the message that it starts. */
    private static Intent shareBySms(LocatorActivity loc, String which) {
        share(loc, which);
        // The menu appears only after background work, so the wait checks for the dialog holding
        // the SMS row, up to 10000.
        assertTrue(AppRun.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.locator_share_message) != null, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.locator_share_message).performClick();
        return shadowOf(loc).getNextStartedActivity();
    }

    @Test
    public void shareSendsTheAddressWithItsShortLinkBySmsMailOrClipboard() {
        LocatorActivity loc = locatorWithFix(31.24, 121.48);
        Intent sms = shareBySms(loc, "phoneMarker");
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        String text = sms.getStringExtra("sms_body");
        // With no address for the phone's spot, the text uses the coordinates to four decimals,
        // followed by a short link.
        assertTrue(text, text.matches("【31\\.2400, 121\\.4800】 Details to http://telematics\\.autonavi\\.com/s/\\w+"));
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.locator_share_email).performClick();
        Intent mail = shadowOf(loc).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail and clipboard choices reuse exactly the text sent by SMS.
        assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
        menu.findViewById(R.id.locator_share_clipboard).performClick();
        ClipboardManager clip = (ClipboardManager) loc.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(loc.getString(R.string.locator_messages_copyToClipboard), lastDialog());
    }

    @Test
    public void mapServicesOutOfReachStillMoveThePhoneMarkerAndShowTheLinkError() throws IOException {
        LocatorActivity loc = locatorWithFix(31.24, 121.48);
        InetSocketAddress closed;
        // Port 0 binds a free loopback port; closing the socket leaves an address that refuses
        // connections.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = new InetSocketAddress(s.getInetAddress(), s.getLocalPort());
        }
        // With this as the default proxy, every request through it fails, so the map services
        // cannot answer.
        ProxySelector.setDefault(ProxySelector.of(closed));
        loc.onLocationChanged(fix(31.25, 121.49));
        // The phone marker still moves to the new fix even though its address lookup fails.
        assertTrue(AppRun.await(() -> near(marker(loc, "phoneMarker").getPosition(), 31.25, 121.49), 10000));
        share(loc, "phoneMarker");
        String error = loc.getString(R.string.locator_errorMessages_errorShortUrl);
        // Sharing needs the short link, and its failure shows the short-link error dialog.
        assertTrue(AppRun.await(() -> error.equals(lastDialog()), 10000));
    }
}
