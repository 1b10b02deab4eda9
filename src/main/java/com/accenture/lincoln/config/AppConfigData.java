package com.accenture.lincoln.config;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.view.settings.DevSettingsActivity;

/**
 * Backend endpoints, SDK keys and timeouts. The SDN base URL and the SSO URLs change at run time
 * through the developer settings; initEnv restores the stored choice at start-up.
 */
public class AppConfigData {

    /**
     * Host of the OAuth token endpoint (REMOTE_URL + "/EAI/oauth/token"). No environment switch
     * changes it.
     */
    public static String REMOTE_URL = "https://sso.portal.example";

    // SDN environments offered by the developer settings
    public static String SDN_REMOTE_URL_QA_Ford_R2_2 = "https://qa-r22-api.portal.example";
    public static String SDN_REMOTE_URL_STAGE_R2_2 = "https://stage-r22-api.portal.example";
    public static String SDN_REMOTE_URL_PRE_STAGE = "https://stage-api.portal.example";
    public static String SDN_REMOTE_URL_FDQA = "https://fd-qa-api.portal.example";
    public static String SDN_REMOTE_URL_MSQA = "https://ms-qa-api.portal.example";
    public static String SDN_REMOTE_URL_UAT = "https://uat-api.portal.example";

    /**
     * Base of every /api/... call. Starts on QA Ford R2.2, the environment DevSettingsActivity
     * falls back to when none is stored.
     */
    private static String SDN_REMOTE_URL = SDN_REMOTE_URL_QA_Ford_R2_2;

    // SSO endpoints; the "dev" and "ms-qa" environments replace them with their QA hosts
    public static String SSO_WEB_SESSION = "https://sso.portal.example/EAI/api/me/startWebSession";
    public static String SSO_CREAT_SESSION = "https://sso.portal.example/EAI/api/session/createSessionFromToken";
    public static String SSO_DFY_SESSION = "https://owner.portal.example/servlet/rest/owner/LCNEN2014/init-session";
    public static String SSO_WEB_SITE = "https://owner.portal.example/";
    public static String SSO_DOMAIN = ".portal.example";

    // SDK keys: placeholders, to be replaced by the keys registered for the app
    public static final String APP_ID_QQ = "YOUR_QQ_APP_ID";
    public static final String APP_ID_WEIBO = "YOUR_WEIBO_APP_KEY";
    public static final String APP_ID_WECHAT = "YOUR_WECHAT_APP_ID";
    public static final String APP_ID_WECHAT_SECRET = "YOUR_WECHAT_APP_SECRET";
    public static final String APP_ID_PUSH_KEY = "YOUR_BAIDU_PUSH_API_KEY";

    /**
     * How long a loading dialog waits for a service reply before it shows the service error.
     */
    private static final long SERVICE_CALL_TIMEOUT_MS = 30 * 1000L;
    /**
     * How long a remote command or a status refresh is polled before it counts as timed out.
     */
    private static final long APP_COMMAND_POLLING_TIMEOUT_MS = 90 * 1000L;
    /**
     * Delay and period of the remote features heartbeat. Shorter than the 30 s sync window, so a
     * sync gets several status reads before it gives up.
     */
    private static final long APP_REMOTE_FEATURES_SYNC_INTERVAL_MS = 10 * 1000L;

    public static String getSDN_REMOTE_URL() {
        return SDN_REMOTE_URL;
    }

    public static void setSDN_REMOTE_URL(String url) {
        SDN_REMOTE_URL = url;
    }

    public static long getServiceCallTimeoutMS() {
        return SERVICE_CALL_TIMEOUT_MS;
    }

    public static long getAppCommandPollingTimeoutMS() {
        return APP_COMMAND_POLLING_TIMEOUT_MS;
    }

    public static long getAppRemoteFeaturesSyncInterval() {
        return APP_REMOTE_FEATURES_SYNC_INTERVAL_MS;
    }

    /**
     * Applies the environment stored by the developer settings, a custom endpoint included, in
     * the same way the settings screen applies it. AppData.endPointStorge must exist. With nothing
     * stored the default above stays.
     */
    public static void initEnv() {
        String env = AppData.endPointStorge.getString(DevSettingsActivity.Environment);
        if (env != null) {
            DevSettingsActivity.setEnvironment(env);
        }
    }
}
