package com.garvetia.rsrtc.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date conversions between the screens and the web services, message dialogs, the keypad and
 * input checks.
 */
public class Utils {

	/** Dates as the search screen and the other date fields show them, e.g. "24 Jul 2013". */
	private static final String SEARCH_FIELD = "dd MMM yyyy";
	/** Dates as the web services take and give them, e.g. "20130724". */
	private static final String WEB = "yyyyMMdd";
	/** Dates as the calendar cells give them, e.g. "24/07/2013". */
	private static final String NORMAL = "dd/MM/yyyy";
	/** Date and time as the web services give them, e.g. "2013-07-24T18:30:00". */
	private static final String WEB_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
	}

	private static Date parse(String pattern, String date) throws ParseException {
		return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date);
	}

	/** Text that does not parse is returned unchanged. */
	private static String convert(String date, String from, String to) {
		try {
			return format(to, parse(from, date));
		} catch (Exception e) {
			return date;
		}
	}

	public static String dateInSearchField(Date date) {
		return format(SEARCH_FIELD, date);
	}

	/** From the calendar's dd/MM/yyyy. */
	public static String dateInSearchField(String date) {
		return convert(date, NORMAL, SEARCH_FIELD);
	}

	/** From the search field's text; today when it does not parse. */
	public static Date dateInEpoch(String date) {
		try {
			return parse(SEARCH_FIELD, date);
		} catch (Exception e) {
			return new Date();
		}
	}

	public static String dateInWebFormat(Date date) {
		return format(WEB, date);
	}

	/** From the search field's text. */
	public static String dateInWebFormat(String date) {
		return convert(date, SEARCH_FIELD, WEB);
	}

	/** From the web format to dd/MM/yyyy. */
	public static String dateInNormal(String date) {
		return convert(date, WEB, NORMAL);
	}

	/** From the web format to the search field's form. */
	public static String webDateInSearchField(String date) {
		return convert(date, WEB, SEARCH_FIELD);
	}

	/** From the web services' date and time to a readable one, e.g. "24 Jul 2013 06:30 PM". */
	public static String parseDateTime(String dateTime) {
		return convert(dateTime, WEB_DATE_TIME, SEARCH_FIELD + " hh:mm a");
	}

	/** From the web format; today when it does not parse. */
	public static Date stringToDate(String date) {
		try {
			return parse(WEB, date);
		} catch (Exception e) {
			return new Date();
		}
	}

	public static AlertDialog showDialog(Context ctx, String title, String msg) {
		return showDialog(ctx, title, msg, null);
	}

	public static AlertDialog showDialog(Context ctx, String title, String msg,
			DialogInterface.OnClickListener okListener) {
		return new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton("OK", okListener).create();
	}

	public static AlertDialog showDialog(Context ctx, String title, String msg,
			String positive, String negative,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		return new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton(positive, positiveListener)
				.setNegativeButton(negative, negativeListener).create();
	}

	/** Does nothing without an activity or a view, as when a fragment's view is gone. */
	public static void hideKeyPad(Activity act, View v) {
		if (act == null || v == null)
			return;
		InputMethodManager imm = (InputMethodManager) act
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** Letters, spaces and dots only, so that each prefix of a valid name is valid too. */
	public static boolean isValidPersonName(String name) {
		return name.matches("[a-zA-Z. ]+");
	}

	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
