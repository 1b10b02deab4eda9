/*
 * Device registration request. The constructor passes the auth token to the base class, so it goes
 * out as the auth-token header, and stores the pnsUserId and the channel id, the latter as
 * deviceToken. The other device fields start null and are filled through setters. toString is not
 * overridden, so the base class's empty string applies.
 */
package com.accenture.lincoln.model.bean.request;

/**
 * @description: Register device API
 * 
 */
public class RegisterDeviceRequestBean extends BaseRequestBean
{

    /**
     * Final and without a setter, so every instance reports 1 from getForceRegister regardless of
     * the other fields.
     */
    private final String forceRegister = "1";

    /*
     * Parameters
     */
    private String deviceToken;
    private String deviceUniqueID;
    private String deviceOSVersion;
    private String deviceOS;
    private String appVersion;
    private String pnsUserId;

    public RegisterDeviceRequestBean(String pnsUserId, String channelId, String authToken)
    {
        super(authToken);
        this.pnsUserId = pnsUserId;
        // The channel id is the only source of deviceToken unless setDeviceToken later replaces
        // it.
        this.deviceToken = channelId;
    }

    public String getDeviceToken()
    {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken)
    {
        this.deviceToken = deviceToken;
    }

    public String getDeviceUniqueID()
    {
        return deviceUniqueID;
    }

    public void setDeviceUniqueID(String deviceUniqueID)
    {
        this.deviceUniqueID = deviceUniqueID;
    }

    public String getDeviceOSVersion()
    {
        return deviceOSVersion;
    }

    public void setDeviceOSVersion(String deviceOSVersion)
    {
        this.deviceOSVersion = deviceOSVersion;
    }

    public String getDeviceOS()
    {
        return deviceOS;
    }

    public void setDeviceOS(String deviceOS)
    {
        this.deviceOS = deviceOS;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public String getPnsUserId()
    {
        return pnsUserId;
    }

    public void setPnsUserId(String pnsUserId)
    {
        this.pnsUserId = pnsUserId;
    }

    public String getForceRegister()
    {
        return forceRegister;
    }
}
