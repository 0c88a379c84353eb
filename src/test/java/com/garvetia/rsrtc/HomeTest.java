/*
 * Checks the Home screen after login through the AppDriver helpers: the help dialog and its
 * opt-out, the menu and its tabs, Back handling, and syncing server bookings into the local DB. It
 * also covers the intents that the support, profile, feedback and logout entries produce. Most
 * tests start from home() and read results back from view text, SharedPreferences, the local DB or
 * the activities started next.
 */
package com.garvetia.rsrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;

import com.garvetia.rsrtc.db.DbAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The Home screen: its help dialog, news line, menu, Back, booking sync and the menu's entries. */
public class HomeTest extends AppDriver {

	/** The intent inside the chooser that the app started last. */
	private Intent chosen() {
		// The app wraps mail intents in a chooser; this checks the outer action and returns the
		// intent the chooser carries.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void homeOpensOnTheSearchScreenWithNewsAndHelp() throws Exception {
		HomeActivity home = loginAs(newUser());
		// Login shows the help dialog at once, and it has to be closed before the screen behind it
		// is checked.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txtContenet) != null);
		closeHelp();
		assertEquals("Search Bus", text(home, R.id.txtHeading));
		// The news line fills in after a request, so it is polled rather than read once.
		waitFor("the news line", () -> text(home, R.id.txtNews).startsWith("Book your seats online"));
	}

	@Test
	public void helpOptOutHoldsUntilLogout() throws Exception {
		String email = newUser();
		HomeActivity home = loginAs(email);
		// Ticking the opt-out box before closing keeps help from showing on the next launch, which
		// the unchanged count of shown dialogs confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.chkDont).performClick();
		closeHelp();
		int dialogs = ShadowDialog.getShownDialogs().size();
		assertTrue(launch() instanceof HomeActivity);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		tab(home, "Logout");
		// After Logout the stored DialogShow flag reads false, yet the next login still shows the
		// help dialog.
		assertFalse(prefs().getBoolean("DialogShow", true));
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		loginAs(email);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void menuTabsOpenTheirScreensAndCloseTheMenu() throws Exception {
		HomeActivity home = home();
		// The menu button toggles the menu open and closed.
		click(home, R.id.imgBtnMenu);
		assertTrue(shown(home, R.id.menuLayout));
		click(home, R.id.imgBtnMenu);
		assertFalse(shown(home, R.id.menuLayout));
		// Each pair maps a menu tab label to the heading its screen shows, for example "Wallet
		// Credits" opens "Wallet Credit Request".
		String[][] screens = { { "My Bookings", "My Bookings" },
				{ "Failed Bookings", "Failed Bookings" }, { "Wallet Credits", "Wallet Credit Request" },
				{ "Profile", "Profile" }, { "About Us", "About RSRTC" }, { "Feedback", "Write Feedback" } };
		for (String[] screen : screens) {
			tab(home, screen[0]);
			assertEquals(screen[1], text(home, R.id.txtHeading));
			assertFalse(shown(home, R.id.menuLayout));
		}
		// Book Tickets finishes this Home and starts a new one, which opens with an empty fragment
		// back stack and its own help dialog; the old instance is taken down so only the new Home
		// stays live.
		tab(home, "Book Tickets");
		assertTrue(home.isFinishing());
		HomeActivity fresh = follow();
		controller(home).pause().stop().destroy();
		closeHelp();
		assertEquals("Search Bus", text(fresh, R.id.txtHeading));
		assertEquals(0, HomeActivity.manager.getBackStackEntryCount());
		// Logout from the fresh screen opens Login once
		tab(fresh, "Logout");
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void backClosesTheMenuThenPopsThenLeaves() throws Exception {
		HomeActivity home = home();
		tab(home, "About Us");
		// With a screen pushed and the menu open, the first Back only closes the menu, the second
		// returns to Search Bus, and only the third finishes Home.
		click(home, R.id.imgBtnMenu);
		back(home);
		assertFalse(shown(home, R.id.menuLayout));
		assertEquals("About RSRTC", text(home, R.id.txtHeading));
		back(home);
		assertEquals("Search Bus", text(home, R.id.txtHeading));
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
	}

	@Test
	public void bookingSyncFillsTheLocalBookings() throws Exception {
		home();
		// Two seats booked together on one route, plus a booking on another route that is then
		// cancelled, give two synced bookings; the cursor walk below expects the live booking
		// first.
		bookOnServer("102", "JPR", "AJM", 20, 21);
		String cancelled = bookOnServer("102", "JPR", "UDR", 22);
		cancelOnServer(cancelled);
		sync(2);
		Cursor c = DbAdapter.fetchBookings();
		c.moveToFirst();
		assertEquals(2, c.getInt(c.getColumnIndex("Status")));
		assertEquals("AJMER", c.getString(c.getColumnIndex("ToName")));
		assertEquals("AJM", c.getString(c.getColumnIndex("ToCode")));
		assertEquals(2, DbAdapter.fetchPassengers(c.getInt(c.getColumnIndex("_id"))).getCount());
		c.moveToNext();
		assertEquals(3, c.getInt(c.getColumnIndex("Status")));
		assertEquals(cancelled, c.getString(c.getColumnIndex("PNRNumber")));
		assertTrue(c.getFloat(c.getColumnIndex("RefundedAmount")) > 0);
		assertEquals(1, DbAdapter.fetchPassengers(c.getInt(c.getColumnIndex("_id"))).getCount());
	}

	@Test
	public void aboutMailLogsAndCallSupport() throws Exception {
		HomeActivity home = home();
		tab(home, "About Us");
		WebView web = (WebView) home.findViewById(R.id.webView);
		assertEquals("file:///android_asset/about_us.html", shadowOf(web).getLastLoadedUrl());
		// Opening the asset and closing it at once checks that about_us.html is packaged, since
		// AssetManager.open throws IOException when it is missing.
		app.getAssets().open("about_us.html").close();
		tab(home, "Mail to Support");
		assertArrayEquals(new String[] { "support@bus-operator.example" },
				chosen().getStringArrayExtra(Intent.EXTRA_EMAIL));
		tab(home, "Send Logs");
		Intent logs = chosen();
		// The log mail's subject carries the user id, and its attachment is the file URI of
		// HomeActivity.Log.logFile.
		assertEquals("Logs-UserId" + userId(),
				logs.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.fromFile(HomeActivity.Log.logFile), logs.getParcelableExtra(Intent.EXTRA_STREAM));
		tab(home, "Call Support");
		Intent call = nextStarted();
		// Call Support uses ACTION_CALL, which dials at once, with the support number taken from
		// the string resources.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + home.getString(R.string.support_number), call.getDataString());
	}

	@Test
	public void profileEditsAreSavedUnderTheLoginKeys() throws Exception {
		HomeActivity home = home();
		tab(home, "Profile");
		assertEquals("Asha Verma", text(home, R.id.txtName));
		assertEquals("9876543210", text(home, R.id.txtMobileNo));
		assertEquals("15 Jan 1990", text(home, R.id.btnDate));
		assertEquals("Female", text(home, R.id.txtGender));
		// Profile fields stay disabled until the first Save/Edit press, and the second press saves
		// them.
		assertFalse(home.findViewById(R.id.txtName).isEnabled());
		click(home, R.id.btnSaveEdit);
		type(home, R.id.txtName, "Asha Sharma");
		type(home, R.id.txtMobileNo, "9123456789");
		click(home, R.id.rbMale);
		click(home, R.id.btnSaveEdit);
		assertEquals("Male", text(home, R.id.txtGender));
		assertEquals("Asha Sharma", prefs().getString("UserName", null));
		assertEquals("9123456789", prefs().getString("MobileNum", null));
		// The shown "15 Jan 1990" is stored as yyyyMMdd, "19900115", and the male radio as "M",
		// under the same keys that login writes.
		assertEquals("19900115", prefs().getString("dob", null));
		assertEquals("M", prefs().getString("Gender", null));
		// Reopening Profile after Back reads the saved values back into the form.
		back(home);
		tab(home, "Profile");
		assertEquals("Asha Sharma", text(home, R.id.txtName));
		assertEquals("9123456789", text(home, R.id.txtMobileNo));
	}

	@Test
	public void feedbackGoesToTheMailApp() throws Exception {
		HomeActivity home = home();
		tab(home, "Feedback");
		// The subject is checked before the message; once both are filled the mail chooser opens
		// and Home returns to Search Bus.
		click(home, R.id.btnSubmit);
		expectMessage("Subject required!");
		type(home, R.id.txtSubject, "Late bus");
		click(home, R.id.btnSubmit);
		expectMessage("Message required!");
		type(home, R.id.txtMsg, "The 06:00 bus left at 06:40.");
		click(home, R.id.btnSubmit);
		Intent mail = chosen();
		assertArrayEquals(new String[] { "support@bus-operator.example" },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Late bus", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("The 06:00 bus left at 06:40.", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Search Bus", text(home, R.id.txtHeading));
	}

	@Test
	public void logoutClearsTheLoginAndLeaves() throws Exception {
		HomeActivity home = home();
		// Logout clears the logged_in flag, finishes Home and starts Login.
		tab(home, "Logout");
		assertFalse(prefs().getBoolean("logged_in", true));
		assertTrue(home.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
