package com.accenture.lincoln.data;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide settings, not tied to a user: the latest login, the last activity time, language,
 * unit and location. Saved as JSON in the encrypted app file.
 */
public class AppDataInterface implements Serializable {
    private String latestLoginName;
    private String latestLoginPassword;
    /**
     * Starts at creation time, so the idle check has a reference before the first touch.
     */
    private Date activeDate = new Date();
    /**
     * "en" or "zh-CN". Until one is chosen it follows the device language: any "zh…" language
     * gives "zh-CN", every other one "en".
     */
    private String language = Locale.getDefault().getLanguage().startsWith("zh") ? "zh-CN" : "en";
    private String unit;
    private String location;

    public String getLatestLoginName() {
        return latestLoginName;
    }

    public void setLatestLoginName(String latestLoginName) {
        this.latestLoginName = latestLoginName;
    }

    public String getLatestLoginPassword() {
        return latestLoginPassword;
    }

    public void setLatestLoginPassword(String latestLoginPassword) {
        this.latestLoginPassword = latestLoginPassword;
    }

    public Date getActiveDate() {
        return activeDate;
    }

    public void setActiveDate(Date activeDate) {
        this.activeDate = activeDate;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * The language code the server expects. As in BaseActivity.switchLanguage, "en" is English
     * and any other language simplified Chinese: "en" gives "en-us", "zh-CN" gives "zh-cn".
     */
    public String getLang() {
        return "en".equals(language) ? "en-us" : "zh-cn";
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
