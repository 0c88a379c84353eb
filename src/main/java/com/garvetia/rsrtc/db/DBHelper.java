/*
 * Opens the app's SQLite file and, when the file is first created, builds four tables: stops, bus
 * types, bookings and passenger details. SQLiteOpenHelper calls onCreate only when the file has no
 * schema yet, so the bus type rows are seeded once and later opens leave the tables as they are.
 * open hands out the writable database these tables live in.
 */
package com.garvetia.rsrtc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables of DbConst. BusTypes holds the bus types the booking server runs; Stops
 * starts empty and grows through the online stop search.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "rsrtc.db";
	/**
	 * SQLiteOpenHelper stores this in the file; opening a file whose stored version is lower calls
	 * onUpgrade instead of onCreate.
	 */
	private static final int DATABASE_VERSION = 1;
	/** Name and code of each bus type, in the order the search screen offers them. */
	private static final String[][] BUS_TYPES = { { "Express", "EXP" },
			{ "Deluxe", "DLX" }, { "Sleeper", "SLP" } };

	public DBHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * getWritableDatabase creates the file and runs onCreate on first use, and throws if the
	 * database cannot be opened for writing.
	 */
	public SQLiteDatabase open() {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Stops keeps only code and name; PairBean's district has no column here.
		db.execSQL("create table " + DbConst.DATABASE_TABLE_STOP + " ("
				+ DbConst.COL_ID + " integer primary key autoincrement, "
				+ DbConst.COL_STOP_CODE + " text, " + DbConst.COL_STOP_NAME
				+ " text)");
		db.execSQL("create table " + DbConst.DATABASE_TABLE_BUS_TYPE + " ("
				+ DbConst.COL_ID + " integer primary key autoincrement, "
				+ DbConst.COL_BUS_TYPE_NAME + " text, "
				+ DbConst.COL_BUS_TYPE_CODE + " text)");
		// The booking id is an integer primary key without autoincrement, so a given id is kept as
		// is and a missing one gets the next rowid; charges and refund are real, ticket count and
		// status integer.
		db.execSQL("create table " + DbConst.DATABASE_TABLE_BOOKING + " ("
				+ DbConst.COL_BOOKING_ID + " integer primary key, "
				+ DbConst.COL_BOOKING_PNR + " text, "
				+ DbConst.COL_BOOKING_REF_NO + " text, "
				+ DbConst.COL_BOOKING_STATUS + " integer, "
				+ DbConst.COL_BOOKING_FROM_CODE + " text, "
				+ DbConst.COL_BOOKING_FROM_NAME + " text, "
				+ DbConst.COL_BOOKING_TO_CODE + " text, "
				+ DbConst.COL_BOOKING_TO_NAME + " text, "
				+ DbConst.COL_BOOKING_TICKETS + " integer, "
				+ DbConst.COL_BOOKING_SERVICE_TYPE + " text, "
				+ DbConst.COL_BOOKING_MOBILE_CHARGES + " real, "
				+ DbConst.COL_BOOKING_REFUND + " real, "
				+ DbConst.COL_BOOKING_CANCELLATION_CHARGES + " real, "
				+ DbConst.COL_BOOKING_SERVICE_ID + " text, "
				+ DbConst.COL_BOOKING_DATE + " text, "
				+ DbConst.COL_BOOKING_JOURNEY_DATE + " text, "
				+ DbConst.COL_BOOKING_DEPARTURE_TIME + " text, "
				+ DbConst.COL_BOOKING_BLOCK_KEY + " text, "
				+ DbConst.COL_BOOKING_BLOCK_TIME + " text)");
		// The passenger table has no key of its own; each row points to its booking through the
		// temp booking id, and every fare part but the total is stored as text.
		db.execSQL("create table " + DbConst.DATABASE_TABLE_PASS_DETAIL + " ("
				+ DbConst.COL_PD_TEMP_PID + " integer, "
				+ DbConst.COL_PD_TEMP_BOOK_ID + " integer, "
				+ DbConst.COL_PD_SEATNO + " integer, "
				+ DbConst.COL_PD_SEATTYPE + " text, "
				+ DbConst.COL_PD_NAME + " text, "
				+ DbConst.COL_PD_GENDER + " text, "
				+ DbConst.COL_PD_EMAIL + " text, "
				+ DbConst.COL_PD_CONTACT + " text, "
				+ DbConst.COL_PD_AGE + " text, "
				+ DbConst.COL_PD_CONCESSION + " text, "
				+ DbConst.COL_PD_CONCESSION_PROOF + " text, "
				+ DbConst.COL_PD_TOTAL_FARE + " real, "
				+ DbConst.COL_PD_ACC + " text, "
				+ DbConst.COL_PD_ADULT_FARE + " text, "
				+ DbConst.COL_PD_CHILD_FARE + " text, "
				+ DbConst.COL_PD_HR + " text, "
				+ DbConst.COL_PD_IT + " text, "
				+ DbConst.COL_PD_OTHER + " text, "
				+ DbConst.COL_PD_OCTROI + " text, "
				+ DbConst.COL_PD_RESERV_CHARGES + " text, "
				+ DbConst.COL_PD_SLPR_CHARGES + " text, "
				+ DbConst.COL_PD_TOLL + " text, "
				+ DbConst.COL_PD_CONCESSION_RATE + " text, "
				+ DbConst.COL_PD_DISCOUNT_TYPE + " text, "
				+ DbConst.COL_PD_IS_APPLICABLE + " text, "
				+ DbConst.COL_PD_MAX_SEATS + " text)");
		// SQLiteOpenHelper runs onCreate inside one transaction, so these inserts commit together
		// with the tables, and on the fresh table the three rows get ids 1, 2 and 3 in array
		// order.
		for (String[] type : BUS_TYPES) {
			ContentValues values = new ContentValues();
			values.put(DbConst.COL_BUS_TYPE_NAME, type[0]);
			values.put(DbConst.COL_BUS_TYPE_CODE, type[1]);
			db.insert(DbConst.DATABASE_TABLE_BUS_TYPE, null, values);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
