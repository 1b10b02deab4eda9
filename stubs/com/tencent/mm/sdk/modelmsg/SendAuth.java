/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: the sign-in
 * request, with the scope and state that the app fills in.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}
}
