/*
 * Request that sends only a session id, as the Cookie header. getHeaderParams builds a fresh table
 * on each call and leaves out the base auth token, and toString returns null.
 */
package com.accenture.lincoln.model.bean.request;

import java.util.Hashtable;

public class SsoDragonflyRequestBean extends BaseRequestBean{

    private Hashtable<String, String> headerParams = null;

    private String Cookie = null;

    public SsoDragonflyRequestBean(String pdSessionID) {
        this.Cookie = pdSessionID;
    }

    @Override
    public Hashtable<String, String> getHeaderParams() {
            headerParams = new Hashtable<String, String>();
            headerParams.put("Cookie", Cookie);
        return headerParams;
    }

    @Override
    public String toString() {

        return null;
    }
}
