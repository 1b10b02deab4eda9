/*
 * Robolectric tests drive the forgotten-password flow from the login screen to a reset password,
 * checked by fetching the profile with the new password. The account step leads to a
 * security-question page when the account has a question, or straight to a texted-code page when
 * it has none. start opens login and submits the user id, next presses btnNext and requires
 * another ForgetPasswordActivity, and resetDone confirms the final dialog and expects
 * MainActivity. page builds the intents the steps pass along, so later pages can be launched
 * directly by number. assertError checks the inline error text, and assertMessage checks for a
 * dialog that starts no screen.
 */
package com.accenture.lincoln.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.accenture.lincoln.AppRun;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.lincoln.mlmchina.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.accenture.lincoln.AppRun.call;
import static com.accenture.lincoln.view.RegistrationJobsTest.dialogAfter;
import static com.accenture.lincoln.view.RegistrationJobsTest.profile;
import static com.accenture.lincoln.view.RegistrationJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 and 8: reset a forgotten password through the security question or the texted code. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordJobsTest {

    @Before
    public void setUp() {
        // Each test starts from AppRun.prepare and uses its own account ids, so no test relies on
        // another's registrations.
        AppRun.prepare();
    }

    @Test
    public void resetsPasswordThroughSecurityQuestion() throws Exception {
        // The account is registered through the API with security question 3 and answer "Wuhan",
        // so the flow reaches the question page; the assertion below expects that question's text.
        call("POST", "/api/users/", "{\"userId\":\"13600136007\",\"password\":\"abc123\",\"firstName\":\"Na\",\"lastName\":\"Li\","
                + "\"phoneNumber\":\"13600136007\",\"securityQuestions\":[{\"id\":3,\"answer\":\"Wuhan\"}]}", null);
        Activity step = start("13600136007");
        assertEquals("In which city were you born?", ((TextView) step.findViewById(R.id.questionField)).getText().toString());
        // Lower case and a trailing space must still be accepted, or next() fails its instanceof
        // check because the flow stays on the question page.
        type(step, R.id.userQuestionAnswer, "wuhan ");
        step = next(step);
        type(step, R.id.passwordNew, "new456");
        type(step, R.id.passwordConfirm, "new456");
        resetDone(step);
        // The profile fetch logs in with the new password, so it only succeeds if the reset
        // reached the backend.
        assertEquals("Li", profile("13600136007", "new456").get("lastName").getAsString());
    }

    @Test
    public void resetsPasswordThroughTextedCode() throws Exception {
        // This account has no security question, so the account step skips the question page.
        AppRun.backend().addUser("13600136008", "abc123", "Lei", "Wang");
        Activity step = start("13600136008"); // no question: straight to the code request
        assertEquals("Reset by text message", ((TextView) step.findViewById(R.id.btnNext)).getText().toString());
        // Asking for the text shows the temporary-password-sent dialog, and its positive button
        // opens the code-entry page.
        dialogAfter(step.findViewById(R.id.btnNext), R.string.registration_instructions_temporaryPwSent).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        step = AppRun.follow(2000);
        // The code is read from the backend for this account, so the test does not depend on how
        // it is generated.
        type(step, R.id.resetPasswordByToken_passwordToken, AppRun.backend().resetCode("13600136008"));
        type(step, R.id.resetPasswordByToken_passwordNew, "new789");
        type(step, R.id.resetPasswordByToken_passwordConfirm, "new789");
        resetDone(step);
        assertEquals("Wang", profile("13600136008", "new789").get("lastName").getAsString());
    }

    @Test
    public void accountAndAnswerStepsRejectBadInput() {
        // Launched with no extras, the screen shows the account step with its userId field.
        ForgetPasswordActivity step = AppRun.launch(ForgetPasswordActivity.class);
        assertError(step, "User name is required.");
        type(step, R.id.userId, "li.na@example");
        assertError(step, "User name: please enter a valid email address or mobile number.");
        type(step, R.id.userId, "13600136000");
        // A well-formed id with no account gives the error dialog, and the user stays on the same
        // step.
        assertMessage(R.string.registration_errorMessages_forgotPassword312, step); // no such account

        // page(1, ...) opens the question page directly, and an empty answer is refused inline.
        Activity answer = AppRun.launch(page(1, "13600136000"));
        assertError(answer, "Answer is required.");
        AppRun.backend().addUser("13600136009", "abc123", "Lei", "Wang");
        // This account has no security question, so the answer "Wuhan" is reported as incorrect.
        answer = AppRun.launch(page(1, "13600136009"));
        type(answer, R.id.userQuestionAnswer, "Wuhan");
        assertMessage(R.string.registration_errorMessages_securityQuestionIncorrect, answer);
    }

    @Test
    public void newPasswordAndCodeFollowTheRules() {
        // Page 3 is the new-password page; its rules show as inline errors, so the account does
        // not need to exist.
        Activity reset = AppRun.launch(page(3, "13600136001"));
        type(reset, R.id.passwordNew, "abcdef"); // no digit
        assertError(reset, "The password must be 6 to 10 characters and contain letters and digits.");
        type(reset, R.id.passwordNew, "abc123");
        type(reset, R.id.passwordConfirm, "abc124");
        assertError(reset, "The passwords do not match.");

        // Page 4 is the texted-code page. Each assertError taps Next again, and the errDesc text
        // holds both the code-length error and the password-equals-user-name error.
        Activity code = AppRun.launch(page(4, "li.na@example.cn"));
        type(code, R.id.resetPasswordByToken_passwordToken, "12345");
        type(code, R.id.resetPasswordByToken_passwordNew, "li.na@example.cn");
        type(code, R.id.resetPasswordByToken_passwordConfirm, "li.na@example.cn");
        assertError(code, "The security code has 6 characters.");
        assertError(code, "The password must not be the same as the user name.");
        AppRun.backend().addUser("13600136002", "abc123", "Lei", "Wang");
        code = AppRun.launch(page(4, "13600136002"));
        // No code was requested for this account, so 000000 gets the incorrect-code dialog rather
        // than an inline error.
        type(code, R.id.resetPasswordByToken_passwordToken, "000000"); // none was sent
        type(code, R.id.resetPasswordByToken_passwordNew, "new789");
        type(code, R.id.resetPasswordByToken_passwordConfirm, "new789");
        assertMessage(R.string.registration_errorMessages_securityCodeIncorrect, code);
    }

    /** Login → "Forgot password" → the user id → the step the account leads to. */
    private static Activity start(String user) {
        LoginActivity login = AppRun.launch(LoginActivity.class);
        login.findViewById(R.id.btn_forgotPassword).performClick();
        // This picks up the screen started by the Forgot password button, which is the account
        // step where the id is typed.
        Activity step = AppRun.follow(2000);
        type(step, R.id.userId, user);
        return next(step);
    }

    private static Activity next(Activity step) {
        step.findViewById(R.id.btnNext).performClick();
        // The wait is longer than the 2000 used for local navigation because moving on waits on a
        // server reply. The assertion message lists the old screen's texts, so a failure shows
        // which error stopped it.
        Activity next = AppRun.follow(10000);
        assertTrue(AppRun.texts(step), next instanceof ForgetPasswordActivity);
        return next;
    }

    /** Saves the new password, acknowledges the message and lands on the main screen. */
    private static void resetDone(Activity step) {
        AlertDialog done = dialogAfter(step.findViewById(R.id.btnNext), R.string.registration_messages_passwordResetDone);
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The step finishes only after the dialog's positive button, and the screen it starts must
        // be MainActivity.
        assertTrue(AppRun.await(step::isFinishing, 10000));
        assertEquals(MainActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());
    }

    /** The step as the previous one starts it (securityQuestionId 3 forwarded from the account step). */
    private static Intent page(int number, String user) {
        // These are the extras the steps pass on: the user id, question id 3, pageNumber choosing
        // the step, and showTwoButton.
        return new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class).putExtra("userId", user)
                .putExtra("securityQuestionId", 3).putExtra("pageNumber", number).putExtra("showTwoButton", true);
    }

    private static void assertMessage(int message, Activity step) {
        dialogAfter(step.findViewById(R.id.btnNext), message);
        // No screen may have been started, so the message leaves the user on the same step.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Next shows the message among the step's errors. */
    private static void assertError(Activity step, String message) {
        step.findViewById(R.id.btnNext).performClick();
        TextView e = step.findViewById(R.id.errDesc);
        // isShown needs errDesc and all its parents to be visible; the failure message carries the
        // actual text.
        assertTrue(e.getText().toString(), e.isShown() && e.getText().toString().contains(message));
    }
}
