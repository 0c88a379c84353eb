/*
 * Exercises the Search Bus screen. A stop missing from the local DB brings an offer to search
 * online, and the stop picked there fills the field and is stored locally for later suggestions.
 * It also checks the calendar's selectable days, the bus list for a stop pair, bus type and day
 * with its day arrows, and how the search button and focus changes read the stop text. Answers
 * arrive asynchronously, so helpers poll with waitFor before reading lists.
 */
package com.garvetia.rsrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvetia.rsrtc.db.DbAdapter;
import com.garvetia.rsrtc.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** Searching: stop search online, date picker, the search form and the bus list. */
public class SearchTest extends AppDriver {

	/** Types a stop the local DB lacks and accepts the offer to search online. */
	private void searchOnline(HomeActivity home, int field, String text) {
		// Typing a stop with no local code raises the offer, and accepting it opens the stop code
		// search screen.
		type(home, field, text);
		AlertDialog offer = dialog();
		assertEquals("Stop Code not found in the database, search online?", message(offer));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Search Bus-stop Code", text(home, R.id.txtHeading));
	}

	private void pickStop(HomeActivity home, String text, int row) {
		// The stop list has no adapter until the online answer arrives, so the adapter is polled
		// before a row is tapped; the tap returns to Search Bus with the field filled.
		type(home, R.id.txtStopName, text);
		click(home, R.id.btnSearch);
		ListView stops = (ListView) home.findViewById(R.id.lstBusStops);
		waitFor("the stops found", () -> stops.getAdapter() != null);
		shadowOf(stops).performItemClick(row);
		idle();
	}

	@Test
	public void onlineStopSearchFillsTheFieldAndTheLocalStops() throws Exception {
		HomeActivity home = home();
		searchOnline(home, R.id.txtFrom, "JAI");
		pickStop(home, "jai", 0);
		ListView stops = (ListView) home.findViewById(R.id.lstBusStops);
		assertEquals("Search Bus", text(home, R.id.txtHeading));
		assertEquals("JAIPUR(JPR)", text(home, R.id.txtFrom));
		searchOnline(home, R.id.txtTo, "AJ");
		type(home, R.id.txtStopName, "ajm");
		click(home, R.id.btnSearch);
		ListView found = (ListView) home.findViewById(R.id.lstBusStops);
		waitFor("the stops found", () -> found.getAdapter() != null);
		// A found row shows the stop's name, a second name and its code in parentheses, while the
		// field receives "NAME(CODE)".
		assertEquals("AJMER, Ajmer (AJM)", ((TextView) found.getAdapter().getView(0, null, found)
				.findViewById(R.id.txtName)).getText().toString());
		shadowOf(found).performItemClick(0);
		idle();
		assertEquals("AJMER(AJM)", text(home, R.id.txtTo));
		// The pick also stores the code locally, so findCode resolves JAIPUR without going online.
		assertEquals("JPR", DbAdapter.findCode("JAIPUR"));
		AutoCompleteTextView from = (AutoCompleteTextView) home.findViewById(R.id.txtFrom);
		// With AJMER now stored, "AJ" yields exactly one local suggestion, and convertToString
		// turns its cursor row into the field text "AJMER(AJM)".
		type(home, R.id.txtFrom, "AJ");
		waitFor("the suggestion", () -> from.getAdapter().getCount() == 1);
		SearchBusFragment.StopsAdapter suggestions = (SearchBusFragment.StopsAdapter) from.getAdapter();
		assertEquals("AJMER(AJM)", suggestions.convertToString((Cursor) suggestions.getItem(0)));
	}

	@Test
	public void onlineStopSearchAnsweredAfterTheScreenIsRebuilt() throws Exception {
		HomeActivity home = home();
		searchOnline(home, R.id.txtFrom, "JAI");
		// The search is started and the activity recreated while this test holds the lock on
		// server; settle() afterwards lets pending work finish before the rebuilt screen is used.
		synchronized (server) {
			type(home, R.id.txtStopName, "jai");
			click(home, R.id.btnSearch);
			home = (HomeActivity) controller(home).recreate().get();
		}
		settle();
		// the rebuilt screen searches on
		pickStop(home, "ajm", 0);
		// A second online pick on the rebuilt screen still stores its code locally.
		assertEquals("AJM", DbAdapter.findCode("AJMER"));
	}

	@Test
	public void onlineStopSearchMistakes() throws Exception {
		HomeActivity home = home();
		searchOnline(home, R.id.txtFrom, "Q");
		// Checks run in this order: empty text, then fewer than three characters once the spaces
		// around " ab " are left out, then a name with no match.
		click(home, R.id.btnSearch);
		expectMessage("Enter bus stop name!");
		type(home, R.id.txtStopName, " ab ");
		click(home, R.id.btnSearch);
		expectMessage("Enter atleast three characters!");
		type(home, R.id.txtStopName, "xyz");
		click(home, R.id.btnSearch);
		expectMessage("No bus stop found by that name!");
	}

	@Test
	public void pickADateOnTheCalendar() throws Exception {
		HomeActivity home = home();
		click(home, R.id.llDate);
		assertEquals("Select date", text(home, R.id.txtHeading));
		Calendar today = Calendar.getInstance();
		GridView grid = (GridView) home.findViewById(R.id.gridCalender);
		// The current month has no Prev button, and days before today are not clickable; the blank
		// cells that pad the month carry empty text and are skipped.
		assertFalse(shown(home, R.id.btnPrev));
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ViewGroup cell = (ViewGroup) grid.getAdapter().getView(i, null, grid);
			String day = ((TextView) cell.getChildAt(0)).getText().toString();
			if (day.length() > 0)
				assertEquals("day " + day, Integer.parseInt(day) >= today.get(Calendar.DAY_OF_MONTH),
						cell.isClickable());
		}
		click(home, R.id.btnNext);
		assertTrue(shown(home, R.id.btnPrev));
		// Next month's 15th is expected: from 31 January, add(MONTH, 1) gives the last day of
		// February and set(DAY_OF_MONTH, 15) then gives 15 February.
		Calendar picked = Calendar.getInstance();
		picked.add(Calendar.MONTH, 1);
		picked.set(Calendar.DAY_OF_MONTH, 15);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (cell.isClickable() && ((TextView) ((ViewGroup) cell).getChildAt(0)).getText()
					.toString().equals("15")) {
				// Only a clickable cell reading "15" is tapped, which passes over padding cells;
				// the tap returns to Search Bus with the date written by Utils.dateInSearchField.
				cell.performClick();
				break;
			}
		}
		idle();
		assertEquals("Search Bus", text(home, R.id.txtHeading));
		assertEquals(Utils.dateInSearchField(picked.getTime()), text(home, R.id.txtDate));
	}

	private void addStops() {
		DbAdapter.insertStopCodes("JAIPUR", "JPR");
		DbAdapter.insertStopCodes("AJMER", "AJM");
		DbAdapter.insertStopCodes("KOTA", "KOT");
	}

	/** The bus list once the search for its date has answered. */
	private ListView busList(HomeActivity home) {
		// The list counts as ready only when no progress dialog is showing and the empty view
		// reads "No bus found!"; only then is it read, whether it has rows or not.
		waitFor("the bus list", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return !(d instanceof ProgressDialog && d.isShowing())
					&& text(home, android.R.id.empty).equals("No bus found!");
		});
		return (ListView) home.findViewById(R.id.lstBuses);
	}

	private String row(ListView buses, int i, int id) {
		// Builds a fresh row view through the adapter, with no view to recycle, and reads one text
		// field from it.
		return ((TextView) buses.getAdapter().getView(i, null, buses).findViewById(id)).getText()
				.toString();
	}

	private void search(HomeActivity home, String from, String to, int busType) {
		type(home, R.id.txtFrom, from);
		type(home, R.id.txtTo, to);
		((Spinner) home.findViewById(R.id.spinnerBusType)).setSelection(busType);
		// Lets the spinner's selection callback run before the search button reads the bus type.
		idle();
		click(home, R.id.btnSearch);
	}

	@Test
	public void busListShowsTheServicesOfThePairTypeAndDay() throws Exception {
		HomeActivity home = home();
		addStops();
		search(home, "JAIPUR(JPR)", "AJMER(AJM)", 1);
		assertEquals("JPR to AJM", text(home, R.id.txtHeading));
		ListView buses = busList(home);
		// Type index 1 gives the one Deluxe service on this route; index 0 below gives two
		// services, listed by departure time.
		assertEquals(1, buses.getAdapter().getCount());
		assertEquals("JAIPUR - AJMER - UDAIPUR", row(buses, 0, R.id.txtRouteName));
		assertEquals("Deluxe", row(buses, 0, R.id.txtBusName));
		assertEquals("Departure Time:07:30", row(buses, 0, R.id.txtTime));
		back(home);
		search(home, "JAIPUR(JPR)", "AJMER(AJM)", 0);
		buses = busList(home);
		assertEquals(2, buses.getAdapter().getCount());
		assertEquals("Departure Time:06:00", row(buses, 0, R.id.txtTime));
		assertEquals("Departure Time:16:00", row(buses, 1, R.id.txtTime));
		back(home);
		// this service runs on Saturdays and Sundays only
		search(home, "KOTA(KOT)", "JAIPUR(JPR)", 0);
		Calendar day = Calendar.getInstance();
		for (int i = 0; i < 7; i++) {
			assertEquals(Utils.dateInSearchField(day.getTime()), text(home, R.id.txtDate));
			// The left arrow is hidden for today and shown for later days, and the right arrow
			// steps one day ahead; the count is 1 only on a Saturday or Sunday.
			assertEquals(i > 0, shown(home, R.id.imgLeft));
			int weekday = day.get(Calendar.DAY_OF_WEEK);
			boolean weekend = weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
			assertEquals(weekend ? 1 : 0, busList(home).getAdapter().getCount());
			click(home, R.id.imgRight);
			day.add(Calendar.DATE, 1);
		}
		// The left arrow steps one day back, to six days from today.
		click(home, R.id.imgLeft);
		day.add(Calendar.DATE, -1);
		assertEquals(Utils.dateInSearchField(day.getTime()), text(home, R.id.txtDate));
		back(home);
		search(home, "AJMER(AJM)", "KOTA(KOT)", 0);
		// With no service the list is empty and its empty view is shown.
		assertEquals(0, busList(home).getAdapter().getCount());
		assertTrue(shown(home, android.R.id.empty));
	}

	@Test
	public void leavingAStopFieldTakesItsFirstSuggestion() throws Exception {
		HomeActivity home = home();
		addStops();
		View from = home.findViewById(R.id.txtFrom), to = home.findViewById(R.id.txtTo);
		from.requestFocus();
		// From has the focus before typing, so moving the focus to To counts as leaving From; with
		// one suggestion showing, leaving takes it and turns "AJ" into "AJMER(AJM)".
		type(home, R.id.txtFrom, "AJ");
		waitFor("the suggestion", () -> ((AutoCompleteTextView) from).getAdapter().getCount() == 1);
		to.requestFocus();
		idle();
		assertEquals("AJMER(AJM)", text(home, R.id.txtFrom));
		// text that matches no stop stays as it is, in either field
		type(home, R.id.txtTo, "NOWHERE");
		// "NOWHERE" has no local match and raises the online-search offer, which is dismissed
		// before the focus moves.
		dialog().dismiss();
		from.requestFocus();
		idle();
		assertEquals("NOWHERE", text(home, R.id.txtTo));
		type(home, R.id.txtFrom, "NOWHERE");
		dialog().dismiss();
		to.requestFocus();
		idle();
		assertEquals("NOWHERE", text(home, R.id.txtFrom));
	}

	@Test
	public void searchButtonReadsTheStopText() throws Exception {
		HomeActivity home = home();
		addStops();
		click(home, R.id.btnSearch);
		expectMessage("Source place required!");
		// The stop text may be "NAME(CODE)", a bare name or a bare code, and each one resolves to
		// the code shown in the heading "CODE to AJM".
		String[][] cases = { { "JAIPUR(JPR)", "JPR" }, { "AJMER", "AJM" }, { "KOT", "KOT" } };
		for (String[] c : cases) {
			type(home, R.id.txtFrom, c[0]);
			type(home, R.id.txtTo, "AJMER(AJM)");
			click(home, R.id.btnSearch);
			assertEquals(c[1] + " to AJM", text(home, R.id.txtHeading));
			back(home);
		}
		// A name and a code that belong to different stops are refused.
		type(home, R.id.txtFrom, "JAIPUR(AJM)");
		click(home, R.id.btnSearch);
		expectMessage("Invalid source place!");
		type(home, R.id.txtFrom, "NOWHERE");
		// Declining the offer leaves the field one character shorter, "NOWHER", and that text is
		// still refused.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("NOWHER", text(home, R.id.txtFrom));
		click(home, R.id.btnSearch);
		expectMessage("Invalid source place!");
		type(home, R.id.txtFrom, "JAIPUR");
		// The destination is checked only after the source passes, with the same empty and
		// mismatched cases.
		type(home, R.id.txtTo, "");
		click(home, R.id.btnSearch);
		expectMessage("Destination place required!");
		type(home, R.id.txtTo, "KOTA(JPR)");
		click(home, R.id.btnSearch);
		expectMessage("Invalid destination place!");
	}
}
