/*
 * WeChat OAuth token request. toString builds the query from the app id and code passed in, the
 * secret constant from AppConfigData, and the authorization_code grant type.
 */
package com.accenture.lincoln.model.bean.request;

import com.accenture.lincoln.config.AppConfigData;

public class GetWeChatTokenRequestBean extends BaseRequestBean {
	private String appid;
	private String code;

    public GetWeChatTokenRequestBean(String appid, String code)
    {
        this.appid = appid;
        this.code = code;
    }

    @Override
    public String toString()
    {
        return "appid=" + appid + "&secret=" + AppConfigData.APP_ID_WECHAT_SECRET +
                "&code=" + code + "&grant_type=authorization_code";
    }
}
