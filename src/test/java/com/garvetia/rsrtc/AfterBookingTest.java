package com.garvetia.rsrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvetia.rsrtc.db.DbAdapter;
import com.garvetia.rsrtc.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

/** After booking: My Bookings, booking details with share and cancel, failed bookings, wallet. */
public class AfterBookingTest extends AppDriver {

	/** Presses Cancel on the booking details; the dialog asking for the password. */
	private Dialog passwordDialog(HomeActivity home) {
		// Takes the latest dialog, so no other dialog may open between the click and this call;
		// its name field must be prefilled with the email stored under EmailId.
		click(home, R.id.btnCancel);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(prefs().getString("EmailId", null),
				((TextView) dialog.findViewById(R.id.txtName)).getText().toString());
		return dialog;
	}

	/**
	 * Does not wait; the caller's expectMessage runs the looper until the reply's dialog shows.
	 */
	private void enter(Dialog dialog, String password) {
		((TextView) dialog.findViewById(R.id.txtPswd)).setText(password);
		dialog.findViewById(R.id.btnLogin).performClick();
	}

	private String password() {
		return mailedPassword(prefs().getString("EmailId", null));
	}

	private ListView list(HomeActivity home) {
		ListView list = (ListView) home.findViewById(R.id.lstBookings);
		// Waits until the adapter is set, since it may come after the tab is opened.
		waitFor("the list", () -> list.getAdapter() != null);
		return list;
	}

	private String cell(ListView list, int row, int id) {
		// Builds the row afresh from the adapter with no recycled view, so a row is read even when
		// it is not on screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText()
				.toString();
	}

	/** The total fare of the booking details: the TextView in the table, not a passenger's. */
	private String total(HomeActivity home, int id) {
		// Searching only under tblLayout keeps a passenger row with the same id from being matched
		// first.
		return ((TextView) home.findViewById(R.id.tblLayout).findViewById(id)).getText().toString();
	}

	@Test
	public void myBookingsListsTheLocalBookings() throws Exception {
		HomeActivity home = home();
		tab(home, "My Bookings");
		assertEquals(0, list(home).getAdapter().getCount());
		assertEquals("No booking history!", text(home, android.R.id.empty));
		// Two seats, so row 0 counts 2 tickets; the JPR to UDR booking is cancelled on the server
		// before the sync, so it arrives already cancelled and shows Cancelled in the ticket
		// column.
		String pnr = bookOnServer("102", "JPR", "AJM", 10, 11);
		cancelOnServer(bookOnServer("102", "JPR", "UDR", 12));
		sync(2);
		tab(home, "My Bookings");
		ListView list = list(home);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("JAIPUR to AJMER (Deluxe)", cell(list, 0, R.id.txtRoute));
		assertEquals(pnr, cell(list, 0, R.id.txtPNR));
		// Today is converted to the web form and back to dd/MM/yyyy, e.g. 20130724 becomes
		// 24/07/2013, followed by the 07:30 departure.
		assertEquals(Utils.dateInNormal(Utils.dateInWebFormat(new Date())) + " 07:30",
				cell(list, 0, R.id.txtDepartureDate));
		assertEquals("2", cell(list, 0, R.id.txtTotalTickets));
		assertEquals("Cancelled", cell(list, 1, R.id.txtTotalTickets));
	}

	@Test
	public void bookingDetailsShareAndCancel() throws Exception {
		HomeActivity home = home();
		String pnr = bookOnServer("102", "JPR", "AJM", 14, 15);
		sync(1);
		tab(home, "My Bookings");
		shadowOf(list(home)).performItemClick(0);
		idle();
		// The details load after the click; waitFor holds until both passengers, seats 14 and 15,
		// are listed.
		waitFor("the passengers", () -> ((ViewGroup) home.findViewById(R.id.passView)).getChildCount() == 2);
		assertEquals("JAIPUR to AJMER", text(home, R.id.txtRoute));
		assertEquals(Utils.dateInSearchField(new Date()) + " 07:30", text(home, R.id.txtDate));
		assertEquals(pnr + " ( 2 Seats )", text(home, R.id.txtPnr));
		// 135 km at 1.4 a km is 189, plus 10 reservation and 1 accident relief a ticket
		assertEquals("400.00", total(home, R.id.txtFare));
		// Two tickets of 200 each make the 400 fare, and the mobile charge of 10 is added once for
		// the 410 total.
		assertEquals("10.00", total(home, R.id.txtMobileCharges));
		assertEquals("410.00", total(home, R.id.txtTotalFare));
		assertFalse(shown(home, R.id.rowRefund));
		click(home, R.id.btnShare);
		Intent sms = nextStarted();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The body holds the PNR, the shown date and the route, then one line per seat with its
		// type and name, and ends with the fare before mobile charges.
		assertEquals("PNR=" + pnr + "," + text(home, R.id.txtDate) + ",JAIPUR to AJMER\n"
				+ "Seat#14,Seater,Asha Verma\nSeat#15,Seater,Asha Verma\nFare=400.00",
				sms.getStringExtra("sms_body"));
		Dialog dialog = passwordDialog(home);
		enter(dialog, "wrong-one");
		expectMessage("Invalid username or password!");
		assertTrue(dialog.isShowing());
		enter(dialog, password());
		// Of the 410 paid, 360 comes back, so 50 is kept; the check at the end reads that figure.
		expectMessage("Booking " + pnr + " is cancelled, Rs. 360.0 will be refunded.");
		assertEquals("My Bookings", text(home, R.id.txtHeading));
		ListView list = list(home);
		assertEquals("Cancelled", cell(list, 0, R.id.txtTotalTickets));
		shadowOf(list).performItemClick(0);
		idle();
		assertTrue(shown(home, R.id.rowRefund));
		assertEquals("360.00", total(home, R.id.txtRefund));
		// the charges kept include the mobile charge
		assertEquals("50.00", total(home, R.id.txtCancellationCharges));
		assertFalse(shown(home, R.id.btnCancel));
		assertFalse(shown(home, R.id.btnShare));
	}

	@Test
	public void cancelRefusedByTheServer() throws Exception {
		HomeActivity home = home();
		String pnr = bookOnServer("102", "JPR", "AJM", 16);
		sync(1);
		// Cancelled on the server only after the sync, so the local row still shows the booking as
		// live and the Cancel button is offered.
		cancelOnServer(pnr);
		tab(home, "My Bookings");
		shadowOf(list(home)).performItemClick(0);
		idle();
		enter(passwordDialog(home), password());
		expectMessage("This booking is already cancelled!");
		Cursor local = DbAdapter.fetchBookings();
		local.moveToFirst();
		// The refusal leaves the local Status as the sync stored it, 2, and the Cancel button
		// stays.
		assertEquals(2, local.getInt(local.getColumnIndex("Status")));
		local.close();
		assertTrue(shown(home, R.id.btnCancel));
	}

	@Test
	public void failedBookingsListTheRefusedConfirmations() throws Exception {
		HomeActivity home = home();
		tab(home, "Failed Bookings");
		assertEquals(0, list(home).getAdapter().getCount());
		assertEquals("No bookings!", text(home, android.R.id.empty));
		// A hold that is never marked paid, so the confirm is refused and the failed booking is
		// listed under RF followed by the temp booking id.
		JSONObject hold = holdOnServer("102", "JPR", "AJM", 17);
		confirmOnServer(hold);
		tab(home, "Failed Bookings");
		ListView list = list(home);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("RF" + hold.getInt("TempBookingId"), cell(list, 0, R.id.txtRefNo));
		assertTrue(cell(list, 0, R.id.txtDate).startsWith(Utils.dateInSearchField(new Date())));
		assertTrue(cell(list, 0, R.id.txtDate).matches(".* \\d\\d:\\d\\d [AP]M"));
		// 210.00 is one seat's 200 plus the 10 mobile charge.
		assertEquals("210.00", cell(list, 0, R.id.txtAmount));
		assertEquals("Online", cell(list, 0, R.id.txtPaymentMethod));
	}

	@Test
	public void failedBookingsAnsweredAfterTheScreenIsRebuilt() throws Exception {
		HomeActivity home = home();
		// the server answers only after the phone was turned and the screen rebuilt
		synchronized (server) {
			tab(home, "Failed Bookings");
			// recreate rebuilds the screen through the controller AppDriver kept; home is
			// reassigned so the checks below read the new screen, not the destroyed one.
			home = (HomeActivity) controller(home).recreate().get();
		}
		assertEquals(0, list(home).getAdapter().getCount());
		// Gives the held-back answer time to arrive; it must land on the rebuilt screen's list,
		// which then shows its empty text.
		settle();
		assertEquals("No bookings!", text(home, android.R.id.empty));
	}

	private void pickDepositDate(HomeActivity home, Calendar day) {
		click(home, R.id.btnDate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, as DatePickerDialog expects, so the value passes through
		// unchanged.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void method(HomeActivity home, int position) {
		((Spinner) home.findViewById(R.id.spinnerAddFund)).setSelection(position);
		// idle lets the spinner's selection callback run so the fields for that method appear
		// before the checks.
		idle();
	}

	@Test
	public void walletCreditRequests() throws Exception {
		HomeActivity home = home();
		tab(home, "Wallet Credits");
		click(home, R.id.txtHelp);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) help.findViewById(R.id.txtContenet)).getText().toString()
				.contains("cash deposit or cheque or neft"));
		assertEquals(View.GONE, help.findViewById(R.id.chkDont).getVisibility());
		help.findViewById(R.id.btnClose).performClick();
		pickDepositDate(home, Calendar.getInstance());
		// Picking today brings up a message with the deposit instructions, which is dismissed
		// before a date three days back is picked.
		assertTrue(message(dialog()).startsWith("Please deposit money in the given accounts"));
		dialog().dismiss();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -3);
		pickDepositDate(home, day);
		assertEquals(Utils.dateInSearchField(day.getTime()), text(home, R.id.btnDate));
		// cheque, the method the screen opens on
		assertTrue(shown(home, R.id.checklayout) && shown(home, R.id.llIssuerBank));
		assertFalse(shown(home, R.id.reflayout) || shown(home, R.id.branchlayout));
		type(home, R.id.txtChequeNo, "004512");
		type(home, R.id.txtAmount, "500");
		click(home, R.id.btnSubmit);
		expectMessage("All fields are required!");
		type(home, R.id.txtBankName, "Bank of Baroda");
		type(home, R.id.txtAmount, "0");
		click(home, R.id.btnSubmit);
		expectMessage("Please enter a valid amount!");
		type(home, R.id.txtAmount, "500");
		click(home, R.id.btnSubmit);
		expectMessage("Your Cheque deposit of Rs. 500 is recorded; your wallet is credited once it is realized.");
		// A recorded request returns to Search Bus, so each loop round opens Wallet Credits again.
		assertEquals("Search Bus", text(home, R.id.txtHeading));
		// Each entry is the spinner position, the method's name in the message and the field only
		// that method shows.
		String[][] methods = { { "0", "Cash", "txtBranchName" }, { "2", "NEFT", "txtRefNo" } };
		for (String[] m : methods) {
			tab(home, "Wallet Credits");
			method(home, Integer.parseInt(m[0]));
			int field = m[2].equals("txtRefNo") ? R.id.txtRefNo : R.id.txtBranchName;
			assertTrue(shown(home, field));
			assertFalse(shown(home, R.id.checklayout));
			type(home, R.id.txtAmount, "750");
			click(home, R.id.btnSubmit);
			expectMessage("All fields are required!");
			// The same text serves as branch name for cash and as reference for NEFT.
			type(home, field, "C-Scheme");
			click(home, R.id.btnSubmit);
			expectMessage("Your " + m[1] + " deposit of Rs. 750 is recorded; your wallet is credited once it is realized.");
			assertEquals("Search Bus", text(home, R.id.txtHeading));
		}
	}
}
