/*
 * Login request carrying one token. toString renders lighthouseToken=value, or null when no token
 * was given.
 */
package com.accenture.lincoln.model.bean.request;

/**
 * @description: Login API
 * 
 */
public class LoginRequestBean extends BaseRequestBean
{

    private String lighthouseToken = null;

    public LoginRequestBean(String token)
    {
        lighthouseToken = token;
    }

    @Override
    public String toString()
    {
        return lighthouseToken == null ? null : "lighthouseToken=" + lighthouseToken;
    }
}
