/*
 * Drives the login screen through each social sign-in path under Robolectric. Each provider's app
 * is faked: its package is registered with the shadow package manager, and a result intent is
 * handed back to the screen's pending for-result request. The bound helper creates the provider
 * binding directly at the test backend, while the QQ test walks the bind screen for an account the
 * backend does not know yet. The WeChat test plays the code exchange by posting a prebuilt
 * BaseResponse to the screen's own HTTP handler. Every login test ends in assertLoggedIn, which
 * checks the screen result, LoginModel and the user id on the profile.
 */
package com.accenture.lincoln.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ListView;

import com.accenture.lincoln.AppRun;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.UserDataInterface;
import com.accenture.lincoln.model.AvdModel;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.bean.response.GetWeChatTokenResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.lincoln.mlmchina.R;
import com.lincoln.mlmchina.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static com.accenture.lincoln.AppRun.call;
import static com.accenture.lincoln.view.RegistrationJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4 (log in through QQ, WeChat or Weibo) and job 5 for a social account not yet bound. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginJobsTest {

    @Before
    public void setUp() {
        // Each test starts from AppRun.prepare and a fresh UserDataInterface, so login state read
        // by the screens begins empty.
        AppRun.prepare();
        AppData.getInstance().getData().setUserData(new UserDataInterface());
    }

    @Test
    public void newQqAccountIsBoundThenLoggedIn() throws Exception {
        // The package is registered before the screen is launched, so any lookup of installed apps
        // during the screen's start already finds it.
        install("com.tencent.mobileqq");
        LoginActivity login = AppRun.launch(LoginActivity.class);
        login.findViewById(R.id.btn_QQ).performClick();
        // The QQ app answers the sign-in request.
        answer(login, new Intent().putExtra("access_token", "qq-token-801").putExtra("openid", "QQ801"));
        // After the token arrives, the login screen starts the bind screen for a result;
        // nextForResult polls for that request for up to five seconds.
        ShadowActivity.IntentForResult bindRequest = nextForResult(login);
        // The bind screen is launched with the login screen's own request intent, so it receives
        // whatever extras the login screen put on it.
        RegistrationBindActivity bind = AppRun.launch(bindRequest.intent, RegistrationBindActivity.class);

        type(bind, R.id.bindFirstname, "Lei");
        type(bind, R.id.bindLastname, "Wang");
        bind.findViewById(R.id.btnUserTitle).performClick();
        ListView titles = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Position 1 of the title dialog is picked, with its row view built from the adapter as a
        // real tap would supply it.
        titles.performItemClick(titles.getAdapter().getView(1, null, titles), 1, 1);
        // The contact pairs are email and mobile: both empty, only an email, and a mobile of seven
        // digits; the loop asserts that each shows alternativeError.
        String[][] contacts = {{"", ""}, {"lei@mail", ""}, {"", "1380080"}};
        for (String[] c : contacts) {
            type(bind, R.id.bindEmail, c[0]);
            type(bind, R.id.bindMobile, c[1]);
            bind.findViewById(R.id.btnNext).performClick();
            assertEquals(View.VISIBLE, bind.findViewById(R.id.alternativeError).getVisibility());
        }
        // The loop's last pair left the email empty, so only the mobile changes here, to the
        // eleven digits that later become the user id.
        type(bind, R.id.bindMobile, "13800800801");
        bind.findViewById(R.id.btnNext).performClick();
        ((CheckBox) bind.findViewById(R.id.agreeToc)).setChecked(true);
        bind.findViewById(R.id.btnNext2).performClick();
        assertTrue(AppRun.await(bind::isFinishing, 5000));
        // Stands in for the system delivering the finished bind screen's result code, with no
        // data, back to the login screen under the original request.
        shadowOf(login).receiveResult(bindRequest.intent, shadowOf(bind).getResultCode(), null);

        assertLoggedIn(login, LoginActivity.LOGIN_TYPE_QQ, "13800800801");
    }

    @Test
    public void weiboLoginOfABoundAccountAsksForNoPin() throws Exception {
        // The binding exists before the screen starts; Weibo passes a null openId, and its uid
        // travels in the answer bundle instead.
        bound("weibo", "wb-token-802", null, "13800800802");
        install("com.sina.weibo");
        LoginActivity login = AppRun.launch(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.login_checkBox)).setChecked(true);
        login.findViewById(R.id.btn_WeiBo).performClick();
        // Weibo's answer is a bundle of strings, including expires_in as "3600" rather than an
        // int.
        Bundle weibo = new Bundle();
        weibo.putString("uid", "WB802");
        weibo.putString("access_token", "wb-token-802");
        weibo.putString("expires_in", "3600");
        answer(login, new Intent().putExtras(weibo));

        // No screen is answered between the provider reply and this check, so login has to
        // complete without any further input.
        assertLoggedIn(login, LoginActivity.LOGIN_TYPE_WEIBO, "13800800802");
    }

    @Test
    public void weChatLoginExchangesTheCodeFromTheWeChatApp() throws Exception {
        bound("wechat", "wx-token-803", "WX803", "13800800803");
        install("com.tencent.mm");
        // A controller is used instead of AppRun.launch so the test can pause and resume the
        // screen around the trip to the WeChat app.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.btn_wechat).performClick();
        controller.pause();
        // The WeChat app hands its code to the app's entry screen, then the login screen resumes.
        assertTrue(AppRun.follow(1000) instanceof WXEntryActivity);
        // WeChatRespCode is a static field on LoginActivity: the entry screen sets it, and the
        // assertion after resume shows that resuming clears it.
        assertNotNull(LoginActivity.WeChatRespCode);
        controller.resume();
        assertNull(LoginActivity.WeChatRespCode);
        // The code is exchanged at api.weixin.qq.com; WeChat's reply reaches the screen as the
        // network would hand it over.
        BaseResponse reply = new BaseResponse();
        // The method name and return code 200 are what this reply claims to be; the token and
        // openid match the values the bound helper registered.
        reply.setMethodName("getWeChatToken");
        reply.setReturnCode(200);
        reply.populateFromJSONObject("{\"access_token\":\"wx-token-803\",\"expires_in\":7200,\"openid\":\"WX803\"}"
                .getBytes(StandardCharsets.UTF_8), GetWeChatTokenResponseBean.class);
        // The reply travels in the message's data bundle under BaseResponse.HTTP_RESPONSE and is
        // delivered on the main looper through sendToTarget.
        Message msg = login.getHttpHandler().obtainMessage(9999);
        msg.getData().putSerializable(BaseResponse.HTTP_RESPONSE, reply);
        msg.sendToTarget();

        assertLoggedIn(login, LoginActivity.LOGIN_TYPE_WECHAT, "13800800803");
    }

    @Test
    public void weiboWebLoginTakesTheCodeFromTheReceiverRedirect() {
        // The web login screen is started on its own with SOCIAL_TYPE set to Weibo; no login
        // screen is involved.
        SocialMediaLoginActivity web = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), SocialMediaLoginActivity.class)
                .putExtra(SocialMediaLoginActivity.SOCIAL_TYPE, LoginActivity.LOGIN_TYPE_WEIBO), SocialMediaLoginActivity.class);
        WebView page = web.findViewById(R.id.social_login_webView);
        // The shadow exposes the installed WebViewClient, so page starts can be fed in directly
        // without loading any page.
        WebViewClient client = shadowOf(page).getWebViewClient();
        String receiver = "https://openapi.baidu.com/social/oauth/2.0/receiver";
        // A receiver address without a query string leaves the screen open; the main looper is
        // idled so any work it posted has run before the check.
        client.onPageStarted(page, receiver, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(web.isFinishing());
        client.onPageStarted(page, receiver + "?code=5c1e9a07", null); // Weibo's redirect with the code
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());
        // The value of the code query parameter comes back unchanged in the result intent under
        // the key TOKEN.
        assertEquals("5c1e9a07", shadowOf(web).getResultIntent().getStringExtra("TOKEN"));
    }

    private static void assertLoggedIn(LoginActivity login, int loginType, String userId) {
        // Waits up to fifteen seconds for the screen to finish and, on failure, reports the
        // screen's visible texts.
        assertTrue(AppRun.texts(login), AppRun.await(login::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(LoginModel.isLogin());
        assertEquals(loginType, LoginModel.getLoginData().getLoginType());
        assertEquals(userId, AvdModel.getUserProfile().getUserId());
    }

    /** The provider account was bound to a profile before, e.g. on another phone. */
    private static void bound(String plat, String token, String openId, String phone) throws Exception {
        // Builds an assertion through the app's own LoginModel.getAssertion, with the platform
        // name, token and openId, and the issuer formed as plat + ".com", for example "weibo.com".
        String jwt = LoginModel.getAssertion(plat, "app", token, plat + ".com", "a uniqueID", "urn:com:ibm:cloudidentity:social", 0, openId);
        // The assertion is URL-encoded because it goes into a form body for the JWT-bearer grant;
        // the access_token of the reply is the lighthouse token.
        String lh = call("POST", "/EAI/oauth/token", "grant_type=urn:ietf:params:oauth:grant-type:jwt-bearer&assertion="
                + URLEncoder.encode(jwt, StandardCharsets.UTF_8), null)
                .get("access_token").getAsString();
        // Creating a user with that lighthouse token and the phone number binds the provider
        // account to that phone.
        call("POST", "/api/users/", "{\"lighthouseToken\":\"" + lh + "\",\"phoneNumber\":\"" + phone + "\"}", null);
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The provider's app answers the request that the login screen sent it. */
    private static void answer(LoginActivity login, Intent result) {
        // Takes the next pending for-result request and answers it with RESULT_OK and the given
        // data.
        shadowOf(login).receiveResult(nextForResult(login).intent, Activity.RESULT_OK, result);
    }

    private static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        // A one-element array lets the polling lambda store what it fetched, since a lambda can
        // only capture effectively final locals; the shadow hands back the next queued request on
        // each call.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        assertTrue(AppRun.await(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null, 5000));
        return next[0];
    }
}
