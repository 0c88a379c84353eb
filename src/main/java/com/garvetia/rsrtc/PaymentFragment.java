/*
 * Shows the fare summary for a held booking, sends the user to a payment page, and confirms the
 * booking with the server once the user comes back. onCreateView reads the booking from the
 * fragment arguments, sums the passenger fares into the shared fare field and fills in the
 * passenger rows. Pay Now builds a query URL from the booking and device data, opens
 * BillDeskActivity and sets payNowClicked. The next onResume clears that flag and calls
 * confirmBooking, which runs the server call on a worker thread. The result goes to handler, which
 * shows the outcome, saves a successful booking and moves to the bookings screen.
 */
package com.garvetia.rsrtc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvetia.rsrtc.bean.ConfirmBookingBean;
import com.garvetia.rsrtc.bean.PassangerInfoBean;
import com.garvetia.rsrtc.bean.ServiceBtwnStopsBean;
import com.garvetia.rsrtc.bean.TempBookingBean;
import com.garvetia.rsrtc.db.DbAdapter;
import com.garvetia.rsrtc.util.Utils;
import com.garvetia.rsrtc.web.AuthServiceClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PaymentFragment extends Fragment {
	private View v;
	private ArrayList<PassangerInfoBean> pInfo;
	private LinearLayout passLayout;
	private Spinner spinPaymentOpt;
	private FragmentManager fm;
	private TextView txtFare = null;
	private TextView txtMobileCharges = null;
	private TextView txtTotalTickets = null;
	private TextView txtTotalFare = null;
	private TextView txtFromTo = null;
	private TextView txtDate = null;
	private TempBookingBean bookingBean;
	/**
	 * Sum of the passenger fares only, without the mobile charge. Pay Now sends it as "amt", with
	 * the mobile charge sent separately as "mcharge".
	 */
	private double fare = 0.0;
	private RSRTCApplication app;
	private NumberFormat nf;
	private ProgressDialog progressDialog;
	/**
	 * Raised by Pay Now and cleared by onResume, so each click leads to at most one confirmation
	 * when the user returns.
	 */
	private boolean payNowClicked = false;
	private ServiceBtwnStopsBean serviceBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.frag_payment, null);

		// Gives exactly two decimals in the default locale's style, so 150.5 becomes "150.50".
		nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);

		fm = HomeActivity.manager;

		HomeActivity.btnBack.setVisibility(View.GONE);
		HomeActivity.btnMenu.setVisibility(View.GONE);
		HomeActivity.txtHeading.setText("Payment Details");

		app = (RSRTCApplication) getActivity().getApplication();

		Bundle b = getArguments();
		// The arguments must hold the booking under "param" and the service under
		// "ServiceBtwnStopsBean". The success dialog later saves the service with the booking.
		bookingBean = (TempBookingBean) b.getSerializable("param");
		serviceBean=(ServiceBtwnStopsBean) b.getSerializable("ServiceBtwnStopsBean");

		txtFromTo = (TextView) v.findViewById(R.id.txtFromTo);
		txtDate = (TextView) v.findViewById(R.id.txtDate);
		txtFromTo.setText(app.fromStopName + " to " + app.toStopName);
		txtDate.setText(app.selectedDate);
		txtFare = (TextView) v.findViewById(R.id.txtFare);
		txtMobileCharges = (TextView) v.findViewById(R.id.txtMobileCharges);
		txtTotalFare = (TextView) v.findViewById(R.id.txtTotalFare);
		txtTotalTickets = (TextView) v.findViewById(R.id.txtTotalTickets);
		passLayout = (LinearLayout) v.findViewById(R.id.passView);

		pInfo = bookingBean.getpInfo();
		// Resets the sum so that building the view again does not add the fares a second time.
		fare = 0;
		// With a null or empty passenger list, the count and totals keep whatever the layout
		// shows. Example: fares 120 and 80.5 with a mobile charge of 5 give a fare of "200.50" and
		// a total of "205.50".
		if (pInfo != null && pInfo.size() > 0) {
			txtTotalTickets.setText(pInfo.size() + "");

			for (PassangerInfoBean pb:pInfo) {
				fare = fare + pb.getTotFare();
				LinearLayout llPassangerRow = (LinearLayout) getActivity()
						.getLayoutInflater().inflate(R.layout.list_passenger,
								null);
				TextView txtSeatNo = (TextView) llPassangerRow
						.findViewById(R.id.txtSeatNo);
				TextView txtName = (TextView) llPassangerRow
						.findViewById(R.id.txtName);
				// This local TextView is the row's own fare label and hides the field of the same
				// name inside the loop.
				TextView txtFare = (TextView) llPassangerRow
						.findViewById(R.id.txtFare);

				txtSeatNo.setText(pb.getSeatNo() + "");

				txtName.setText(pb.getName());
				txtFare.setText(nf.format(pb.getTotFare()) + "");
				passLayout.addView(llPassangerRow);

			}

			String output = nf.format(fare + bookingBean.getMobileCharge());

			txtTotalFare.setText(output + "");
			txtFare.setText(nf.format(fare));
			// The "00.00" pattern pads to at least two integer digits, so a charge of 5 shows as
			// "05.00".
			txtMobileCharges.setText(new DecimalFormat("00.00")
					.format(bookingBean.getMobileCharge()));

		}

		spinPaymentOpt = (Spinner) v.findViewById(R.id.spinnerPayment);

		v.findViewById(R.id.btnPayNow).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						payNowClicked = true;

						TelephonyManager telephonyManager = (TelephonyManager) getActivity()
								.getSystemService(Context.TELEPHONY_SERVICE);
						
						
						String simId = null;
						// Returns null when no SIM identity is available, and in that case no
						// payment page is opened.
						simId = telephonyManager.getSubscriberId();
						
						if (simId == null) {
							Utils.showDialog(getActivity(), "err", "Please insert a valid SIM into phone to register to the BusLink server!").show();
						} else {

							String imei = telephonyManager.getDeviceId();

							HashMap<String, String> params = new HashMap<String, String>();

							params.put("trid",
									"" + bookingBean.getTempBookingId());
							params.put("bk", "" + bookingBean.getBlockKey());
							params.put("amt", "" + fare);
							params.put("mcharge",
									"" + bookingBean.getMobileCharge());
							params.put("simid", simId);
							params.put("imei", ""+imei);
							// Position 0 of the spinner sends "PG", and every other position sends
							// "PW".
							if (spinPaymentOpt.getSelectedItemPosition() == 0) {
								params.put("paytype", "PG");
							} else {
								params.put("paytype", "PW");
							}

							String url = getPGUrl(params);
							
							Intent i = new Intent(getActivity(),BillDeskActivity.class);
							i.putExtra("URL", url);
							i.putExtra("ShowIn", "WebView");
							startActivity(i);
						}
					}
				});

		v.findViewById(R.id.btnCancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel clears the bus data held by the seat screen, then pops back to
						// the "SelectSeat" entry. The flag 0 keeps that entry on top rather than
						// removing it.
						Fragment f = fm
								.findFragmentByTag("SelectSeat");
						if (f instanceof SeatLayoutFragment) {
							((SeatLayoutFragment) f).setBusbeanToNull();
						}

						fm.popBackStackImmediate("SelectSeat", 0);

					}
				});

		return v;
	}

	/**
	 * Builds the base URL and appends each entry as key=value, with the value URL-encoded as
	 * UTF-8. HashMap gives no fixed order, so {bk=7, amt=150.0} may come out as "?bk=7&amt=150.0"
	 * or with the pairs swapped. A null map returns the base URL with no "?".
	 */
	private String getPGUrl(HashMap<String, String> param) {
		StringBuffer buffer = new StringBuffer("https://booking.example/");
		buffer.append("Payment").append(".aspx");
		if (param != null) {
			Iterator<String> keys = param.keySet().iterator();
			buffer.append("?");
			while (keys.hasNext()) {
				String key = keys.next();
				buffer.append(key).append("=");
				try {
					buffer.append(URLEncoder.encode(param.get(key), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					// URLEncoder.encode throws on a null value, so that key is written with an
					// empty value.
					buffer.append("");
				} catch (ClassCastException ex) {
					ex.printStackTrace();
				}
				buffer.append("&");
			}
			// Cuts the final character, which is the trailing "&". With an empty map it is the
			// "?".
			buffer.setLength(buffer.length() - 1);
			return buffer.toString();
		}
		return buffer.toString();
	}

	@Override
	public void onResume() {

		// This runs when the user returns from BillDeskActivity after Pay Now.
		if (payNowClicked) {
			System.out.println("paynow clicked");
			payNowClicked = false;
			confirmBooking(bookingBean);
		}
		super.onResume();
	}

	/**
	 * Shows a blocking progress dialog and makes the network call on a new thread. The response
	 * goes into a Message that handler receives, and handler dismisses the dialog.
	 */
	private void confirmBooking(final TempBookingBean bookingBean) {
		progressDialog = ProgressDialog.show(getActivity(), "Processing",
				"Please wait...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				ConfirmBookingBean response = AuthServiceClient
						.doConfirmBooking(getActivity(),
								bookingBean.getTempBookingId(),
								bookingBean.getBlockKey());
				Message msg=handler.obtainMessage();
				msg.obj=response;
				handler.sendMessage(msg);
			}
		}).start();
 
	}

	@Override
	public void onStop() {
		Utils.hideKeyPad(getActivity(), getView());
		super.onStop();
	}

	/**
	 * On success, OK stores the PNR, reference number and service in the booking and saves it to
	 * the database. It then pops back to "SelectBus" and removes any earlier "MyBooking" entry.
	 * Finally it pushes a new MyBookingFragment under that tag.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// The answer is dropped when the screen was closed or rebuilt meanwhile.
			if (getActivity() == null)
				return;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			final ConfirmBookingBean confirmBooking=(ConfirmBookingBean) msg.obj;
			if (confirmBooking.isError()) {
				Utils.showDialog(getActivity(),"err", confirmBooking.getMessage()).show();
			}
			else{
				Utils.showDialog(getActivity(),"info", "Seats have been booked successfully, Please note PNR no:"+confirmBooking.getPnrNo()+".", new  DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//show my booking page with the booking details
						bookingBean.setPNRNumber(confirmBooking.getPnrNo());
						bookingBean.setRefNo(confirmBooking.getRefNo());
						bookingBean.setServiceBetweenStopsBean(serviceBean);
						DbAdapter.insertPassengerDetails(bookingBean);
						fm.popBackStackImmediate("SelectBus", 0);
						FragmentTransaction transaction = fm
								.beginTransaction();
						if(fm.findFragmentByTag("MyBooking")!=null){
							// An inclusive pop removes the old bookings entry itself, so only one
							// "MyBooking" entry stays on the stack.
							fm.popBackStack("MyBooking",FragmentManager.POP_BACK_STACK_INCLUSIVE);
						}
						transaction.replace(R.id.fragmentLayout,  new MyBookingFragment(), "MyBooking").addToBackStack("MyBooking").commit();
					
					}
				}).show();
			}
		}

	};

}
