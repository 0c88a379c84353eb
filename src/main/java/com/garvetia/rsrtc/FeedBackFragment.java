/*
 * Collects a feedback subject and message and checks that both are non-empty after trimming. It
 * then hands them to an email app through a chooser with a fixed support recipient, and goes back
 * one screen. An error dialog reports the first missing field.
 */
package com.garvetia.rsrtc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garvetia.rsrtc.util.Utils;

public class FeedBackFragment extends Fragment{

	private View rootView;
	private FragmentManager fm;

	private EditText txtSubject,txtMsg;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_feedback, null);
		fm = HomeActivity.manager;

		HomeActivity.btnBack.setVisibility(View.VISIBLE);
		HomeActivity.btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fm.popBackStackImmediate();
			}
		});

		HomeActivity.txtHeading.setText("Write Feedback");
		
		txtSubject=(EditText)rootView.findViewById(R.id.txtSubject);
		txtMsg=(EditText)rootView.findViewById(R.id.txtMsg);
		
		rootView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Whitespace-only input counts as empty. The subject is checked before the
				// message, so only one error shows at a time.
				if(txtSubject.getText().toString().trim().equals("")){
					Utils.showDialog(getActivity(), "err", "Subject required!").show();
					return;
				}
				else  if(txtMsg.getText().toString().trim().equals("")){
					Utils.showDialog(getActivity(), "err", "Message required!").show();
					return;
				}
				submit();
		    }
		});
		
		return rootView;
	}

	/**
	 * Hands the feedback to the mail app, addressed to support, and returns to the previous
	 * screen.
	 */
	private void submit() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@bus-operator.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT, txtSubject.getText().toString().trim());
		intent.putExtra(Intent.EXTRA_TEXT, txtMsg.getText().toString().trim());
		// As with Mail to Support, a failure to open the chooser is ignored.
		try {
			startActivity(Intent.createChooser(intent, "Send Email"));
		} catch (Exception e) {
		}
		// Goes back even if no chooser could be opened.
		fm.popBackStackImmediate();
	}
	
	
	@Override
	public void onStop() {
		// Hides the keyboard before the screen stops.
		Utils.hideKeyPad(getActivity(), getView());
		super.onStop();
	}

}
