package com.accenture.lincoln.model.bean.request;

import java.net.URLEncoder;
import java.util.Date;

public class LHTokenRequestBean extends BaseRequestBean
{

    private String user_name  = null;
    private String password   = null;

    /**
     * The password path of toString writes its own fixed grant_type, so setGrant_type only changes
     * the assertion path.
     */
    private String grant_type = "password";
    private String assertion = null;

    public LHTokenRequestBean(String name, String psw)
    {
        this.user_name = name;
        this.password = psw;
    }

	/**
	 * loginType is not used. This form switches to the jwt-bearer grant and sends subject as the
	 * assertion.
	 */
	public LHTokenRequestBean(int loginType, String subject) {
		grant_type = "urn:ietf:params:oauth:grant-type:jwt-bearer";
		assertion = subject;
	}
	

    public String getUser_name()
    {
        return user_name;
    }

    public void setUser_name(String user_name)
    {
        this.user_name = user_name;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getGrant_type()
    {
        return grant_type;
    }

    public void setGrant_type(String grant_type)
    {
        this.grant_type = grant_type;
    }

    private String getAssertion(String plat, String sub, String token, String iss, String jti, String typ) {
		int now = (int) new Date().getTime();
		return typ;
	}
	
	@Override
    public String toString()
    {
        // password login when both credentials are set, otherwise the jwt-bearer assertion
        if (user_name == null || password == null) {
        	// With neither a complete credential pair nor an assertion it returns null. Values are
        	// form-encoded, as the form content type of the request asks.
        	return assertion == null ? null : "grant_type=" + grant_type + "&assertion=" + URLEncoder.encode(assertion);
        }
        return "username=" + URLEncoder.encode(user_name) + "&password=" + URLEncoder.encode(password) + "&grant_type=password";
    }
}
