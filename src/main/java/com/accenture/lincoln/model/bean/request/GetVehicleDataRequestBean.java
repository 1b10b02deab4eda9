/*
 * Vehicle data request. toString form-encodes lrdt with URLEncoder using the platform default
 * charset, so a space becomes + and a colon becomes %3A.
 */
package com.accenture.lincoln.model.bean.request;

import java.net.URLEncoder;

public class GetVehicleDataRequestBean extends BaseRequestBean {
	private String lrdt;

    public GetVehicleDataRequestBean(String lrdt, String authToken)
    {
        super();

        this.lrdt = lrdt;
        setAuthToken(authToken);
    }

    @Override
    public String toString()
    {
        return "lrdt=" + URLEncoder.encode(lrdt);
    }
}
