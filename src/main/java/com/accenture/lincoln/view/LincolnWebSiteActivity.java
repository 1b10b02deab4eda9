/*
 * Shows a web page in a WebView with JavaScript and built-in zoom enabled, loading the URL from
 * the "URL_KEY" intent extra. The chrome client from the webview package receives the view and the
 * progress bar. The nested WebViewClientExtension shows the bar when a page starts and hides it
 * when the page finishes.
 */
package com.accenture.lincoln.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.accenture.lincoln.webview.webViewClient;
import com.lincoln.mlmchina.R;

import org.apache.http.util.EncodingUtils;

public class LincolnWebSiteActivity extends BaseActivity {


    private ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_lincoln_web_site);
        super.onCreate(savedInstanceState);
        setTitle(R.string.support_labels_title);


        progressBar = (ProgressBar) findViewById(R.id.lincolnWeb_progress);
        WebView web = (WebView) findViewById(R.id.lincolnWeb_view);
        web.setWebChromeClient(new webViewClient(web, progressBar));
        web.setWebViewClient(new WebViewClientExtension());

        WebSettings ws = web.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(true);

        // The page is fetched with a POST carrying an empty UTF-8 body rather than a plain GET.
        web.postUrl(getIntent().getStringExtra("URL_KEY"), EncodingUtils.getBytes("", "UTF-8"));
    }

    /**
     * Ties the progress bar to page loads, showing it on each page start and hiding it on each
     * page finish.
     */
    private final class WebViewClientExtension extends WebViewClient{

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
