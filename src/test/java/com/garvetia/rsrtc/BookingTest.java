/*
 * Drives the booking flow end to end through the AppDriver helpers. A search opens a bus's seat
 * grid, seats are tapped, and passengers are filled in and held. The payment page's URL is read,
 * and the app's answer is checked when Home comes back to the front. Seat state is read from the
 * resource id each seat image was created from: white for free, green for picked and gray for
 * taken, so the counting and tapping helpers all walk the same grid. seatScreen must run before
 * any seat helper, and holdSeats before payNow, because each starts from the screen the one before
 * it leaves.
 */
package com.garvetia.rsrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvetia.rsrtc.bean.BusBean;
import com.garvetia.rsrtc.db.DbAdapter;
import com.garvetia.rsrtc.util.Utils;
import com.garvetia.rsrtc.web.AuthServiceClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Booking: seats, passengers and the seat hold, payment and confirmation. */
public class BookingTest extends AppDriver {

	private void waitLoaded() {
		// Polls until the latest alert dialog is not a showing progress dialog, so the request
		// started by the last tap has answered; a plain alert, or no dialog at all, counts as
		// loaded.
		waitFor("the server's answer", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return !(d instanceof ProgressDialog && d.isShowing());
		});
	}

	/** Searches today's Express buses between the stops and opens the first one's seats. */
	private void seatScreen(HomeActivity home, String from, String to) {
		// The stop codes go into the local DB first so that the typed "NAME(CODE)" texts resolve
		// without raising the offer to search online.
		DbAdapter.insertStopCodes("JAIPUR", "JPR");
		DbAdapter.insertStopCodes("AJMER", "AJM");
		DbAdapter.insertStopCodes("JODHPUR", "JDH");
		type(home, R.id.txtFrom, from);
		type(home, R.id.txtTo, to);
		click(home, R.id.btnSearch);
		ListView buses = (ListView) home.findViewById(R.id.lstBuses);
		// The bus list fills in only after the search answers, so it is polled before its first
		// row is tapped; the seat layout then loads behind a progress dialog.
		waitFor("the bus list", () -> buses.getAdapter().getCount() > 0);
		shadowOf(buses).performItemClick(0);
		idle();
		waitLoaded();
		assertEquals("Select Seat", text(home, R.id.txtHeading));
	}

	private List<ImageView> seats(HomeActivity home) {
		// Flattens the grid column by column and keeps only ImageView children, so other views in
		// a column are skipped; the order is column-major, so the last element is the last seat of
		// the last column.
		List<ImageView> seats = new ArrayList<ImageView>();
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.llSeatLayout);
		for (int i = 0; i < grid.getChildCount(); i++) {
			ViewGroup column = (ViewGroup) grid.getChildAt(i);
			for (int j = 0; j < column.getChildCount(); j++)
				if (column.getChildAt(j) instanceof ImageView)
					seats.add((ImageView) column.getChildAt(j));
		}
		return seats;
	}

	private static int drawable(ImageView seat) {
		// Robolectric records the resource id a drawable was inflated from, and that id is
		// compared against R.drawable.seat_white, seat_green or seat_gray to tell a seat's state.
		return shadowOf(seat.getDrawable()).getCreatedFromResId();
	}

	private int count(HomeActivity home, int drawable) {
		int n = 0;
		for (ImageView seat : seats(home))
			if (drawable(seat) == drawable)
				n++;
		return n;
	}

	/** Taps the first free general seat of the grid. */
	private void tapFreeSeat(HomeActivity home) {
		// Taps the first white seat in grid order and stops after one tap; with no white seat left
		// it does nothing, so callers check the outcome through count.
		for (ImageView seat : seats(home))
			if (drawable(seat) == R.drawable.seat_white) {
				seat.performClick();
				idle();
				return;
			}
	}

	private View row(HomeActivity home, int i) {
		return ((ViewGroup) home.findViewById(R.id.llContainer)).getChildAt(i);
	}

	/**
	 * Passenger rows give their name field the id 200 + i and their age field 300 + i, so row 1
	 * holds 201 and 301.
	 */
	private void passenger(HomeActivity home, int i, String name, String age) {
		((TextView) row(home, i).findViewById(200 + i)).setText(name);
		((TextView) row(home, i).findViewById(300 + i)).setText(age);
	}

	/** From the seat screen: picks seats, names adults and holds them; returns on Payment. */
	private void holdSeats(HomeActivity home, int seats) {
		// The first Continue sends the picked seats and opens Passenger Details once waitLoaded
		// sees the answer; each row gets "Rider A", "Rider B" and so on, aged 30 so no senior rule
		// applies, and the second Continue holds the seats.
		for (int i = 0; i < seats; i++)
			tapFreeSeat(home);
		click(home, R.id.btnContinue);
		waitLoaded();
		for (int i = 0; i < seats; i++)
			passenger(home, i, "Rider " + (char) ('A' + i), "30");
		click(home, R.id.btnContinue);
		expectMessage("Please make payment within 10 minutes to book seats!");
		assertEquals("Payment Details", text(home, R.id.txtHeading));
	}

	@Test
	public void seatSelection() throws Exception {
		HomeActivity home = home();
		// Books a seat of service 101 between JPR and AJM on the server before the grid loads, so
		// the grid must show at least that seat as taken.
		bookOnServer("101", "JPR", "AJM", 27);
		seatScreen(home, "JAIPUR(JPR)", "AJMER(AJM)");
		assertEquals("JAIPUR to AJMER", text(home, R.id.txtFromTo));
		assertEquals("Express", text(home, R.id.txtbusType));
		assertEquals("149.0", text(home, R.id.txtFare));
		assertEquals("75.0", text(home, R.id.txtChildFare));
		assertFalse(shown(home, R.id.llSleeperFare));
		assertEquals("No Seat Selected", text(home, R.id.txtSelectedSeats));
		// Continue with nothing picked is refused with a message, and the seat screen stays.
		click(home, R.id.btnContinue);
		expectMessage("You have not selected any seat yet!");
		// the seat booked on the server can't be picked, nor can the MLA quota seat
		assertTrue(count(home, R.drawable.seat_gray) >= 1);
		for (ImageView seat : seats(home))
			if (drawable(seat) == R.drawable.seat_gray)
				assertFalse(seat.hasOnClickListeners());
		assertFalse(seats(home).get(seats(home).size() - 1).hasOnClickListeners());
		tapFreeSeat(home);
		tapFreeSeat(home);
		// The label lists the picked seat numbers joined by a comma, for example "Selected Seat
		// Nos. : 12,13".
		assertTrue(text(home, R.id.txtSelectedSeats).matches("Selected Seat Nos\\. : \\d+,\\d+"));
		assertEquals(2, count(home, R.drawable.seat_green));
		// The fifth tap is refused with a message and leaves the count of green seats at 4.
		tapFreeSeat(home);
		tapFreeSeat(home);
		tapFreeSeat(home);
		expectMessage("You can select only 4 seats in a transaction!");
		assertEquals(4, count(home, R.drawable.seat_green));
		for (ImageView seat : seats(home))
			if (drawable(seat) == R.drawable.seat_green) {
				// Tapping a green seat releases it, so the count drops from 4 to 3.
				seat.performClick();
				break;
			}
		idle();
		assertEquals(3, count(home, R.drawable.seat_green));
		// the bus and its seats can be passed on in a parcel
		BusBean bus = AuthServiceClient.GetSeatLayoutWithAvailability(101, "SEAT2X2",
				Utils.dateInWebFormat(new Date()), "JPR", "AJM");
		Parcel parcel = Parcel.obtain();
		bus.writeToParcel(parcel, 0);
		// The parcel must be rewound before reading: writeToParcel leaves the position at the end
		// of the written data, where createFromParcel would find nothing to read.
		parcel.setDataPosition(0);
		BusBean copy = (BusBean) BusBean.CREATOR.createFromParcel(parcel);
		// Comparing the seat count and one seat number checks that the seat array survives the
		// round trip through the parcel.
		assertEquals(bus.getSeats().length, copy.getSeats().length);
		assertEquals(bus.getSeats()[1].getSeatNumber(), copy.getSeats()[1].getSeatNumber());
	}

	@Test
	public void passengersAndSeatHold() throws Exception {
		HomeActivity home = home();
		seatScreen(home, "JAIPUR(JPR)", "JODHPUR(JDH)");
		tapFreeSeat(home);
		tapFreeSeat(home);
		click(home, R.id.btnContinue);
		waitLoaded();
		assertEquals("Passenger Details", text(home, R.id.txtHeading));
		Spinner boarding = (Spinner) home.findViewById(R.id.spinnerBoardingPoints);
		Spinner alighting = (Spinner) home.findViewById(R.id.spinnerAlightingPoints);
		assertEquals(3, boarding.getAdapter().getCount());
		assertEquals("JAIPUR", boarding.getAdapter().getItem(0));
		assertEquals("BEAWAR", boarding.getAdapter().getItem(2));
		assertEquals("AJMER", alighting.getAdapter().getItem(0));
		assertEquals("JODHPUR", alighting.getAdapter().getItem(2));
		// The contact number is prefilled and matches the mobile number of the logged-in profile.
		assertEquals("9876543210", text(home, R.id.txtNumber));
		passenger(home, 0, "Rider A", "30");
		// A blank second row is refused first, and an email without "@" is refused next with the
		// same "All fields are required!" message.
		click(home, R.id.btnContinue);
		expectMessage("All fields are required!");
		passenger(home, 1, "Rider B", "45");
		type(home, R.id.txtEmail, "rider.mail.example");
		click(home, R.id.btnContinue);
		expectMessage("All fields are required!");
		type(home, R.id.txtEmail, "rider@mail.example");
		// Row 1's senior toggle and RFID field have the ids 401 and 501, following offsets of 400
		// + i and 500 + i; the RFID field stays hidden until the toggle is tapped.
		View senior = row(home, 1).findViewById(401);
		TextView rfid = (TextView) row(home, 1).findViewById(501);
		assertFalse(rfid.isShown());
		senior.performClick();
		assertTrue(rfid.isShown());
		click(home, R.id.btnContinue);
		expectMessage("Passengers who are older than 60 years, can only apply for senior citizen concession!");
		// The senior concession needs both an age above 60 and an RFID of exactly 14 digits: the
		// age of 45 failed the first rule, and the 4-digit "1234" below fails the second.
		passenger(home, 1, "Rider B", "65");
		rfid.setText("1234");
		click(home, R.id.btnContinue);
		expectMessage("Please enter a 14 digit Valid RFID No to avail senior citizen discount!");
		rfid.setText("12345678901234");
		// Once every check passes, the seats are held and Payment Details opens with a 10-minute
		// deadline.
		click(home, R.id.btnContinue);
		expectMessage("Please make payment within 10 minutes to book seats!");
		assertEquals("Payment Details", text(home, R.id.txtHeading));
		// 335 km at 1.1 a km is 369 for an adult, 258 after the 30% senior concession; each
		// ticket adds a reservation charge of 10 and an accident relief of 1
		ViewGroup fares = (ViewGroup) home.findViewById(R.id.passView);
		assertEquals(2, fares.getChildCount());
		assertEquals("380.00", ((TextView) fares.getChildAt(0).findViewById(R.id.txtFare)).getText().toString());
		assertEquals("269.00", ((TextView) fares.getChildAt(1).findViewById(R.id.txtFare)).getText().toString());
		assertEquals("2", text(home, R.id.txtTotalTickets));
		// the passengers' rows hold views named like the totals below them
		ViewGroup totals = (ViewGroup) fares.getParent();
		TextView total = null;
		// findViewById on the screen could return a row's txtFare instead of the total, so only
		// the direct children of the rows' parent are scanned; if none matches, total stays null
		// and the assertion below fails with a NullPointerException.
		for (int i = 0; i < totals.getChildCount(); i++)
			if (totals.getChildAt(i).getId() == R.id.txtFare)
				total = (TextView) totals.getChildAt(i);
		// The two tickets add up to 380.00 + 269.00 = 649.00, and the mobile charge of 10.00
		// brings the total to 659.00.
		assertEquals("649.00", total.getText().toString());
		assertEquals("10.00", text(home, R.id.txtMobileCharges));
		assertEquals("659.00", text(home, R.id.txtTotalFare));
	}

	/**
	 * Tapping Pay Now starts the payment activity, which loads the pay URL into its WebView. Home
	 * is paused and stopped as if it were covered, and the URL is read. The payment screen is then
	 * finished and Home is restarted and resumed; that return is when the app checks the payment,
	 * as the messages asserted after each call show.
	 */
	private Uri payNow(HomeActivity home) throws Exception {
		click(home, R.id.btnPayNow);
		BillDeskActivity bill = follow();
		controller(home).pause().stop();
		String url = shadowOf((WebView) bill.findViewById(R.id.webView)).getLastLoadedUrl();
		bill.finish();
		controller(home).restart().resume();
		return Uri.parse(url);
	}

	@Test
	public void paymentAndConfirmation() throws Exception {
		HomeActivity home = home();
		seatScreen(home, "JAIPUR(JPR)", "AJMER(AJM)");
		holdSeats(home, 1);
		// Back on Payment Details leaves the heading unchanged while the seats are held.
		back(home);
		assertEquals("Payment Details", text(home, R.id.txtHeading));
		Uri pay = payNow(home);
		// Scheme, host and path are joined without the query, so the query parameters can be
		// checked one by one.
		assertEquals("https://booking.example/Payment.aspx", pay.getScheme() + "://" + pay.getHost() + pay.getPath());
		assertEquals("PG", pay.getQueryParameter("paytype"));
		assertEquals("160.0", pay.getQueryParameter("amt"));
		// Coming back before the server has the payment gives a refusal and stores no local
		// booking.
		expectMessage("Payment has not been received for this booking!");
		assertEquals(0, DbAdapter.fetchBookings().getCount());
		// The server marks paid the transaction id carried in the pay URL, and the second trip
		// through the payment page then confirms the booking.
		server.markPaid(Integer.parseInt(pay.getQueryParameter("trid")));
		payNow(home);
		AlertDialog booked = dialog();
		assertTrue(message(booked).matches(
				"Seats have been booked successfully, Please note PNR no:PNR\\d+\\."));
		// Accepting the confirmation opens My Bookings, and the one stored booking carries the
		// same PNR the dialog showed.
		booked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("My Bookings", text(home, R.id.txtHeading));
		Cursor c = DbAdapter.fetchBookings();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("AJM", c.getString(c.getColumnIndex("ToCode")));
		assertEquals(message(booked), "Seats have been booked successfully, Please note PNR no:"
				+ c.getString(c.getColumnIndex("PNRNumber")) + ".");
		c.close();
	}

	@Test
	public void cancelledPaymentReloadsTheSeatsWithTheHeldOnesTaken() throws Exception {
		HomeActivity home = home();
		seatScreen(home, "JAIPUR(JPR)", "AJMER(AJM)");
		// txtSeats reads like "36 Seats", so removing the suffix leaves the free count.
		int free = Integer.parseInt(text(home, R.id.txtSeats).replace(" Seats", ""));
		int gray = count(home, R.drawable.seat_gray);
		holdSeats(home, 2);
		// Cancelling the hold reloads the seat screen, and the two held seats now count as taken:
		// with 36 free before, the label reads "34 Seats" and the gray count rises by 2.
		click(home, R.id.btnCancel);
		waitLoaded();
		assertEquals("Select Seat", text(home, R.id.txtHeading));
		assertEquals("No Seat Selected", text(home, R.id.txtSelectedSeats));
		assertEquals((free - 2) + " Seats", text(home, R.id.txtSeats));
		assertEquals(gray + 2, count(home, R.drawable.seat_gray));
	}
}
