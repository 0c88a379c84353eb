/*
 * Opens the address given in the "URL" extra, either inside this activity or in another app, as
 * the "ShowIn" extra chooses. When ShowIn equals "WebView", ignoring case, the page loads in the
 * layout's WebView with zoom controls and JavaScript on. Any other value sends an ACTION_VIEW
 * intent, and this activity stays behind it showing its layout.
 */
package com.garvetia.rsrtc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvetia.rsrtc.util.Utils;

public class BillDeskActivity extends Activity {

	private String url, showIn;
	private WebView web;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.billdesk);
		url = getIntent().getStringExtra("URL");
		showIn = getIntent().getStringExtra("ShowIn");
		
		// ShowIn must be present, since equalsIgnoreCase is called on it directly.
		if(showIn.equalsIgnoreCase("WebView"))
		{
			web = (WebView) findViewById(R.id.webView);
			web.setVisibility(View.VISIBLE);
			web.getSettings().setBuiltInZoomControls(true);
			web.getSettings().setJavaScriptEnabled(true);
			// With a WebViewClient set, links followed in the page load inside this WebView
			// instead of being handed to a browser.
			web.setWebViewClient(new MyWebviewClient());
			web.loadUrl(url);
		}else
		{
			 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	@Override
	public void onStop() {
		Utils.hideKeyPad(BillDeskActivity.this, findViewById(android.R.id.content));
		super.onStop();
	}

	class MyWebviewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The base method returns false, which lets the WebView load the link itself.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
