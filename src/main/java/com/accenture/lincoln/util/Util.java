package com.accenture.lincoln.util;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.net.HttpCall.HttpCall;
import com.accenture.lincoln.receiver.RefreshTokenReceiver;
import com.lincoln.mlmchina.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers: input checks, network state, server dates, launcher badge, web links and the
 * token refresh alarm.
 */
public class Util {

    /**
     * Same rule as the registration e-mail check.
     */
    private static final Pattern emailPattern = Pattern.compile("^([a-zA-Z0-9]+[_|\\-|\\.]?)*[a-zA-Z0-9]+@([a-zA-Z0-9]+[_|\\-|\\.]?)*[a-zA-Z0-9]+\\.[a-zA-Z]{2,3}$");
    /**
     * A mobile number is 11 digits, as in the registration phone check.
     */
    private static final Pattern mobilePattern = Pattern.compile("^\\d{11}$");
    private static final Pattern alphaNumericPattern = Pattern.compile("^[a-zA-Z0-9]+$");

    /**
     * Dates in server replies, e.g. "3/7/2017 14:05:00".
     */
    private static final String SERVER_DATE_PATTERN = "MM/d/yyyy HH:mm:ss";

    private static final String ACTION_REFRESH_TOKEN = "com.accenture.lincoln.action.REFRESH_TOKEN";
    /**
     * The token is refreshed well inside the 3 hours for which a login session counts as valid.
     */
    private static final long REFRESH_TOKEN_INTERVAL_MS = 2 * 60 * 60 * 1000L;

    public static boolean isEmail(String text) {
        return text != null && emailPattern.matcher(text).matches();
    }

    public static boolean isMobile(String text) {
        return text != null && mobilePattern.matcher(text).matches();
    }

    /**
     * True when text is not empty and has only the letters a to z, A to Z and digits.
     */
    public static boolean isAlphaNumeric(String text) {
        return text != null && alphaNumericPattern.matcher(text).matches();
    }

    /**
     * True when Wi-Fi or mobile data is connected or connecting.
     */
    public static boolean checkStatus(ConnectivityManager connMgr) {
        return HttpCall.isNetWorkConnect(connMgr);
    }

    public static boolean isAPPInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Parses a server date with the given pattern in the device time zone. A missing or malformed
     * date gives the current time, so the result is never null.
     */
    public static Date getLocalDate(String rawDate, String pattern) {
        Date date = parseDate(rawDate, pattern);
        return date == null ? new Date() : date;
    }

    /**
     * Reformats a server date ("MM/d/yyyy HH:mm:ss") with formatter. Text that does not parse is
     * returned as it is, null as "".
     */
    public static String getLocalDateStr(String rawDate, SimpleDateFormat formatter) {
        Date date = parseDate(rawDate, SERVER_DATE_PATTERN);
        if (date == null) {
            return rawDate == null ? "" : rawDate;
        }
        return formatter.format(date);
    }

    private static Date parseDate(String rawDate, String pattern) {
        if (rawDate == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(rawDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows count on the app's launcher icon, through the badge broadcast that launchers with
     * badges listen to.
     */
    public static void setBadgeCount(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            return;
        }
        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeIntent.putExtra("badge_count", count);
        badgeIntent.putExtra("badge_count_package_name", context.getPackageName());
        badgeIntent.putExtra("badge_count_class_name", launchIntent.getComponent().getClassName());
        context.sendBroadcast(badgeIntent);
    }

    /**
     * Web links in a page open in the browser, but only with a network connection; without one an
     * error is shown. Other links, such as anchors in an asset page, stay in the view.
     */
    public static void setWebClickWithNetworkCheck(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                    return false;
                }
                Context context = view.getContext();
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (checkStatus(connMgr)) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.global_errorMessages_networkErrorMessage)
                            .setPositiveButton(R.string.global_labels_ok, null)
                            .show();
                }
                return true;
            }
        });
    }

    /**
     * Arms a one-shot alarm that makes RefreshTokenReceiver refresh the login token. A later call
     * replaces the pending alarm.
     */
    public static void startRefreshTokenAlarm() {
        AlarmManager alarmManager = (AlarmManager) AppData.getInstance().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + REFRESH_TOKEN_INTERVAL_MS, getRefreshTokenIntent());
    }

    public static void cancelRefreshTokenAlarm() {
        AlarmManager alarmManager = (AlarmManager) AppData.getInstance().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getRefreshTokenIntent());
    }

    /**
     * The receiver acts only on a broadcast with an action and the "refreshToken" extra set.
     */
    private static PendingIntent getRefreshTokenIntent() {
        Context context = AppData.getInstance();
        Intent intent = new Intent(context, RefreshTokenReceiver.class);
        intent.setAction(ACTION_REFRESH_TOKEN);
        intent.putExtra("refreshToken", true);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
