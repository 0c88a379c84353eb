/*
 * Lets the user search bus stops by name and pick one as the origin or destination of a journey.
 * The Search button checks the trimmed text, then searchCode fetches matches on a background
 * thread into the shared stops field and signals the handler. On the main thread the handler
 * dismisses the progress dialog and either shows the service's error message or binds the results
 * through the inner adapter. Tapping a row stores that stop's code and name in the application
 * object, on the side chosen by the "param" argument, records the pair through DbAdapter and pops
 * back to the previous screen.
 */
package com.garvetia.rsrtc;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetia.rsrtc.bean.PairBean;
import com.garvetia.rsrtc.bean.StopCodesBean;
import com.garvetia.rsrtc.db.DbAdapter;
import com.garvetia.rsrtc.util.Utils;
import com.garvetia.rsrtc.web.AuthServiceClient;

import java.util.ArrayList;

public class SearchBusStopCodeFragment extends Fragment {
	private EditText txtStopName;
	private ListView lst;
	private FragmentManager fm;
	private RSRTCApplication app;
	private ProgressDialog progressDialog;
	private StopCodesBean stops;
	private ArrayList<PairBean> stopList;
	private View v;
	/**
	 * Taken from the "param" argument: "to", in any case, fills the destination, and every other
	 * value fills the origin.
	 */
	private String param;
	/**
	 * Written on the main thread before the worker starts, then read by the worker as the search
	 * term.
	 */
	private String stop;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.frag_search_stopcode, null);
		app = (RSRTCApplication) getActivity().getApplication();
		// The back button and a row tap both pop this shared back stack to return to the caller.
		fm = HomeActivity.manager;

		HomeActivity.txtHeading.setText("Search Bus-stop Code");
		HomeActivity.btnBack.setVisibility(View.VISIBLE);
		HomeActivity.btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fm.popBackStackImmediate();
			}
		});

		param = getArguments().getString("param");
		txtStopName = (EditText) v.findViewById(R.id.txtStopName);
		lst = (ListView) v.findViewById(R.id.lstBusStops);
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The adapter's count is stopList.size(), so a row position indexes stopList
				// directly.
				PairBean pb = stopList.get(pos);
				if (param.equalsIgnoreCase("to")) {
					app.toStopCode = pb.getCode();
					app.toStopName = pb.getName();
				} else {
					app.fromStopcode = pb.getCode();
					app.fromStopName = pb.getName();
				}
				DbAdapter.insertStopCodes(pb.getName(), pb.getCode());
				fm.popBackStackImmediate();
			}
		});

		v.findViewById(R.id.btnSearch).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						stop = txtStopName.getText().toString().trim();
						// For example, "  ab " trims to "ab", passes the empty check and is
						// rejected by the length check, so no search runs.
						if (stop.equals("")) {
							Utils.showDialog(getActivity(), "err",
									"Enter bus stop name!").show();
						} else if (stop.length() < 3) {
							Utils.showDialog(getActivity(), "err",
									"Enter atleast three characters!").show();
						} else
							searchCode();

					}
				});
		return v;
	}

	/**
	 * Messages carry no data: the result is read from the stops field that the worker set before
	 * sending.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The answer is dropped when the screen was closed or rebuilt meanwhile.
			if (getActivity() == null)
				return;
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			if (stops.isError())
				Utils.showDialog(getActivity(), "err", stops.getMessage())
						.show();
			else {
				// The adapter holds no items of its own; getCount and getView read stopList, so it
				// must be assigned first.
				stopList = stops.getStopCodes();
				lst.setAdapter(new BusStopListAdapter(getActivity(),
						R.layout.list_stop_opt));
			}
		};
	};

	private void searchCode() {
		progressDialog = ProgressDialog.show(getActivity(), "", "Loading...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker writes stops before it sends the message, so the handler sees the new
				// result.
				stops = AuthServiceClient.stopCodesbyName(stop);
				handler.sendEmptyMessage(0);

			}
		}).start();
	}

	@Override
	public void onStop() {
		Utils.hideKeyPad(getActivity(), getView());
		super.onStop();
	}

	private class BusStopListAdapter extends ArrayAdapter<PairBean> {
		LayoutInflater mInflater = null;

		public BusStopListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mInflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return stopList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call and convertView is not reused.
			View view = mInflater.inflate(R.layout.list_stop_opt, null);
			TextView txtName = (TextView) view.findViewById(R.id.txtName);
			PairBean pb = stopList.get(position);
			// Each row reads as "Name, District (CODE)".
			txtName.setText(pb.getName() + ", " + pb.getDistrict() + " ("
					+ pb.getCode() + ")");
			return view;
		}

	}
}
