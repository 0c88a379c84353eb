package com.garvetia.rsrtc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import stub.BookingServer;

/**
 * The app's start under Robolectric, not one of the tests: starts the booking server stand-in,
 * puts a SIM in the phone, launches the manifest's launcher activity as the phone would, lets the
 * splash run and prints the screen it opens.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		System.out.println("Booking server stand-in at " + BookingServer.shared().address());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager sim = shadowOf((TelephonyManager) app
				.getSystemService(TelephonyManager.class));
		sim.setSubscriberId("404450123456789");
		sim.setDeviceId("356938035643809");
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int step = 0; step < 2; step++) {
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent()
					.getClassName()).asSubclass(Activity.class), intent).setup().get();
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView());
			// the splash routes after two seconds
			for (intent = null; intent == null && step == 0; intent = shadowOf(app)
					.getNextStartedActivity()) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	private static void print(View v) {
		if (!v.isShown())
			return;
		if (v instanceof EditText)
			System.out.println("  [" + ((EditText) v).getHint() + "] " + ((EditText) v).getText());
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		else if (v.getContentDescription() != null)
			System.out.println("  (" + v.getContentDescription() + ")");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
