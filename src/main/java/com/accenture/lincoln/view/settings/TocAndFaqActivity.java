package com.accenture.lincoln.view.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.accenture.lincoln.util.Util;
import com.accenture.lincoln.view.BaseActivity;
import com.lincoln.mlmchina.R;

public class TocAndFaqActivity extends BaseActivity {
    private int titleId;
    /**
     * Ensures the anchor jump runs once. Later page-finished events, such as those caused by the
     * javascript: call itself, must not scroll again.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toc_and_faq);

        final WebView webView = (WebView) findViewById(R.id.webTocAndFaq);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Consuming the long press keeps the WebView from starting text selection or a context
        // menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                return true;
            }
        });

        final Intent startIntent = getIntent();

        String key = startIntent.getStringExtra("key");
        if (key != null && key.equals("faq")) {
            titleId = R.string.settings_labels_FAQTitle;

            // JavaScript is needed for scrollAnchor and for the javascript: URL that calls it.
            webView.getSettings().setJavaScriptEnabled(true);
            String faqHtml = getString(R.string.faq_messages_faq);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView backView, String url) {
                    // The jump waits for page finish because the target element must exist before
                    // scrollIntoView can find it.
                    if (firstLoad) {
                        String id = startIntent.getStringExtra("jump");
                        if (!TextUtils.isEmpty(id)) {
                            // escape the anchor id so it stays a plain JavaScript string literal
                            String safeId = id.replace("\\", "\\\\").replace("'", "\\'");
                            webView.loadUrl("javascript:scrollAnchor(\'" + safeId + "\');");
                        }

                        firstLoad = false;
                    }
                }
            });

            // The asset base URL lets the relative style.css and fontawesome paths load from the
            // app's assets.
            webView.loadDataWithBaseURL("file:///android_asset/",
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /><link href=\"fontawesome/css/font-awesome.min.css\" rel=\"stylesheet\" media=\"screen\" ><script>function scrollAnchor(id) { document.getElementById(id).scrollIntoView(); }</script><a id=\"goTop\" href=\"#faq\" style=\"width: 2em;height: 2em; border-radius: 5px;border: 1px solid #7e7b74;background-color: rgba(255,255,255,.5);position: fixed;bottom: 10px;right: 20px;text-align:center;z-index: 500;\"><i class=\"fa fa-angle-double-up fa-2x\"></i></a>" + faqHtml, "text/html", "UTF-8", null);

        } else {
            titleId = R.string.settings_labels_aboutTitle;

            webView.loadUrl("file:///android_asset/" + getResources().getString(R.string.terms_and_condition_file_name));
            Util.setWebClickWithNetworkCheck(webView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (titleId != 0) {
            setViewTitle(titleId);
        }
    }
}
