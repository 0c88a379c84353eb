/*
 * Holds app-wide constants: server addresses, a storage folder path and string keys. It also holds
 * static context and display values that init fills in from an Activity. init must run before pref
 * or any reader of appContext, res, density or screenWidth, because those stay null or zero until
 * then. init also hands the Activity to DbAdapter.init.
 */
package com.garvetia.rsrtc.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.garvetia.rsrtc.db.DbAdapter;

import java.io.File;

public class StaticData {

	public static final String SERVER_PATH = "https://tickets.bus-operator.example/Services/";
	public static final String SERVER_IP = "https://tickets.bus-operator.example/";

	public static final String URL = "http://www.app-vendor.example";	
	/**
	 * Resolved once when the class loads by joining the external storage root, the platform
	 * separator and the folder name, so a root of /sdcard gives /sdcard/TransitApp.
	 */
	public static final String PATH = new StringBuilder(Environment
			.getExternalStorageDirectory().getAbsolutePath()).append(
					File.separator).append("TransitApp").toString();

	public static final String UNAME = "UserName";
	public static final String PSWD = "Password";
	public static final String SIMID = "SimId";
	public static final String PASSENGER= "Passenger";
	public static final String DOB = "dob";
	public static final String SEATNO = "SeatNo";
	public static final String APPVERSION = "AppVersion";
	public static final String MOBILENO = "MobileNum";
	public static final String EMAILID = "EmailId";
	public static final String GENDER= "Gender";
	public static final String NAME = "Name";
	public static final String MYBOOKING = "MyBooking";
	public static final String MYBOOKINGDETAIL = "MyBookingDetail";
	public static final String BILLDESK = "BillDesk";
	public static final String SEARCHBUS = "SearchBus";
	public static final String BOARDING_POINTS = "BoardingPoints";
	public static final String ALIGHTING_POINTS = "AlightingPoints";
	public static final String SELECTBUS = "SelectBus";
	public static final String SELECTSEAT = "SelectSeat";
	public static final String ADDFUND = "AddFund";
	public static final String FAILEDBOOKING = "FailedBooking";
	public static final String TEMPBOOKING = "TempBooking";
	public static final String PROFILE = "Profile";
	public static final String SEARCHBUSSTOP = "SearchBusStop";
	public static final String QUOTA = "Quota";
	public static final String CONCESSION = "Concession";
	public static final String CHFARE = "ChildFare";
	public static final String SLFARE = "SleeperFare";
	public static final String FARE = "Fare";
	public static final String SEATTYPE = "SeatType";
	public static final String FEEDBACK = "Feedback";
	public static final String AGE = "Age";
	public static final String ABOUTUS= "AboutUs";
	public static final String CALENDER = "Calender";
	public static final String LOGGED_IN = "logged_in";
	public static final String FIRST_LAUNCH = "first_time_launch"; 
	public static final String NewsMessage = "News"; 
	public static final String PG_NAME = "Payment"; 
	public static final String ConcessionProof = "ConcessionProof"; 
	public static final String NotShowAgain = "DialogShow"; 
	public static final String USERID = "UserId"; 


	/**
	 * Set only by init. appContext holds the application context rather than the Activity, so
	 * keeping it in a static field does not keep that Activity alive.
	 */
	public static Context appContext;
	public static Resources res;
	public static float density;
	public static float screenWidth;

	public static void init(Activity act) {
		appContext = act.getApplicationContext();
		StaticData.res = StaticData.appContext.getResources();
		// density is the scale factor taken from resources, while screenWidth is the default
		// display's width in pixels, read through the Activity's window manager.
		density = StaticData.res.getDisplayMetrics().density;
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth =  metrics.widthPixels;
		DbAdapter.init(act);

	}	
	/**
	 * The act argument is not read, because preferences come from appContext, so calling this
	 * before init passes null to PreferenceManager.
	 */
	public static SharedPreferences pref(Activity act){
		return   PreferenceManager.getDefaultSharedPreferences(appContext);
	}

}
