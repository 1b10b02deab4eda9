/*
 * Covers the developer settings screen reached from About, and the endpoint input screen it opens.
 * The environment list switches AppConfigData's remote URL and records the chosen name in
 * PersistentStore under DevSettingsActivity.Environment. Custom endpoints are saved under the
 * "ENDPOINT" key, and AppConfigData.initEnv applies the stored choice again at start. The store
 * field wraps the context that AppRun.prepare returns and reads back what the screens persisted.
 */
package com.accenture.lincoln.view.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.accenture.lincoln.AppRun;
import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.config.AppConfigData;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.PushModel;
import com.accenture.lincoln.view.FlashActivity;
import com.lincoln.mlmchina.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 41 (developer settings, switching the backend) and 42 (adding a custom endpoint). */
@RunWith(RobolectricTestRunner.class)
public class DevSettingsJobsTest {
    /**
     * Opened on the prepared application in setUp and used to check the stored environment name
     * and endpoint list.
     */
    private PersistentStore store;

    @Before
    public void setUp() {
        store = new PersistentStore(AppRun.prepare());
    }

    @Test
    public void developerSettingsShowIdsAndSwitchTheBackend() {
        // The flash screen runs first and the test follows on past it, so a device token exists
        // when the settings text is built.
        AppRun.launch(FlashActivity.class); // the start binds the push service
        AppRun.follow(3000);
        DevSettingsActivity dev = openFromAbout();
        String info = ((EditText) dev.findViewById(R.id.dev_editText)).getText().toString();
        // The device token is expected right after "channel_id(deviceToken):" and followed by a
        // CRLF line break.
        assertTrue(info, info.contains("channel_id(deviceToken):" + PushModel.getInstence().getDeviceToken() + "\r\n"));
        assertNotNull(PushModel.getInstence().getDeviceToken());
        assertTrue(info, info.contains("Device ID:" + AppData.getInstance().getDeviceUniqueId()));
        assertTrue(info, info.contains("User Login: false"));
        // With no choice made yet, the list button shows "local".
        assertEquals("local", ((Button) dev.findViewById(R.id.dev_spinner)).getText().toString());

        choose(dev, "UAT");
        assertEquals(AppConfigData.SDN_REMOTE_URL_UAT, AppConfigData.getSDN_REMOTE_URL());
        assertEquals("UAT", store.getString(DevSettingsActivity.Environment));
        // A stored custom endpoint is offered in the list too.
        choose(dev, "local");
        // Choosing local puts the URL back to the test backend's own address.
        assertEquals(AppRun.backend().url(), AppConfigData.getSDN_REMOTE_URL());
        assertEquals("local", ((Button) dev.findViewById(R.id.dev_spinner)).getText().toString());
    }

    @Test
    public void customEndpointIsStoredAndRestoredAtTheNextStart() {
        DevSettingsActivity dev = openFromAbout();
        choose(dev, "Other");
        // Choosing "Other" starts the endpoint input screen for a result instead of switching at
        // once.
        Intent request = shadowOf(dev).getNextStartedActivityForResult().intent;
        InputEndpointActivity input = AppRun.launch(request, InputEndpointActivity.class);
        String url = "http://localhost:" + AppRun.backend().url().replaceAll(".*:", "");
        // The name is padded with spaces and the URL ends in "//"; the later asserts expect
        // "qa-local" and the URL without the trailing slashes.
        confirm(input, " qa-local ", url + "//");
        assertTrue(input.isFinishing());
        // Hands the input screen's result code and data back to the settings screen under the
        // original request.
        shadowOf(dev).receiveResult(request, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals(url, AppConfigData.getSDN_REMOTE_URL());
        assertEquals("qa-local", ((Button) dev.findViewById(R.id.dev_spinner)).getText().toString());

        // The next start begins on the default and restores the stored choice.
        AppConfigData.setSDN_REMOTE_URL(AppConfigData.SDN_REMOTE_URL_QA_Ford_R2_2);
        AppConfigData.initEnv();
        assertEquals(url, AppConfigData.getSDN_REMOTE_URL());
    }

    @Test
    public void endpointInputRefusesEmptyBlankTakenAndProductionEntries() {
        InputEndpointActivity input = AppRun.launch(InputEndpointActivity.class);
        // The stored endpoint list is snapshotted so the end of the test can show that no refused
        // entry was saved.
        String stored = store.getString("ENDPOINT");
        // Each row holds a name, a URL and the expected error fragment: empty or blank names, a
        // blank URL, names or a URL already in use, and a production URL with and without a
        // trailing slash.
        String[][] refused = {
                {"", "http://10.0.0.2", "can't be empty"},
                {"   ", "http://10.0.0.2", "can't be empty"},
                {"blank", "  ", "can't be empty"},
                {"UAT", "http://10.0.0.2", "has existed"},
                {"local", "http://10.0.0.2", "has existed"},
                {"uat2", AppConfigData.SDN_REMOTE_URL_UAT, "has existed"},
                {"prod", "https://prod-api.portal.example", "PROD endpoint"},
                {"prod2", "https://prod-api.portal.example/", "PROD endpoint"}};
        for (String[] entry : refused) {
            confirm(input, entry[0], entry[1]);
            String error = ((TextView) input.findViewById(R.id.endpoint_error)).getText().toString();
            assertTrue(entry[0] + "|" + entry[1] + ": " + error, error.contains(entry[2]));
            // After a refusal, the input screen stays open for another try.
            assertFalse(input.isFinishing());
        }
        assertEquals(stored, store.getString("ENDPOINT"));
    }

    private static DevSettingsActivity openFromAbout() {
        AboutActivity about = AppRun.launch(AboutActivity.class);
        about.findViewById(R.id.devSettings).performClick();
        // follow returns the screen started by the tap, which is expected to be the developer
        // settings.
        return (DevSettingsActivity) AppRun.follow(1000);
    }

    /** Opens the environment list and taps the entry with this label. */
    private static void choose(DevSettingsActivity dev, String label) {
        dev.findViewById(R.id.dev_spinner).performClick();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The list is searched by the label text; if no entry matches, the test fails with an
        // AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    private static void confirm(Activity input, String name, String url) {
        ((EditText) input.findViewById(R.id.endpoint_name)).setText(name);
        ((EditText) input.findViewById(R.id.endpoint_input)).setText(url);
        // Both fields are set before the confirm tap, so each call replaces what the previous
        // entry left.
        input.findViewById(R.id.endpoint_confirm).performClick();
    }
}
