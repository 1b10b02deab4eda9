/*
 * Robolectric tests that drive the vehicle screens as a user would, against the in-JVM backend
 * that AppRun.prepare points the app at before every test. Each test logs in its own number, seeds
 * vehicles directly on the backend, and opens home(n) to wait until they load. It then taps, types
 * or feeds scanner frames and checks dialogs, started intents and the stored model. The helpers
 * share Robolectric's main looper and the app's queue of started activities. next pops from that
 * queue, so each check consumes what it inspects. answer and remove poll until the latest dialog
 * differs from the one seen before.
 */
package com.accenture.lincoln.mylincolnmobilecn;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.accenture.lincoln.AppRun;
import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.UserDataInterface;
import com.accenture.lincoln.model.AvdModel;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.view.AuthorizeActivity;
import com.accenture.lincoln.view.FindVinActivity;
import com.accenture.lincoln.view.VinScannerActivity;
import com.accenture.lincoln.view.VinScannerSuccessActivity;
import com.accenture.lincoln.view.widget.MainMenuImageButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import static com.accenture.lincoln.AppRun.home;
import static com.accenture.lincoln.AppRun.lastDialog;
import static com.accenture.lincoln.AppRun.press;
import static com.accenture.lincoln.view.RegistrationJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12-17: the home carousel and menu, adding a vehicle (typed or scanned), finding the VIN, renaming and removing. */
@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {
    /**
     * Each test logs in a different user, so the same VIN can be added to several accounts without
     * clashing.
     */
    private static final String MKZ = "1LNZK5012GR500001", NAVIGATOR = "1LNNV5012GR500002";

    /**
     * Runs before each test, so every test starts with the endpoint, proxy routing and granted
     * permissions in place.
     */
    @Before
    public void setUp() {
        AppRun.prepare();
    }

    @Test
    public void homeShowsGreetingAndCarouselAndSwipeChoosesTheVehicle() {
        // Vehicles are added after login and before home, so the home load picks up both: the
        // first with status AUTHORIZED, the second with none.
        AppRun.login("13905000012", "abc123");
        AppRun.backend().addVehicle("13905000012", MKZ, "AUTHORIZED");
        AppRun.backend().addVehicle("13905000012", NAVIGATOR, null);
        MainActivity main = home(2);
        // Any single word after "Good" is accepted; the surname comes from the account that
        // AppRun.login creates.
        assertTrue(AppRun.texts(main), AppRun.texts(main).matches("Good \\w+, Mr\\. Wang\n2016 MKZ\nMenu\n"));
        ViewFlipper flipper = main.findViewById(R.id.main_image_flipper);
        assertEquals(R.drawable.vehicle_home_mkz_2015, picture(flipper));
        // The indicator holds one child per vehicle, two here.
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.imageIndicator)).getChildCount());
        // These are the first two slots for the authorized first vehicle; calling menu again
        // toggles the menu shut.
        assertEquals("Remote features\nVehicle status", menu(main));
        menu(main); // closes it

        // A 50-pixel drag (300 to 250) must leave the first vehicle chosen; 300 to 100 covers 200
        // pixels and moves on.
        swipe(flipper, 300, 250); // too short
        swipe(flipper, 300, 100);
        // The in animation is run to its end before the chosen vehicle and picture are checked.
        slide(flipper);
        assertEquals(NAVIGATOR, AppData.getCurrentVehicleVin());
        assertTrue(AppRun.texts(main).contains("2016 Navigator"));
        assertEquals(R.drawable.vehicle_home_navigator, picture(flipper));
        // A further drag on the last vehicle keeps it chosen instead of wrapping to the first.
        swipe(flipper, 300, 50); // already the last
        assertEquals(NAVIGATOR, AppData.getCurrentVehicleVin());
        // The second vehicle has no status, and its first two slots differ from the authorized
        // one's.
        assertEquals("Vehicle status\nOwner manual", menu(main));
    }

    @Test
    public void menuSlotsFollowLoginAndBackTwiceLeaves() {
        // Launched before any login, so the first slot offers login.
        MainActivity main = AppRun.launch(MainActivity.class);
        assertEquals("Log in\nOwner manual", menu(main));
        menu(main);
        AppRun.login("13905000013", "abc123");
        main = home(0);
        // Logged in with no vehicles, the first slot switches to adding one.
        assertEquals("Add vehicle\nOwner manual", menu(main));
        main.findViewById(R.id.menu_pos5).performClick();
        assertTrue(AppRun.follow(1000) instanceof AddVehicleActivity);

        // idle(1) gives the closing menu a second before its slot is checked invisible.
        main.onBackPressed(); // closes the menu
        idle(1);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.menu_pos5).getVisibility());
        // With the menu closed, the first back press only warns with the exit toast.
        main.onBackPressed();
        assertEquals(str(R.string.global_labels_exitTips), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed(); // within 2 s: leaves, and a session without remember-me ends
        assertTrue(main.isFinishing());
        assertFalse(LoginModel.isLogin());
    }

    @Test
    public void addingATcuVehicleByVinStoresItAndOpensAuthorization() {
        AppRun.login("13905000014", "abc123");
        home(0);
        // The list is opened so that its add intent can be peeked here without being removed from
        // the queue, and later paired with the add screen's result.
        ManageVehicleActivity manage = AppRun.launch(ManageVehicleActivity.class);
        manage.findViewById(R.id.btnAdd).performClick();
        Intent addIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        AddVehicleActivity add = (AddVehicleActivity) AppRun.follow(1000);
        // Typed in lower case with spaces around it; the stored VIN shows it trimmed and
        // upper-cased.
        type(add, R.id.vehicleVin, " 1lnck5014gr500003 ");
        type(add, R.id.vehicleName, "Weekend car");
        add.findViewById(R.id.btnSave).performClick();
        // Saving goes through the backend, so the test waits up to 10 s for the screen to finish.
        assertTrue(AppRun.await(add::isFinishing, 10000));
        assertEquals("1LNCK5014GR500003", AppData.getCurrentVehicleVin());
        reload(); // the first vehicle is in the user's file
        assertEquals("1LNCK5014GR500003", AvdModel.getVehicles().get(0).getVin());

        // Passing the add screen's result code back to the list, as the platform would, makes the
        // list start AuthorizeActivity.
        shadowOf(manage).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        assertEquals(AuthorizeActivity.class.getName(), next().getComponent().getClassName());
        home(1); // as the backend now holds it
        // The nickname typed when adding survives the round trip through the backend.
        assertEquals("Weekend car", AvdModel.getVehicles().get(0).getNickName());
    }

    @Test
    public void vinIsCheckedBeforeAndAfterSending() {
        AppRun.login("13905000015", "abc123");
        AppRun.backend().addVehicle("13905000015", NAVIGATOR, null);
        home(1);
        AddVehicleActivity add = AppRun.launch(AddVehicleActivity.class);
        // The expected text is the invalid-field template filled with the VIN label.
        String invalid = String.format(str(R.string.authorizeVehicle_errorMessages_invalidField), str(R.string.authorizeVehicle_labels_vin));
        // An empty value and three malformed ones; each must be rejected on the screen without a
        // request.
        for (String vin : new String[] {"", "1LNZK501GR50000", "1ANZK5015GR500004", "1LNZK5015GR50000-"}) {
            type(add, R.id.vehicleVin, vin);
            add.findViewById(R.id.btnSave).performClick();
            String shown = ((TextView) add.findViewById(R.id.errField)).getText().toString();
            // An empty VIN gets the generic fields message, and each other value gets the message
            // naming the VIN field.
            assertTrue(vin, shown.contains(vin.isEmpty() ? str(R.string.authorizeVehicle_errorMessages_fieldsInvalid) : invalid));
        }
        // No dialog at all shows that none of these inputs reached the backend.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // save types the VIN, taps save and returns the text of the new dialog. Here a VIN already
        // in the account, typed in lower case, gets the already-exists message.
        assertEquals(str(R.string.authorizeVehicle_errorMessages_vehicleAddExist), save(add, NAVIGATOR.toLowerCase()));
        assertEquals(str(R.string.authorizeVehicle_errorMessages_vehicleAdd310), save(add, "1LNQQ5015GR500005"));
        AppRun.backend().addVehicle("13905000015", MKZ, null); // added on another phone
        // The local list was loaded before this vehicle was added on the backend, so the clash
        // only shows in the server's answer, the 402 message.
        assertEquals(str(R.string.authorizeVehicle_errorMessages_vehicleAdd402), save(add, MKZ));
        // After every failure the add screen stays open for another try.
        assertFalse(add.isFinishing());
    }

    @Test
    public void scannedVinIsAddedAndLeadsToTheVehicleList() throws Exception {
        AppRun.login("13905000016", "abc123");
        AddVehicleActivity add = AppRun.launch(AddVehicleActivity.class);
        // With the camera denied, the camera icon asks for the permission instead of opening the
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ((ViewGroup) add.findViewById(R.id.vehicleVin).getParent()).getChildAt(1).performClick(); // the camera icon
        // Robolectric records the permission prompt as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());
        // The grant is delivered by calling the callback directly; the add screen answers by
        // starting the scanner.
        add.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        ActivityController<VinScannerActivity> control = AppRun.start(AppRun.next(1000));
        VinScannerActivity scanner = control.get();
        scanner.findViewById(R.id.iv_flash).performClick();
        // Tapping the flash icon swaps its drawable to the on picture.
        assertEquals(R.drawable.flash_light_on, shadowOf(((ImageView) scanner.findViewById(R.id.iv_flash)).getDrawable()).getCreatedFromResId());
        scan(scanner, NAVIGATOR, NAVIGATOR); // two frames before the screen pauses: one success screen
        assertEquals(VinScannerSuccessActivity.class.getName(), next().getComponent().getClassName());
        assertNull(next());
        control.pause().resume(); // back from it: scanning again
        scan(scanner, NAVIGATOR);

        VinScannerSuccessActivity success = (VinScannerSuccessActivity) AppRun.follow(1000);
        assertTrue(AppRun.texts(success).contains(NAVIGATOR));
        type(success, R.id.vehicleName, "Big one");
        // Saving answers with a success dialog, and its positive button opens the vehicle list.
        click(success, R.string.global_labels_save);
        assertEquals(str(R.string.dialogue_success_content), answer(null));
        press(AlertDialog.BUTTON_POSITIVE);
        Intent list = next();
        assertEquals(ManageVehicleActivity.class.getName(), list.getComponent().getClassName());
        // Clear-top plus single-top brings back an existing list screen instead of stacking
        // another.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, list.getFlags());
        // Reloading from the user's file shows the nickname was stored, not only shown on screen.
        reload();
        assertEquals("Big one", AvdModel.getVehicles().get(0).getNickName());
    }

    @Test
    public void scannerRejectsNonVinCodesUntilContinueAndTcuVehiclesGoToAuthorization() throws Exception {
        AppRun.login("13905000017", "abc123");
        VinScannerActivity scanner = AppRun.launch(VinScannerActivity.class);
        // A 15-character code is not a VIN and opens the invalid-code dialog.
        scan(scanner, "1LNZK5017GR5000");
        // Kept so that answer can later wait for a dialog other than this one.
        AlertDialog invalid = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.vin_scanner_invalid_vin_code), lastDialog());
        scan(scanner, MKZ); // ignored while the dialog is open
        assertNull(next());
        // Confirming the dialog lets the next frame through to a success screen.
        press(AlertDialog.BUTTON_POSITIVE);
        scan(scanner, MKZ);

        VinScannerSuccessActivity success = (VinScannerSuccessActivity) AppRun.follow(1000);
        click(success, R.string.global_labels_save);
        // Waits for the save result, whose positive button leads to authorization.
        answer(invalid);
        press(AlertDialog.BUTTON_POSITIVE);
        Intent authorize = next();
        // The extra marks the authorization screen as reached from the scanner; its cancel leads
        // to the vehicle list.
        assertTrue(authorize.getBooleanExtra("FromVinScanner", false));
        AppRun.launch(authorize).findViewById(R.id.auth_cancle).performClick(); // not now: to the list
        assertEquals(ManageVehicleActivity.class.getName(), next().getComponent().getClassName());

        // A success screen built from an intent for the VIN just added gets the already-exists
        // dialog.
        success = AppRun.launch(new Intent(success, VinScannerSuccessActivity.class).putExtra("barcodeResult", MKZ), VinScannerSuccessActivity.class);
        click(success, R.string.global_labels_save);
        assertEquals(str(R.string.authorizeVehicle_errorMessages_vehicleAddExist), lastDialog());
    }

    @Test
    public void findVinHelpOpensFromAddAndScanner() {
        // No login: both help links open the find-VIN screen.
        AddVehicleActivity add = AppRun.launch(AddVehicleActivity.class);
        click(add, R.string.global_labels_find_VIN);
        Activity help = AppRun.follow(1000);
        assertTrue(help instanceof FindVinActivity);
        assertTrue(AppRun.texts(help).contains(str(R.string.find_vin_from_doorframe)));
        click(AppRun.launch(VinScannerActivity.class), R.string.global_labels_find_VIN);
        assertTrue(AppRun.follow(1000) instanceof FindVinActivity);
    }

    @Test
    public void renamingFromTheVehicleListReachesTheBackend() {
        AppRun.login("13905000018", "abc123");
        AppRun.backend().addVehicle("13905000018", MKZ, null);
        MainActivity main = home(1);
        menu(main);
        main.findViewById(R.id.menu_setting).performClick();
        // The settings screen's manage-vehicles row leads to the vehicle list.
        AppRun.follow(1000).findViewById(R.id.manageVehicles).performClick();
        ManageVehicleActivity manage = (ManageVehicleActivity) AppRun.follow(1000);
        assertTrue(AppRun.texts(manage).contains("2016 MKZ\n" + MKZ));
        // Tapping a row's content opens the edit screen for that vehicle.
        row(manage, 0).findViewById(R.id.listContent).performClick();
        EditVehicleActivity edit = (EditVehicleActivity) AppRun.follow(1000);
        assertTrue(AppRun.texts(edit).contains("2016 MKZ\nVIN: " + MKZ));
        type(edit, R.id.vehicleName, "Daily");
        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(AppRun.await(edit::isFinishing, 10000));

        // Clearing the local nickname means the last check only passes if home reloads the new
        // name from the backend.
        AvdModel.getVehicles().get(0).setNickName(null);
        home(1);
        assertTrue(AppRun.texts(AppRun.launch(ManageVehicleActivity.class)).contains("Daily\n" + MKZ));
    }

    @Test
    public void renamingOrRemovingAVehicleAlreadyGoneFails() {
        AppRun.login("13905000019", "abc123");
        AppRun.backend().addVehicle("13905000019", MKZ, null);
        home(1);
        // Editing a VIN that the account does not hold closes the edit screen at once.
        assertTrue(edit(NAVIGATOR).isFinishing());
        EditVehicleActivity edit = edit(MKZ);
        // stale and edit are opened while the vehicle still exists; manage then removes it, so
        // their later actions hit a vehicle the backend no longer has.
        ManageVehicleActivity stale = AppRun.launch(ManageVehicleActivity.class);
        stale.findViewById(R.id.btnEdit).performClick();
        ManageVehicleActivity manage = AppRun.launch(ManageVehicleActivity.class);
        manage.findViewById(R.id.btnEdit).performClick();
        remove(manage, 0);
        assertTrue(AvdModel.getVehicles().isEmpty());

        // The rename answers with the update-402 message, and the stale list's removal with the
        // remove-319 message.
        type(edit, R.id.vehicleName, "Daily");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals(str(R.string.settings_errorMessages_updateVehicle402), answer(ShadowAlertDialog.getLatestAlertDialog()));
        remove(stale, 0);
        assertEquals(str(R.string.settings_errorMessages_removeVehicle319), lastDialog());
    }

    @Test
    public void removingAVehicleDropsItAndItsRealNameFlag() {
        AppRun.login("13905000020", "abc123");
        AppRun.backend().addVehicle("13905000020", MKZ, "AUTHORIZED");
        AppRun.backend().addVehicle("13905000020", NAVIGATOR, null);
        home(2);
        PersistentStore store = new PersistentStore(RuntimeEnvironment.getApplication());
        String rnrKey = "RNR_FINISHED" + LoginModel.getUserName() + MKZ; // as the home screen reads it
        // Set to "true" so that the removal's reset of it to "false" can be seen.
        store.saveToPersistence(rnrKey, "true");

        ManageVehicleActivity manage = AppRun.launch(ManageVehicleActivity.class);
        // Delete icons stay hidden until the edit button is tapped.
        assertEquals(View.GONE, row(manage, 0).findViewById(R.id.deleteItem).getVisibility());
        manage.findViewById(R.id.btnEdit).performClick();
        remove(manage, 0);
        assertTrue(AppRun.texts(manage).contains("2016 Navigator"));
        assertFalse(AppRun.texts(manage).contains(MKZ));
        assertEquals("false", store.getString(rnrKey));
        home(1); // as the backend now holds them
        assertEquals(NAVIGATOR, AvdModel.getVehicles().get(0).getVin());
    }

    /** Taps the menu button; returns the labels of the first two slots. */
    private static String menu(MainActivity main) {
        // The button toggles, so a second call closes the menu that the first opened.
        main.findViewById(R.id.menu_Btn).performClick();
        // One second of looper time lets the menu settle before its slots are read.
        idle(1);
        return ((MainMenuImageButton) main.findViewById(R.id.menu_pos5)).getText() + "\n"
                + ((MainMenuImageButton) main.findViewById(R.id.menu_pos6)).getText();
    }

    private static void idle(int seconds) {
        // idleFor moves Robolectric's clock forward and runs the tasks that fall due; with 0 only
        // what is already due runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void swipe(View v, float fromX, float toX) {
        // Down and up are 50 ms apart at the same height, so calls differ only in the horizontal
        // distance.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    /** Runs the slide-in from first to last frame as the phone's drawing would (Robolectric's flipper does not animate). */
    private static void slide(ViewFlipper flipper) {
        Animation in = flipper.getInAnimation();
        // The flipper's own size is given as the parent size too, as a laid-out view would use.
        in.initialize(flipper.getWidth(), flipper.getHeight(), flipper.getWidth(), flipper.getHeight());
        long start = SystemClock.uptimeMillis();
        // The first call at start begins the animation; the second, past its duration, ends it so
        // that end listeners run.
        in.getTransformation(start, new Transformation());
        in.getTransformation(start + in.getDuration() + 1, new Transformation());
    }

    private static int picture(ViewFlipper flipper) {
        // The resource id that the drawable came from shows which vehicle picture is showing.
        return shadowOf(((ImageView) flipper.getCurrentView()).getDrawable()).getCreatedFromResId();
    }

    /** Hands the scanner view a decoded barcode for each frame as its decoder thread does. */
    private static void scan(VinScannerActivity scanner, String... frames) throws Exception {
        BarcodeView view = ((CompoundBarcodeView) scanner.findViewById(R.id.barcode_scanner)).getBarcodeView();
        // The private handler is reached by reflection so that results go through the view's own
        // handling, as on a phone.
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        for (String text : frames) {
            // Only the text is set; raw bytes and result points are null.
            BarcodeResult result = new BarcodeResult(new Result(text, null, null, BarcodeFormat.CODE_39), null);
            ((Handler) handler.get(view)).obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded, result).sendToTarget();
        }
        // idle(0) delivers the queued result messages before the caller checks.
        idle(0);
    }

    /** Reads the user's data back from its file, as a start after login does. */
    private static void reload() {
        // The id is read first, before the user data is replaced with an empty one.
        String id = AvdModel.getUserProfile().getUserId();
        AppData.getInstance().getData().setUserData(new UserDataInterface());
        AppData.getInstance().loadUserDataAfterLogin(id);
    }

    /** Taps the button with this label. */
    private static void click(Activity a, int label) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, str(label), View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches parts of a label without regard to case, so only buttons whose
        // whole label equals the string are kept.
        found.removeIf(v -> !(v instanceof Button) || !((Button) v).getText().toString().equals(str(label)));
        // If no such button is found, get(0) throws and the test fails.
        found.get(0).performClick();
    }

    private static String save(AddVehicleActivity add, String vin) {
        // The dialog shown before typing is what answer waits to see replaced.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        type(add, R.id.vehicleVin, vin);
        add.findViewById(R.id.btnSave).performClick();
        return answer(before);
    }

    private static EditVehicleActivity edit(String vin) {
        return AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), EditVehicleActivity.class).putExtra("vin", vin), EditVehicleActivity.class);
    }

    private static View row(ManageVehicleActivity manage, int i) {
        ListView list = manage.findViewById(R.id.vehicleList);
        // Robolectric lays out no list rows by itself; populateItems fills them so that getChildAt
        // returns a row.
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    /** Taps a row's delete icon, confirms, and waits for the answer. */
    private static void remove(ManageVehicleActivity manage, int i) {
        // Counted first, because the wait ends on either a new dialog, such as an error, or a
        // change in the vehicle count.
        int count = AvdModel.getVehicles().size();
        row(manage, i).findViewById(R.id.deleteItem).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Each removal must show the remove-access confirmation first.
        assertEquals(str(R.string.settings_messages_removeAccess), lastDialog());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm || AvdModel.getVehicles().size() != count, 10000));
    }

    /** Waits for a dialog other than the given one and returns its message. */
    private static String answer(AlertDialog before) {
        // Ten seconds covers the backend round trip; with a null before, any dialog ends the wait.
        assertTrue(AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10000));
        return lastDialog();
    }

    private static Intent next() {
        // Pops the next started intent, so each call consumes it; null once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
