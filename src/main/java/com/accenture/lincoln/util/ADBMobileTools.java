/*
 * Sends an analytics action event for the given page, tagged with the fixed market and language
 * values.
 */
package com.accenture.lincoln.util;

import com.adobe.mobile.Analytics;

import java.util.HashMap;

/**
 * ADBMobileTools.
 */
public class ADBMobileTools {
    /**
     * Market.
     */
    private final static String Market = "CN";

    /**
     * Language.
     */
    private final static String Language = "ENG";

    /**
     * TrackAction.
     * @param action Action name.
     * @param page Page name.
     */
    public static void trackAction(String action, String page) {
        // A fresh map is built for each call, so every event carries all three context keys.
        HashMap<String, Object> cData = new HashMap<String, Object>();
        cData.put("Market", Market);
        cData.put("Language", Language);
        cData.put("Page", page);
        Analytics.trackAction(action, cData);
    }
}
