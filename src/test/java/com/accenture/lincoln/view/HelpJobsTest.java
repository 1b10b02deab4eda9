/*
 * Robolectric tests cover the help screens reached from MainActivity. The roadside-assistance and
 * support-contact rows both confirm a phone number in a dialog and then start an ACTION_CALL
 * intent. The support screen also opens the FAQ and the website, and Settings → About shows the
 * version and loads the terms from assets. The app field, set in setUp, gives each test the
 * application's started-activity queue; tests clear it after launching MainActivity.
 * assertCallsSupportLine takes the next entry from that queue, so it must come right after the
 * press that places the call.
 */
package com.accenture.lincoln.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.accenture.lincoln.AppRun;
import com.accenture.lincoln.config.AppConfigData;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.accenture.lincoln.view.settings.AboutActivity;
import com.accenture.lincoln.view.settings.SettingMainActivity;
import com.accenture.lincoln.view.settings.TocAndFaqActivity;
import com.lincoln.mlmchina.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;

import static com.accenture.lincoln.AppRun.lastDialog;
import static com.accenture.lincoln.AppRun.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 31-34: roadside assistance, the support screen, the FAQ and About with the terms. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = AppRun.prepare();
    }

    private void assertCallsSupportLine() {
        // This removes one entry from the application's started-activity queue, so earlier unread
        // entries would be read here instead of the call.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-555-0100", call.getDataString());
    }

    @Test
    public void roadsideAssistanceConfirmsTheNumberAsksForThePhonePermissionThenCalls() {
        // With CALL_PHONE denied, confirming the number asks for the permission instead of
        // calling.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = AppRun.launch(MainActivity.class);
        // This drops the screens MainActivity started while launching, so the next queued intent
        // is the one caused by this click.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.menu_assistance).performClick();
        assertEquals("400-555-0100", lastDialog());
        press(DialogInterface.BUTTON_POSITIVE);
        // 5 is the request code the screen asks with, and the grant below must be delivered with
        // the same code.
        assertEquals(5, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());

        // The permission is granted before the result is delivered, so any permission check made
        // while handling the result passes.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission result is delivered by hand; handling it places the call that the next
        // line reads from the queue.
        main.onRequestPermissionsResult(5, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertCallsSupportLine();
    }

    @Test
    public void supportRowsOpenTheFaqTheOwnerSiteAndTheSupportCall() {
        MainActivity main = AppRun.launch(MainActivity.class);
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.menu_support).performClick();
        SupportActivity support = (SupportActivity) AppRun.follow(1000);
        // The support screen is identified by its texts beginning with its title label.
        assertTrue(AppRun.texts(support).startsWith(support.getString(R.string.support_labels_title)));

        support.findViewById(R.id.support_faq).performClick();
        Activity faq = AppRun.follow(1000);
        assertTrue(faq instanceof TocAndFaqActivity);
        assertEquals("faq", faq.getIntent().getStringExtra("key"));

        support.findViewById(R.id.support_website).performClick();
        Activity web = AppRun.follow(1000);
        assertTrue(web instanceof LincolnWebSiteActivity);
        // The website row passes the SSO site address under URL_KEY.
        assertEquals(AppConfigData.SSO_WEB_SITE, web.getIntent().getStringExtra("URL_KEY"));

        support.findViewById(R.id.support_contact).performClick();
        assertEquals("400-555-0100", lastDialog());
        press(DialogInterface.BUTTON_POSITIVE);
        assertCallsSupportLine();
    }

    @Test
    public void faqShowsTheAnswersAndScrollsOnceToTheAskedSection() {
        // The jump extra names the anchor to scroll to once the page has loaded.
        Intent ask = new Intent(app, TocAndFaqActivity.class).putExtra("key", "faq").putExtra("jump", "sec22");
        TocAndFaqActivity faq = AppRun.launch(ask, TocAndFaqActivity.class);
        assertTrue(AppRun.texts(faq).startsWith(faq.getString(R.string.settings_labels_FAQTitle)));
        WebView web = faq.findViewById(R.id.webTocAndFaq);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        // The FAQ is loaded as HTML data that ends with the faq string resource, with the asset
        // folder as base URL; the data must contain the anchor named by jump.
        assertTrue(page.data.endsWith(faq.getString(R.string.faq_messages_faq)));
        assertTrue(page.data.contains("id=\"sec22\""));

        // This fires the page-finished callback by hand, and the client responds by loading the
        // scroll script for sec22.
        shadowOf(web).getWebViewClient().onPageFinished(web, page.baseUrl);
        assertEquals("javascript:scrollAnchor('sec22');", shadowOf(web).getLastLoadedUrl());
        // A blank page is loaded so that any reload of the script would show up as the last URL.
        web.loadUrl("about:blank");
        shadowOf(web).getWebViewClient().onPageFinished(web, "javascript:scrollAnchor('sec22');");
        // A second callback, for the script itself, must not run the script again, so the scroll
        // happens only once.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutFromSettingsShowsTheVersionAndOpensTheTerms() throws Exception {
        MainActivity main = AppRun.launch(MainActivity.class);
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.menu_setting).performClick();
        SettingMainActivity settings = (SettingMainActivity) AppRun.follow(1000);
        settings.findViewById(R.id.about).performClick();
        AboutActivity about = (AboutActivity) AppRun.follow(1000);
        // The version label must read exactly v1.0.5.
        assertEquals("v1.0.5", ((TextView) about.findViewById(R.id.versionNum)).getText().toString());

        about.findViewById(R.id.toc).performClick();
        TocAndFaqActivity terms = (TocAndFaqActivity) AppRun.follow(1000);
        assertTrue(AppRun.texts(terms).startsWith(terms.getString(R.string.settings_labels_aboutTitle)));
        String file = terms.getString(R.string.terms_and_condition_file_name);
        // The terms are loaded by URL from the asset named in resources, unlike the FAQ, which is
        // loaded as data.
        assertEquals("file:///android_asset/" + file, shadowOf((WebView) terms.findViewById(R.id.webTocAndFaq)).getLastLoadedUrl());
        try (InputStream in = terms.getAssets().open(file)) {
            // Reading one byte proves the named asset exists and is not empty.
            assertTrue(in.read() >= 0);
        }
    }
}
