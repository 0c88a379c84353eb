/*
 * Lists the user's stored bookings. The view loads a cursor from the local database on a worker
 * thread, and the main-thread handler then wraps it in an adapter that draws one row per booking.
 * Tapping a row copies that booking's columns into a Bundle and swaps in a detail fragment on the
 * back stack, which the header back button pops. The cursor field is shared by the loader thread,
 * the adapter, the click listener and onDestroyView.
 */
package com.garvetia.rsrtc;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetia.rsrtc.bean.Constants;
import com.garvetia.rsrtc.db.DbAdapter;
import com.garvetia.rsrtc.util.Utils;

public class MyBookingFragment extends Fragment {
	private View v;
	private ListView lst;
	/**
	 * Assigned by the loader thread and null until then; the adapter and the click listener read
	 * it only after the handler has run.
	 */
	private Cursor c;
	private FragmentManager fm;
	private CursorAdapter adapter;
	private ProgressDialog progressDialog;
	private TextView noBookings;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.frag_my_bookings, null);
		// The header controls and the fragment manager are reached through static fields of
		// HomeActivity.
		fm = HomeActivity.manager;
		HomeActivity.btnMenu.setVisibility(View.VISIBLE);
		HomeActivity.btnBack.setVisibility(View.VISIBLE);
		HomeActivity.btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Pops the top back-stack entry at once, returning from a detail view to this
				// list.
				fm.popBackStackImmediate();
			}
		});
		HomeActivity.txtHeading.setText("My Bookings");
		lst = (ListView) v.findViewById(R.id.lstBookings);
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int pos, long id) {
				// A row position equals a cursor position because the adapter wraps this same
				// cursor with no filtering.
				c.moveToPosition(pos);
				Bundle args = new Bundle();
				args.putInt("BookingId",
						c.getInt(c.getColumnIndex("_id")));
				args.putInt("Status",
						c.getInt(c.getColumnIndex("Status")));
				// Date is the journey date in the search-field format, then one space, then the
				// departure time.
				args.putString(
						"Date",
						Utils.webDateInSearchField(c.getString(c
								.getColumnIndex("JourneyDate")))
								+ " "
								+ c.getString(c
										.getColumnIndex("DepartureTime")));
				args.putString("PNR", c.getString(c
						.getColumnIndex("PNRNumber")));
				args.putFloat(
						"RefundAmount",
						c.getFloat(c
								.getColumnIndex("RefundedAmount")));
				args.putFloat(
						"CancellationCharges",
						c.getFloat(c
								.getColumnIndex("CancellationCharges")));
				args.putString("RefNo", c.getString(c
						.getColumnIndex("ReferenceNo")));
				args.putString(
						"Route",
						c.getString(c.getColumnIndex("FromName"))
								+ " to "
								+ c.getString(c
										.getColumnIndex("ToName")));
				args.putFloat("MobileCharges", c.getFloat(c.getColumnIndex("MobileCharge")));
				Fragment fragment = new BookingDetailsFragment();
				fragment.setArguments(args);
				// Adding the swap to the back stack lets back return to this list.
				fm.beginTransaction()
						.replace(R.id.fragmentLayout, fragment, "MyBookingDetail")
						.addToBackStack("MyBookingDetail").commit();
			}
		});
		// Until data arrives, the empty view reads Loading...; the handler then sets the
		// no-history text, which shows only when the cursor has no rows.
		noBookings = (TextView) v.findViewById(android.R.id.empty);
		noBookings.setText("Loading...");
		lst.setEmptyView(noBookings);
		getBookingDetails();
		return v;
	};

	private void getBookingDetails() {
		progressDialog = ProgressDialog.show(getActivity(), "", "Loading...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				c = DbAdapter.fetchBookings();
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Runs on the main thread, where the adapter can be attached to the list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			adapter = new BookingAdapter(getActivity());
			noBookings.setText("No booking history!");
			lst.setAdapter(adapter);
		};
	};

	public class BookingAdapter extends CursorAdapter {
		public BookingAdapter(Context context) {
			// The flag makes the adapter watch the cursor for content changes.
			super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			@SuppressWarnings("deprecation")
			Constants.BOOKING_STATUS status = Constants.BOOKING_STATUS
					.fromValue(c.getInt(c
							.getColumnIndex("Status")));
			TextView txtPsngr = (TextView) view
					.findViewById(R.id.txtTotalTickets);
			// Cancelled bookings show the word Cancelled in place of the ticket count.
			if (status == Constants.BOOKING_STATUS.CANCELLED)
				txtPsngr.setText("Cancelled");
			else
				txtPsngr.setText(c.getString(c
						.getColumnIndex("Tickets")) + "");
			TextView txtFromTo = (TextView) view.findViewById(R.id.txtRoute);
			txtFromTo.setText(c.getString(c
					.getColumnIndex("FromName"))
					+ " to "
					+ c.getString(c.getColumnIndex("ToName"))
					+ " ("
					+ c.getString(c.getColumnIndex("ServiceType"))
					+ ")");
			TextView txtPnr = (TextView) view.findViewById(R.id.txtPNR);
			txtPnr.setText(c.getString(c.getColumnIndex("PNRNumber")));
			TextView txtDDate = (TextView) view
					.findViewById(R.id.txtDepartureDate);
			txtDDate.setText(Utils.dateInNormal(
					c.getString(c
							.getColumnIndex("JourneyDate")))
					+ " "
					+ c.getString(c.getColumnIndex("DepartureTime")));
			// Even positions get light grey and odd ones grey, so rows alternate; position 0 is
			// light grey.
			if (cursor.getPosition() % 2 == 0)
				view.setBackgroundColor(Color.LTGRAY);
			else
				view.setBackgroundColor(Color.GRAY);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated without attaching to the parent; the list adds the row itself.
			View v = LayoutInflater.from(context).inflate(R.layout.list_booking,
					parent, false);
			return v;
		}
	}
	
	@Override
	public void onStop() {
		// The keypad is hidden before the fragment stops.
		Utils.hideKeyPad(getActivity(), getView());
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Each view opens its own bookings cursor, closed with it.
		if (c != null)
			c.close();
		super.onDestroyView();
	}
}
