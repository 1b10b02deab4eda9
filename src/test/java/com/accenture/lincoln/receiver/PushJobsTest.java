/*
 * Robolectric tests that drive the app through AppRun and let PushManager deliver push
 * notifications and pass-through messages, checking where each one leads. Before each test, setUp
 * prepares the app, stores an agreed version, puts fresh user data into AppData and sets the unit
 * to km. A tapped notification is followed from the launcher screen to the home screen, its dialog
 * and the message center. A maintenance message is checked against the user's vehicles through
 * pushAndRestart, which relaunches via startApp. An alarm intent sent straight to MyIntentService
 * is checked for the notification it posts.
 */
package com.accenture.lincoln.receiver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.accenture.lincoln.AppRun;
import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.UserDataInterface;
import com.accenture.lincoln.model.PushModel;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.accenture.lincoln.mylincolnmobilecn.MyIntentService;
import com.accenture.lincoln.view.FlashActivity;
import com.accenture.lincoln.view.MaintenanceNoTCUActivity;
import com.accenture.lincoln.view.MaintenanceReminder;
import com.accenture.lincoln.view.settings.MessageCenterActivity;
import com.baidu.android.pushservice.PushManager;
import com.lincoln.mlmchina.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 37: the push service binds, the device is registered, and each kind of push is acted on. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private static final String PW = "abc123";
    private static final String TCU_VIN = "1LNXK1234GR800002";
    private static final String PLAIN_VIN = "1LNZK1234FR800003";

    @Before
    public void setUp() {
        // Runs before every test: prepares the app through AppRun and stores the agreed-version
        // key in its persistent store, so each test starts from the same saved state.
        new PersistentStore(AppRun.prepare()).saveToPersistence("agreedVersion", "0.3");
        // Fresh user data replaces whatever an earlier test left in the AppData instance.
        AppData.getInstance().getData().setUserData(new UserDataInterface());
        AppData.setUnit("km"); // chosen at first launch
    }

    @Test
    public void tappedNotificationOpensTheAppAtTheMessageCenter() throws Exception {
        startApp();
        // The device token has to exist right after launch and before login, because the launcher
        // screen starts the push service.
        assertNotNull(PushModel.getInstence().getDeviceToken());
        AppRun.login("13800800101", PW);
        // Polls for up to 5 s until the device-registration result code reads 200.
        assertTrue(AppRun.await(() -> PushModel.getInstence().getDeviceRegistedCode() == 200, 5000));

        PushManager.deliverNotification("Vehicle access request", "Mei Li asks for access",
                "{\"type\":\"AddAdditionalUser\",\"title\":\"Vehicle access request\"}");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // The newest notification is last in the list; sending its content intent acts as the
        // user's tap on it.
        shown.get(shown.size() - 1).contentIntent.send();
        // The tap opens the launcher screen first, which moves on to the home screen within 3 s,
        // where the push title is offered in a dialog.
        assertTrue(AppRun.follow(1000) instanceof FlashActivity);
        assertTrue(AppRun.follow(3000) instanceof MainActivity);
        assertEquals("New message: Vehicle access request. Open the message center?", AppRun.lastDialog());
        AppRun.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.follow(5000) instanceof MessageCenterActivity);
    }

    @Test
    public void maintenancePushSwitchesToItsVehicleAndOpensItsMaintenanceScreen() throws Exception {
        String user = "13800800102";
        AppRun.backend().addUser(user, PW, "Lei", "Wang");
        AppRun.backend().addVehicle(user, TCU_VIN, "AUTHORIZED");
        AppRun.backend().addVehicle(user, PLAIN_VIN, null);
        AppRun.login(user, PW);
        startApp();

        // The vehicle added with no authorization status gets the no-TCU maintenance screen, and
        // the current vehicle is switched to it.
        Intent next = pushAndRestart(PLAIN_VIN);
        assertEquals(MaintenanceNoTCUActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PLAIN_VIN, AppData.getCurrentVehicleVin());
        // The AUTHORIZED vehicle gets the reminder screen instead, which carries the milestone
        // from the message as the milestoneKM extra.
        next = pushAndRestart(TCU_VIN);
        assertEquals(MaintenanceReminder.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("milestoneKM"));
        assertEquals(TCU_VIN, AppData.getCurrentVehicleVin());
        // A vehicle that is not the user's is ignored.
        assertNull(pushAndRestart("1LNZK1234GR899999"));
        // Nothing is left under PUSH_MESSAGE, so the ignored message is not kept for a later
        // launch.
        assertNull(new PersistentStore(RuntimeEnvironment.getApplication()).getString("PUSH_MESSAGE"));
    }

    @Test
    public void minderAlarmNotifiesWhenTheAppHasNoTaskOpen() {
        Context app = RuntimeEnvironment.getApplication();
        // The extra carries a string resource id, and the service is expected to show that string
        // as the notification text.
        Intent alarm = new Intent(app, MyIntentService.class).putExtra(MyIntentService.MINDER_SERVICE, R.string.global_messages_meterExpired);
        // Flags 0 and start id 1 hand the alarm intent to the service as one ordinary start.
        Robolectric.buildService(MyIntentService.class, alarm).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Compares the text of the first notification posted.
        assertEquals(app.getString(R.string.global_messages_meterExpired),
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
    }

    /** The launcher screen, which starts the push service, and the screen that it opens. */
    private static Activity startApp() {
        AppRun.launch(FlashActivity.class);
        return AppRun.follow(3000);
    }

    /** A pass-through maintenance message arrives; the user then brings the app back. */
    private static Intent pushAndRestart(String vin) {
        // The parameters field packs the VIN and a milestone of 10000 as
        // "vin:<vin>|milestone:10000".
        PushManager.deliverMessage("{\"type\":\"MaintenanceReminder\",\"title\":\"Service due\",\"parameters\":\"vin:" + vin + "|milestone:10000\"}");
        // The relaunch must land on the home screen; whatever that screen starts next is returned,
        // or null if it starts nothing.
        assertTrue(startApp() instanceof MainActivity);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
