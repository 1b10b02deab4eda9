/*
 * Walks the registration and profile-completion screens through their pages, checking each page's
 * validation and what reaches the test backend. Inputs are filled with type, and dialogAfter and
 * pickQuestion handle the dialogs and the question picker the screens open. After a flow ends,
 * profile and call read the account back from the backend, so the server state is checked and not
 * only the UI. The security question list sits in a static cache on SecurityQuestionData, which
 * one test clears and restores through reflection.
 */
package com.accenture.lincoln.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.accenture.lincoln.AppRun;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.SecurityQuestionData;
import com.accenture.lincoln.model.SecurityQuestionModel;
import com.accenture.lincoln.mylincolnmobilecn.SecurityQuestionListSelecterActivity;
import com.google.gson.JsonObject;
import com.lincoln.mlmchina.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import static com.accenture.lincoln.AppRun.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 (register over three pages) and 5 (complete the profile of a login without one, status 312). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {
    /**
     * Text of the required-input label when the first page is sent empty: the missing-fields line
     * and the missing-title line joined by a newline.
     */
    private static final String FIELDS_AND_TITLE = "Please fill in all required fields.\nPlease select a title.";

    @Before
    public void setUp() {
        AppRun.prepare();
    }

    @Test
    public void registersAccountWithSecurityQuestion() throws Exception {
        // Built through a controller so the same login screen can later take the intent sent back
        // on success.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.btn_register).performClick();
        RegistrationActivity reg = (RegistrationActivity) AppRun.follow(2000);
        // User name and confirmation differ here, so the first Next must stop on the
        // required-input label.
        fillFirstPage(reg, "13900139001", "13900139009");
        ((CheckBox) reg.findViewById(R.id.receiveEmail)).setChecked(true);
        reg.findViewById(R.id.btnNext).performClick();
        assertTrue(reg.findViewById(R.id.requiredInput).isShown()); // the user names differ
        ((CheckBox) reg.findViewById(R.id.receiveEmail)).setChecked(false); // opt-in withdrawn
        type(reg, R.id.registerConfirmUsername, "13900139001");
        reg.findViewById(R.id.btnNext).performClick();
        // Awaited because the second page does not appear as the click returns; the wait gives up
        // after ten seconds.
        assertTrue(AppRun.await(() -> reg.findViewById(R.id.registrationSecondPage).isShown(), 10000));

        type(reg, R.id.userPassword, "abc123");
        type(reg, R.id.userConfirmPassword, "abc123");
        // Position 1 with a fresh row; the returned model is what the server check at the end
        // compares against.
        SecurityQuestionModel chosen = pickQuestion(reg, 1, false);
        assertEquals(chosen.getText(), text(reg, R.id.selectQuestion));
        type(reg, R.id.questionAnswer, "Beijing");
        reg.findViewById(R.id.btnNext2).performClick();
        // No wait here: the last page must be shown as soon as the click returns.
        assertTrue(reg.findViewById(R.id.registrationLastPage).isShown());

        ((CheckBox) reg.findViewById(R.id.agreeToc)).setChecked(true);
        // Message 0 skips the text check; the positive button confirms the submission.
        dialogAfter(reg.findViewById(R.id.btnNext2), 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.await(reg::isFinishing, 10000));
        // The login screen below comes back with the new account's name.
        Intent back = shadowOf(reg).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // Pausing, delivering the intent and resuming brings the existing login screen back with
        // the new user name filled in.
        login.pause().newIntent(back).resume();
        assertEquals("13900139001", text(login.get(), R.id.edit_username));

        // Title index 2 chosen in fillFirstPage comes back as Ms., and the withdrawn opt-in is
        // stored as 0 in sendMarketingEmails.
        JsonObject profile = profile("13900139001", "abc123");
        assertEquals("Lin", profile.get("lastName").getAsString());
        assertEquals("Ms.", profile.get("title").getAsString());
        assertEquals(0, profile.get("sendMarketingEmails").getAsInt());
        // Reads the account's questions in the current language and compares the first id with the
        // one picked.
        JsonObject q = call("GET", "/api/sessions/13900139001/securityquestions/" + AppData.getLang(), null, null);
        assertEquals(chosen.getId(), q.getAsJsonObject("questions").getAsJsonArray("$values").get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void firstPageRejectsMissingOrWrongNamesAndOffersLoginForTakenName() {
        RegistrationActivity reg = AppRun.launch(RegistrationActivity.class);
        reg.findViewById(R.id.btnNext).performClick();
        assertEquals(FIELDS_AND_TITLE, text(reg, R.id.requiredInput));

        fillFirstPage(reg, "1390013900", "1390013900"); // ten digits: not a mobile number
        reg.findViewById(R.id.btnNext).performClick();
        // A name failing the mobile-number check shows the mismatch error and hides the
        // required-input label.
        assertTrue(reg.findViewById(R.id.errUserNameNotMatch).isShown());
        assertFalse(reg.findViewById(R.id.requiredInput).isShown());

        // An existing account with this name makes the next Next run into the taken-name dialog.
        AppRun.backend().addUser("13900139002", "abc123", "Lei", "Wang");
        type(reg, R.id.registerUsername, "13900139002");
        type(reg, R.id.registerConfirmUsername, "13900139002");
        AlertDialog taken = dialogAfter(reg.findViewById(R.id.btnNext), R.string.registration_errorMessages_register209);
        taken.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Log in"
        assertTrue(AppRun.await(reg::isFinishing, 10000));
        // Choosing to log in finishes registration and carries the name over in AppData.uName,
        // never reaching the second page.
        assertEquals("13900139002", AppData.uName);
        assertFalse(reg.findViewById(R.id.registrationSecondPage).isShown());
    }

    @Test
    public void secondPageChecksPasswordAndQuestionAndLastPageNeedsTerms() {
        RegistrationActivity reg = AppRun.launch(RegistrationActivity.class);
        fillFirstPage(reg, "13900139003", "13900139003");
        reg.findViewById(R.id.btnNext).performClick();
        assertTrue(AppRun.await(() -> reg.findViewById(R.id.registrationSecondPage).isShown(), 10000));

        type(reg, R.id.userPassword, "abcdef"); // no digit
        type(reg, R.id.userConfirmPassword, "abcdeg");
        reg.findViewById(R.id.btnNext2).performClick();
        // Both errors show together: the format error for the digitless password and the mismatch
        // between abcdef and abcdeg.
        assertTrue(reg.findViewById(R.id.errPasswordNotMatch).isShown());
        assertTrue(reg.findViewById(R.id.errPasswordMismatch).isShown());

        type(reg, R.id.userPassword, "abc123");
        type(reg, R.id.userConfirmPassword, "abc123");
        // Picks position 2 into a row recycled from position 0, and leaves the answer empty.
        pickQuestion(reg, 2, true);
        AlertDialog noAnswer = dialogAfter(reg.findViewById(R.id.btnNext2), R.string.registration_messages_notInputAnswerAlert);
        noAnswer.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // go on without a question
        assertTrue(AppRun.await(() -> reg.findViewById(R.id.registrationLastPage).isShown(), 10000));
        // Going on without an answer drops the chosen question, so the field shows the default
        // label again.
        assertEquals(reg.getString(R.string.registration_labels_selectQuestion), text(reg, R.id.selectQuestion));
        // The terms box is still unticked, so the last page refuses with the terms message.
        dialogAfter(reg.findViewById(R.id.btnNext2), R.string.registration_errorMessages_mustAgreeToTerms);
    }

    @Test
    public void anEmptyQuestionListLeavesNoQuestionChosenWhenOpenedAgain() throws Exception {
        // A throwaway server on a free local port answers every path with status 200 and an empty
        // question list.
        HttpServer none = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        none.createContext("/", ex -> {
            byte[] body = "{\"status\":200,\"questions\":{\"$values\":[]}}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        none.start();
        AppRun.endpoint("http://127.0.0.1:" + none.getAddress().getPort());
        Field cache = SecurityQuestionData.class.getDeclaredField("securityQuestion");
        cache.setAccessible(true);
        // Clears the static cache so the screen has to fetch the empty list from this server.
        cache.set(null, null); // no list fetched yet
        try {
            RegistrationActivity first = AppRun.launch(RegistrationActivity.class);
            // The empty answer still fills the cache, while the screen reports the service error
            // in a dialog.
            assertTrue(AppRun.await(() -> SecurityQuestionData.getSecurityQuestion(AppData.getLang()) != null, 10000));
            assertEquals(first.getString(R.string.global_errorMessages_serviceAjaxErrorMessage), AppRun.lastDialog());

            // A second screen must use the cached empty list.
            RegistrationActivity again = AppRun.launch(RegistrationActivity.class);
            // The cached list is read on the main thread once a worker thread has posted the read.
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            // Spins for up to five seconds while the main looper has nothing queued, then runs
            // what the worker posted.
            for (long end = System.currentTimeMillis() + 5000; main.isIdle() && System.currentTimeMillis() < end; ) Thread.sleep(10);
            main.idle();
            // With no question to preselect, the field keeps the default select label.
            assertEquals(again.getString(R.string.registration_labels_selectQuestion), text(again, R.id.selectQuestion));
        } finally {
            none.stop(0);
            // Reset again so the empty list does not reach later tests sharing the static cache.
            cache.set(null, null);
        }
    }

    @Test
    public void questionsAreFetchedAgainInANewLanguage() {
        AppRun.launch(RegistrationActivity.class);
        assertTrue(AppRun.await(() -> SecurityQuestionData.getSecurityQuestion(AppData.getLang()) != null, 10000));
        String language = AppData.getLanguage();
        AppData.setLanguage("en".equals(language) ? "zh-CN" : "en"); // the user switches the app's language
        try {
            AppRun.launch(RegistrationActivity.class);
            // A non-null list under the new language key shows the list is fetched again after the
            // switch.
            assertTrue(AppRun.await(() -> SecurityQuestionData.getSecurityQuestion(AppData.getLang()) != null, 10000));
        } finally {
            // Restored in finally so a failed wait does not leave later tests in the switched
            // language.
            AppData.setLanguage(language);
        }
    }

    @Test
    public void completesProfileOfLoginWithoutOne() throws Exception {
        // A login without a profile makes the login lead to the bind screen rather than home.
        AppRun.backend().addUnboundLogin("13700137005", "abc123");
        LoginActivity login = AppRun.launch(LoginActivity.class);
        AppRun.submitLogin(login, "13700137005", "abc123", false);
        RegistrationBindActivity bind = (RegistrationBindActivity) AppRun.follow(15000);
        assertEquals(bind.getString(R.string.registration_instructions_registerException), text(bind, R.id.page1head));
        assertFalse(bind.findViewById(R.id.bindMobile).isShown());

        bind.findViewById(R.id.btnNext).performClick();
        assertEquals(FIELDS_AND_TITLE, text(bind, R.id.requiredInput));
        type(bind, R.id.bindFirstname, "Fang");
        type(bind, R.id.bindLastname, "Zhou");
        bind.findViewById(R.id.btnUserTitle).performClick();
        // Title index 1, later stored as Mr.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        bind.findViewById(R.id.btnNext).performClick();
        assertTrue(bind.findViewById(R.id.bindLastPage).isShown());
        AlertDialog terms = dialogAfter(bind.findViewById(R.id.btnNext2), R.string.registration_errorMessages_mustAgreeToTerms);
        terms.dismiss();
        ((CheckBox) bind.findViewById(R.id.agreeToc)).setChecked(true);
        bind.findViewById(R.id.btnNext2).performClick();
        assertTrue(AppRun.await(bind::isFinishing, 10000));
        // The bind screen reports success to its caller with result code 200.
        assertEquals(200, shadowOf(bind).getResultCode());

        // Hands bind's result to the login screen by hand, with bind's own intent as the request,
        // after which the login completes.
        shadowOf(login).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), null);
        assertTrue(AppRun.await(login::isFinishing, 15000)); // the login goes through now
        JsonObject profile = profile("13700137005", "abc123");
        assertEquals("Fang", profile.get("firstName").getAsString());
        assertEquals("Zhou", profile.get("lastName").getAsString());
        assertEquals("Mr.", profile.get("title").getAsString());
    }

    /**
     * Fills the first page with the given names, fixed first and last names, and title index 2 of
     * the title list.
     */
    private static void fillFirstPage(RegistrationActivity reg, String user, String confirm) {
        type(reg, R.id.registerUsername, user);
        type(reg, R.id.registerConfirmUsername, confirm);
        type(reg, R.id.registerFirstname, "Mei");
        type(reg, R.id.registerLastname, "Lin");
        reg.findViewById(R.id.btnUserTitle).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
    }

    /**
     * Opens the question picker, taps the row at position (in the row view that the list recycles
     * from position 0, which has the check mark of the preselected first question, if recycled)
     * and hands the answer back to the registration screen.
     */
    private static SecurityQuestionModel pickQuestion(RegistrationActivity reg, int position, boolean recycled) {
        reg.findViewById(R.id.selectQuestion).performClick();
        Activity picker = AppRun.follow(10000);
        assertTrue(picker instanceof SecurityQuestionListSelecterActivity);
        ListView list = picker.findViewById(R.id.questionList);
        SecurityQuestionModel q = SecurityQuestionData.getSecurityQuestion(AppData.getLang()).get(position);
        // When recycled, the row for position 0 is built first, and with the first question
        // preselected its check mark must be visible.
        View row = recycled ? list.getAdapter().getView(0, null, list) : null;
        assertTrue(row == null || row.findViewById(R.id.imageView1).getVisibility() == View.VISIBLE);
        // Rebinding that row to the tapped position must hide the check mark, as the tapped
        // question is not the preselected one.
        row = list.getAdapter().getView(position, row, list);
        assertEquals(q.getText(), ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.imageView1).getVisibility());
        row.performClick();
        // -1 is the default, so a missing id extra fails the comparison.
        assertEquals(q.getId(), shadowOf(picker).getResultIntent().getIntExtra("id", -1));
        // The picker's result is handed to the registration screen by hand, using the picker's own
        // intent as the request.
        shadowOf(reg).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return q;
    }

    /** Clicks the button and waits for the dialog that the app then shows, with the given message unless 0. */
    public static AlertDialog dialogAfter(View button, int message) {
        // Remembers the current latest dialog, because a new dialog is recognised only by being a
        // different instance.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        button.performClick();
        // The wait's result is ignored; the assertion below reports no dialog after up to ten
        // seconds.
        AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no dialog", d != before && d.isShowing());
        if (message != 0) assertEquals(button.getContext().getString(message), shadowOf(d).getMessage().toString());
        return d;
    }

    /**
     * The view must be an EditText or the cast fails; its whole text is replaced.
     */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Signs in at the backend as any client would and reads the profile. */
    public static JsonObject profile(String user, String password) throws Exception {
        // Signs in through AppRun to get the credential for the users call, then takes its profile
        // object.
        return call("GET", "/api/users/", null, AppRun.signIn(user, password)).getAsJsonObject("profile");
    }
}
