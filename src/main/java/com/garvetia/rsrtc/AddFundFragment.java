/*
 * Collects a wallet credit request for money deposited by cash, cheque or NEFT and sends it to
 * AuthServiceClient.addFund on a worker thread. The position of the method spinner decides which
 * input rows are shown and which fields are required on submit; position 1 (cheque) is
 * preselected. The deposit date is kept in dtDate, which starts at yesterday and changes only
 * through the date picker, and the submitted date is formatted from it. The worker stores the
 * reply in addBean and posts an empty message. The handler then clears the progress dialog and
 * shows either an error dialog or an info dialog whose button leaves the screen.
 */
package com.garvetia.rsrtc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garvetia.rsrtc.bean.AuthResBean;
import com.garvetia.rsrtc.util.StaticData;
import com.garvetia.rsrtc.util.Utils;
import com.garvetia.rsrtc.web.AuthServiceClient;

import java.util.Calendar;
import java.util.Date;

public class AddFundFragment extends Fragment implements View.OnClickListener {

	private View v;
	private TextView txtHelp;
	/**
	 * Selected deposit date; the source of the date sent to the server, not the button's text.
	 */
	private Date dtDate = new Date();
	private FragmentManager fm;
	private String userId;
	private EditText txtRefNo, txtChequeNo, txtBankName, txtBranchName, txtAmount;
	private Button btnSubmit, btnDate;
	/**
	 * Written by the worker thread in addFund and read by the handler only after that thread posts
	 * its message.
	 */
	private AuthResBean addBean;
	private ProgressDialog progressDialog;
	private Spinner spAddOptions, spBankName;
	private LinearLayout llRef, llChequeNo, llIssuerBank, llBranchName, llDate, llAmount;
	
	/**
	 * A Handler built with no looper argument runs on the thread that constructs the fragment; the
	 * message carries no data and only signals that addBean is ready.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The answer is dropped when the screen was closed or rebuilt meanwhile.
			if (getActivity() == null)
				return;
			// Checked first because the dialog may already be gone when the reply arrives.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// On an error the dialog leaves the form open for correction; on success the OK button
			// pops this screen off the back stack.
			if (addBean.isError())
				Utils.showDialog(getActivity(), "err", addBean.getMessage()).show();
			else {
				Utils.showDialog(getActivity(), "info", addBean.getMessage(),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fm.popBackStackImmediate();
					}
				}).show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.frag_add_fund, null);
		fm = HomeActivity.manager;
		// "0" is used as the user id when none has been saved.
		userId = StaticData.pref(getActivity()).getString("UserId", "0");
		HomeActivity.btnMenu.setVisibility(View.VISIBLE);
		HomeActivity.btnBack.setVisibility(View.VISIBLE);
		HomeActivity.btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fm.popBackStackImmediate();
			}
		});
		// Default date is yesterday, e.g. today the 10th gives the 9th, which is also the latest
		// date the picker accepts.
		dtDate = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(dtDate);
		cal.add(Calendar.DAY_OF_YEAR, -1);
		dtDate = cal.getTime();
		HomeActivity.txtHeading.setText("Wallet Credit Request");
		txtHelp = (TextView) v.findViewById(R.id.txtHelp);
		String str="How To Deposit Amount?";
		// The whole text is underlined so it reads as a link; a tap on it opens the help dialog.
		SpannableString content = new SpannableString(str);
		content.setSpan(new UnderlineSpan(), 0, str.length(), 0);
		txtHelp.setText(content);
		txtHelp.setOnClickListener(this);
		
		llRef = (LinearLayout) v.findViewById(R.id.reflayout);
		llChequeNo = (LinearLayout) v.findViewById(R.id.checklayout);
		llIssuerBank = (LinearLayout) v.findViewById(R.id.llIssuerBank);
		llBranchName = (LinearLayout) v.findViewById(R.id.branchlayout);
		llDate = (LinearLayout) v.findViewById(R.id.dateLayout);
		llAmount = (LinearLayout) v.findViewById(R.id.amountlayout);
		
		txtRefNo = (EditText) v.findViewById(R.id.txtRefNo);
		txtChequeNo = (EditText) v.findViewById(R.id.txtChequeNo);
		txtBankName = (EditText) v.findViewById(R.id.txtBankName);
		txtBranchName = (EditText) v.findViewById(R.id.txtBranchName);
		txtAmount = (EditText) v.findViewById(R.id.txtAmount);
		
		btnDate = (Button) v.findViewById(R.id.btnDate);
		btnDate.setText(Utils.dateInSearchField(dtDate));
		btnDate.setOnClickListener(this);
		
		btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		spBankName = (Spinner)v.findViewById(R.id.spinnerBankName);
		
		spAddOptions = (Spinner) v.findViewById(R.id.spinnerAddFund);
		spAddOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				// Visible rows per method: 0 cash shows branch, date and amount; 1 cheque shows
				// cheque number, issuer bank, date and amount; 2 NEFT shows reference, date and
				// amount.
				if (spAddOptions.getSelectedItemPosition() == 0) {
					
					llRef.setVisibility(View.GONE);
					llChequeNo.setVisibility(View.GONE);
					llIssuerBank.setVisibility(View.GONE);
					llBranchName.setVisibility(View.VISIBLE);
					llDate.setVisibility(View.VISIBLE);
					llAmount.setVisibility(View.VISIBLE);
					
				} else if (spAddOptions.getSelectedItemPosition() == 1) {
					
					llRef.setVisibility(View.GONE);
					llChequeNo.setVisibility(View.VISIBLE);
					llIssuerBank.setVisibility(View.VISIBLE);
					llBranchName.setVisibility(View.GONE);
					llDate.setVisibility(View.VISIBLE);
					llAmount.setVisibility(View.VISIBLE);
					
				} else if (spAddOptions.getSelectedItemPosition() == 2) {
					
					llChequeNo.setVisibility(View.GONE);
					llBranchName.setVisibility(View.GONE);
					llDate.setVisibility(View.VISIBLE);
					llAmount.setVisibility(View.VISIBLE);
					llRef.setVisibility(View.VISIBLE);
					llIssuerBank.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Makes cheque the default method; the listener applies its row visibility once the
		// selection is delivered.
		spAddOptions.setSelection(1);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDate:
			CreateDatePickerDialog().show();
			break;

		case R.id.btnSubmit:
			String name = StaticData.pref(getActivity()).getString("UserName", "");
			String refNo = txtRefNo.getText().toString().trim();
			String accNo = "";
			String chequeNo = txtChequeNo.getText().toString().trim();
			String bankName = "";
			String issuerBankName = txtBankName.getText().toString().trim();
			String branchName = txtBranchName.getText().toString().trim();
			String ifscCode = "";
			String amount = txtAmount.getText().toString().trim();
			// The button text is replaced at once, so the submitted date always comes from dtDate
			// in web format.
			String date = btnDate.getText().toString().trim();
			date = Utils.dateInWebFormat(dtDate);
			String currentDate = Utils.dateInWebFormat(new Date());
			int val = date.compareTo(currentDate);
			System.out.println("value "+val);
			
			int itemId = spAddOptions.getSelectedItemPosition();
			// The bank name comes from the bank spinner for every method, not from a text field.
			bankName = (String)spBankName.getSelectedItem();
			String payby = "";
			
			// The user name comes from preferences rather than the form, so an empty saved name
			// also fails this check with "All fields are required!".
			if(itemId == 0)
			{
				//cash deposit
				if(!name.equals("") 
					&& !branchName.equals("")
					 && !date.equals("")
					  && !amount.equals("")
						)
				{
					// This is a string comparison. It orders dates correctly only if
					// dateInWebFormat puts the year first with fixed-width fields.
					if(date.compareTo(currentDate) > 0)
				 	{
						Toast.makeText(getActivity(), "Please select a valid date.", Toast.LENGTH_SHORT).show();
						
					}else{
						
						payby = "Cash";
						// All ten values go out for every method, so rows hidden for this method
						// still send whatever text their fields hold.
						addFund(name,
								refNo,
								accNo,
								chequeNo,
								bankName,
								branchName,
								ifscCode,
								amount,
								date,
								payby
								);
					}
				}else{
					Utils.showDialog(getActivity(), "err", "All fields are required!").show();
				}
				
			}else if(itemId == 1)
			{
				//cheque deposit
				if(!name.equals("")
						&& !chequeNo.equals("") 
						 && !bankName.equals("") 
						  && !issuerBankName.equals("")
						  && !date.equals("")
						  && !amount.equals("")
							)
				{
					// Same future-date check as for cash, e.g. a date one day after today compares
					// greater and is rejected with a toast.
					if(date.compareTo(currentDate) > 0)
				 	{
						Toast.makeText(getActivity(), "Please select a valid date.", Toast.LENGTH_SHORT).show();
						
					}else{
						branchName = issuerBankName; //Issuer Bank Name is sent as the Branch Name
						payby = "Cheque";
						addFund(name,
								refNo,
								accNo,
								chequeNo,
								bankName,
								branchName,
								ifscCode,
								amount,
								date,
								payby
								);
					}
				}else{
					Utils.showDialog(getActivity(), "err", "All fields are required!").show();
				}
			}else if(itemId == 2)
			{
				//NEFT Deposit
				if(!name.equals("")
						&& !refNo.equals("") 
						 && !bankName.equals("")
						  && !date.equals("")
						   && !amount.equals("")
							)
				{
					if(date.compareTo(currentDate) > 0)
				 	{
						Toast.makeText(getActivity(), "Please select a valid date.", Toast.LENGTH_SHORT).show();
						
					}else{
						payby = "NEFT";
						addFund(name,
								refNo,
								accNo,
								chequeNo,
								bankName,
								branchName,
								ifscCode,
								amount,
								date,
								payby
								);
					}
				}else{
					Utils.showDialog(getActivity(), "err", "All fields are required!").show();
				}
			}
			break;
		case R.id.txtComp:
			// Passes the address to any app that handles ACTION_VIEW, usually a browser.
			Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://www.vendor.example"));
            startActivity(i);
			break;
			
		case R.id.txtHelp:
			showDialog();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Builds the help dialog from the help_dialog layout, fills in the deposit instructions and
	 * shows it at once; a new dialog is created on each tap.
	 */
	protected void showDialog() {

		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.help_dialog);
		String content="You have to fill your Prepaid Wallet by depositing money in one of following accounts by either cash deposit or cheque or neft." +
				"\n" +
				"\nAccount Holder Name- Sample Vendor Ltd" +
				"\nBank Name-  State Bank of Bikaner & Jaipur" +
				"\nBranch- Tilak Marg, C-Scheme, Jaipur" +
				"\nIFSC Code- SBBJ0010510" +
				"\nA/c No. - 00000000001" +
				
				"\n\nAccount Holder Name- Sample Vendor Ltd" +
				"\nBank Name- HDFC" +
				"\nBranch- Ashok Marg, C-Scheme, Jaipur" +
				"\nIFSC Code- HDFC0000054" +
				"\nA/c No. - 00000000000002" +
				
				"\n\nAfter depositing money you have to send us your transaction information to get credit. "
				+ "To send your transaction information open your app and click \ufffdWallet Credits\ufffd button in"
				+ " application menu. Select your deposit method, fill transaction informations and click \ufffdSubmit\ufffd button. Now you will get credit your wallet after realization of amount (when amount shown) in our bank accounts.";
				
		dialog.setTitle("How To Deposit Amount.");
		LinearLayout llHowTo = (LinearLayout) dialog.findViewById(R.id.llHowTo);
		// Width is set in pixels 30 less than the stored screen width, e.g. 720 gives 690; this
		// relies on the layout already giving llHowTo layout params.
		llHowTo.getLayoutParams().width = (int) StaticData.screenWidth-30;
		TextView txtContent = (TextView) dialog.findViewById(R.id.txtContenet);
		txtContent.setText(content);
		// The checkbox in the shared layout is hidden because this screen never reads it.
		dialog.findViewById(R.id.chkDont).setVisibility(View.GONE);
		Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
		// Back and outside taps cannot close the dialog, so the Close button is the only way out.
		dialog.setCancelable(false);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	protected Dialog CreateDatePickerDialog() {
		// The picker opens on the current dtDate; Calendar months are zero-based, as
		// DatePickerDialog expects.
		Calendar cal = Calendar.getInstance();
		cal.setTime(dtDate);
		return new DatePickerDialog(getActivity(), mDateSetListener,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE));
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Only the date fields are set, so cal keeps the current time of day.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DATE, dayOfMonth);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.YEAR, year);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(new Date());
			cal2.add(Calendar.DAY_OF_YEAR, -1);
			// cal2 is now minus one day, read slightly after cal. With now at the 10th, 14:00,
			// picking the 9th gives the 9th a moment before cal2's time, so it is accepted;
			// picking the 10th is rejected and dtDate stays unchanged.
			if (cal2.before(cal)) {
				Utils.showDialog(getActivity(), "Err!","Please deposit money in the given accounts, prior to initiating request. To learn how to deposit money, click on \"How to deposit amount?\" link on top of the screen.").show();
			} else {
				updateDisplay(cal.getTime());
			}
		}
	};

	/**
	 * dtDate changes only when the formatted text differs, so re-picking the shown day keeps the
	 * earlier Date value.
	 */
	private void updateDisplay(Date date) {
		String strDate = Utils.dateInSearchField(date);
		if (!btnDate.getText().toString().equals(strDate)) {
			dtDate = date;
			btnDate.setText(strDate);
			
		}
	}
	
	/**
	 * Shows a progress dialog, then calls the service off the main thread; the service takes its
	 * arguments in a different order than this method, and accNo and ifscCode are always empty
	 * strings from onClick.
	 */
	private void addFund(final String name,
			final String refNo,
			final String accNo,
			final String chequeNo,
			final String bankName,
			final String branchName,
			final String ifscCode,
			final String amount,
			final String date,
			final String payby) 
	{
		progressDialog = ProgressDialog.show(getActivity(), "Requesting to credit prepaid wallet", "Please wait...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				addBean = AuthServiceClient.addFund(userId,
						name,
						bankName,
						branchName,
						amount,
						date,
						chequeNo,
						refNo,
						accNo,
						ifscCode,
						payby
						);
				// Signals the handler, which dismisses the progress dialog and reads addBean.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
}
