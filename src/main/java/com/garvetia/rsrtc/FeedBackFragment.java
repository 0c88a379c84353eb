package com.garvetia.rsrtc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garvetia.rsrtc.util.Utils;

/**
 * Feedback form; subject and message are checked in that order, and only the first missing one is
 * reported.
 */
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
				// Trimmed, so a subject of spaces only counts as empty.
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

	private void submit() {
		
	}
	
	
	@Override
	public void onStop() {
		Utils.hideKeyPad(getActivity(), getView());
		super.onStop();
	}

}
