/*
 * Base for the request beans: subclasses render their parameters in toString and share header
 * building here. When an auth token is set, getHeaderParams creates the header table if needed and
 * puts the token under auth-token. It does this on every call, so the header is present even after
 * setHeaderParams has replaced the table.
 */
package com.accenture.lincoln.model.bean.request;

import java.util.Hashtable;

public class BaseRequestBean
{
    private Hashtable<String, String> headerParams = null;

    private String                    authToken    = null;

    private transient boolean showNetWorkError = true;
    
    public BaseRequestBean()
    {
    }
    

    public BaseRequestBean(String authToken)
    {
        this.authToken = authToken;
    }
    public Hashtable<String, String> getHeaderParams()
    {
        if (authToken != null)
        {
            if (headerParams == null)
            {
                headerParams = new Hashtable<String, String>();
            }
            headerParams.put("auth-token", authToken);
        }
        return headerParams;
    }
    public void setHeaderParams(Hashtable<String, String> headerParams)
    {
        this.headerParams = headerParams;
    }
    public String getAuthToken()
    {
        return authToken;
    }
    public void setAuthToken(String authToken)
    {
        this.authToken = authToken;
    }

    public boolean isShowNetWorkError() {
		return showNetWorkError;
	}

    public void setShowNetWorkError(boolean showNetworkError) {
    	this.showNetWorkError = showNetworkError;
    }


	@Override
    public String toString()
    {
        // Subclasses override this to build their parameter string; the base returns an empty one.
        return "";
    }
}
