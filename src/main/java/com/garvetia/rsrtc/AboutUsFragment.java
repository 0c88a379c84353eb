/*
 * Shows a static about page, bundled in the app's assets, in a WebView inside the home screen. It
 * uses the shared header controls that HomeActivity holds in static fields: it sets the heading
 * and shows the back button. It then points the back button at the activity's fragment manager, so
 * a tap pops this page off the back stack.
 */
package com.garvetia.rsrtc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garvetia.rsrtc.util.Logger;
import com.garvetia.rsrtc.util.Utils;

public class AboutUsFragment extends Fragment {

	private Logger Log = Logger.getInstance();
	private View v;
	private WebView web;
	private FragmentManager fm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root parameters are not applied here and the
		// caller attaches the returned view.
		v = inflater.inflate(R.layout.frag_aboutus, null);
		fm = HomeActivity.manager;
		HomeActivity.btnBack.setVisibility(View.VISIBLE);
		// The back button is shared, so this listener replaces the one set by whichever screen
		// built its view before.
		HomeActivity.btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fm.popBackStackImmediate();
			}
		});
		HomeActivity.txtHeading.setText("About RSRTC");
		web = (WebView) v.findViewById(R.id.webView);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl("file:///android_asset/about_us.html");
		return v;
	}

	@Override
	public void onStop() {
		// Hides the soft keyboard before the fragment stops so it does not stay open over the next
		// screen.
		Utils.hideKeyPad(getActivity(), getView());
		super.onStop();
	}

}
