/*
 * Shows owner's manual pages in a WebView. Launched with a "url" extra, it loads that page at
 * once. Otherwise it reads the manuals cached under the "modelId" extra, lists them, and loads the
 * one tapped, or the first one through Next. isCategoryShow records that a page was opened from
 * the list, so Back returns to the list instead of leaving the screen.
 */
package com.accenture.lincoln.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.accenture.lincoln.data.OwnerManualData;
import com.accenture.lincoln.model.OwnerManual;
import com.lincoln.mlmchina.R;

import java.util.ArrayList;

public class OwnerManualShowActivity extends BaseActivity {

	private WebView webBrowser;
	private ProgressBar progressBar;
	private View webArea;
	private View categoryList;
	/**
	 * 0 while the list is shown or a page was opened directly; 1 after a page was opened from the
	 * list.
	 */
	private int isCategoryShow = 0;
	
	 @Override
	protected void onStart() {
		super.onStart();
		setViewTitle(R.string.ownerManual_labels_ownerManualTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_manual_show);

		initView();
		loadData();
	}

	private void initView() {
		webBrowser = (WebView) findViewById(R.id.webView1);
		webArea = findViewById(R.id.webArea);
		categoryList = findViewById(R.id.categoryList);
		WebSettings webSettings = webBrowser.getSettings();
		// JavaScript is enabled so the manual pages can run their scripts; zoom is turned off.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);

		webBrowser.setBackgroundColor(Color.TRANSPARENT);
		// Returning true consumes long presses, so the WebView's own long-press handling never
		// runs.
		webBrowser.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		
	}
	
	@Override
	public void onBackPressed() {
		// Any value other than 0 or 1 makes Back do nothing.
		if(isCategoryShow == 0) {
			super.onBackPressed();
		}else if(isCategoryShow == 1) {
			this.categoryList.setVisibility(View.VISIBLE);
			this.webArea.setVisibility(View.GONE);
			isCategoryShow = 0;
		}
	}
	
	/**
	 * Swaps the list for the web area; the client's page-start and page-finish callbacks show and
	 * hide the progress bar.
	 */
	private void loadURL(String url) {
		categoryList.setVisibility(View.GONE);
		webArea.setVisibility(View.VISIBLE);
		webBrowser.loadUrl(url);
		webBrowser.setWebViewClient(new WebViewClientExtension());
	}

	final private class WebViewClientExtension extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	private void loadData() {
		if (getIntent().hasExtra("url")) {
			loadURL(getIntent().getStringExtra("url"));
		} else {
			categoryList.setVisibility(View.VISIBLE);
			webArea.setVisibility(View.GONE);
			ListView view = (ListView)findViewById(R.id.ownersManual);
			String modelId = getIntent().getStringExtra("modelId");
			// Relies on the entry OwnerManualMain cached before starting this screen.
			final ArrayList<OwnerManual> manuals = OwnerManualData.GetOwnerManualByVehicleTypeId(modelId);
			
			Button btnNext = (Button)findViewById(R.id.btnNext);
            btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Next opens the first manual in the list.
					loadUrlByCategory(manuals.get(0).getUrl());
				}
            	
            });
            
            ArrayAdapter<OwnerManual> adapter = new ArrayAdapter<OwnerManual>(this, 
            		R.layout.list_item,
				manuals
            	);
            view.setAdapter(adapter);
            
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					loadUrlByCategory(manuals.get(position).getUrl());
				}
			});
		}
	}
	
	/**
	 * Sets the flag and routes the title-bar back button through onBackPressed, so it also returns
	 * to the list.
	 */
	private void loadUrlByCategory(String url) {
		loadURL(url);
		isCategoryShow = 1;
		
		ImageButton back = (ImageButton)findViewById(R.id.title_bar_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}
}
