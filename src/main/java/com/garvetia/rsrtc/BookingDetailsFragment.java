/*
 * Shows one booking from the fragment arguments, lists its passengers with fare totals, and offers
 * SMS sharing and cancellation. Passenger loading, login and cancellation each run on a worker
 * thread and post their result to the shared handler with what codes 1, 2 and 3, so views are only
 * touched on the main thread. Cancelling goes in a fixed order: password dialog, then login (code
 * 2), then cancelBooking (code 3), then the local database update and a return to the previous
 * screen. The progressDialog field is reused by each step and dismissed by the handler.
 */
package com.garvetia.rsrtc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garvetia.rsrtc.bean.CancelBookingBean;
import com.garvetia.rsrtc.bean.Constants;
import com.garvetia.rsrtc.bean.LoginBean;
import com.garvetia.rsrtc.db.DbAdapter;
import com.garvetia.rsrtc.util.StaticData;
import com.garvetia.rsrtc.util.Utils;
import com.garvetia.rsrtc.web.AuthServiceClient;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class BookingDetailsFragment extends Fragment {

	private View rootView;
	private FragmentManager fm;
	private TelephonyManager telephonyManager;
	private Bundle bookingArguments;
	/**
	 * txtFare and txtTotalFare get the passenger fare sum and that sum plus mobileCharges, written
	 * by handler case 1.
	 */
	private TextView txtPnr, txtFare = null, txtTotalFare = null;
	private LinearLayout passLayout;
	private Button cancel, share;
	private ProgressDialog progressDialog;
	private Dialog dialog;
	private TextView txtUsrname;
	private EditText txtPassword;
	private TableRow refundView;
	/**
	 * Formatter for every amount shown or shared; set to exactly two decimals in onCreateView.
	 */
	private NumberFormat nf;
	/**
	 * Added to the on-screen total and to the cancellation charges stored locally, but not to the
	 * SMS fare.
	 */
	private float mobileCharges = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_booking_details, null);
		fm = HomeActivity.manager;

		// Minimum and maximum fraction digits are both 2, so 80 shows as "80.00" and 12.345 is
		// rounded to two places.
		nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);

		HomeActivity.btnBack.setVisibility(View.VISIBLE);
		HomeActivity.btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fm.popBackStackImmediate();
			}
		});

		HomeActivity.txtHeading.setText("Booking History");

		bookingArguments = getArguments();

		passLayout = (LinearLayout) rootView.findViewById(R.id.passView);
		refundView = (TableRow) rootView.findViewById(R.id.rowRefund);

		TextView txtRoute = (TextView) rootView.findViewById(R.id.txtRoute);
		TextView txtDate = (TextView) rootView.findViewById(R.id.txtDate);
		txtPnr = (TextView) rootView.findViewById(R.id.txtPnr);
		TextView txtRefNo = (TextView) rootView.findViewById(R.id.txtRefNo);
		TextView txtMobileCharges = (TextView) rootView
				.findViewById(R.id.txtMobileCharges);
		TextView txtRefund = (TextView) rootView.findViewById(R.id.txtRefund);
		TextView txtCancellationCharges = (TextView) rootView
				.findViewById(R.id.txtCancellationCharges);
		txtFare = (TextView) rootView.findViewById(R.id.txtFare);
		txtTotalFare = (TextView) rootView.findViewById(R.id.txtTotalFare);

		// String.valueOf turns a missing argument into the text "null" rather than failing.
		txtRoute.setText(String.valueOf(bookingArguments.getString("Route")));

		txtDate.setText(String.valueOf(bookingArguments.getString("Date")));
		txtRefNo.setText(String.valueOf(bookingArguments.getString("RefNo")));
		
		// Bundle.getFloat gives 0 when the key is absent, so a booking without mobile charges adds
		// nothing to the total.
		mobileCharges = bookingArguments.getFloat("MobileCharges");

		// This pattern pads to two integer digits, unlike nf: 5 shows as "05.00" and 12.5 as
		// "12.50".
		DecimalFormat df = new DecimalFormat("00.00");
		txtMobileCharges.setText(df.format(mobileCharges));

		cancel = (Button) rootView.findViewById(R.id.btnCancel);
		share = (Button) rootView.findViewById(R.id.btnShare);

		// An unknown status value is handled like any other non-cancelled booking.
		Constants.BOOKING_STATUS status = Constants.BOOKING_STATUS.fromValue(bookingArguments
				.getInt("Status"));

		// A cancelled booking can no longer be cancelled or shared, so both buttons go and the
		// refund figures are shown instead.
		if (status != null && status == Constants.BOOKING_STATUS.CANCELLED) {
			cancel.setVisibility(View.GONE);
			share.setVisibility(View.GONE);
			refundView.setVisibility(View.VISIBLE);
			
			
			float refundAmount = bookingArguments.getFloat("RefundAmount"), cancellationCharges=bookingArguments.getFloat("CancellationCharges");
			txtRefund.setText(nf.format(refundAmount));
			txtCancellationCharges.setText(nf.format(cancellationCharges));
		} else {
			TableLayout tblLayout = (TableLayout) rootView
					.findViewById(R.id.tblLayout);
			// Keeps only the first three children of the table and removes every later row.
			tblLayout.removeViews(3, tblLayout.getChildCount() - 3);
		}

		// Used later by the login dialog to read the subscriber and device ids.
		telephonyManager = (TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showLoginDialog();
			}
		});

		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendSMS();
			}
		});

		// Started last so that txtPnr, passLayout and the fare views are bound before handler case
		// 1 writes to them.
		getPessangerDetails();

		return rootView;
	}

	/**
	 * Runs the passenger query again on the main thread, because handler case 1 closes its cursor
	 * after reading it. It then opens the messaging app with the composed text prefilled.
	 */
	private void sendSMS() {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body",
				composeMsg(DbAdapter.fetchPassengers(bookingArguments
						.getInt("BookingId"))));
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
	}

	/**
	 * Builds "PNR=<pnr>,<date>,<route>", then one
	 * "Seat#<no>,<type>,<name>[,<concession>][(<proof>)]" line per passenger, then "Fare=" with
	 * the summed passenger fares. Mobile charges are left out, so fares of 120.5 and 80 give
	 * "Fare=200.50" even though the on-screen total adds the charge. Reads the cursor from its
	 * current position to the end, then closes it.
	 */
	private String composeMsg(Cursor c) {
		float totalFare = 0;
		StringBuffer buffer = new StringBuffer();
		buffer.append("PNR=" + bookingArguments.getString("PNR"));
		buffer.append(",");
		buffer.append(bookingArguments.getString("Date"));
		buffer.append(",");
		buffer.append(bookingArguments.getString("Route"));
		buffer.append("\n");
		while (c.moveToNext()) {

			// Each fare is read as a double and summed into a float, as in handler case 1.
			totalFare += c.getDouble(c.getColumnIndex("TotalFare"));

			String seatNo = c
					.getString(c.getColumnIndex("SeatNo"));
			String name = c.getString(c.getColumnIndex("Name"));
			
			String seatType = c.getString(c.getColumnIndex("SeatType"));

			buffer.append("Seat#");
			buffer.append(seatNo);
			
			buffer.append(",");
			buffer.append(seatType);
			
			buffer.append(',');
			buffer.append(name);

			String concessionType = c
					.getString(c.getColumnIndex("Concession"));
			String concessionProof = c
					.getString(c.getColumnIndex("ConcessionProof"));

			if (concessionType != null && concessionType.length() > 0) {
				buffer.append(",");
				buffer.append(concessionType);
			}
			// A proof stored as the text "null" is treated like a missing one, matching the
			// on-screen rule.
			if (concessionProof != null && concessionProof.length() != 0
					&& !concessionProof.equalsIgnoreCase("null")) {
				buffer.append("(");
				buffer.append(concessionProof);
				buffer.append(")");
			}
			else
				buffer.append("");
			buffer.append('\n');
		}
		buffer.append("Fare=" + nf.format(totalFare));
		c.close();
		return buffer.toString();
	}

	/**
	 * Called only from handler case 2 after a successful login. It sends the PNR to the server and
	 * posts the result with what = 3.
	 */
	private void cancelBooking() {
		progressDialog = ProgressDialog.show(getActivity(),
				"Cancelling booking", "Please wait...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				CancelBookingBean bean = AuthServiceClient.doCancelBooking(
						getActivity(), bookingArguments.getString("PNR"));
				// obtainMessage ties the message to this handler, so handleMessage runs it on the
				// main thread.
				Message msg = handler.obtainMessage();
				msg.obj = bean;
				msg.what = 3;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Runs the database query off the main thread and hands the open cursor to handler case 1,
	 * which reads and closes it.
	 */
	private void getPessangerDetails() {
		progressDialog = ProgressDialog.show(getActivity(), "", "Loading...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Cursor c = DbAdapter.fetchPassengers(bookingArguments
						.getInt("BookingId"));
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = c;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Dispatches worker results by what: 1 is the passenger cursor, 2 the login result, 3 the
	 * cancellation result. Any other code only dismisses the progress dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The answer is dropped when the screen was closed or rebuilt meanwhile.
			if (getActivity() == null)
				return;
			// Whichever step posted, its progress dialog is closed before the result is used.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			switch (msg.what) {
			case 1:
				Cursor c = (Cursor) msg.obj;
				float totalFare = 0;
				
				// With two passengers the PNR line ends in a bold "( 2 Seats )".
				txtPnr.setText(Html.fromHtml(bookingArguments.getString("PNR")+" <b>( "+c.getCount()+" Seats )</b>"));

				// Inflates one list_passenger row per cursor row and appends it to passLayout.
				while (c.moveToNext()) {

					totalFare += c.getDouble(c
							.getColumnIndex("TotalFare"));

					LayoutInflater mInflater = getActivity()
							.getLayoutInflater();
					LinearLayout llPassangerRow = (LinearLayout) mInflater
							.inflate(R.layout.list_passenger, null);

					TextView txtSeatNo = (TextView) llPassangerRow
							.findViewById(R.id.txtSeatNo);
					TextView txtName = (TextView) llPassangerRow
							.findViewById(R.id.txtName);
					TextView txtFare = (TextView) llPassangerRow
							.findViewById(R.id.txtFare);
					TextView txtConcessionProof = (TextView) llPassangerRow
							.findViewById(R.id.txtConcessionProof);

					String seatNo = c.getString(c
							.getColumnIndex("SeatNo"));
					String name = c.getString(c
							.getColumnIndex("Name"));

					String concessionType = c.getString(c
							.getColumnIndex("Concession"));
					String concessionProof = c.getString(c
							.getColumnIndex("ConcessionProof"));

					// The concession goes after the name in brackets, for example "Asha(Senior)".
					if (concessionType != null && concessionType.length() > 0) {
						name = name + "(" + concessionType + ")";

					}

					// The proof line shows "RFID=<proof>" only when the proof is non-empty and not
					// the text "null".
					if (concessionProof == null
							|| concessionProof.length() == 0 || concessionProof.equalsIgnoreCase("null"))
						txtConcessionProof.setVisibility(View.GONE);
					else {
						txtConcessionProof.setVisibility(View.VISIBLE);
						txtConcessionProof.setText("RFID=" + concessionProof);
					}

					txtSeatNo.setText(seatNo);
					txtName.setText(name);
					txtFare.setText(nf.format(c.getDouble(c
							.getColumnIndex("TotalFare"))) + "");

					passLayout.addView(llPassangerRow);
				}

				// Inside the loop, txtFare is a local row view. Here the name means the field
				// again. With fares of 120.5 and 80 and mobile charges of 10, this gives 200.50
				// and then a total of 210.50.
				txtFare.setText(nf.format(totalFare));
				txtTotalFare.setText(nf.format(mobileCharges+totalFare));
				
				c.close();
				break;
			case 2:
				LoginBean lb = (LoginBean) msg.obj;
				// On success the password dialog is closed and cancellation starts. On error it
				// stays open so the user can retry.
				if (!lb.isError()) {
					dialog.dismiss();
					cancelBooking();
				} else {
					Utils.showDialog(getActivity(), "err", lb.getMessage())
							.show();
				}
				break;
			case 3:
				CancelBookingBean cb = (CancelBookingBean) msg.obj;
				if (!cb.isError()) {
					Utils.showDialog(getActivity(), "Success", cb.getMessage(),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									fm.popBackStackImmediate();
								}
							}).show();
					
					// The local record gets the server's PNR and refund, and its cancellation
					// charges plus the mobile charges: a charge of 25 with 10 mobile charges is
					// stored as 35. Pressing OK on the success dialog leaves the screen.
					DbAdapter.cancelBooking(bookingArguments.getString("PNR"),
							cb.getPnrNo(), cb.getRefundAmmount(), cb.getCancellationCharges()+mobileCharges);
					
					
				} else {
					Utils.showDialog(getActivity(), "err", cb.getMessage())
							.show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onStop() {
		// Hides the keyboard before the screen stops.
		Utils.hideKeyPad(getActivity(), getView());
		super.onStop();
	}

	/* Show login dialog */
	public void showLoginDialog() {
		// A new dialog is built on each call and kept in the field so that handler case 2 can
		// dismiss it.
		dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.dialog_login);
		dialog.setTitle("Enter password to cancel booking.");

		txtUsrname = (TextView) dialog.findViewById(R.id.txtName);
		txtPassword = (EditText) dialog.findViewById(R.id.txtPswd);

		// The username is prefilled from the stored EmailId preference, or left empty when none is
		// stored.
		txtUsrname.setText(StaticData.pref(getActivity()).getString("EmailId", ""));

		Button login = (Button) dialog.findViewById(R.id.btnLogin);
		Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
		// The dialog can only be closed with its own buttons or by a successful login.
		dialog.setCancelable(false);
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String username = txtUsrname.getText().toString().trim();
				final String pswd = txtPassword.getText().toString().trim();
				// Checks run in order (username, password, SIM), and only the first failure is
				// reported.
				if (username.equals("")) {
					Utils.showDialog(getActivity(), "err", "Username required!")
							.show();
				} else if (pswd.equals("")) {
					Utils.showDialog(getActivity(), "err", "Password required!")
							.show();
				} else {
					// A null subscriber id is taken to mean no SIM, and login is not attempted.
					String simId = telephonyManager.getSubscriberId();
					if (simId == null) {
						Utils.showDialog(getActivity(), "err",
								"Please insert a valid SIM into phone to login!")
								.show();
					} else {
						String imei = telephonyManager.getDeviceId();

						// Failing to hide the keyboard is ignored, so login still proceeds.
						try {
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									txtPassword.getWindowToken(), 0);
						} catch (Exception e) {

						}

						login(username, pswd, imei, simId);
					}
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
				} catch (Exception e) {

				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Sends the credentials with the subscriber and device ids on a worker thread and posts the
	 * result with what = 2.
	 */
	private void login(final String username, final String pswd,
			final String imei, final String simId) {
		progressDialog = ProgressDialog.show(getActivity(), "Signing In",
				"Please wait...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				LoginBean bean = AuthServiceClient.login(getActivity(),
						username, pswd, simId, imei);
				Message msg = handler.obtainMessage();
				msg.obj = bean;
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}).start();

	}
}
