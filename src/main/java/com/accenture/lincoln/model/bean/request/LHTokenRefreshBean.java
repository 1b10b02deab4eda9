/*
 * Token refresh request. toString sends the refresh token as an unencoded form string, together
 * with a fixed grant type and client id.
 */
package com.accenture.lincoln.model.bean.request;

/**
 * @description: Refresh OAuth Access Token from lighthouse
 * 
 */
public class LHTokenRefreshBean extends BaseRequestBean
{

    private String refresh_token = null;

    public LHTokenRefreshBean(String refresh_token)
    {
        this.refresh_token = refresh_token;
    }

    @Override
    public String toString()
    {
        return "grant_type=refresh_token&client_id=eai-client&refresh_token=" + refresh_token;
    }
}
