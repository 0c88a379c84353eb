/*
 * Starts the app from the splash with prepared SharedPreferences and checks which screen follows.
 * Login opens on first start, or when the stored SimId differs from the phone's SIM, which also
 * clears the login flag. Home opens when the flag is set and the SIM matches.
 */
package com.garvetia.rsrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Launch: the splash routes by the login flag and the SIM it was set with. */
public class LaunchTest extends AppDriver {

	@Test
	public void firstStartOpensLogin() throws Exception {
		Activity next = launch();
		assertTrue(next instanceof LoginActivity);
		assertEquals("Login", text(next, R.id.txtHeading));
	}

	@Test
	public void loggedInWithTheSameSimOpensHome() throws Exception {
		prefs().edit().putBoolean("logged_in", true).putString("SimId", SIM).commit();
		assertTrue(launch() instanceof HomeActivity);
		assertTrue(prefs().getBoolean("logged_in", false));
	}

	@Test
	public void changedSimClearsTheLoginAndOpensLogin() throws Exception {
		prefs().edit().putBoolean("logged_in", true).putString("SimId", "404459999999999").commit();
		assertTrue(launch() instanceof LoginActivity);
		assertFalse(prefs().getBoolean("logged_in", true));
	}

	@Test
	public void backDuringTheWaitOpensNothing() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Sleeps 2.5 s of real time and then runs pending main-looper work, so a start held back
		// by the splash wait would already have happened had Back not stopped it.
		Thread.sleep(2500);
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
