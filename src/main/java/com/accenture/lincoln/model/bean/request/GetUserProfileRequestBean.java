/*
 * User profile request holding the last update time and auth token. toString yields lrdt=value
 * unencoded, so a null lrdt renders as lrdt=null.
 */
package com.accenture.lincoln.model.bean.request;

public class GetUserProfileRequestBean extends BaseRequestBean
{

    private String lrdt = null;

    public GetUserProfileRequestBean(String lrdt, String authToken)
    {
        super();
        this.lrdt = lrdt;
        this.setAuthToken(authToken);
    }

    @Override
    public String toString()
    {
        return "lrdt=" + lrdt;
    }

}
