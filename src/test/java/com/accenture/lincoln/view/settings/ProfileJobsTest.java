/*
 * Tests the profile screens reached through Settings and then Manage profile: password change,
 * display name with title and greeting, and language and unit. Each test logs in its own user
 * through AppRun and drives one screen. It then checks both the app-side models (LoginModel,
 * AvdModel, AddressMeModel, AppData) and the backend, read through call with the app's session.
 * The last test puts a local HttpServer in front of the backend by appending it to the stored
 * endpoint list and switching to it. That lets it alter replies and refuse the profile update.
 */
package com.accenture.lincoln.view.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.accenture.lincoln.AppRun;
import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.AddressMeModel;
import com.accenture.lincoln.model.AvdModel;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.google.gson.JsonObject;
import com.lincoln.mlmchina.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static com.accenture.lincoln.AppRun.call;
import static com.accenture.lincoln.view.RegistrationJobsTest.dialogAfter;
import static com.accenture.lincoln.view.RegistrationJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 38 (change password), 39 (display name, title, greeting) and 40 (language and unit). */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Before
    public void setUp() {
        AppRun.prepare();
    }

    @Test
    public void changesPasswordAndLogsOut() throws Exception {
        AppRun.login("13500135038", "abc123");
        Activity screen = openFromProfile(R.id.changePassword);
        type(screen, R.id.oldPassword, "abc123");
        type(screen, R.id.newPassword, "xyz789");
        type(screen, R.id.confirmPassword, "xyz789");
        // dialogAfter taps save and returns the dialog that shows the given success string;
        // confirming it starts the logout path.
        AlertDialog ok = dialogAfter(screen.findViewById(R.id.btnSave), R.string.settings_messages_changePasswordOK);
        ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the work posted by the dialog tap has run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The extra is the string "true", not a boolean.
        assertEquals("true", main.getStringExtra("PASSWORD")); // Main opens the login screen
        assertFalse(LoginModel.isLogin());
        // The password change is confirmed at the backend: the old password no longer signs in and
        // the new one does.
        assertFalse(signsIn("13500135038", "abc123"));
        assertTrue(signsIn("13500135038", "xyz789"));
    }

    @Test
    public void changePasswordChecksEachField() {
        AppRun.login("a1@b.cn", "abc123"); // a user name that also fits the password format
        Activity screen = openFromProfile(R.id.changePassword);
        screen.findViewById(R.id.btnSave).performClick();
        // text() returns "" for a hidden view, so a match also proves the error is shown.
        assertEquals("Current password is required.", text(screen, R.id.oldPassError));
        assertTrue(screen.findViewById(R.id.confirmPassError).isShown());

        type(screen, R.id.oldPassword, "abc123");
        // The new password equals the current one and the confirmation differs, so both errors
        // appear on one save.
        type(screen, R.id.newPassword, "abc123");
        type(screen, R.id.confirmPassword, "abc124");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("The new password must differ from the current one.", text(screen, R.id.newPassError));
        assertEquals("The passwords do not match.", text(screen, R.id.confirmPassError));
        // Using the user name as the new password is possible only because this user name fits the
        // password format.
        type(screen, R.id.newPassword, "a1@b.cn");
        type(screen, R.id.confirmPassword, "a1@b.cn");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("The password must not be the same as the user name.", text(screen, R.id.newPassError));

        // A wrong current password passes the local checks and is refused by the server with the
        // 308 message; the user stays logged in.
        type(screen, R.id.oldPassword, "abc999"); // not the current password
        type(screen, R.id.newPassword, "xyz789");
        type(screen, R.id.confirmPassword, "xyz789");
        dialogAfter(screen.findViewById(R.id.btnSave), R.string.settings_errorMessages_changePassword308);
        assertTrue(LoginModel.isLogin());
    }

    @Test
    public void editsDisplayNameTitleAndGreeting() throws Exception {
        AppRun.login("13500135039", "abc123");
        Activity screen = openFromProfile(R.id.yourDisplayName);
        // The form opens filled with the stored last name.
        assertEquals("Wang", ((EditText) screen.findViewById(R.id.lastName)).getText().toString());
        screen.findViewById(R.id.title).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Ms.
        type(screen, R.id.lastName, "Zhang");
        ((RadioButton) screen.findViewById(R.id.radiofirstName)).setChecked(true);
        screen.findViewById(R.id.btnSave).performClick();
        assertTrue(AppRun.await(screen::isFinishing, 10000));

        assertEquals("OPTION_FIRSTNAME", AddressMeModel.getAddressMeOption());
        assertEquals("Ms.", AvdModel.getUserProfile().getTitle());
        JsonObject stored = profileAtBackend();
        assertEquals("Zhang", stored.get("lastName").getAsString());
        assertEquals("Ms.", stored.get("title").getAsString());
        // The profile screen then shows the unchanged first name with the new last name.
        String shown = AppRun.texts(AppRun.launch(SettingsProfileActivity.class));
        assertTrue(shown, shown.contains("Lei Zhang"));
    }

    @Test
    public void displayNameNeedsTitleNamesAndCustomText() {
        AppRun.login("13500135040", "abc123");
        Activity screen = openFromProfile(R.id.yourDisplayName);
        screen.findViewById(R.id.title).performClick();
        // Item 0 is the prompt, so no title is chosen and the empty first name adds a second
        // error, joined to the first by a newline.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the prompt, no title
        type(screen, R.id.firstName, "");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Please select a title.\nThis field is required.", text(screen, R.id.errorField));

        screen.findViewById(R.id.title).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Mr., as stored
        type(screen, R.id.firstName, "Lei");
        ((RadioButton) screen.findViewById(R.id.radioOther)).setChecked(true);
        screen.findViewById(R.id.btnSave).performClick();
        // The custom greeting is chosen with no text, so only the required-field error remains.
        assertEquals("This field is required.", text(screen, R.id.errorField)); // no custom text
        type(screen, R.id.addressMeCustomValue, "Boss");
        screen.findViewById(R.id.btnSave).performClick(); // nothing the server holds changed
        // Only 100 ms of looper time is given, so the screen has to finish without waiting on a
        // reply from the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(screen.isFinishing());
        assertEquals("OPTION_CUSTOM", AddressMeModel.getAddressMeOption());
        assertEquals("Boss", AddressMeModel.getAddressMeCustomValue());
    }

    @Test
    public void changesLanguageAndUnit() throws Exception {
        AppRun.login("13500135041", "abc123");
        // Language and unit are app-wide, so they are saved here and put back in the finally
        // block.
        String language = AppData.getLanguage(), unit = AppData.getUnit();
        Activity screen = openFromProfile(R.id.localization);
        try {
            screen.findViewById(R.id.selectLanguage).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 简体中文
            assertEquals("zh-cn", AppData.getLang());
            // The title on screen switches language as soon as the item is picked.
            assertEquals("请选择地区、语言和距离单位。", text(screen, R.id.localizationTitle));
            // The backend profile is polled until it stores the new language.
            assertTrue(AppRun.await(() -> "zh-cn".equals(profileAtBackend().get("language").getAsString()), 10000));

            screen.findViewById(R.id.selectUnit).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // km
            // The unit is local; switching back to English then must not bring back any of the
            // Chinese texts.
            assertEquals("km", AppData.getUnit());
            screen.findViewById(R.id.selectLanguage).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // English
            assertEquals("en-us", AppData.getLang());
            assertEquals("Choose your region, language and distance unit.", text(screen, R.id.localizationTitle));
        } finally {
            AppData.setLanguage(language); // app-wide settings outlive this test
            AppData.setUnit(unit);
        }
    }

    @Test
    public void readsGatewayRepliesAndShowsItsRefusalOnAPhoneWithoutWifi() throws Exception {
        // Removing the Wi-Fi network info leaves the phone on mobile data.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null); // mobile data only
        HttpServer gateway = gateway();
        try {
            PersistentStore store = new PersistentStore(RuntimeEnvironment.getApplication());
            // The gateway is added to the stored list in the same "@@name##url" form, then
            // selected by name.
            store.saveToPersistence("ENDPOINT", store.getString("ENDPOINT") + "@@gateway##http://127.0.0.1:" + gateway.getAddress().getPort());
            DevSettingsActivity.updateEnvironment("gateway", RuntimeEnvironment.getApplication());
            AppRun.login("13500135042", "abc123"); // its profile reply holds nested objects
            Activity screen = openFromProfile(R.id.yourDisplayName);
            type(screen, R.id.lastName, "Zhang");
            screen.findViewById(R.id.btnSave).performClick();
            // Waits up to ten seconds for the unauthorized message and reports the last dialog on
            // failure.
            assertTrue(AppRun.lastDialog(), AppRun.await(() -> AppRun.lastDialog().equals(screen.getString(R.string.http_error_unauthorized)), 10000));
        } finally {
            gateway.stop(0);
        }
    }

    /**
     * A gateway in front of the backend: each reply begins with a line break, and a profile update
     * is refused as unauthorized, with no body.
     */
    private static HttpServer gateway() throws Exception {
        // Port 0 takes any free local port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            if (ex.getRequestMethod().equals("PUT") && ex.getRequestURI().getPath().equals("/api/users/")) {
                // A length of -1 sends the 401 with no response body.
                ex.sendResponseHeaders(401, -1);
                ex.close();
                return;
            }
            // Every other request goes on to the backend, with the same method and the first value
            // of each request header.
            HttpURLConnection c = (HttpURLConnection) new URL(AppRun.backend().url() + ex.getRequestURI()).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            ex.getRequestHeaders().forEach((k, v) -> c.setRequestProperty(k, v.get(0)));
            byte[] body = ex.getRequestBody().readAllBytes();
            // The output stream is opened only when the request had a body.
            if (body.length > 0) {
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            // Statuses of 400 and up are read from the error stream; a line break is prepended to
            // every forwarded body.
            byte[] reply = ("\n" + new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // The length is taken after the prepended line break, so it covers the whole reply.
            ex.sendResponseHeaders(c.getResponseCode(), reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        return server;
    }

    /** Settings → Manage profile → the entry with the given id. */
    private static Activity openFromProfile(int entry) {
        // Each step's screen is taken with follow, and the profile screen is checked to be the
        // expected one.
        Activity settings = AppRun.launch(SettingMainActivity.class);
        settings.findViewById(R.id.manageProfile).performClick();
        Activity profile = AppRun.follow(2000);
        assertTrue(profile instanceof SettingsProfileActivity);
        profile.findViewById(entry).performClick();
        return AppRun.follow(2000);
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v.isShown() ? v.getText().toString() : "";
    }

    /** The signed-in user's profile as the backend holds it, read with the app's session. */
    private static JsonObject profileAtBackend() {
        try {
            // The checked exception is wrapped so this can be called from the await lambda, which
            // cannot throw it.
            return call("GET", "/api/users/", null, LoginModel.getAuthToken()).getAsJsonObject("profile");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean signsIn(String user, String password) throws Exception {
        // Signs in with the password grant and reports whether the reply holds an access_token.
        return call("POST", "/EAI/oauth/token", "username=" + user + "&password=" + password + "&grant_type=password", null).has("access_token");
    }
}
