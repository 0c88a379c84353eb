/*
 * Shows the splash layout, waits two seconds on a worker thread, then sets up StaticData, records
 * the app's version code and sends the user to the login or home screen. A user marked logged in
 * goes home only when the SIM subscriber id read in onCreate matches the one saved in preferences;
 * otherwise the logged_in flag is cleared and login is shown. The back key clears isRunning, which
 * the worker checks once after its sleep so it exits without opening any screen.
 */
package com.garvetia.rsrtc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.garvetia.rsrtc.util.Logger;
import com.garvetia.rsrtc.util.StaticData;

public class SplashActivity extends Activity {
	private RSRTCApplication app;
	private boolean isRunning;
	private TelephonyManager mTelephonyMgr;
	private String simId;
	Logger Log = Logger.getInstance();
	private final String TAG = "SplashActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Application Started!");
		setContentView(R.layout.activity_splash);
		app = (RSRTCApplication) getApplication();
		// Any failure reading the subscriber id is swallowed and leaves simId null, which later
		// fails the SIM match and forces a login.
		try {
			mTelephonyMgr = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			simId = mTelephonyMgr.getSubscriberId();
		} catch (Exception ex) {
		}

		isRunning = true;
		showSplash();
	}

	private void showSplash() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					if (!isRunning) {
						return;
					}

					StaticData.init(SplashActivity.this);

					PackageInfo pInfo;
					try {
						pInfo = getPackageManager().getPackageInfo(
								getPackageName(), 0);
						// Stored under "AppVersion" on every launch, overwriting the previous
						// value.
						StaticData
								.pref(SplashActivity.this)
								.edit()
								.putInt("AppVersion",
										pInfo.versionCode).commit();
					} catch (Exception e) {
						Log.e(TAG, "Error getting app version" + e.getMessage());
						e.printStackTrace();
					}

					if (StaticData.pref(SplashActivity.this).getBoolean(
							"logged_in", false)) {
						String prefSimid = StaticData
								.pref(SplashActivity.this)
								.getString("SimId", null);
						// A different SIM than the one used at login forces a new login
						if (prefSimid == null
								|| !(prefSimid.equalsIgnoreCase(simId))) {
							StaticData.pref(SplashActivity.this).edit()
									.putBoolean("logged_in", false)
									.commit();
							startActivity(new Intent(SplashActivity.this,
									LoginActivity.class));
							Log.d(TAG,
									"User has changed SIM Card, need to login again.");
						} else {
							startActivity(new Intent(SplashActivity.this,
									HomeActivity.class));
							Log.d(TAG,
									"User Already Logged In, Redirecting to Home Screen.");
						}
					} else {
						startActivity(new Intent(SplashActivity.this,
								LoginActivity.class));
						Log.d(TAG,
								"Haven't Login yet, Redirecting to Login Screen.");
					}

					// The stop and bus type fields of the application are emptied before the
					// splash finishes, so searches start blank.
					app.fromStopcode = "";
					app.toStopName = "";
					app.toStopCode = "";
					app.fromStopName = "";
					app.busTypeCode = "";
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Log.e(TAG, "Error in Splash Thread" + e.getMessage());
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the back key stops the pending navigation; the key event is still passed on to
			// the default handling.
			isRunning = false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
