/*
 * Runs the sign-in screen. It checks that the username and password are filled and that a SIM
 * subscriber id is present, then calls the auth service on a worker thread and posts the result to
 * a main-thread handler. On success, the handler dismisses the progress dialog, stores the
 * profile, a password hash and a logged-in flag in shared preferences, and opens the home screen;
 * on error it shows the server message. Password resets send the same SIM and device ids, which
 * are kept in fields between the click and the worker thread, and their reply arrives as message 1
 * instead of 0.
 */
package com.garvetia.rsrtc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.util.Base64;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garvetia.rsrtc.bean.AuthResBean;
import com.garvetia.rsrtc.bean.LoginBean;
import com.garvetia.rsrtc.custom.HeaderBar;
import com.garvetia.rsrtc.db.DbAdapter;
import com.garvetia.rsrtc.util.Logger;
import com.garvetia.rsrtc.util.StaticData;
import com.garvetia.rsrtc.util.Utils;
import com.garvetia.rsrtc.web.AuthServiceClient;

import java.security.MessageDigest;

public class LoginActivity extends Activity implements View.OnClickListener {
	private TextView txtNewUser, txtResetPswd;
	private HeaderBar headerBar;
	private Context ctx;
	private EditText txtUsrname, txtPassword;
	Logger Log = Logger.getInstance();
	private final String TAG = "LoginActivity";
	/**
	 * Set by the login worker thread before it sends message 0, and read by the handler only after
	 * that message arrives.
	 */
	private LoginBean bean;
	private ProgressDialog progressDialog;
	/**
	 * Filled on the UI thread just before a login or reset thread starts, then read by that
	 * thread; on a successful login, simId is also saved.
	 */
	private String simId, imei;
	private TelephonyManager telephonyManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);
		Log.i(TAG, "Login Screen Started");
		ctx = this;

		headerBar = (HeaderBar) findViewById(R.id.headerBar);
		headerBar.txtHeading.setText("Login");

		findViewById(R.id.txtComp).setOnClickListener(this);

		txtNewUser = (TextView) findViewById(R.id.txtNewUser);
		txtResetPswd = (TextView) findViewById(R.id.txtForgotPswd);
		txtUsrname = (EditText) findViewById(R.id.txtName);
		txtPassword = (EditText) findViewById(R.id.txtPswd);
		// Pressing Done in the password field runs the same checks as the login button; other
		// editor actions return false so their default handling still applies.
		txtPassword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							handled = true;
							login();
						}
						return handled;
					}
				});
		findViewById(R.id.btnLogin).setOnClickListener(this);
		txtNewUser.setOnClickListener(this);
		txtResetPswd.setOnClickListener(this);
		// Both labels are underlined across their full length so they read as links.
		String label = "New User?";
		SpannableString content = new SpannableString(label);
		content.setSpan(new UnderlineSpan(), 0, label.length(), 0);
		txtNewUser.setText(content);

		label = "Reset Password?";
		content = new SpannableString(label);
		content.setSpan(new UnderlineSpan(), 0, label.length(), 0);
		txtResetPswd.setText(content);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so the last saved EmailId is filled back in;
		// with none saved, the field keeps whatever was typed.
		String username = StaticData.pref(this).getString("EmailId",
				null);
		if (username != null)
			txtUsrname.setText(username);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			login();
			break;
		case R.id.txtNewUser:
			Log.d(TAG,
					"New User? button clicked, redirecting to RegistrationActivity");
			startActivity(new Intent(ctx, RegisterationActivity.class));
			break;
		case R.id.txtForgotPswd:
			Log.d(TAG, "Forgot Password Clicked");
			// A reset needs only the username, not the password.
			String username = txtUsrname.getText().toString().trim();
			if (username.equals(""))
				Utils.showDialog(ctx, "err", "Username required!").show();
			else {
				// A null subscriber id is treated as having no usable SIM, and the request stops
				// before any network call.
				simId = telephonyManager.getSubscriberId();
				if (simId == null)
					Utils.showDialog(ctx, "err","Please insert a valid SIM into phone to login!").show();
				else {
					imei = telephonyManager.getDeviceId();
					resetPassword(username);
				}
			}
			break;
		case R.id.txtComp:
			Log.d(TAG, "Copyright clicked");
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.vendor.example"));
			startActivity(browserIntent);

			break;
		}
	}

	/**
	 * Checks run in order: empty username, empty password, then missing SIM, and only the first
	 * failure is shown. Both fields are trimmed, so input made only of spaces counts as empty.
	 */
	private void login() {
		String username = txtUsrname.getText().toString().trim();
		String pswd = txtPassword.getText().toString().trim();
		if (username.equals(""))
			Utils.showDialog(ctx, "err", "Username required!").show();
		else if (pswd.equals(""))
			Utils.showDialog(ctx, "err", "Password required!").show();
		else {
			simId = telephonyManager.getSubscriberId();
			if (simId == null)
				Utils.showDialog(ctx, "err","Please insert a valid SIM into phone to login!").show();
			else {
				imei = telephonyManager.getDeviceId();
				login(username, pswd);
			}
		}

	}

	private void resetPassword(final String username) {
		progressDialog = ProgressDialog.show(ctx, null, "Please wait...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "ResetPassword:UserName=" + username + ", SimId=" + simId + ", imei=" + imei);
				AuthResBean response = AuthServiceClient.resetPassword(username, simId, imei);
				Log.d(TAG, "ResetPassword Response:" + response.toString());
				// Message 1 carries the reset reply in obj; message 0 from login carries nothing,
				// and the handler reads the bean field instead.
				Message msg = handler.obtainMessage();
				msg.obj = response;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void login(final String username, final String pswd) {
		progressDialog = ProgressDialog.show(ctx, "Signing In", "Please wait...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "UserName=" + username + ", SimId=" + simId + ", IMEI=" + imei);
				bean = AuthServiceClient.login(LoginActivity.this, username,
						pswd, simId, imei);
				Log.d(TAG, "Login Result=" + bean.toString());
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and can touch views and dialogs that
	 * the worker threads must not touch.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			switch (msg.what) {
			case 1:
				AuthResBean resetBean = (AuthResBean) msg.obj;
				// Both error and success show the server's message; only the dialog kind differs.
				if (resetBean.isError())
					Utils.showDialog(ctx, "err", resetBean.getMessage()).show();
				else
					Utils.showDialog(ctx, "info", resetBean.getMessage(),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
				break;

			case 0:
				String username = txtUsrname.getText().toString();
				String pswd = txtPassword.getText().toString();
				if (bean.isError())
					Utils.showDialog(ctx, "err", bean.getMessage()).show();
				else {

					if (!(username.equalsIgnoreCase(StaticData.pref(
							LoginActivity.this).getString("EmailId",
							"")) && hash(username, pswd).equals(StaticData.pref(
							LoginActivity.this).getString("Password",
							"")))) {
						DbAdapter.clearDB();// clear all of the data
					}
					// Each value is committed on its own, and logged_in is written last, after the
					// rest of the profile.
					StaticData.pref(LoginActivity.this).edit()
							.putString("UserId", bean.getUsrId())
							.commit();
					StaticData.pref(LoginActivity.this).edit()
							.putString("UserName", bean.getName())
							.commit();
					StaticData.pref(LoginActivity.this).edit()
							.putString("Password", hash(username, pswd)).commit();
					StaticData.pref(LoginActivity.this).edit()
							.putString("EmailId", username).commit();
					StaticData.pref(LoginActivity.this).edit()
							.putString("MobileNum", bean.getMobNum())
							.commit();
					StaticData.pref(LoginActivity.this).edit()
							.putString("Gender", bean.getGender())
							.commit();
					StaticData.pref(LoginActivity.this).edit()
							.putString("dob", bean.getDob()).commit();
					StaticData.pref(LoginActivity.this).edit()
							.putString("SimId", simId).commit();
					StaticData.pref(LoginActivity.this).edit()
							.putBoolean("logged_in", true).commit();
					startActivity(new Intent(ctx, HomeActivity.class));
					// Finishing removes the login screen, so pressing back from home does not
					// return to it.
					finish();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The password is kept only as a hash salted with the username, enough to tell whether the
	 * same user signs in again with the same password.
	 */
	private static String hash(String username, String pswd) {
		try {
			// The username bytes go into the digest before the password. If SHA-256 or UTF-8 is
			// unavailable, the method returns an empty string instead of throwing.
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(username.toLowerCase().getBytes("UTF-8"));
			// The 32-byte SHA-256 digest becomes one 44-character Base64 string, and NO_WRAP keeps
			// it free of line breaks.
			return Base64.encodeToString(md.digest(pswd.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public void onStop() {
		// The keypad is hidden before the screen stops, so it does not stay open over the next
		// activity.
		Utils.hideKeyPad(this, findViewById(android.R.id.content));
		super.onStop();
	}
}
