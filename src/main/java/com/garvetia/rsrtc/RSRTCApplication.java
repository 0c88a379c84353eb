/*
 * Keeps the current search selection (date, origin and destination stop codes and names, bus type)
 * as public mutable fields on the Application object.
 */
package com.garvetia.rsrtc;

import android.app.Application;

import com.garvetia.rsrtc.util.Utils;

import java.util.Date;

public class RSRTCApplication extends Application {
	public String selectedDate;
	public String toStopCode;
	public String fromStopcode;
	public String toStopName;
	public String fromStopName;
	public String busTypeCode;
	public RSRTCApplication(){
		// The date starts as today, formatted by Utils.dateInSearchField, and the other fields
		// start empty rather than null.
		selectedDate=Utils.dateInSearchField(new Date());
		toStopCode="";
		fromStopcode="";
		toStopName="";
		fromStopName="";
		busTypeCode="";
	}

}
