/*
 * Robolectric tests cover the maintenance schedule, marking a service complete and the owner
 * manual screens, with the app's data seeded through AppRun. Most tests reach a vehicle's status
 * screen through RemoteAndStatusJobsTest.open, follow the screens that each click opens, and read
 * the texts through RegistrationJobsTest.text. The schedule tests also change the cached
 * milestones with MaintenanceMilestone to test how an empty, longer or other-language cache is
 * handled. The manual tests read the URL the WebView loaded and fetch that page to check its
 * content. setUp fixes kilometres and English, which the expected texts assume.
 */
package com.accenture.lincoln.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.accenture.lincoln.AppRun;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.MaintenanceMilestone;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.accenture.lincoln.view.widget.LoadingView;
import com.lincoln.mlmchina.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import static com.accenture.lincoln.view.RegistrationJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 24 and 25: maintenance schedule and service complete; the owner manual. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceAndManualJobsTest {
    /**
     * Every expected text below is written in kilometres and English unless a test changes these
     * settings.
     */
    @Before
    public void setUp() {
        AppRun.prepare();
        AppData.setUnit("km");
        AppData.setLanguage("en");
    }

    /** The rows of the milestone list, laid out as the screen shows them. */
    private static ListView rows(Activity list) {
        // The list is filled asynchronously, so the adapter is waited for before rows are read.
        ListView rows = list.findViewById(R.id.remaintanceList);
        AppRun.await(() -> rows.getAdapter() != null, 10000);
        // Lays the adapter's items out as child views, so getChildAt returns rows with their
        // views.
        shadowOf(rows).populateItems();
        return rows;
    }

    private static String page(String url) throws Exception {
        // try-with-resources closes the stream even if reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void viewTheScheduleAndMarkAServiceComplete() {
        Activity status = RemoteAndStatusJobsTest.open("care24@test.cn", "1LNZK1234FR240001", R.id.menu_pos5);
        status.findViewById(R.id.buttonMaintenanceSchedule).performClick();
        Activity list = AppRun.follow(1000);
        assertTrue(list instanceof MaintenanceNoTCUActivity);
        ListView rows = rows(list);
        // Five milestones give five rows, and index 1 is the 10000 km milestone.
        assertEquals(5, rows.getChildCount());
        assertEquals("10000 km check", ((TextView) rows.getChildAt(1).findViewById(R.id.milestone)).getText().toString());

        rows.getChildAt(1).findViewById(R.id.milestoneItem).performClick();
        Activity reminder = AppRun.follow(1000);
        assertTrue(AppRun.await(() -> text(reminder, R.id.txtMilestone).equals("10000 km check"), 10000));
        assertEquals("- Change engine oil and oil filter\n- Rotate tyres\n- Inspect cabin air filter", text(reminder, R.id.txtMaintenanceReminderList));
        assertTrue(text(reminder, R.id.specialNotesText).startsWith("Your MKZ needs more frequent service"));
        ((CheckBox) reminder.findViewById(R.id.cbServiceComplete)).performClick();

        Activity again = AppRun.launch(MaintenanceNoTCUActivity.class);
        // After the checkbox, the completed milestone shows its mark when the list is reopened,
        // and the row before it does not.
        assertEquals(View.VISIBLE, rows(again).getChildAt(1).findViewById(R.id.checked).getVisibility());
        assertEquals(View.INVISIBLE, rows(again).getChildAt(0).findViewById(R.id.checked).getVisibility());
    }

    @Test
    public void emptyCachedScheduleIsFetchedAndAReminderWithoutItsNoteStillShows() throws Exception {
        String vin = "1LNZK1234FR243001";
        Activity status = RemoteAndStatusJobsTest.open("care243@test.cn", vin, R.id.menu_pos5);
        // Saves an empty milestone array as the cache, so the screen has to fetch the schedule
        // again.
        MaintenanceMilestone.persistMilestones(vin, new MaintenanceMilestone[0]);
        status.findViewById(R.id.buttonMaintenanceSchedule).performClick();
        ListView rows = rows(AppRun.follow(1000));
        // Five rows prove that the empty cache was refilled from the service.
        assertEquals(5, rows.getChildCount());

        // the vehicle leaves the account on another phone: its schedule stays cached here, its note is refused
        AppRun.call("DELETE", "/api/users/vehicles/" + vin, null, AppRun.signIn("care243@test.cn", "abc123"));
        rows.getChildAt(1).findViewById(R.id.milestoneItem).performClick();
        Activity reminder = AppRun.follow(1000);
        assertTrue(AppRun.await(() -> text(reminder, R.id.txtMilestone).equals("10000 km check"), 10000));
        // The reminder still shows its milestone, with the notes section hidden.
        assertEquals(View.GONE, reminder.findViewById(R.id.specialNotes).getVisibility());
    }

    @Test
    public void scheduleFromTheStatusStartsAtTheOdometerInMiles() {
        String vin = "1LNZK1234GR241001";
        AppRun.backend().addUser("care241@test.cn", "abc123", "Lei", "Wang");
        AppRun.backend().addVehicle("care241@test.cn", vin, "AUTHORIZED");
        AppRun.backend().setOdometer(vin, 8000);
        AppData.setUnit("mi");
        Activity status = RemoteAndStatusJobsTest.open("care241@test.cn", vin, R.id.menu_pos6);
        // 8000 taken as kilometres is about 4970.97 miles, and the screen shows 4,970 without the
        // fraction.
        assertEquals("4,970 mi", text(status, R.id.txtOdometer));
        status.findViewById(R.id.buttonMaintenanceSchedule).performClick();
        Activity reminder = AppRun.follow(1000);
        assertTrue(AppRun.await(() -> text(reminder, R.id.txtMilestone).length() > 0, 10000));
        // Opened from the status screen, the reminder starts on the milestone after the 4,970 mi
        // odometer reading.
        assertEquals("6000 mi check", text(reminder, R.id.txtMilestone));
    }

    @Test
    public void cachedScheduleIsCompletedInTheNewLanguage() {
        Activity status = RemoteAndStatusJobsTest.open("care242@test.cn", "1LNXK1234GR242001", R.id.menu_pos6);
        status.findViewById(R.id.buttonMaintenanceSchedule).performClick();
        Activity reminder = AppRun.follow(1000);
        assertTrue(AppRun.await(() -> text(reminder, R.id.txtMilestone).equals("5000 km check"), 10000));
        // The reminder is closed so the second click opens a new one after the language change.
        reminder.finish();
        AppData.setLanguage("zh-CN");
        // Clearing the dialog record lets the later assertNull show that the reload raised no
        // error.
        ShadowAlertDialog.reset();
        status.findViewById(R.id.buttonMaintenanceSchedule).performClick();
        Activity again = AppRun.follow(1000);
        // AppRun.texts(again) is the failure message, printing the screen's texts if the note
        // never appears.
        assertTrue(AppRun.texts(again), AppRun.await(() -> text(again, R.id.specialNotesText).length() > 0, 10000));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("- 更换机油和机油滤清器\n- 检查轮胎气压和花纹\n- 检查制动系统", text(again, R.id.txtMaintenanceReminderList));
    }

    @Test
    public void scheduleCachedLongerThanTheServiceOneIsReportedInTheNewLanguage() {
        String vin = "1LNZK1234FR244001";
        Activity status = RemoteAndStatusJobsTest.open("care244@test.cn", vin, R.id.menu_pos5);
        status.findViewById(R.id.buttonMaintenanceSchedule).performClick();
        rows(AppRun.follow(1000));
        // an earlier schedule of the service had one milestone more
        MaintenanceMilestone[] cached = MaintenanceMilestone.getPersistMilestone(vin);
        // Copies the cache into an array one longer and repeats the last milestone at the end,
        // e.g. 5 cached become 6.
        MaintenanceMilestone[] longer = Arrays.copyOf(cached, cached.length + 1);
        longer[cached.length] = cached[cached.length - 1];
        MaintenanceMilestone.persistMilestones(vin, longer);
        AppData.setLanguage("zh-CN");
        status.findViewById(R.id.buttonMaintenanceSchedule).performClick();
        Activity list = AppRun.follow(1000);
        String error = list.getString(R.string.global_errorMessages_serviceErrorMessage);
        // A cache longer than the service's schedule ends in the service error dialog once the
        // language changes.
        assertTrue(AppRun.await(() -> AppRun.lastDialog().equals(error), 10000));
    }

    @Test
    public void readTheManualOfTheCurrentVehicle() throws Exception {
        Activity show = RemoteAndStatusJobsTest.open("manual25@test.cn", "1LNNV1234GR250001", R.id.menu_pos6);
        assertTrue(show instanceof OwnerManualShowActivity);
        String url = shadowOf((WebView) show.findViewById(R.id.webView1)).getLastLoadedUrl();
        // The loaded URL names the model and language of the logged-in vehicle.
        assertTrue(url, url.endsWith("/manuals/navigator-en.html"));
        assertTrue(page(url).contains("Navigator"));
    }

    @Test
    public void manualOfTheCurrentVehicleReportsAnUnreachableService() throws Exception {
        AppRun.backend().addUser("manual251@test.cn", "abc123", "Lei", "Wang");
        AppRun.backend().addVehicle("manual251@test.cn", "1LNNV1234GR251001", "AUTHORIZED");
        AppRun.login("manual251@test.cn", "abc123");
        MainActivity main = AppRun.home(1);
        // Port 0 picks a free port; the socket closes when the try block ends, so the endpoint
        // points at a port with no listener.
        try (ServerSocket gone = new ServerSocket(0)) {
            AppRun.endpoint("http://127.0.0.1:" + gone.getLocalPort());
        }
        main.findViewById(R.id.menu_Btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.menu_pos6).performClick();
        assertTrue(AppRun.await(() -> AppRun.lastDialog().equals("Something went wrong. Please try again later."), 10000));
        // The error must leave no loading view still on screen.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingView && d.isShowing()));
    }

    @Test
    public void manualNeedsTheNetwork() {
        // The manual screen checks the network as it opens and shows the dialog without loading
        // anything.
        RemoteAndStatusJobsTest.network(false);
        AppRun.launch(OwnerManualMain.class);
        assertEquals("No network connection. Please check your connection and try again.", AppRun.lastDialog());
    }

    @Test
    public void chooseModelAndYearToReadTheManual() throws Exception {
        MainActivity main = AppRun.launch(MainActivity.class);
        main.findViewById(R.id.menu_Btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.menu_pos6).performClick();
        Activity pick = AppRun.follow(1000);
        assertTrue(pick instanceof OwnerManualMain);
        // Waits for the model list to have more than one entry, because item 1 is picked below.
        AppRun.await(() -> ((OwnerManualMain) pick).modelList.size() > 1, 10000);
        pick.findViewById(R.id.vehicleModel).performClick();
        AlertDialog models = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("MKZ", models.getListView().getAdapter().getItem(1));
        // Index 1 is MKZ and, in the years dialog, 2016; together they select the mkz-en page.
        shadowOf(models).clickOnItem(1);
        pick.findViewById(R.id.vehicleYear).performClick();
        AlertDialog years = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2016", years.getListView().getAdapter().getItem(1).toString());
        shadowOf(years).clickOnItem(1);
        pick.findViewById(R.id.next).performClick();
        Activity show = AppRun.follow(10000);
        String url = shadowOf((WebView) show.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/manuals/mkz-en.html"));
        assertTrue(page(url).contains("MKZ"));
    }
}
