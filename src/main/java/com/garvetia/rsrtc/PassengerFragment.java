/*
 * Builds a passenger-details form with one row per selected seat, loads the boarding and alighting
 * points on a background thread, and on Continue checks the form, packs each row into a JSON array
 * and asks for a temporary seat block. Both worker threads report to the shared Handler: message 1
 * fills the two point spinners, and message 0 reads the booking field that the booking thread
 * wrote. The per-seat arrays are all sized to the seat count in CreatePassangerFormLayouts and
 * share one index, so that method must run before the click listener or validation touch them. A
 * successful block opens PaymentFragment.
 */
package com.garvetia.rsrtc;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvetia.rsrtc.bean.Constants;
import com.garvetia.rsrtc.bean.SeatLayoutBean;
import com.garvetia.rsrtc.bean.ServiceBtwnStopsBean;
import com.garvetia.rsrtc.bean.TempBookingBean;
import com.garvetia.rsrtc.util.Logger;
import com.garvetia.rsrtc.util.StaticData;
import com.garvetia.rsrtc.util.Utils;
import com.garvetia.rsrtc.web.AuthServiceClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassengerFragment extends Fragment
{
	private static final String TAG = "PassengerFragment";
	static final Logger Log = Logger.getInstance();
	private View rootView;
	private RSRTCApplication app;
	private FragmentManager fm;
	private LinearLayout llContainer;
	private ServiceBtwnStopsBean serviceBean;
	/**
	 * The arrays below share one index: entry i in each one belongs to seat i and its form row.
	 */
	private SeatLayoutBean[] arrSelectedSeats = null;
	private Spinner[] spPersonInitails = null;
	private EditText[] txtName = null;
	private EditText[] txtAge = null;
	private CheckBox chkSeniorCitizens[] = null;
	private EditText txtMob;
	private EditText txtEmail;
	private Spinner spnBoardingPts = null;
	private Spinner spnAlightingPts = null;
	/**
	 * Per-seat concession code, "CT" for a senior citizen and empty otherwise. It is recomputed on
	 * every Continue click.
	 */
	private String arrConcession[] = null;
	/**
	 * Written on the booking worker thread before message 0 is sent, then read by the handler.
	 */
	private TempBookingBean booking;
	/**
	 * Used for both the loading dialog and the booking dialog. The handler dismisses whichever one
	 * is current.
	 */
	private ProgressDialog progressDialog;
	private EditText txtRFID[] = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.frag_passanger, null);
		app = (RSRTCApplication)getActivity().getApplication();
		fm = HomeActivity.manager;

		HomeActivity.btnBack.setVisibility(View.VISIBLE);
		HomeActivity.btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fm.popBackStackImmediate();
			}
		});

		// The arguments must hold a serializable under "param" and a parcelable seat array under
		// "Seats". The seat count sets how many form rows are built.
		this.serviceBean = (ServiceBtwnStopsBean) getArguments().getSerializable("param");
		arrSelectedSeats = (SeatLayoutBean[]) getArguments().getParcelableArray("Seats");
		llContainer = (LinearLayout)rootView.findViewById(R.id.llContainer);

		HomeActivity.txtHeading.setText("Passenger Details");

		// Must run after arrSelectedSeats and llContainer are assigned, because it sizes the
		// arrays from the seats and inflates the rows into the container.
		CreatePassangerFormLayouts();
		txtMob = (EditText)rootView.findViewById(R.id.txtNumber);
		txtMob.setText(StaticData.pref(getActivity()).getString("MobileNum", ""));

		txtEmail = (EditText)rootView.findViewById(R.id.txtEmail);
		txtEmail.setText(StaticData.pref(getActivity()).getString("EmailId", ""));

		spnBoardingPts = (Spinner)rootView.findViewById(R.id.spinnerBoardingPoints);
		spnAlightingPts = (Spinner)rootView.findViewById(R.id.spinnerAlightingPoints);

		rootView.findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// validDetails checks only for empty fields and the email format. The
				// senior-citizen age and RFID checks run inside the loop below.
				if(validDetails())
				{
					JSONArray jArray = new JSONArray();

					for (int i = 0; i < arrSelectedSeats.length; i++)
					{
						JSONObject obj = new JSONObject();
						try {
							obj.put("SeatNo", arrSelectedSeats[i].getSeatNumber());
							obj.put("SeatType", arrSelectedSeats[i].getSeatType().toString());
							obj.put("Quota", arrSelectedSeats[i].getQuota().toString());
							obj.put("Name", txtName[i].getText().toString());
							obj.put("Age", txtAge[i].getText().toString());
							// Gender is "M" only when "Mr." is picked; "Mrs." and "Ms." give "F".
							String gender = "F";
							if(spPersonInitails[i].getSelectedItem().equals("Mr."))
								gender = "M";
							obj.put("Gender", gender);
							obj.put("Fare", serviceBean.getFare());
							obj.put("ChildFare", serviceBean.getChildFare());
							obj.put("SleeperFare", serviceBean.getSlprFare());
							
							arrConcession[i] = "";
							if(chkSeniorCitizens[i].isChecked())
							{
								// An age that does not parse stays 0, so it fails the check below.
								// For example, "59" shows the error and stops, while "65" moves on
								// to the RFID check.
								int age = 0;
								try{
									age = Integer.parseInt(txtAge[i].getText().toString());
								}catch(Exception e){}
								// The return leaves the whole click handler, so the partly built
								// array is dropped and no booking is sent.
								if(age < 60){
									Utils.showDialog(getActivity(), "err", "Passengers who are older than 60 years, can only apply for senior citizen concession!").show(); 
									return;
								}
								// The RFID must be exactly 14 characters, all digits:
								// "12345678901234" passes and "1234567890123A" fails.
								if((txtRFID[i].getText().length() !=14) || !txtRFID[i].getText().toString().matches("\\d+")){
									Utils.showDialog(getActivity(), "err", "Please enter a 14 digit Valid RFID No to avail senior citizen discount!").show(); 
									return;
								}
								arrConcession[i] = "CT";
							}
							obj.put("Concession", arrConcession[i]);
							obj.put("ConcessionProof", txtRFID[i].getText());
							jArray.put(obj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					doTempBooking(jArray.toString());
				}
				else
				{
					Utils.showDialog(getActivity(), "err", "All fields are required!").show();
				}
			}
		});
		// The dialog is shown before the loader thread starts, and the handler dismisses it when
		// message 1 arrives.
		progressDialog = ProgressDialog.show(getActivity(), null, "Loading...");
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				// The network call runs off the main thread. Its map goes to the handler in
				// msg.obj.
				HashMap<String, String[]> response = AuthServiceClient.GetBoardingPoints(serviceBean.getServiceId(), serviceBean.getBusFormateCode(), app.fromStopcode, app.toStopCode);
				Message msg = handler.obtainMessage();
				msg.obj = response;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
		thread.start();
		return rootView;
	}

	private void CreatePassangerFormLayouts()
	{
		// Clears old rows, so building the view again does not add a second set of rows.
		llContainer.removeAllViews();
		chkSeniorCitizens = new CheckBox[arrSelectedSeats.length];
		spPersonInitails = new Spinner[arrSelectedSeats.length];
		txtName = new EditText[arrSelectedSeats.length];
		txtAge = new EditText[arrSelectedSeats.length];
		txtRFID = new EditText[arrSelectedSeats.length];
		arrConcession = new String[arrSelectedSeats.length];

		for (int i = 0; i < arrSelectedSeats.length; i++) 
		{
			// A final copy of the index, captured by the listeners below.
			final int j = i;
			LinearLayout llPassangerRow = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.row_passenger_info, null);

			txtRFID[j] = (EditText)llPassangerRow.findViewById(R.id.txtRFID);
			// Each row is inflated from the same layout, so its fields get new ids, offset by 100
			// for each field type. For example, row 2 gets spinner 102, name 202, age 302,
			// checkbox 402 and RFID 502.
			txtRFID[j].setId(j+500);
			chkSeniorCitizens[j] = (CheckBox)llPassangerRow.findViewById(R.id.chkSeniorCitizen);
			chkSeniorCitizens[j].setId(j+400);
			// Unchecking clears the RFID and hides it, so a number typed earlier is not sent as
			// proof.
			chkSeniorCitizens[j].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						txtRFID[j].setVisibility(View.VISIBLE);
					}
					else{
						txtRFID[j].setText("");
						txtRFID[j].setVisibility(View.GONE);
					}
				}
			});
			TextView txtSeatNo = (TextView)llPassangerRow.findViewById(R.id.txtSeatNo);

			spPersonInitails[j] = (Spinner)llPassangerRow.findViewById(R.id.spinnerInitials);
			spPersonInitails[j].setId(j+100);
			txtName[j] = (EditText)llPassangerRow.findViewById(R.id.txtName);
			txtName[j].addTextChangedListener(new TextWatcher() {			
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {					
					// Empty text skips the check, so deleting every character never opens the
					// dialog.
					if(s.length()>0) {
						if(!Utils.isValidPersonName(s.toString())) {
							Utils.showDialog(getActivity(), "err", "Please enter valid name!", new DialogInterface.OnClickListener() {								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// On dismiss this drops the characters just typed, wherever they
									// went in.
									txtName[j].getText().delete(start, start + count);
								}
							}).show();							
						}
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			txtName[j].setId(j+200);
			txtAge[j] = (EditText)llPassangerRow.findViewById(R.id.txtAge);
			txtAge[j].setId(j+300);
			txtSeatNo.setText("Seat #"+ arrSelectedSeats[j].getSeatNumber());

			// The choices depend on the seat's quota.
			ArrayList<String> prefix = getPrefixes(arrSelectedSeats[j]);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, prefix);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spPersonInitails[j].setAdapter(adapter);

			llContainer.addView(llPassangerRow);
		}
	}

	/**
	 * Works back from the last row to row 0 and returns false at the first row whose trimmed name
	 * or age is empty. With three seats it checks rows 2, 1 and 0, and index -1 returns true.
	 */
	private boolean validateRow(int i)
	{
		if(i < 0)
			return true;
		if(txtName[i].getText().toString().trim().length()==0 || txtAge[i].getText().toString().trim().length()==0)
			return false;
		else
			return validateRow(i-1);
	}

	private boolean validDetails()
	{
		if(txtMob.getText().toString().trim().equals("") || txtEmail.getText().toString().trim().equals(""))
			return false;
		if(!Utils.isValidEmail(txtEmail.getText().toString().trim()))
			return false;

		// With zero seats the index is -1, which returns true at once.
		return validateRow(arrSelectedSeats.length-1);
	}

	private void doTempBooking(final String pDetails)
	{
		Log.d("Pess Details", pDetails);
		progressDialog = ProgressDialog.show(getActivity(), "Booking", "Please wait...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The result is stored in the field before the empty message is sent, so the
				// handler reads the finished value.
				booking = AuthServiceClient.doTemporaryBooking(getActivity(), 
						serviceBean.getServiceId(),
						Utils.dateInWebFormat(app.selectedDate),
						serviceBean.getDepartureTime(),
						app.fromStopcode,
						app.fromStopName,
						app.toStopCode,
						app.toStopName,
						txtEmail.getText().toString().trim(),
						txtMob.getText().toString().trim(),
						pDetails); 
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	/**
	 * Created without a Looper, so it is bound to the thread that builds the fragment, and the
	 * dialogs and spinners are updated there.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			// The answer is dropped when the screen was closed or rebuilt meanwhile.
			if (getActivity() == null)
				return;
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			
			if(msg.what == 0){
				// isError decides between showing the service's message and showing the payment
				// time limit.
				if(booking.isError()){
					Utils.showDialog(getActivity(), "err", booking.getMessage()).show();
				}
				else{
					Utils.showDialog(getActivity(), "info", "Please make payment within "+booking.getBlockTime()+" minutes to book seats!", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The payment screen opens only after the notice is dismissed. It is
							// added to the back stack, so pressing back returns to this form.
							Bundle b = new Bundle();
							b.putSerializable("param", booking);
							b.putSerializable("ServiceBtwnStopsBean", serviceBean);

							Fragment f = new PaymentFragment();
							f.setArguments(b);
							
							fm.beginTransaction().replace(R.id.fragmentLayout, f, "TempBooking").addToBackStack("TempBooking").commit();
						}
					}).show();
				}
			}
			else if(msg.what == 1)
			{
				@SuppressWarnings("unchecked")
				HashMap<String, String[]> response = (HashMap<String, String[]>) msg.obj;
				String[] boardingPoints = response.get("BoardingPoints");
				String[] alightingPoints = response.get("AlightingPoints");
				
				// A missing or empty list falls back to a single entry: the chosen origin stop or
				// destination stop name.
				if(boardingPoints == null || boardingPoints.length == 0)
					boardingPoints = new String[]{app.fromStopName};
				if(alightingPoints == null || alightingPoints.length == 0)
					alightingPoints = new String[]{app.toStopName};

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, boardingPoints);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spnBoardingPts.setAdapter(adapter);

				adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, alightingPoints);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spnAlightingPts.setAdapter(adapter);
			}
		}
	};

	/**
	 * Order matters because the spinner starts on the first entry: "Mr." for most seats, and
	 * "Mrs." for ladies-quota seats.
	 */
	private ArrayList<String> getPrefixes(SeatLayoutBean seat)
	{
		ArrayList<String> prefixes = new ArrayList<String>();
		// Ladies quota seats get no "Mr." option
		if(seat.getQuota() != Constants.Quota.LADIES)
			prefixes.add("Mr.");
		prefixes.add("Mrs.");
		prefixes.add("Ms.");
		return prefixes;
	}

	@Override
	public void onStop()
	{
		// Hides the soft keyboard when the screen stops.
		Utils.hideKeyPad(getActivity(), getView());
		super.onStop();
	}
}
