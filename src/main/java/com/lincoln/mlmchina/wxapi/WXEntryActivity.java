package com.lincoln.mlmchina.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.accenture.lincoln.view.LoginActivity;

/**
 * The WeChat app opens this screen with the sign-in result. The auth code is handed to
 * LoginActivity, which exchanges it for a token when it resumes; nothing is shown here.
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String code = getIntent().getStringExtra("code");
		if (!TextUtils.isEmpty(code)) {
			LoginActivity.WeChatRespCode = code;
		}
		finish();
	}
}
