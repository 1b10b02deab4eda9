/*
 * Runs a QQ or Weibo OAuth login inside a WebView and returns the value found in the redirect URL
 * to the caller as the "TOKEN" extra. The login type comes from the SOCIAL_TYPE extra and defaults
 * to QQ; onStart builds and loads the authorize URL for it. InAppBrowserClient keeps every
 * navigation inside the WebView and checks each page start with getTokenfromURL. On a match it
 * stores the token field and posts MSG_TOKEN to the handler, which sets RESULT_OK and finishes.
 * dealResult stores the social media ID from getQQSMID or getWeiBoSMID replies in the login data.
 */
package com.accenture.lincoln.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.accenture.lincoln.config.AppConfigData;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.bean.response.SocialMediaGetSMIDResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.webview.webViewClient;
import com.lincoln.mlmchina.R;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialMediaLoginActivity extends HttpActivity {
	public static final String SOCIAL_TYPE = "SOCIAL_TYPE";
	private static final int MSG_TOKEN = 1;
	private int loginType;
	/**
	 * Written by the web client at every page start, so it becomes null again on a URL that does
	 * not match, and read by the handler.
	 */
	private String token;
	private WebView webView;
	private Handler handler;
	public SocialMediaLoginActivity() {
		super();
		loginType = LoginActivity.LOGIN_TYPE_QQ;
		token = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_media_login);
		// Any value other than the QQ or Weibo constants leaves the URL null in onStart.
		loginType = getIntent().getIntExtra(SOCIAL_TYPE, LoginActivity.LOGIN_TYPE_QQ);
		
		// A 5-pixel-high horizontal bar, initially invisible, handed to the chrome client to show
		// page progress.
		ProgressBar progBar = new ProgressBar (this, null, android.R.attr.progressBarStyleHorizontal);
		LinearLayout.LayoutParams loadingLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 5);
		progBar.setLayoutParams(loadingLayout);
		progBar.setBackgroundColor(Color.LTGRAY);
		progBar.setVisibility(View.INVISIBLE);
		
		webView = (WebView) findViewById(R.id.social_login_webView);
		webView.setWebChromeClient(new webViewClient(webView, progBar));
		webView.setWebViewClient(new InAppBrowserClient(webView));
		WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setBuiltInZoomControls(true);

        // Returns the token to the caller once it has been read from a redirect URL
        handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_TOKEN:
					// The field is read again when the message is handled, so a later non-matching
					// page start in between prevents the finish.
					if(token != null){
						setResult(RESULT_OK, new Intent().putExtra("TOKEN", token));
						finish();
					}
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * The authorize URL is rebuilt and reloaded every time the activity starts, including when it
	 * returns to the foreground.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		setTitle(R.string.global_labels_logIn);
        String url = null;
		try {
			switch(loginType){
			case LoginActivity.LOGIN_TYPE_QQ:
				// QQ uses response_type=token, so the access token comes back inside the redirect
				// URL itself.
				url = "https://graph.qq.com/oauth2.0/authorize?response_type=token&client_id=" + AppConfigData.APP_ID_QQ +"&redirect_uri=" +  URLEncoder.encode("http://203.0.113.1","utf-8") + "&scope=get_user_info&display=mobile";
				break;
			// Weibo uses response_type=code and redirects to the receiver address that
			// getTokenfromURL checks for.
			case LoginActivity.LOGIN_TYPE_WEIBO:
				url = "https://api.weibo.com/2/oauth2/authorize" + URLEncoder.encode("?client_id" + AppConfigData.APP_ID_WEIBO + "&redirect_uri=https://openapi.baidu.com/social/oauth/2.0/receiver&response_type=code&forcelogin=true&display=mobile","utf-8");
				break;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        webView.loadUrl(url);
	}
	
	@Override
	public boolean dealResult(Message msg) {
		boolean ret = true;
		if(!super.dealResult(msg)){
			ret = true;
			BaseResponse res = ResponseHelper.getBaseResponse(msg);;
			switch(res.getReturnCode()){
			case HttpURLConnection.HTTP_OK:
				if(res.getMethodName().equals("getQQSMID")){
					SocialMediaGetSMIDResponseBean response = (SocialMediaGetSMIDResponseBean) res.getObjResponse();
					if(response.getOpenid() != null){
						LoginModel.getLoginData().setSocialMediaID(response.getOpenid());
					}
				}else if(res.getMethodName().equals("getWeiBoSMID")){
					SocialMediaGetSMIDResponseBean response = (SocialMediaGetSMIDResponseBean) res.getObjResponse();
					if(response.getUid() != null){
						LoginModel.getLoginData().setSocialMediaID(response.getUid());
					}
				}
				break;
			default:
				ret = false;
				break;
			}
		}
		return ret;
	}
	
	public class InAppBrowserClient extends WebViewClient {
        WebView webView;

        public InAppBrowserClient(WebView webView) {
            this.webView = webView;
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
    		// Runs before each page loads, so the redirect carrying the token is caught as soon as
    		// it starts.
    		token = getTokenfromURL(url);
    		
            if(token != null){
            	handler.sendEmptyMessage(MSG_TOKEN);
            }else{
            	super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            
            try {
                JSONObject obj = new JSONObject();
                obj.put("url", url);

            } catch (JSONException e) {
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel(); // Do not load pages with invalid SSL certificates
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Loads every link in this same WebView and returns true, so redirects also pass
        	// through onPageStarted.
        	view.loadUrl(url);
            return true;
        }
        
        // Extracts the access token (QQ) or authorization code (Weibo) from the redirect URL
        private String getTokenfromURL(String url){
        	switch(loginType){
        	case LoginActivity.LOGIN_TYPE_QQ:{
        		 // Splits on '?', '=' and '&'. Example: the QQ redirect address followed by
        		 // "/?#access_token=ABC&expires_in=60" gives ["…/", "#access_token", "ABC", …] and
        		 // returns "ABC"; values one character or shorter are rejected.
        		 String[] sub = url.split("\\?|\\=|\\&");
            	 if(url.startsWith("http://203.0.113.1") && sub.length > 2 && sub[1].equals("#access_token") && sub[2].length() > 1){
            		 return sub[2];
            	 }
        	}
        		break;
        	case LoginActivity.LOGIN_TYPE_WEIBO:{
       		 	String[] sub = url.split("\\?|\\=|\\&");
	           	// Example: "…/receiver?code=XYZ&state=1" splits into ["…/receiver", "code", "XYZ",
	           	// "state", "1"] and returns "XYZ".
	           	if(url.startsWith("https://openapi.baidu.com/social/oauth/2.0/receiver") && sub.length > 2 && sub[1].equals("code") && sub[2].length() > 1){
	           		return sub[2];
	           	}
    		}
    			break;
        	}
        	return null;
        }
    }
}
