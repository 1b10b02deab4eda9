/*
 * Tests the message center against the test backend. A logged-in primary driver of VIN receives an
 * access request from another driver, made through backend helpers and the REST API. The tests
 * then drive the settings badge, the message list, the detail screen and its delete, approve and
 * deny actions. MessageCenterModel keeps one static message list that all these screens read, so
 * setUp clears it with messageLogout alongside fresh user data. The helpers return the requesting
 * driver's session, so tests can check that driver's vehicle status and messages at the backend.
 */
package com.accenture.lincoln.view.settings;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.accenture.lincoln.AppRun;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.MessageListData;
import com.accenture.lincoln.data.UserDataInterface;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.MessageCenterModel;
import com.google.gson.JsonObject;
import com.lincoln.mlmchina.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static com.accenture.lincoln.AppRun.call;
import static com.accenture.lincoln.AppRun.lastDialog;
import static com.accenture.lincoln.AppRun.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 35 (message center: badge, list, detail, delete) and 36 (approve or deny an access request). */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * Every driver in these tests is linked to this one vehicle, and every user signs in with PW.
     */
    private static final String VIN = "1LNXK1234GR800001";
    private static final String PW = "abc123";

    @Before
    public void setUp() {
        AppRun.prepare();
        AppData.getInstance().getData().setUserData(new UserDataInterface());
        // Clears the static message list so a count or list from an earlier test is not seen.
        MessageCenterModel.messageLogout();
    }

    @Test
    public void messageCenterShowsTheUnreadBadgeOpensAMessageAndDeletesIt() throws IOException {
        loginAsPrimaryDriver("13800800001", "13800800011");
        SettingMainActivity settings = AppRun.launch(SettingMainActivity.class);
        TextView badge = settings.findViewById(R.id.settings_message_number);
        // The badge fills in after an asynchronous fetch, so it is polled for the single unread
        // request.
        assertTrue(AppRun.await(() -> "1".equals(badge.getText().toString()), 5000));

        settings.findViewById(R.id.messageCenter).performClick();
        MessageCenterActivity center = (MessageCenterActivity) AppRun.follow(1000);
        ListView list = center.findViewById(R.id.message_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Vehicle access request", ((TextView) row.findViewById(R.id.itemTitle)).getText().toString());
        MessageDetailActivity detail = open(list, 0);
        assertTrue(AppRun.texts(detail).contains("Mei Li asks for access to your vehicle " + VIN));
        // Opening the detail sets isRead to 1 on the first entry of the model's list.
        assertEquals(1, MessageCenterModel.getMessageList().getMessageList().get(0).getIsRead());

        detail.findViewById(R.id.btnDelete).performClick();
        // Confirms the delete dialog with its positive button.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.await(detail::isFinishing, 5000));
        // The deletion is checked at the backend with the app's own session, not just on screen.
        assertEquals(0, messages(LoginModel.getAuthToken()).size());
    }

    @Test
    public void approvingARequestAuthorizesTheOtherDriverOnce() throws IOException {
        String other = loginAsPrimaryDriver("13800800002", "13800800012");
        MessageDetailActivity detail = openFirstMessage();
        // An access request's detail shows the approve and deny actions.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.message_detail_actions).getVisibility());
        detail.findViewById(R.id.btn_auth).performClick();
        assertTrue(AppRun.await(() -> "The request has been accepted.".equals(lastDialog()), 5000));
        assertFalse(detail.findViewById(R.id.btn_auth).isShown());
        // The vehicle status read with the requester's session shows the grant.
        assertEquals("AUTHORIZED", status(other).get("authorization").getAsString());
        // The requester's first listed message carries the answer's subject.
        assertEquals("Access approved", lastSubject(other));
        // Reopening the message from the list shows who answered, and the approve button stays
        // hidden.
        MessageDetailActivity again = openFirstMessage();
        assertTrue(AppRun.texts(again).contains("Lei Wang accepted this request on"));
        assertFalse(again.findViewById(R.id.btn_auth).isShown());
    }

    @Test
    public void denyingARequestLeavesTheOtherDriverWithoutAccessAndCannotBeUndone() throws IOException {
        String other = loginAsPrimaryDriver("13800800003", "13800800013");
        MessageDetailActivity detail = openFirstMessage();
        // Both detail screens are opened before either answers, so the second one still shows its
        // buttons after the first has denied.
        MessageDetailActivity before = openFirstMessage(); // a second screen opened before the answer
        detail.findViewById(R.id.btn_deny).performClick();
        assertTrue(AppRun.await(() -> "The request has been denied.".equals(lastDialog()), 5000));
        assertFalse(detail.findViewById(R.id.btn_auth).isShown());
        // After a denial, the requester's status has no authorization field at all.
        assertNull(status(other).get("authorization"));
        assertEquals("Access denied", lastSubject(other));
        assertTrue(AppRun.texts(openFirstMessage()).contains("Lei Wang denied this request on"));
        // A second answer from the screen opened before is refused, and its buttons go.
        before.findViewById(R.id.btn_auth).performClick();
        assertTrue(AppRun.await(() -> "This request has already been handled.".equals(lastDialog()), 5000));
        assertFalse(before.findViewById(R.id.btn_auth).isShown());
        // The refused second answer leaves the requester's status unchanged.
        assertNull(status(other).get("authorization"));
    }

    @Test
    public void editModeDeletesRowsUntilTheEmptyView() throws IOException {
        loginAsPrimaryDriver("13800800004", "13800800014");
        // A second driver's request makes two rows in the list.
        requestAccess("13800800024");
        MessageCenterActivity center = openCenter();
        ListView list = center.findViewById(R.id.message_list);
        assertEquals(2, list.getAdapter().getCount());
        // A message fetch of the settings screen comes back after the list opened.
        MessageListData shown = MessageCenterModel.getMessageList();
        new MessageCenterModel().updateMessage();
        assertTrue(AppRun.await(() -> MessageCenterModel.getMessageList() != shown, 5000));

        center.findViewById(R.id.message_list_edit_btn).performClick();
        // Row 0 is deleted twice, with left counting 1 then 0; after each delete the model size
        // and the adapter count must both reach left.
        for (int left = 1; left >= 0; left--) {
            View delete = list.getAdapter().getView(0, null, list).findViewById(R.id.deleteItem);
            assertEquals(View.VISIBLE, delete.getVisibility());
            delete.performClick();
            press(DialogInterface.BUTTON_POSITIVE);
            // Copied into a final local because the lambda cannot capture the changing loop
            // variable.
            int expected = left;
            assertTrue(AppRun.await(() -> MessageCenterModel.getMessageList().getMessageList().size() == expected, 5000));
            assertEquals(left, list.getAdapter().getCount());
        }
        // With no rows left, the list is hidden, the empty view shows and edit is disabled.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, center.findViewById(R.id.message_list_no_message).getVisibility());
        assertFalse(center.findViewById(R.id.message_list_edit_btn).isEnabled());
        assertEquals(0, messages(LoginModel.getAuthToken()).size());
    }

    @Test
    public void deletingAMessageAlreadyGoneShowsAnErrorAndKeepsTheScreen() throws IOException {
        loginAsPrimaryDriver("13800800005", "13800800015");
        MessageDetailActivity detail = openFirstMessage();
        // The message is deleted at the backend behind the open screen, using the app's session,
        // so the screen's own delete finds it gone.
        int id = MessageCenterModel.getMessageList().getMessageList().get(0).getMessageId();
        call("DELETE", "/api/messagecenters/" + id + "/", null, LoginModel.getAuthToken());
        detail.findViewById(R.id.btnDelete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.await(() -> "The message could not be deleted. Please try again.".equals(lastDialog()), 5000));
        // A failed delete keeps the detail screen open.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void theNextUserToLogInDoesNotCountTheFormerUsersMessages() throws IOException {
        loginAsPrimaryDriver("13800800006", "13800800016");
        TextView badge = AppRun.launch(SettingMainActivity.class).findViewById(R.id.settings_message_number);
        assertTrue(AppRun.await(() -> "1".equals(badge.getText().toString()), 5000));
        // After logout and a login by another user, the unread count starts at 0 instead of
        // carrying the former user's one message.
        LoginModel.doLogout();
        AppRun.login("13800800007", PW);
        assertEquals(0, MessageCenterModel.countUnReadMessage());
    }

    /** Logs in as the primary driver of VIN, to whom another driver has sent an access request. */
    private static String loginAsPrimaryDriver(String user, String other) throws IOException {
        AppRun.login(user, PW);
        // The logged-in user is made the AUTHORIZED driver of VIN before any request arrives.
        AppRun.backend().addVehicle(user, VIN, "AUTHORIZED");
        return requestAccess(other);
    }

    /** Another driver's phone asks for access to VIN; returns that driver's session. */
    private static String requestAccess(String other) throws IOException {
        // The requester is named Mei Li, the name the detail text shows.
        AppRun.backend().addUser(other, PW, "Mei", "Li");
        // The requester is linked to VIN with a null status and sends the request with its own
        // session; the reply body must report status 200.
        AppRun.backend().addVehicle(other, VIN, null);
        String auth = AppRun.signIn(other, PW);
        assertEquals(200, call("POST", "/api/vehicles/" + VIN + "/drivers/accessrequest/", "", auth).get("status").getAsInt());
        return auth;
    }

    /** Settings, once its message fetches have come back and the badge is redrawn, then the message center. */
    private static MessageCenterActivity openCenter() {
        SettingMainActivity settings = AppRun.launch(SettingMainActivity.class);
        TextView badge = settings.findViewById(R.id.settings_message_number);
        // The await result is not checked, so a timeout here lets the test go on and fail at a
        // later assertion instead.
        AppRun.await(() -> MessageCenterModel.getMessageList() != null
                && badge.getText().toString().equals(String.valueOf(MessageCenterModel.countUnReadMessage())), 5000);
        settings.findViewById(R.id.messageCenter).performClick();
        return (MessageCenterActivity) AppRun.follow(1000);
    }

    private static MessageDetailActivity openFirstMessage() {
        return open(openCenter().findViewById(R.id.message_list), 0);
    }

    private static MessageDetailActivity open(ListView list, int position) {
        // The click carries the adapter's item id for that row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        return (MessageDetailActivity) AppRun.follow(5000);
    }

    private static com.google.gson.JsonArray messages(String auth) throws IOException {
        // Reads the messages array nested under "messages" and "$values" in the backend reply.
        return call("GET", "/api/messagecenters", null, auth).getAsJsonObject("messages").getAsJsonArray("$values");
    }

    private static String lastSubject(String auth) throws IOException {
        // Returns the subject of the first element of that array.
        return messages(auth).get(0).getAsJsonObject().get("messageSubject").getAsString();
    }

    private static JsonObject status(String auth) throws IOException {
        // Returns the vehicle's vehiclestatus object as seen by the given session.
        return call("GET", "/api/vehicles/" + VIN + "/status", null, auth).getAsJsonObject("vehiclestatus");
    }
}
