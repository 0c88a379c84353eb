/*
 * Static access layer over one SQLite database opened by DBHelper, holding stop and bus-type
 * lookup data plus saved bookings and their passengers. init must run first because every method
 * uses the static db it sets, and close releases it through the helper. The fetch methods return
 * cursors the caller must close, while the single-value lookups close their own. Booking writers
 * add a Booking row and one PassengerDetail row per passenger, linked by the temporary booking id.
 * Booking and passenger access is serialized on the DBMONITOR string, while the stop and bus-type
 * methods take no lock.
 */
package com.garvetia.rsrtc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvetia.rsrtc.bean.BookingBean;
import com.garvetia.rsrtc.bean.Constants;
import com.garvetia.rsrtc.bean.PassangerInfoBean;
import com.garvetia.rsrtc.bean.TempBookingBean;
import com.garvetia.rsrtc.util.Logger;

public class DbAdapter {

	/**
	 * An interned string literal used as the lock, so any code synchronizing on the same literal
	 * text shares this lock.
	 */
	private static final String DBMONITOR = "DBAdapter";
	private static final String TAG = "DbAdapter";
	final static Logger Log = Logger.getInstance();
	private static DBHelper dbHelper;

	private static SQLiteDatabase db;

	/**
	 * If open throws, the error is only logged and db keeps its previous value, which is null on a
	 * first call, so later queries fail.
	 */
	public static void init(Context ctx) {
		dbHelper = new DBHelper(ctx);
		try {
			db = dbHelper.open();
			Log.d(TAG, "Database Initialized");
		} catch (Exception e) {
			Log.e(TAG, "Error Opening DB:" + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void close() {
		// The helper is closed only when a database was opened; the db field itself is not reset.
		if (db != null)
			dbHelper.close();
		Log.e(TAG, "CLOSEDB");
	}

	// ---retrieves all the stops---
	public static Cursor fetchStops() {
		// Returns every stop with its _id, name and code columns; the caller owns the cursor and
		// must close it.
		return db.query(DbConst.DATABASE_TABLE_STOP, new String[] {
				DbConst.COL_ID, DbConst.COL_STOP_NAME, DbConst.COL_STOP_CODE },

		null, null, null, null, null, null);
	}

	// ---retrieves matching stops---
	public static Cursor fetchStops(CharSequence constraint) {

		// A null constraint throws here. Text from the first '(' onward is dropped, so ABC (XY)
		// searches for ABC.
		String strConstraint = constraint.toString();
		if (strConstraint.contains("(")) {
			strConstraint = strConstraint.substring(0,
					strConstraint.indexOf('(')).trim();
		}
		String query = "select * from " + DbConst.DATABASE_TABLE_STOP
				+ " where " + DbConst.COL_STOP_NAME + " LIKE ? OR "
				+ DbConst.COL_STOP_CODE + " LIKE ?";
		Log.d(TAG, "FetchStops=" + query);

		// Both placeholders get the same prefix pattern, so a row matches when its name or its
		// code starts with the text. SQLite LIKE ignores ASCII case, and an empty constraint
		// matches every row.
		Cursor cursor = db.rawQuery(query, new String[] { strConstraint + "%",
				strConstraint + "%" });
		if (cursor != null) {
			Log.d(TAG, "fetchStops Results:" + cursor.getCount());
		}
		return cursor;
	}

	public static Cursor fetchBusTypes() {

		// Same shape as fetchStops: all bus types with _id, name and code, with the cursor closed
		// by the caller.
		Cursor cursor = db.query(DbConst.DATABASE_TABLE_BUS_TYPE, new String[] {
				DbConst.COL_ID, DbConst.COL_BUS_TYPE_NAME,
				DbConst.COL_BUS_TYPE_CODE }, null, null, null, null, null, null);
		if (cursor != null) {
			Log.d(TAG, "fetchBusTypes Results:" + cursor.getCount());
		}
		return cursor;
	}

	// ---insert a stop into the database unless it already exists---
	public static void insertStopCodes(String name, String code) {
		Log.d(TAG, "InsertStopCodes:Name=" + name + ", Code=" + code);
		// The duplicate check needs both code and name to match exactly, so the same code with
		// another name is inserted as a second row.
		Cursor c = db.query(DbConst.DATABASE_TABLE_STOP, null,
				DbConst.COL_STOP_CODE + "=? and " + DbConst.COL_STOP_NAME + "=?",
				new String[] { code, name }, null, null, null);
		// A null cursor or one with no rows both lead to an insert, and values are stored exactly
		// as given, without upper-casing.
		if (c == null || c.getCount() <= 0) {
			{
				Log.d(TAG, "New Insert:Name=" + name + ", Code=" + code);

				ContentValues values = new ContentValues();
				values.put(DbConst.COL_STOP_CODE, code);
				values.put(DbConst.COL_STOP_NAME, name);
				db.insert(DbConst.DATABASE_TABLE_STOP, null, values);
			}
		} else {
			Log.d(TAG, "InsertStopCodes:" + name + " Already Exists");
		}
		if (c != null)
			c.close();
	}

	/**
	 * Returns true only when a stop with exactly this code and name exists after both are
	 * upper-cased. Stored values that are not upper case never match, since SQLite = compares
	 * case-sensitively by default.
	 */
	public static boolean validateStops(String name, String code) {
		boolean blnOKFlag = false;
		Cursor c = db.query(DbConst.DATABASE_TABLE_STOP, null,
				DbConst.COL_STOP_CODE + "=? and " + DbConst.COL_STOP_NAME + "=?",
				new String[] { code.toUpperCase(), name.toUpperCase() }, null,
				null, null);
		if (c != null && c.getCount() > 0) {
			blnOKFlag = true;
		}
		if (c != null)
			c.close();
		return blnOKFlag;
	}

	// ---find the code of a stop by its name---
	public static String findCode(String name) {
		String code = null;
		// Looks up by the upper-cased name and returns the code from the first matching row, or
		// null when none matches.
		Cursor c = db.query(DbConst.DATABASE_TABLE_STOP, null,
				DbConst.COL_STOP_NAME + "=?", new String[] { name.toUpperCase() },
				null, null, null);
		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				code = c.getString(c.getColumnIndex(DbConst.COL_STOP_CODE));
			}
		}
		if (c != null)
			c.close();
		return code;
	}

	// ---find the name of a stop by its code---
	public static String findCity(String code) {
		String name = null;
		// Mirror of findCode: an upper-cased code goes in, and the name of the first matching row
		// comes out, or null when absent.
		Cursor c = db.query(DbConst.DATABASE_TABLE_STOP, null,
				DbConst.COL_STOP_CODE + "=?", new String[] { code.toUpperCase() },
				null, null, null);
		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				name = c.getString(c.getColumnIndex(DbConst.COL_STOP_NAME));
			}
		}
		if (c != null)
			c.close();
		return name;
	}

	public static Cursor fetchPassengers(int tempBookingId) {
		Cursor c = null;
		// The lock covers only the query call; the caller reads and closes the returned cursor
		// outside it.
		synchronized (DBMONITOR) {
			c = db.query(DbConst.DATABASE_TABLE_PASS_DETAIL, null,
					DbConst.COL_PD_TEMP_BOOK_ID + "=?",
					new String[] { tempBookingId + "" }, null, null, null);
		}

		return c;
	}

	public static Cursor fetchBookings() {
		Cursor c = null;
		synchronized (DBMONITOR) {
			// Returns every Booking row with all its columns.
			c = db.query(DbConst.DATABASE_TABLE_BOOKING, null, null, null,
					null, null, null, null);
		}
		return c;
	}

	/**
	 * Writes one Booking row whose _id is the temporary booking id and whose ticket count is the
	 * number of passengers. It then writes one PassengerDetail row per passenger carrying that
	 * same id in TempBookingId, the column fetchPassengers filters on. Booking date, refund and
	 * cancellation charges are not set here, and departure time comes from the service bean.
	 */
	public static void insertPassengerDetails(TempBookingBean bean) {
		synchronized (DBMONITOR) {

			ContentValues values = new ContentValues();
			values.put(DbConst.COL_BOOKING_ID, bean.getTempBookingId());
			values.put(DbConst.COL_BOOKING_PNR, bean.getPNRNumber());
			values.put(DbConst.COL_BOOKING_REF_NO, bean.getRefNo());
			values.put(DbConst.COL_BOOKING_BLOCK_KEY, bean.getBlockKey());
			values.put(DbConst.COL_BOOKING_BLOCK_TIME, bean.getBlockTime());
			values.put(DbConst.COL_BOOKING_STATUS, bean.getStatus().toValue());
			values.put(DbConst.COL_BOOKING_FROM_CODE, bean.getFromCode());
			values.put(DbConst.COL_BOOKING_FROM_NAME, bean.getFromName());
			values.put(DbConst.COL_BOOKING_DEPARTURE_TIME, bean
					.getServiceBetweenStopsBean().getDepartureTime());
			values.put(DbConst.COL_BOOKING_TO_CODE, bean.getToCode());
			values.put(DbConst.COL_BOOKING_TO_NAME, bean.getToName());
			values.put(DbConst.COL_BOOKING_JOURNEY_DATE, bean.getDepartureDt());

			values.put(DbConst.COL_BOOKING_SERVICE_ID, bean
					.getServiceBetweenStopsBean().getServiceId());
			values.put(DbConst.COL_BOOKING_SERVICE_TYPE, bean
					.getServiceBetweenStopsBean().getServiceType());

			values.put(DbConst.COL_BOOKING_MOBILE_CHARGES,
					bean.getMobileCharge());
			values.put(DbConst.COL_BOOKING_TICKETS, bean.getpInfo().size());

			// SQLiteDatabase.insert returns -1 rather than throwing when an insert fails, and the
			// result is not checked, so passenger rows are written whether or not this row was.
			db.insert(DbConst.DATABASE_TABLE_BOOKING, null, values);

			for (PassangerInfoBean pass : bean.getpInfo()) {
				ContentValues values1 = new ContentValues();

				values1.put(DbConst.COL_PD_TEMP_PID,
						pass.getTempRsrtcPassengerId());
				values1.put(DbConst.COL_PD_TEMP_BOOK_ID,
						bean.getTempBookingId());
				values1.put(DbConst.COL_PD_SEATNO, pass.getSeatNo());
				values1.put(DbConst.COL_PD_SEATTYPE, pass.getSeatType());
				values1.put(DbConst.COL_PD_NAME, pass.getName());
				values1.put(DbConst.COL_PD_GENDER, pass.getGender());

				values1.put(DbConst.COL_PD_EMAIL, pass.getEmail());

				values1.put(DbConst.COL_PD_CONTACT, pass.getContactNum());
				values1.put(DbConst.COL_PD_AGE, pass.getAge());
				values1.put(DbConst.COL_PD_CONCESSION, pass.getConcession());
				values1.put(DbConst.COL_PD_CONCESSION_PROOF,
						pass.getConcessionProof());
				values1.put(DbConst.COL_PD_TOTAL_FARE, pass.getTotFare());
				values1.put(DbConst.COL_PD_ACC, pass.getAcc());
				values1.put(DbConst.COL_PD_ADULT_FARE, pass.getAdultFare());
				values1.put(DbConst.COL_PD_CHILD_FARE, pass.getChildFare());
				values1.put(DbConst.COL_PD_HR, pass.getHr());
				values1.put(DbConst.COL_PD_IT, pass.getIt());
				values1.put(DbConst.COL_PD_OTHER, pass.getOther());
				values1.put(DbConst.COL_PD_OCTROI, pass.getOctroi());
				values1.put(DbConst.COL_PD_RESERV_CHARGES,
						pass.getReservationCharge());
				values1.put(DbConst.COL_PD_SLPR_CHARGES, pass.getSleeperFare());
				values1.put(DbConst.COL_PD_TOLL, pass.getTollCharge());

				values1.put(DbConst.COL_PD_CONCESSION_RATE,
						pass.getDiscConcessionRate());
				values1.put(DbConst.COL_PD_DISCOUNT_TYPE,
						pass.getDiscDiscountType());
				values1.put(DbConst.COL_PD_IS_APPLICABLE,
						pass.getDiscIsApplicable());
				values1.put(DbConst.COL_PD_MAX_SEATS, pass.getDiscMaximumSeats());

				db.insert(DbConst.DATABASE_TABLE_PASS_DETAIL, null, values1);
			}

		}
	}

	/**
	 * Empties Booking and PassengerDetail, keeping the stop and bus-type tables.
	 */
	public static void clearDB() {
		synchronized (DBMONITOR) {
			db.delete(DbConst.DATABASE_TABLE_BOOKING, null, null);
			db.delete(DbConst.DATABASE_TABLE_PASS_DETAIL, null, null);
		}
	}

	/**
	 * Finds the booking by its old PNR and, in one update, marks it cancelled, replaces the PNR
	 * and records the refund and charges. If no row has that PNR nothing changes, and passenger
	 * rows are left as they are.
	 */
	public static void cancelBooking(String oldpnrNumber, String newPnrNumber,
			float refundedAmount, float cancellationCharges) {
		synchronized (DBMONITOR) {
			ContentValues values = new ContentValues();
			values.put(DbConst.COL_BOOKING_STATUS,
					Constants.BOOKING_STATUS.CANCELLED.toValue());
			values.put(DbConst.COL_BOOKING_PNR, newPnrNumber);
			values.put(DbConst.COL_BOOKING_REFUND, refundedAmount);
			values.put(DbConst.COL_BOOKING_CANCELLATION_CHARGES,
					cancellationCharges);
			db.update(DbConst.DATABASE_TABLE_BOOKING, values,
					DbConst.COL_BOOKING_PNR + "=?",
					new String[] { oldpnrNumber });
		}
	}

	/**
	 * Instance-method twin of the static writer, for a booking that already has cancellation data.
	 * Fields come from getBookingInfo, and departure time comes from the booking info instead of
	 * the service bean. It also stores the booking date plus the refund and cancellation charges
	 * from getCancelBookingBean, which must be non-null. Calling it needs a DbAdapter object even
	 * though it writes through the shared static db.
	 */
	public void insertPassengerDetails(BookingBean bean) {
		synchronized (DBMONITOR) {

			ContentValues values = new ContentValues();
			values.put(DbConst.COL_BOOKING_ID, bean.getBookingInfo()
					.getTempBookingId());
			values.put(DbConst.COL_BOOKING_PNR, bean.getBookingInfo()
					.getPNRNumber());
			values.put(DbConst.COL_BOOKING_REF_NO, bean.getBookingInfo()
					.getRefNo());
			values.put(DbConst.COL_BOOKING_BLOCK_KEY, bean.getBookingInfo()
					.getBlockKey());
			values.put(DbConst.COL_BOOKING_BLOCK_TIME, bean.getBookingInfo()
					.getBlockTime());
			values.put(DbConst.COL_BOOKING_STATUS, bean.getBookingInfo()
					.getStatus().toValue());
			values.put(DbConst.COL_BOOKING_FROM_CODE, bean.getBookingInfo()
					.getFromCode());
			values.put(DbConst.COL_BOOKING_FROM_NAME, bean.getBookingInfo()
					.getFromName());
			values.put(DbConst.COL_BOOKING_DEPARTURE_TIME, bean.getBookingInfo()
					.getDepartureTime());
			values.put(DbConst.COL_BOOKING_TO_CODE, bean.getBookingInfo()
					.getToCode());
			values.put(DbConst.COL_BOOKING_TO_NAME, bean.getBookingInfo()
					.getToName());
			values.put(DbConst.COL_BOOKING_DATE, bean.getBookingInfo()
					.getBookingDt());
			values.put(DbConst.COL_BOOKING_JOURNEY_DATE, bean.getBookingInfo()
					.getDepartureDt());

			values.put(DbConst.COL_BOOKING_SERVICE_ID, bean.getBookingInfo()
					.getServiceBetweenStopsBean().getServiceId());
			values.put(DbConst.COL_BOOKING_SERVICE_TYPE, bean.getBookingInfo()
					.getServiceBetweenStopsBean().getServiceType());

			values.put(DbConst.COL_BOOKING_MOBILE_CHARGES, bean
					.getBookingInfo().getMobileCharge());
			values.put(DbConst.COL_BOOKING_TICKETS, bean.getBookingInfo()
					.getpInfo().size());
			values.put(DbConst.COL_BOOKING_REFUND, bean.getCancelBookingBean()
					.getRefundAmmount());
			values.put(DbConst.COL_BOOKING_CANCELLATION_CHARGES, bean
					.getCancelBookingBean().getCancellationCharges());

			db.insert(DbConst.DATABASE_TABLE_BOOKING, null, values);

			// Passenger rows are linked through the booking info's temporary booking id, the same
			// value stored as the booking's _id.
			for (PassangerInfoBean pass : bean.getBookingInfo().getpInfo()) {
				ContentValues values1 = new ContentValues();

				values1.put(DbConst.COL_PD_TEMP_PID,
						pass.getTempRsrtcPassengerId());
				values1.put(DbConst.COL_PD_TEMP_BOOK_ID, bean.getBookingInfo()
						.getTempBookingId());
				values1.put(DbConst.COL_PD_SEATNO, pass.getSeatNo());
				values1.put(DbConst.COL_PD_SEATTYPE, pass.getSeatType());
				values1.put(DbConst.COL_PD_NAME, pass.getName());
				values1.put(DbConst.COL_PD_GENDER, pass.getGender());

				values1.put(DbConst.COL_PD_EMAIL, pass.getEmail());

				values1.put(DbConst.COL_PD_CONTACT, pass.getContactNum());
				values1.put(DbConst.COL_PD_AGE, pass.getAge());
				values1.put(DbConst.COL_PD_CONCESSION, pass.getConcession());
				values1.put(DbConst.COL_PD_CONCESSION_PROOF,
						pass.getConcessionProof());
				values1.put(DbConst.COL_PD_TOTAL_FARE, pass.getTotFare());
				values1.put(DbConst.COL_PD_ACC, pass.getAcc());
				values1.put(DbConst.COL_PD_ADULT_FARE, pass.getAdultFare());
				values1.put(DbConst.COL_PD_CHILD_FARE, pass.getChildFare());
				values1.put(DbConst.COL_PD_HR, pass.getHr());
				values1.put(DbConst.COL_PD_IT, pass.getIt());
				values1.put(DbConst.COL_PD_OTHER, pass.getOther());
				values1.put(DbConst.COL_PD_OCTROI, pass.getOctroi());
				values1.put(DbConst.COL_PD_RESERV_CHARGES,
						pass.getReservationCharge());
				values1.put(DbConst.COL_PD_SLPR_CHARGES, pass.getSleeperFare());
				values1.put(DbConst.COL_PD_TOLL, pass.getTollCharge());

				values1.put(DbConst.COL_PD_CONCESSION_RATE,
						pass.getDiscConcessionRate());
				values1.put(DbConst.COL_PD_DISCOUNT_TYPE,
						pass.getDiscDiscountType());
				values1.put(DbConst.COL_PD_IS_APPLICABLE,
						pass.getDiscIsApplicable());
				values1.put(DbConst.COL_PD_MAX_SEATS, pass.getDiscMaximumSeats());

				db.insert(DbConst.DATABASE_TABLE_PASS_DETAIL, null, values1);
			}

		}
	}

}
