/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: the base type of
 * a request that IWXAPI.sendReq hands to the WeChat app.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
