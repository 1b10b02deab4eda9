/*
 * Web session start request whose token goes out as a Bearer Authorization header. It declares its
 * own authToken and headerParams, hiding the base fields, and overrides their accessors. As a
 * result the base auth-token header is never added, and toString gives an empty string.
 */
package com.accenture.lincoln.model.bean.request;

import java.util.Hashtable;

/**
 * @description: Start Web Session request,Grant Complet - Dragonfly
 * 
 */
public class StartWebSessionRequestBean extends BaseRequestBean
{

    private Hashtable<String, String> headerParams = null;

    /**
     * Marked transient and separate from the base field, so the token reaches the request only
     * through the Authorization header built below.
     */
    private transient String          authToken    = null;

    private String                    tokenId      = "password";

    public StartWebSessionRequestBean( String authToken)
    {
        this.authToken = authToken;
    }

    @Override
    public Hashtable<String, String> getHeaderParams()
    {
        if (authToken != null)
        {
            if (headerParams == null)
            {
                headerParams = new Hashtable<String, String>();
            }
            // Rebuilt on each call, so after setAuthToken with a new non-null token the header
            // carries that token.
            headerParams.put("Authorization", "Bearer " + authToken);
        }
        return headerParams;
    }


    @Override
	public void setHeaderParams(Hashtable<String, String> headerParams) {
		this.headerParams = headerParams;
	}


	@Override
	public String getAuthToken() {
		return authToken;
	}


	@Override
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}


	@Override
    public String toString()
    {
    	return "";
    }

    public String getTokenId()
    {
        return tokenId;
    }

}
