package com.accenture.lincoln.webview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Chrome client that shows page load progress on a progress bar. A bar that is in no layout yet
 * is put at the top of the web view.
 */
public class webViewClient extends WebChromeClient {

    private final ProgressBar progressBar;

    public webViewClient(WebView webView, ProgressBar progressBar) {
        this.progressBar = progressBar;
        if (progressBar.getParent() == null) {
            webView.addView(progressBar);
        }
    }

    /**
     * The bar shows while the page loads and hides once it is complete.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
        progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        super.onProgressChanged(view, newProgress);
    }
}
