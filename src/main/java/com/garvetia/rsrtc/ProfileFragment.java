/*
 * Shows the user's profile from shared preferences and lets it be edited in place. The Save/Edit
 * button's label serves as the mode. "Edit" means the fields are read-only and a click unlocks
 * them; any other label means a click saves the values to preferences and locks the fields again.
 * The name is checked as it is typed. The birth date is chosen in a date picker and kept in dtDate
 * until it is saved.
 */
package com.garvetia.rsrtc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garvetia.rsrtc.util.StaticData;
import com.garvetia.rsrtc.util.Utils;

import java.util.Calendar;
import java.util.Date;

public class ProfileFragment extends Fragment implements android.view.View.OnClickListener {
	private View v;
	private FragmentManager fm;
	private EditText txtName,txtMobileNo;
	private TextView txtEmail,txtGender;
	private String gender, dob;
	private Button btnDOB;
	private Button btnSaveEdit;
	/**
	 * The birth date in use. onCreateView replaces it with the stored value, the picker updates
	 * it, and saveProfileData writes it out.
	 */
	private Date dtDate=new Date();
	private RadioGroup rgGender;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.frag_profile, null);
		fm = HomeActivity.manager;
		HomeActivity.btnBack.setVisibility(View.VISIBLE);
		// In this screen the header back button pops the top back-stack entry.
		HomeActivity.btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fm.popBackStackImmediate();
			}
		});
		HomeActivity.txtHeading.setText("Profile");

		txtName = (EditText) v.findViewById(R.id.txtName);
		txtName.setText(StaticData.pref(getActivity()).getString("UserName", ""));
		// The listener is added after the stored name is set, so only typing is checked. An
		// invalid name shows a dialog, and OK deletes the characters just inserted. For example,
		// typing "1" after "Ravi" gives start 4 and count 1, which deletes the range 4 to 5.
		txtName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()>0) {
					if(!Utils.isValidPersonName(s.toString())){
						Utils.showDialog(getActivity(), "err", "Please enter valid name!", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								txtName.getText().delete(start, start + count);
								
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
		txtEmail = (TextView) v.findViewById(R.id.txtEmail);
		txtEmail.setText(StaticData.pref(getActivity()).getString("EmailId", ""));
		txtMobileNo = (EditText) v.findViewById(R.id.txtMobileNo);
		// DisableFields leaves the mobile field editable, and saveProfileData writes its trimmed
		// text.
		txtMobileNo.setText(StaticData.pref(getActivity()).getString("MobileNum", ""));
		
		
		btnDOB=(Button)v.findViewById(R.id.btnDate);
		dob = StaticData.pref(getActivity()).getString("dob","");
		// The date is stored in the web format and read back with stringToDate. The button shows
		// the search-field format.
		dtDate = Utils.stringToDate(dob);
		btnDOB.setText(Utils.dateInSearchField(dtDate));
		
		btnDOB.setOnClickListener(this);
		
		rgGender=(RadioGroup) v.findViewById(R.id.rgGender);
		txtGender=(TextView)v.findViewById(R.id.txtGender);
		// Defaults to "M". Any stored value other than "F", in any case, shows as Male.
		gender = StaticData.pref(getActivity()).getString("Gender", "M");
		if (gender.equalsIgnoreCase("F")) {
			txtGender.setText("Female");
			
			
			rgGender.check(R.id.rbFemale);
		} else {
			
			txtGender.setText("Male");
			rgGender.check(R.id.rbMale);
	
			
		}
		
		
		btnSaveEdit=(Button)v.findViewById(R.id.btnSaveEdit);
		btnSaveEdit.setOnClickListener(this);
		

		DisableFields();
		
		return v;
	}
	/**
	 * Read-only mode disables the name and date controls and shows the gender as text instead of
	 * the radio group.
	 */
	private void DisableFields()
	{
		txtName.setEnabled(false);
		btnDOB.setEnabled(false);
		
		rgGender.setVisibility(View.GONE);
		txtGender.setVisibility(View.VISIBLE);
		
		
	}
	private void enableFields()
	{
		txtName.setEnabled(true);
		btnDOB.setEnabled(true);
		
		rgGender.setVisibility(View.VISIBLE);
		txtGender.setVisibility(View.GONE);
	}
	
	private void saveProfileData()
	{
		// Female when the female button is checked, and "M" in every other case, including when
		// nothing is checked.
		gender = rgGender.getCheckedRadioButtonId() == R.id.rbFemale ? "F" : "M";
		txtGender.setText(gender.equals("F") ? "Female" : "Male");
		StaticData.pref(getActivity()).edit()
				.putString("UserName", txtName.getText().toString().trim())
				.putString("MobileNum", txtMobileNo.getText().toString().trim())
				.putString("dob", Utils.dateInWebFormat(dtDate))
				.putString("Gender", gender).commit();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) 
		{
		case R.id.btnDate:
			CreateDatePickerDialog().show();
			break;
		case R.id.btnSaveEdit:
			// The label decides the action. "Edit" in any case unlocks the fields, and any other
			// label saves and locks them.
			if (btnSaveEdit.getText().toString().equalsIgnoreCase("Edit")) 
			{
				enableFields();
				btnSaveEdit.setText("Save");
				
			}
			else 
			{
				btnSaveEdit.setText("Edit");
			saveProfileData();
				DisableFields();
			}
			break;
			
		}
		
	}
	
	protected Dialog CreateDatePickerDialog()
	{
		
			Calendar cal=Calendar.getInstance();
			// The picker opens on the date currently held, not on today.
			cal.setTime(dtDate);
			return new DatePickerDialog(getActivity(), mDateSetListener,
		                            cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
		                            cal.get(Calendar.DAY_OF_MONTH));
		
	}

	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		    new DatePickerDialog.OnDateSetListener() {
	                public void onDateSet(DatePicker view, int year, 
	                                      int monthOfYear, int dayOfMonth) 
	                {
	                	// Only year, month and day are replaced, so the time of day stays the
	                	// current time. monthOfYear is zero-based, which matches Calendar.MONTH.
	                	Calendar cal=Calendar.getInstance();
	                	cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	                	cal.set(Calendar.MONTH, monthOfYear);
	                	cal.set(Calendar.YEAR, year);
	                	Date date=cal.getTime();
	                	
	                	updateDisplay(date);
	                }
	};
	
	private void updateDisplay(Date date) {

			String strDate = Utils.dateInSearchField(date);

			// The date is replaced only when its display text changes, so choosing the same day
			// keeps the existing dtDate.
			if (!btnDOB.getText().toString().equals(strDate)) {
				dtDate = date;
				btnDOB.setText(strDate);
			}
		

	}

	@Override
	public void onStop() {
		Utils.hideKeyPad(getActivity(), getView());	
	super.onStop();
	}
	
}
