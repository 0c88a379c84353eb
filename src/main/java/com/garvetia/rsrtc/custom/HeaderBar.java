/*
 * Compound header that inflates R.layout.header into itself. It exposes the heading text and the
 * menu and back buttons as public fields for the hosting screen to set and wire.
 */
package com.garvetia.rsrtc.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvetia.rsrtc.R;

public class HeaderBar extends LinearLayout {

	public TextView txtHeading;
	public ImageButton btnMenu;
	public ImageButton btnBack;

	/**
	 * This two-argument constructor is the one used when the view is declared in an XML layout.
	 */
	public HeaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.header, this);
		btnBack = (ImageButton) findViewById(R.id.imgBtnBack);
		txtHeading = (TextView) findViewById(R.id.txtHeading);
		btnMenu = (ImageButton) findViewById(R.id.imgBtnMenu);
	}
}
