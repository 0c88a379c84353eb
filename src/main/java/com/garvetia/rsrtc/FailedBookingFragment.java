/*
 * Fetches the stored user's failed bookings from the web service on a worker thread and lists
 * them. The thread replaces failedBookingList and then sends an empty message. The handler builds
 * a new adapter whose count and rows read that shared list directly, not the adapter's own item
 * store. Until the answer arrives, the list's empty view reads "Loading...".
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetia.rsrtc.bean.FailedBookingBean;
import com.garvetia.rsrtc.util.StaticData;
import com.garvetia.rsrtc.util.Utils;
import com.garvetia.rsrtc.web.AuthServiceClient;

import java.util.ArrayList;

public class FailedBookingFragment extends Fragment{

	private View rootView;
	private FragmentManager fm;
	private ListView lst;
	private ProgressDialog progressDialog;
	private String userId;
	private BookingAdapter adapter;
	private TextView noBookings;
	
	/**
	 * Shared between the worker thread, which replaces it as a whole, and the adapter, which reads
	 * it on the main thread.
	 */
	ArrayList<FailedBookingBean> failedBookingList=new ArrayList<FailedBookingBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_failed_bookings, null);
		fm = HomeActivity.manager;

		// When no UserId is stored, "0" is sent to the service.
		userId = StaticData.pref(getActivity()).getString("UserId", "0");

		HomeActivity.btnMenu.setVisibility(View.VISIBLE);
		HomeActivity.btnBack.setVisibility(View.VISIBLE);
		HomeActivity.btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fm.popBackStackImmediate();
			}
		});

		HomeActivity.txtHeading.setText("Failed Bookings");

		lst = (ListView) rootView.findViewById(R.id.lstBookings);
		// The empty view shows "Loading..." until the handler changes it to "No bookings!", so an
		// empty result shows that text.
		noBookings = (TextView) rootView.findViewById(android.R.id.empty);
		noBookings.setText("Loading...");
		lst.setEmptyView(noBookings);
		
		getFailedBookingDetails();

		return rootView;
	}

	private void getFailedBookingDetails() {
		progressDialog = ProgressDialog.show(getActivity(), "", "Loading...");
		new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is assigned before the message is sent, so the handler and adapter see
                // the new list.
                failedBookingList= AuthServiceClient.getFailedBookings(userId);
                handler.sendEmptyMessage(0);
            }
        }).start();
	}

	/**
	 * Overrides getCount and getView to read failedBookingList, so ArrayAdapter's own item list is
	 * never filled.
	 */
	private class BookingAdapter extends ArrayAdapter<FailedBookingBean> {
		LayoutInflater mInflater = null;

		public BookingAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return failedBookingList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and does not reuse convertView.
			View view = mInflater.inflate(R.layout.list_booking_item, null);
			TextView txtRefNo = (TextView) view.findViewById(R.id.txtRefNo);
			TextView txtTransactionNo = (TextView) view
					.findViewById(R.id.txtTransactionNo);
			TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
			TextView txtAmount = (TextView) view.findViewById(R.id.txtAmount);
			TextView txtPaymentMethod = (TextView) view
					.findViewById(R.id.txtPaymentMethod);

			FailedBookingBean item = failedBookingList.get(position);

			txtRefNo.setText(item.getRefNo());
			txtTransactionNo.setText(item.getTransactionNo());
			// The raw date is reformatted by Utils.parseDateTime before it is shown.
			txtDate.setText(Utils.parseDateTime(item.getDate()));
			txtAmount.setText(item.getAmount());
			txtPaymentMethod.setText(item.getPaymentMethod());

			return view;
		}
	}
	
	Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
        	// The answer is dropped when the screen was closed or rebuilt meanwhile.
        	if (getActivity() == null)
        		return;
        	if (progressDialog != null&& progressDialog.isShowing())
    			progressDialog.dismiss();
        	// The adapter is only created once data has arrived, so the list shows its empty view
        	// until then.
        	adapter=new BookingAdapter(getActivity(),R.layout.list_booking_item);
        	noBookings.setText("No bookings!");
        	lst.setAdapter(adapter);
		}
	};
}
