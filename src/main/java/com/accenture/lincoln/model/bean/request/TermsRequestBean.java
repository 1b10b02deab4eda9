/*
 * Terms acceptance request. The constructor reads the agreed terms version from AppData, and
 * toString sends the device id, that version and a fixed accepted flag of 1, unencoded.
 */
package com.accenture.lincoln.model.bean.request;

import com.accenture.lincoln.data.AppData;

public class TermsRequestBean extends BaseRequestBean
{

    private String deviceId      = null;
    private String termsVersion  = null;
    private String   termsAccepted = "1";

    public TermsRequestBean(String deviceId)
    {
        super();
        this.deviceId = deviceId;
        this.termsVersion = AppData.getTocAgreedVersion();
    }

    @Override
    public String toString()
    {
        return "deviceId=" + deviceId + "&" + "termsVersion=" + termsVersion + "&" + "termsAccepted=" + termsAccepted;
    }

}
