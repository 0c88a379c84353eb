package com.garvetia.rsrtc.db;

/**
 * Table and column names used by the SQL that DbAdapter builds, so each value must equal the name
 * in the database file for queries and inserts to work. Four tables are named: stops, bus types,
 * bookings and passenger details.
 */
public class DbConst {

	/*
	 * Table Stops
	 */
	public static final String DATABASE_TABLE_STOP = "Stops";
	/**
	 * _id is the key column name Android's CursorAdapter expects, and DbAdapter also selects it
	 * from the bus-type table.
	 */
	public static final String COL_ID = "_id";
	public static final String COL_STOP_CODE = "StopCode";
	/**
	 * DbAdapter's stop lookups compare these two columns, upper-casing their arguments first.
	 */
	public static final String COL_STOP_NAME = "StopTitle";


	
	/*
	 * Table Bus Types
	 */
	public static final String DATABASE_TABLE_BUS_TYPE = "BusTypes";
	public static final String COL_BUS_TYPE_NAME = "BusName";
	public static final String COL_BUS_TYPE_CODE = "BusCode";

	
	
	/*
	 * Table Booking
	 */
	public static final String DATABASE_TABLE_BOOKING = "Booking";
	/**
	 * Holds the temporary booking id on insert and has the same text as COL_ID, so both constants
	 * address the same column name.
	 */
	public static final String COL_BOOKING_ID = "_id";
	/**
	 * cancelBooking finds a booking by this column and then overwrites it with the new PNR.
	 */
	public static final String COL_BOOKING_PNR = "PNRNumber";
	public static final String COL_BOOKING_REF_NO = "ReferenceNo";
	public static final String COL_BOOKING_STATUS = "Status";
	public static final String COL_BOOKING_FROM_CODE = "FromCode";
	public static final String COL_BOOKING_FROM_NAME = "FromName";
	public static final String COL_BOOKING_TO_CODE = "ToCode";
	public static final String COL_BOOKING_TO_NAME = "ToName";
	public static final String COL_BOOKING_TICKETS = "Tickets";
	public static final String COL_BOOKING_SERVICE_TYPE = "ServiceType";
	public static final String COL_BOOKING_MOBILE_CHARGES = "MobileCharge";
	public static final String COL_BOOKING_REFUND = "RefundedAmount";
	public static final String COL_BOOKING_CANCELLATION_CHARGES="CancellationCharges";
	public static final String COL_BOOKING_SERVICE_ID="ServiceID";
	public static final String COL_BOOKING_DATE="BookingDate";
	public static final String COL_BOOKING_JOURNEY_DATE="JourneyDate";
	public static final String COL_BOOKING_DEPARTURE_TIME="DepartureTime";
	public static final String COL_BOOKING_BLOCK_KEY="BlockKey";
	public static final String COL_BOOKING_BLOCK_TIME="BlockTime";
	/*
	 * Table Passenger Detail
	 */
	public static final String DATABASE_TABLE_PASS_DETAIL = "PassengerDetail";
	public static final String COL_PD_TEMP_PID = "RsrtcPId";
	/**
	 * Links each passenger row to the Booking row whose _id has the same value; fetchPassengers
	 * filters on it.
	 */
	public static final String COL_PD_TEMP_BOOK_ID = "TempBookingId";
	public static final String COL_PD_SEATNO = "SeatNo";
	public static final String COL_PD_SEATTYPE = "SeatType";
	public static final String COL_PD_NAME = "Name";
	public static final String COL_PD_GENDER = "Gender";
	public static final String COL_PD_EMAIL = "Email";
	public static final String COL_PD_CONTACT = "ContactNumber";
	public static final String COL_PD_AGE = "Age";
	public static final String COL_PD_CONCESSION = "Concession";
	public static final String COL_PD_CONCESSION_PROOF = "ConcessionProof";
	public static final String COL_PD_TOTAL_FARE = "TotalFare";
	public static final String COL_PD_ACC = "Acc";
	public static final String COL_PD_ADULT_FARE = "AdultFare";
	public static final String COL_PD_CHILD_FARE = "ChildFare";
	public static final String COL_PD_HR = "HR";
	public static final String COL_PD_IT = "IT";
	public static final String COL_PD_OTHER = "Other";
	public static final String COL_PD_OCTROI = "Octroi";
	public static final String COL_PD_RESERV_CHARGES = "ReservationCharge";
	public static final String COL_PD_SLPR_CHARGES = "SleeperCharge";
	public static final String COL_PD_TOLL = "Toll";

	/**
	 * These four columns hold the passenger's discount data, filled from the getDisc getters.
	 */
	public static final String COL_PD_CONCESSION_RATE = "ConcessionRate";
	public static final String COL_PD_DISCOUNT_TYPE = "DiscountType";
	public static final String COL_PD_IS_APPLICABLE = "IsApplicable";
	public static final String COL_PD_MAX_SEATS = "MaxNumSeats";
}
