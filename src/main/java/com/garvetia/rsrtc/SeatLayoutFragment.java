/*
 * Shows the seat map of one bus service between the chosen stops and lets the user select up to
 * MAX_LIMIT seats before moving on to passenger details. onCreateView reads the
 * ServiceBtwnStopsBean argument and the stops and date held in the application object. onResume
 * fetches the layout on a background thread when no bus is held, and otherwise redraws from the
 * bus it already holds. After a fetch the handler clears the selection array and calls
 * createSeatLayout, which rebuilds the fares, the selected-seat summary and the grid; each
 * tappable seat toggles itself and redraws the whole grid. Continue hands the selected seats and
 * the bean to PassengerFragment, and Retry fetches again.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvetia.rsrtc.bean.BusBean;
import com.garvetia.rsrtc.bean.Constants;
import com.garvetia.rsrtc.bean.SeatLayoutBean;
import com.garvetia.rsrtc.bean.ServiceBtwnStopsBean;
import com.garvetia.rsrtc.util.Utils;
import com.garvetia.rsrtc.web.AuthServiceClient;

import java.util.ArrayList;
import java.util.Arrays;

public class SeatLayoutFragment extends Fragment implements View.OnClickListener {

	private TextView txtFromTo, txtDate, txtBus, txtSeats, txtSelSeats;
	private LinearLayout llContainer, llFareRates = null, llFare = null,
			llSleeperFare = null, llChildFare = null;
	private TextView txtFare = null, txtSleeperFare = null,
			txtChildFare = null;
	/**
	 * Runs parallel to bus.getSeats(): entry i is true when seat i is selected. It is recreated
	 * after each successful fetch.
	 */
	private boolean arrSelected[] = null;
	/**
	 * The limit message below spells out 4, so it must change along with this value.
	 */
	private final int MAX_LIMIT = 4;
	/**
	 * Number of true entries in arrSelected; refreshSeatLayout resets it to 0.
	 */
	private int countSelected = 0;
	private Context ctx = null;
	private FragmentManager fm;
	/**
	 * These starting values are overwritten in onCreateView from the argument bean and application
	 * state before any fetch.
	 */
	private int serviceId = 339;
	private String busFormatCode = "BL50", date = "20130724";
	private String fromStopCode = "JDH", toStopCode = "AHMD";
	private ProgressDialog progressDialog;
	private RSRTCApplication app;
	private ServiceBtwnStopsBean bean;
	/**
	 * Null means the layout must be fetched on the next onResume; setBusbeanToNull sets it back to
	 * null.
	 */
	private BusBean bus = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ctx = getActivity();
		View v = inflater.inflate(R.layout.frag_seat_layout, null);
		app = (RSRTCApplication) getActivity().getApplication();
		Bundle bundle = getArguments();

		fm = HomeActivity.manager;

		bean = (ServiceBtwnStopsBean) bundle.getSerializable("param");
		busFormatCode = bean.getBusFormateCode();
		// The service id arrives as a string and must parse as an int, or parseInt throws
		// NumberFormatException.
		serviceId = Integer.parseInt(bean.getServiceId());
		fromStopCode = app.fromStopcode;
		toStopCode = app.toStopCode;
		date = Utils.dateInWebFormat(app.selectedDate);

		HomeActivity.btnBack.setVisibility(View.VISIBLE);
		HomeActivity.btnMenu.setVisibility(View.VISIBLE);
		HomeActivity.btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fm.popBackStackImmediate();
			}
		});
		HomeActivity.txtHeading.setText("Select Seat");

		llFareRates = (LinearLayout) v.findViewById(R.id.llFareRates);
		llFare = (LinearLayout) v.findViewById(R.id.llFare);
		llSleeperFare = (LinearLayout) v.findViewById(R.id.llSleeperFare);
		llChildFare = (LinearLayout) v.findViewById(R.id.llChildFare);

		txtFare = (TextView) v.findViewById(R.id.txtFare);
		txtSleeperFare = (TextView) v.findViewById(R.id.txtSleeperFare);
		txtChildFare = (TextView) v.findViewById(R.id.txtChildFare);

		// The fare panel stays hidden until a fetched layout reports a positive fare.
		llFareRates.setVisibility(View.GONE);

		txtFromTo = (TextView) v.findViewById(R.id.txtFromTo);
		txtDate = (TextView) v.findViewById(R.id.txtDate);
		txtBus = (TextView) v.findViewById(R.id.txtbusType);
		txtSeats = (TextView) v.findViewById(R.id.txtSeats);
		txtSelSeats = (TextView) v.findViewById(R.id.txtSelectedSeats);
		llContainer = (LinearLayout) v.findViewById(R.id.llSeatLayout);
		v.findViewById(R.id.btnContinue).setOnClickListener(this);
		v.findViewById(R.id.btnRetry).setOnClickListener(this);
		return v;
	}

	@Override
	public void onResume() {
		System.out.println("onresume");
		// Coming back to this screen, for example from the passenger screen, redraws the held bus,
		// so the earlier selection is kept.
		if (bus == null)
			refreshSeatLayout();
		else
			createSeatLayout();

		fillUI();
		super.onResume();
	}

	private void fillUI() {
		txtFromTo.setText(app.fromStopName + " to " + app.toStopName);
		txtDate.setText(app.selectedDate);
		txtBus.setText(bean.getServiceType());

		System.out.println("Service Id   " + bean.getServiceId());
	}

	private void refreshSeatLayout() {
		// A blank BusBean is set at once, so an onResume that runs during the fetch redraws
		// instead of starting a second fetch.
		bus = new BusBean();
		countSelected = 0;
		progressDialog = ProgressDialog
				.show(ctx, "Loading", "Please wait...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				bus = AuthServiceClient.GetSeatLayoutWithAvailability(serviceId,
						busFormatCode, date, fromStopCode, toStopCode);
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

			if (bus.isError())
				Utils.showDialog(ctx, "err", bus.getMessage()).show();
			else {
				arrSelected = new boolean[bus.getSeats().length];
				// Every seat starts unselected after a fetch, matching countSelected reset to 0.
				Arrays.fill(arrSelected, false);
				createSeatLayout();
			}

		};
	};

	private void createSeatLayout() {

		try {
			txtSeats.setText(fetchAvailableSeats() + " Seats");

			if (bus.getFare() > 0) {
				llFareRates.setVisibility(View.VISIBLE);
				llFare.setVisibility(View.VISIBLE);
				txtFare.setText("" + bus.getFare());

			} else {
				llFareRates.setVisibility(View.GONE);
				llFare.setVisibility(View.GONE);
			}
			if (bus.getSleeperFare() > 0) {
				llSleeperFare.setVisibility(View.VISIBLE);
				txtSleeperFare.setText("" + bus.getSleeperFare());
			} else
				llSleeperFare.setVisibility(View.GONE);
			if (bus.getChildFare() > 0) {
				llChildFare.setVisibility(View.VISIBLE);
				txtChildFare.setText("" + bus.getChildFare());
			} else
				llChildFare.setVisibility(View.GONE);

			// The fares are copied into the bean so that PassengerFragment receives them with the
			// seats.
			bean.setFare(bus.getFare());
			bean.setSlprFare(bus.getSleeperFare());
			bean.setChildFare(bus.getChildFare());

			llContainer.removeAllViews();
			// The width of one column: with 400 px measured and 4 columns, (400 - 40) / 4 = 90 px.
			// The 10 px per column matches the 5 + 5 side margins set below.
			int w = ((llContainer.getMeasuredWidth() - (bus.getColumnCount() * 10)) / bus
					.getColumnCount());

			SeatLayoutBean[] selSeats = getSelectedSeats();
			StringBuffer str = new StringBuffer();
			for (SeatLayoutBean sb : selSeats)
				str.append(sb.getSeatNumber()).append(',');
			// Drops the trailing comma, so "3,4," becomes "3,4".
			if (str.length() > 0)
				str.setLength(str.length() - 1);
			if (str.length() == 0)
				txtSelSeats.setText("No Seat Selected");
			else
				txtSelSeats.setText("Selected Seat Nos. : " + str.toString());

			// Rows and columns are 1-based and are passed to getSeatAt as row j, column i.
			for (int i = 1; i <= bus.getColumnCount(); i++) {
				LinearLayout ll = new LinearLayout(getActivity());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				lp.setMargins(5, 0, 5, 0);
				ll.setLayoutParams(lp);
				ll.setOrientation(LinearLayout.VERTICAL);
				llContainer.addView(ll);

				for (int j = 1; j <= bus.getRowCount(); j++) {
					SeatLayoutBean sb = SeatLayoutBean.getSeatAt(
							bus.getSeats(), j, i);
					View v;
					// A cell with no seat gets a blank view of the same weight, which keeps the
					// rows in line across columns.
					if (sb == null) {
						v = new View(getActivity());
						lp = new LinearLayout.LayoutParams(w, 0, 1);
						lp.setMargins(0, 5, 0, 5);
						v.setLayoutParams(lp);
						ll.addView(v);
					} else {
						v = new ImageView(getActivity());
						int seatBG = selectSeatBG(sb);
						((ImageView) v).setImageResource(seatBG);
						final int index = SeatLayoutBean.getIndexOfSeat(
								bus.getSeats(), sb);

						// Only available seats in the ladies or general quota respond to taps;
						// other seats are drawn but do nothing when tapped.
						if (sb.isAvailable()
								&& (sb.getQuota() == Constants.Quota.LADIES || sb
										.getQuota() == Constants.Quota.GENERAL))
							v.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// A tap on an unselected seat while MAX_LIMIT seats are
									// already selected shows a message and leaves the selection
									// unchanged.
									if (arrSelected[index] == false) {
										if (countSelected < MAX_LIMIT) {
											arrSelected[index] = true;
											countSelected++;
										} else
											Utils.showDialog(getActivity(),
													"info",
													"You can select only 4 seats in a transaction!")
													.show();

									} else {
										arrSelected[index] = false;
										countSelected--;
									}
									// The whole grid is rebuilt so the seat image and the summary
									// text show the new selection.
									createSeatLayout();
								}
							});
						((ImageView) v)
								.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						lp = new LinearLayout.LayoutParams(w, 0, 1);
						lp.setMargins(0, 5, 0, 5);
						v.setLayoutParams(lp);
						ll.addView(v);
					}

				}
			}
		} catch (Exception e) {	
		}
	}

	/**
	 * Picks the seat image: gray when unavailable, green when selected, white for an available
	 * general seat and red for any other quota. Each colour has a seater and a sleeper version.
	 */
	private int selectSeatBG(SeatLayoutBean sb) {
		int id = 0;
		if (sb.isAvailable() == false) {
			if (sb.getSeatType() == Constants.SeatType.SEATER)
				id = R.drawable.seat_gray;
			else
				id = R.drawable.slp_gray;
		} else {
			int index = SeatLayoutBean.getIndexOfSeat(bus.getSeats(), sb);
			if (arrSelected[index]) {
				if (sb.getSeatType() == Constants.SeatType.SEATER)
					id = R.drawable.seat_green;
				else
					id = R.drawable.slp_green;
			} else {
				if (sb.getQuota() == Constants.Quota.GENERAL) {
					if (sb.getSeatType() == Constants.SeatType.SEATER)
						id = R.drawable.seat_white;
					else
						id = R.drawable.slp_white;
				} else {
					if (sb.getSeatType() == Constants.SeatType.SEATER)
						id = R.drawable.seat_red;
					else
						id = R.drawable.slp_red;
				}
			}
		}
		return id;
	}

	/**
	 * Counts the seats the service marks as available; selecting a seat here does not change that
	 * count.
	 */
	public int fetchAvailableSeats() {
		int avl = 0;
		if (bus.getSeats() != null)
			for (SeatLayoutBean sb : bus.getSeats())
				if (sb.isAvailable())
					avl++;
		return avl;
	}

	/**
	 * Collects selected seats in seat-array order. Returns null when the bus has no seats array,
	 * and an empty array when nothing is selected.
	 */
	private SeatLayoutBean[] getSelectedSeats() {
		ArrayList<SeatLayoutBean> alBean = new ArrayList<SeatLayoutBean>();
		if (bus.getSeats() != null) {
			for (int i = 0; i < bus.getSeats().length; i++)
				if (arrSelected[i])
					alBean.add(bus.getSeats()[i]);
			SeatLayoutBean[] sb = new SeatLayoutBean[alBean.size()];
			return alBean.toArray(sb);
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnContinue:

			SeatLayoutBean[] arrSelSeats = getSelectedSeats();
			if (arrSelSeats == null || arrSelSeats.length == 0)
				Utils.showDialog(getActivity(), "err",
						"You have not selected any seat yet!").show();
			else {
				Bundle b = new Bundle();
				// The seats go into the bundle as a Parcelable array, and the bean goes in as a
				// Serializable under the same "param" key this screen reads.
				b.putParcelableArray("Seats", arrSelSeats);
				b.putSerializable("param", bean);
				Fragment f = new PassengerFragment();
				f.setArguments(b);
				// The transaction is added to the back stack, so Back returns here with bus and
				// the selection kept.
				fm.beginTransaction()
						.replace(R.id.fragmentLayout, f, "Passenger")
						.addToBackStack("Passenger").commit();
			}
			break;
		case R.id.btnRetry:
			refreshSeatLayout();
			break;
		}

	}

	/**
	 * After this call the next onResume fetches the layout again and clears the selection.
	 */
	public void setBusbeanToNull() {
		System.out.println("setBusbeanToNull");
		bus = null;
	}

	@Override
	public void onStop() {
		Utils.hideKeyPad(getActivity(), getView());
		super.onStop();
	}

}
