/*
 * Collects a user's name, email, mobile number, gender and date of birth, checks them on the UI
 * thread, and sends a registration request from a background thread. onCreate binds the views, and
 * onClick dispatches by view id. The submit branch validates the fields in a fixed order and, when
 * a SIM is present, calls register. register stores the service's reply in regBean and signals the
 * handler, which dismisses the progress dialog and shows the outcome. dtDate is shared state: the
 * date picker callback writes it, and both the button label and the age check read it.
 */
package com.garvetia.rsrtc;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.garvetia.rsrtc.bean.AuthResBean;
import com.garvetia.rsrtc.custom.HeaderBar;
import com.garvetia.rsrtc.util.Logger;
import com.garvetia.rsrtc.util.StaticData;
import com.garvetia.rsrtc.util.Utils;
import com.garvetia.rsrtc.web.AuthServiceClient;

import java.util.Calendar;
import java.util.Date;

public class RegisterationActivity extends Activity implements View.OnClickListener
{
	private final static String TAG="RegisterationActivity";
	static Logger Log=Logger.getInstance();
	private Context ctx;
	private HeaderBar headerBar;
	private EditText txtName=null,txtEmail=null,txtMobileNo=null;
	private RadioGroup rgGender=null;
	private Button btnDOB=null;
	private Date dtDate=new Date();
	private ProgressDialog progressDialog;
	private TelephonyManager telephonyManager;
	private AuthResBean regBean;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		Log.i(TAG, "Registration Activity Started");
		this.ctx=this;
		this.headerBar=(HeaderBar)findViewById(R.id.headerBar);
		this.headerBar.txtHeading.setText("Registration");
		this.findViewById(R.id.txtComp).setOnClickListener(this);
		this.txtName=(EditText)this.findViewById(R.id.txtName);
		this.txtName.addTextChangedListener(new TextWatcher() 
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// Runs after every edit. An empty field passes so the user can clear it. Otherwise
				// any edit that leaves an invalid name opens the error dialog.
				if(s.length()>0 && !Utils.isValidPersonName(s.toString()))
				{
					Utils.showDialog(ctx, "err","Please enter valid name!", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
							// Removes the characters just typed, wherever they went in.
							txtName.getText().delete(start, start + count);
						}
					}).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s) 
			{

			}
		});
		this.txtEmail=(EditText)this.findViewById(R.id.txtEmail);
		this.txtMobileNo=(EditText)this.findViewById(R.id.txtMobileNo);
		this.btnDOB=(Button)this.findViewById(R.id.btnDate);
		this.btnDOB.setText(Utils.dateInSearchField(this.dtDate));
		this.btnDOB.setOnClickListener(this);
		this.rgGender=(RadioGroup)this.findViewById(R.id.rgGender);
		this.findViewById(R.id.btnSubmit).setOnClickListener(this);
		this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);		
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.txtComp:
				Intent i=new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.company.example"));
				startActivity(i);	    	
				break;
			case R.id.btnDate:
				CreateDatePickerDialog().show();
				break;
			case R.id.btnSubmit:
				Log.d(TAG, "Submit Button Clicked");
				String name=this.txtName.getText().toString().trim();
				String email=this.txtEmail.getText().toString().trim();
				String mobileNo=this.txtMobileNo.getText().toString().trim();
				// Any id other than rbMale gives 'F'. That includes no selection at all, when
				// getCheckedRadioButtonId returns -1.
				char gender;
				if(this.rgGender.getCheckedRadioButtonId()==R.id.rbMale)
					gender='M';
				else
					gender='F';
				String DOB=Utils.dateInWebFormat(this.dtDate);
				// The checks run in order, and only the first one that fails shows its message.
				// The mobile number is checked for length only: at least 10 characters.
				if(name.equals("") || email.equals("") || mobileNo.equals(""))
				{
					Utils.showDialog(ctx, "err", "All fields are required!").show();
				}
				else if(!Utils.isValidEmail(email))
				{
					Utils.showDialog(ctx, "err", "Enter valid email id!").show();
				}
				else if(mobileNo.length()<10)
				{
					Utils.showDialog(ctx, "err", "Enter valid mobile number!").show();
				}
				else if(getDiffYears(this.dtDate,new Date())<18)
				{
					Utils.showDialog(ctx, "err", "Age cannot be less than 18 years!").show();
				}
				else
				{
					// getSubscriberId returns null when no subscriber identity is available, for
					// example with no SIM. Registration stops there.
					String simId=this.telephonyManager.getSubscriberId();
					if(simId==null)
					{
						Utils.showDialog(ctx, "err","Please insert a valid SIM into phone to register to the RSRTC server!").show();
						return;
					}
					String imei=this.telephonyManager.getDeviceId();
					register(name,email,mobileNo,gender,DOB,simId,imei);					
				}
				break;
		}
	}

	/**
	 * Counts whole calendar years from first to last, then subtracts one if last's month and day
	 * come before first's. Example: born on month 6, day 15 and checked 18 years later on month 6,
	 * day 14 gives diff 18; the months match and 15 > 14, so the result is 17.
	 */
	public static  int getDiffYears(Date first, Date last)
	{
		Calendar a = getCalendar(first);
		Calendar b = getCalendar(last);
		int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
		if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) || 
				(a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))
				) 
		{
			diff--;
		}
		Log.d(TAG,"Age="+diff);
		return diff;
	}

	public static Calendar getCalendar(Date date) 
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);	 
		return cal;
	}

	private void register(final String name,final String email,final String mobileNo,final char gender,final String DOB,final String simId,final String imei)
	{
		// The dialog is shown before the thread starts, and the handler dismisses it when the
		// reply arrives.
		progressDialog=ProgressDialog.show(ctx, "Registering","Please wait...");
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Log.d(TAG, "Registration Request:"+"Name="+name+", Email="+email+", MobileNo="+mobileNo+"Gender="+gender+", DOB="+DOB+", SimId="+simId+", imei="+imei);
				// regBean is assigned here before the message is sent, so the handler always reads
				// this call's reply.
				regBean=AuthServiceClient.register(RegisterationActivity.this, name, email, mobileNo, gender, DOB, simId, imei);
				Log.d(TAG, "Registration Response:"+regBean.toString());
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Created with the no-argument constructor during construction, so it binds to the main
	 * thread's Looper. handleMessage can therefore touch views.
	 */
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
			if(regBean.isError())
			{
				Utils.showDialog(ctx, "err", regBean.getMessage()).show();				
			}
			else
			{
				Utils.showDialog(ctx, "info", regBean.getMessage(),new DialogInterface.OnClickListener() 
				{					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Saves the email as it reads in the field when OK is pressed, not the
						// value captured at submit.
						StaticData.pref(RegisterationActivity.this).edit().putString("EmailId", txtEmail.getText().toString()).commit();
						finish();
					}
				}).show();
			}
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetListener=new DatePickerDialog.OnDateSetListener() 
	{		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
		{
			// Starts from the current instant, so only year, month and day come from the picker;
			// the time of day stays as it is now.
			Calendar cal=Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.YEAR, year);
			Date date=cal.getTime();
			updateDisplay(date);
		}
	}; 

	protected Dialog CreateDatePickerDialog()
	{
		Calendar cal=Calendar.getInstance();
		cal.setTime(this.dtDate);
		// Opens at the stored date. Calendar.MONTH and the picker both count months from 0.
		return new DatePickerDialog(ctx, mDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 
				cal.get(Calendar.DAY_OF_MONTH));		
	}

	private void updateDisplay(Date date)
	{
		String strDate=Utils.dateInSearchField(date);
		// Updates only when the formatted text changes. A pick that formats to the same label
		// leaves dtDate untouched.
		if(!this.btnDOB.getText().toString().equals(strDate))
		{
			this.dtDate=date;
			this.btnDOB.setText(Utils.dateInSearchField(this.dtDate));
		}
	}

	@Override
	public void onStop() {
		// Hides the soft keyboard for the whole content view before the activity stops.
		Utils.hideKeyPad(this,this.findViewById(android.R.id.content));
		super.onStop();
	}
}
