/*
 * Walks the register, login and reset-password screens through the AppDriver helpers. It checks
 * the values login stores in SharedPreferences, how local bookings are kept or dropped across
 * logins, and the order in which each form reports its mistakes. Passwords are taken from
 * mailedPassword for the address in use.
 */
package com.garvetia.rsrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.garvetia.rsrtc.db.DbAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Register, log in and reset password, and the mistakes their screens check. */
public class SignInTest extends AppDriver {

	private void pickBirthDate(RegisterationActivity reg, int year, int month, int day) {
		click(reg, R.id.btnDate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so (1985, 4, 20) means 20 May 1985, which is
		// shown as "20 May 1985" and stored as "19850520".
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void fillRegistration(RegisterationActivity reg, String email, String mobile) {
		type(reg, R.id.txtName, "Ravi Kumar");
		type(reg, R.id.txtEmail, email);
		type(reg, R.id.txtMobileNo, mobile);
		click(reg, R.id.rbMale);
		pickBirthDate(reg, 1985, 4, 20);
	}

	@Test
	public void registerReturnsToLoginWithTheEmail() throws Exception {
		LoginActivity login = launch();
		click(login, R.id.txtNewUser);
		RegisterationActivity reg = follow();
		// Login is paused and stopped while registration covers it, then restarted and resumed
		// once registration finishes; it then shows the registered email in its user name field.
		controller(login).pause().stop();
		fillRegistration(reg, "ravi@mail.example", "9829012345");
		assertEquals("20 May 1985", text(reg, R.id.btnDate));
		click(reg, R.id.btnSubmit);
		expectMessage("Registration successful! Your password has been mailed to ravi@mail.example.");
		assertTrue(reg.isFinishing());
		controller(login).restart().resume();
		assertEquals("ravi@mail.example", text(login, R.id.txtName));
		// the server keeps what the form sent
		type(login, R.id.txtPswd, mailedPassword("ravi@mail.example"));
		click(login, R.id.btnLogin);
		follow();
		SharedPreferences prefs = prefs();
		assertEquals("Ravi Kumar", prefs.getString("UserName", null));
		assertEquals("M", prefs.getString("Gender", null));
		assertEquals("19850520", prefs.getString("dob", null));
	}

	@Test
	public void loginStoresTheProfileAndOpensHome() throws Exception {
		String email = newUser();
		HomeActivity home = loginAs(email);
		assertEquals("Search Bus", text(home, R.id.txtHeading));
		SharedPreferences prefs = prefs();
		assertEquals("Asha Verma", prefs.getString("UserName", null));
		assertEquals("9876543210", prefs.getString("MobileNum", null));
		assertEquals("F", prefs.getString("Gender", null));
		assertEquals("19900115", prefs.getString("dob", null));
		// SimId holds the phone's SIM as it was at login, which is the value the splash later
		// compares against.
		assertEquals(SIM, prefs.getString("SimId", null));
		assertEquals(email, prefs.getString("EmailId", null));
		assertTrue(prefs.getBoolean("logged_in", false));
		// UserId is stored as a string, and "0" is the default used when it is missing, so any
		// stored id passes.
		assertNotEquals("0", prefs.getString("UserId", "0"));
	}

	@Test
	public void loginKeepsNoPlainPasswordAndTheLocalBookingsOfTheSameUser() throws Exception {
		String email = newUser();
		HomeActivity home = loginAs(email);
		closeHelp();
		// The stored Password value must not contain the mailed password as it was typed.
		assertFalse(prefs().getString("Password", "").contains(mailedPassword(email)));
		bookOnServer("102", "JPR", "AJM", 30);
		sync(1);
		tab(home, "Logout");
		nextStarted();
		home = loginAs(email);
		closeHelp();
		// Logging back in as the same user keeps the synced booking, while logging in as another
		// user leaves no local bookings.
		assertEquals(1, DbAdapter.fetchBookings().getCount());
		tab(home, "Logout");
		nextStarted();
		loginAs(newUser());
		assertEquals(0, DbAdapter.fetchBookings().getCount());
	}

	@Test
	public void resetPasswordMailsANewOneAndRefusesTheOld() throws Exception {
		String email = newUser();
		String old = mailedPassword(email);
		LoginActivity login = launch();
		type(login, R.id.txtName, email);
		click(login, R.id.txtForgotPswd);
		// Reset needs only the user name and mails a new password; the old password is refused
		// afterwards and the new one opens Home.
		expectMessage("A new password has been mailed to " + email + ".");
		type(login, R.id.txtPswd, old);
		click(login, R.id.btnLogin);
		expectMessage("Invalid username or password!");
		type(login, R.id.txtPswd, mailedPassword(email));
		click(login, R.id.btnLogin);
		assertTrue(follow() instanceof HomeActivity);
	}

	@Test
	public void loginMistakesShowTheirMessages() throws Exception {
		LoginActivity login = launch();
		// Login checks the user name, then the password, then the server's answer; the
		// forgot-password link checks the user name and then whether the email is registered.
		click(login, R.id.btnLogin);
		expectMessage("Username required!");
		click(login, R.id.txtForgotPswd);
		expectMessage("Username required!");
		type(login, R.id.txtName, "nobody@mail.example");
		click(login, R.id.btnLogin);
		expectMessage("Password required!");
		type(login, R.id.txtPswd, "secret12");
		click(login, R.id.btnLogin);
		expectMessage("Invalid username or password!");
		click(login, R.id.txtForgotPswd);
		expectMessage("This email is not registered!");
		// With no subscriber id, login is refused for the missing SIM even though the user name
		// and password are filled.
		phone.setSubscriberId(null);
		click(login, R.id.btnLogin);
		expectMessage("Please insert a valid SIM into phone to login!");
	}

	@Test
	public void registrationMistakesShowTheirMessages() throws Exception {
		LoginActivity login = launch();
		click(login, R.id.txtNewUser);
		RegisterationActivity reg = follow();
		click(reg, R.id.btnSubmit);
		// Registration checks in this order: any empty field, the email format, a mobile number
		// with too few digits, an age under 18 (1 January 2015, month 0), and then whether the
		// email is already registered.
		expectMessage("All fields are required!");
		fillRegistration(reg, "ravi.mail.example", "9829012345");
		click(reg, R.id.btnSubmit);
		expectMessage("Enter valid email id!");
		type(reg, R.id.txtEmail, "young@mail.example");
		type(reg, R.id.txtMobileNo, "98290");
		click(reg, R.id.btnSubmit);
		expectMessage("Enter valid mobile number!");
		type(reg, R.id.txtMobileNo, "9829012345");
		pickBirthDate(reg, 2015, 0, 1);
		click(reg, R.id.btnSubmit);
		expectMessage("Age cannot be less than 18 years!");
		String email = newUser();
		type(reg, R.id.txtEmail, email);
		pickBirthDate(reg, 1985, 4, 20);
		click(reg, R.id.btnSubmit);
		expectMessage("This email is already registered!");
		// a character typed into the name that a name can't hold is taken out again
		((TextView) reg.findViewById(R.id.txtName)).append("2");
		// The name check runs as the text changes, without pressing Submit.
		expectMessage("Please enter valid name!");
		assertEquals("Ravi Kumar", text(reg, R.id.txtName));
	}
}
