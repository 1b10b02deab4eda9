/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: the app's handle
 * on the WeChat app. WXAPIFactory gives the working one.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);
}
