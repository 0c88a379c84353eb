package com.garvetia.rsrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvetia.rsrtc.db.DbAdapter;
import com.garvetia.rsrtc.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.BookingServer;

/**
 * Drives the app as a user would, against the booking server stand-in: a phone with a SIM, the
 * launcher's activity first, then whatever each screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

	protected static final String SIM = "404450123456789";
	private static int users;

	protected BookingServer server;
	protected Application app;
	protected ShadowTelephonyManager phone;
	private final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	@Before
	public void phone() throws Exception {
		server = BookingServer.shared();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		phone = shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class));
		phone.setSubscriberId(SIM);
		phone.setDeviceId("356938035643809");
	}

	/** Runs the main looper until the condition holds; background threads work meanwhile. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("Timed out waiting for " + what);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Gives answers still under way a second to reach the main thread. */
	protected void settle() {
		long until = System.currentTimeMillis() + 1000;
		waitFor("a second", () -> System.currentTimeMillis() > until);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity that the app asked to start, waiting for it. */
	protected Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitFor("an activity to start",
				() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Creates, starts and resumes the activity that the app started last. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow() throws Exception {
		Intent intent = nextStarted();
		ActivityController<T> c = Robolectric.buildActivity(
				(Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		controllers.put(c.get(), c);
		return c.get();
	}

	protected ActivityController<?> controller(Activity activity) {
		return controllers.get(activity);
	}

	/** Starts the app from its launcher activity and returns the screen the splash opens. */
	protected <T extends Activity> T launch() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class)
				.setup();
		controllers.put(splash.get(), splash);
		return follow();
	}

	/** Registers a new user on the server and returns its email; its password is mailed. */
	protected String newUser() throws Exception {
		String email = "rider" + (++users) + "." + System.nanoTime() + "@mail.example";
		Map<String, String> p = new HashMap<String, String>();
		p.put("name", "Asha Verma");
		p.put("email", email);
		p.put("mobileno", "9876543210");
		p.put("gender", "F");
		p.put("dateOfBirth", "19900115");
		server.handle("RegisterUser", p);
		return email;
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** The id of the user logged in, as Login stored it. */
	protected String userId() {
		return prefs().getString("UserId", null);
	}

	/** Holds seats for the user today straight on the server; the reply's JSON. */
	protected JSONObject holdOnServer(String serviceId, String from, String to, int... seats)
			throws Exception {
		JSONArray passengers = new JSONArray();
		for (int seat : seats)
			passengers.put(new JSONObject().put("SeatNo", seat).put("Name", "Asha Verma")
					.put("Age", "34").put("Gender", "F"));
		Map<String, String> p = new HashMap<String, String>();
		p.put("userid", userId());
		p.put("serviceId", serviceId);
		p.put("dateofJourney", Utils.dateInWebFormat(new Date()));
		p.put("fromStopCode", from);
		p.put("toStopCode", to);
		p.put("mobileNo", "9876543210");
		p.put("email", "asha@mail.example");
		p.put("passengerDetail", passengers.toString());
		return new JSONObject(server.handle("DoTempBooking", p));
	}

	/** Asks the server to confirm the hold; the reply's JSON. */
	protected JSONObject confirmOnServer(JSONObject hold) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("userid", userId());
		p.put("tempBookingId", "" + hold.getInt("TempBookingId"));
		p.put("blockKey", hold.getString("BlockKey"));
		return new JSONObject(server.handle("DoConfirmBooking", p));
	}

	/**
	 * Books seats for the user today straight on the server: a hold, paid by the billing
	 * stand-in's test call, then confirmed. Returns the PNR.
	 */
	protected String bookOnServer(String serviceId, String from, String to, int... seats)
			throws Exception {
		JSONObject hold = holdOnServer(serviceId, from, to, seats);
		server.markPaid(hold.getInt("TempBookingId"));
		return confirmOnServer(hold).getString("PNR");
	}

	protected void cancelOnServer(String pnr) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("userid", userId());
		p.put("pnr", pnr);
		server.handle("DoCancelBooking", p);
	}

	/** Runs the booking sync that Home started, until the local DB holds that many bookings. */
	protected void sync(int bookings) {
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals(userId(), sync.getStringExtra("UserId"));
		Robolectric.buildService(UpdateDBService.class, sync).create().startCommand(0, 1);
		waitFor("the synced bookings", () -> DbAdapter.fetchBookings().getCount() == bookings);
	}

	protected String mailedPassword(String email) {
		Matcher m = Pattern.compile("password is (\\S+)").matcher(server.lastMail(email));
		if (!m.find())
			fail("No password in " + server.lastMail(email));
		return m.group(1);
	}

	/** Launches the app, logs in on the Login screen and returns the Home screen. */
	protected HomeActivity loginAs(String email) throws Exception {
		LoginActivity login = launch();
		type(login, R.id.txtName, email);
		type(login, R.id.txtPswd, mailedPassword(email));
		click(login, R.id.btnLogin);
		return follow();
	}

	/** A new user at the Home screen, the help dialog closed. */
	protected HomeActivity home() throws Exception {
		HomeActivity home = loginAs(newUser());
		closeHelp();
		return home;
	}

	protected void closeHelp() {
		Dialog help = ShadowDialog.getLatestDialog();
		help.findViewById(R.id.btnClose).performClick();
		idle();
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
		idle();
	}

	protected void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the menu and presses the tab with this label. */
	protected void tab(HomeActivity home, String label) {
		click(home, R.id.imgBtnMenu);
		ViewGroup menu = (ViewGroup) home.findViewById(R.id.menuLayout);
		for (int i = 0; i < menu.getChildCount(); i++)
			if (((Button) menu.getChildAt(i)).getText().toString().equals(label)) {
				menu.getChildAt(i).performClick();
				idle();
				return;
			}
		fail("No tab " + label);
	}

	/** Waits for a message dialog other than a progress one, and returns it. */
	protected AlertDialog dialog() {
		waitFor("a message", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/** Waits for the message dialog, checks its text and presses its first button. */
	protected void expectMessage(String expected) {
		AlertDialog d = dialog();
		assertEquals(expected, message(d));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Presses and releases Back, as the phone's key would. */
	protected void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	protected boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}
}
