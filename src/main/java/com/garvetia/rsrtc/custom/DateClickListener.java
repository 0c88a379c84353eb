/*
 * Receives the date string built when a day cell in CalenderView is tapped.
 */
package com.garvetia.rsrtc.custom;

public interface DateClickListener {
	void onDateClicked(String strDate);
}
