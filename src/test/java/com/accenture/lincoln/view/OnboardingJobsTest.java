/*
 * Drives the first-launch and terms screens end to end under Robolectric, with AppRun preparing
 * state before each test and stepping from one screen to the next. One test makes a first-launch
 * choice, saves it, then re-runs the application's onCreate to check that the saved values win
 * over in-memory ones. The others cover the terms screen: its refusal dialog, acceptance leading
 * to the home screen, and a failing service address.
 */
package com.accenture.lincoln.view;

import android.app.AlertDialog;
import android.widget.CheckBox;

import com.accenture.lincoln.AppRun;
import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.accenture.lincoln.view.widget.LoadingView;
import com.lincoln.mlmchina.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the first-launch choices and the terms, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

    @Before
    public void setUp() {
        AppRun.prepare();
    }

    @Test
    public void firstLaunchChoiceIsSavedAndReadBackAtNextStart() {
        AppRun.launch(FlashActivity.class);
        FirstLaunchActivity first = (FirstLaunchActivity) AppRun.follow(5000);

        first.findViewById(R.id.langBtn).performClick();
        // Selects the second entry of the language list, after which the unit label asserted next
        // must read in kilometres.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(AppRun.texts(first).contains(first.getString(R.string.firstLaunch_labels_unit_km)));
        first.findViewById(R.id.save).performClick();
        assertTrue(AppRun.follow(1000) instanceof TocActivity);

        // The next start reads the saved file back over whatever is in memory.
        AppData.setLanguage("en");
        AppData.setUnit("mi");
        // Expects zh-CN, km and CN from the saved choice rather than the en and mi set just above;
        // the first-launch flag stays on because the terms have not been accepted yet.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("zh-CN", AppData.getLanguage());
        assertEquals("km", AppData.getUnit());
        assertEquals("CN", AppData.getLocation());
        assertTrue(AppData.isFirstLaunch());
    }

    @Test
    public void termsMustBeTickedThenAcceptingOpensHome() {
        TocActivity toc = AppRun.launch(TocActivity.class);
        toc.findViewById(R.id.Finish).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(toc.getString(R.string.registration_errorMessages_mustAgreeToTerms),
                shadowOf(refused).getMessage().toString());
        // Dismissed so the refusal is no longer showing when the accepted attempt follows.
        refused.dismiss();

        ((CheckBox) toc.findViewById(R.id.agreeToC)).setChecked(true);
        toc.findViewById(R.id.Finish).performClick();
        assertTrue(AppRun.follow(10000) instanceof MainActivity);
        // Accepting stores the terms version 0.3 under agreedVersion and clears the first-launch
        // flag.
        assertEquals("0.3", new PersistentStore(toc).getString("agreedVersion"));
        assertFalse(AppData.isFirstLaunch());
    }

    @Test
    public void termsRefusedByTheServiceEndTheirLoadingWithItsMessage() {
        // Points requests at a path the backend does not serve, so accepting the terms fails.
        AppRun.endpoint(AppRun.backend().url() + "/nowhere");
        TocActivity toc = AppRun.launch(TocActivity.class);
        ((CheckBox) toc.findViewById(R.id.agreeToC)).setChecked(true);
        toc.findViewById(R.id.Finish).performClick();
        assertTrue(AppRun.await(() -> AppRun.lastDialog().equals(toc.getString(R.string.http_error_unknown)), 10000));
        // Besides the error text, no loading overlay may still be showing after the failure.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingView && d.isShowing()));
    }
}
