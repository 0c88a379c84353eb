/*
 * Lists the buses between the stops stored in the application object for one day, lets the user
 * step that day forward or back, and opens the seat layout for a tapped bus. The shared calendar
 * cal holds the shown day: each arrow moves it by one day and then calls searchBus. searchBus
 * relabels the date, hides the back arrow on today, saves the day to the application and starts
 * the network lookup on a worker thread. The result comes back through handler on the UI thread,
 * which swaps the buses field and refreshes the adapter, and the adapter reads buses directly for
 * its count and rows.
 */
package com.garvetia.rsrtc;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetia.rsrtc.bean.BusTypesBean;
import com.garvetia.rsrtc.bean.ServiceBtwnStopsBean;
import com.garvetia.rsrtc.util.Utils;
import com.garvetia.rsrtc.web.AuthServiceClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SelectBusFragment extends Fragment {

	private View v;
	private RSRTCApplication app;
	private ImageView imgLeft, imgRight;
	private TextView txtDate, txtNobus;	
	private Calendar cal;
	private FragmentManager fm;
	private ArrayList<ServiceBtwnStopsBean> buses ;
	private ListView lst;
	private BusListAdapter adapter = null;
	private ProgressDialog progressDialog;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.frag_select_bus, null);
		app = (RSRTCApplication)getActivity().getApplication();
		fm = HomeActivity.manager;
		
		// The heading shows the stop codes, not the stop names.
		HomeActivity.txtHeading.setText(app.fromStopcode + " to " +app.toStopCode );
		HomeActivity.btnBack.setVisibility(View.VISIBLE);
		HomeActivity.btnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Popping the back stack at once returns to the fragment that was shown before
				// this one.
				fm.popBackStackImmediate();
				
			}
		});
		
		txtDate = (TextView)v.findViewById(R.id.txtDate);
		cal = Calendar.getInstance();
		// The shown day starts from app.selectedDate, which searchBus rewrites each time a new day
		// is searched.
		cal.setTime(Utils.dateInEpoch(app.selectedDate));
		txtDate.setText(Utils.dateInSearchField(cal.getTime()));
		
		imgLeft = (ImageView)v.findViewById(R.id.imgLeft);
		// The back arrow starts hidden; searchBus shows it for any day other than today.
		imgLeft.setVisibility(View.GONE);
		imgLeft.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Calendar.add rolls over month and year, so stepping back from 1 March gives the
				// last day of February.
				cal.add(Calendar.DATE, -1);
				searchBus(cal.getTime());				
			}
		});
		imgRight = (ImageView)v.findViewById(R.id.imgRight);
		imgRight.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				cal.add(Calendar.DATE, 1);
				searchBus(cal.getTime());
			}
		});
		
		lst = (ListView)v.findViewById(R.id.lstBuses);
		
		// buses is a field of the fragment instance, so when the view is rebuilt after returning
		// from the seat screen the old list is reused and no new search starts.
		if(buses == null){
			buses = new ArrayList<ServiceBtwnStopsBean>();			
			searchBus(cal.getTime());
		}		
		txtNobus = (TextView)v.findViewById(android.R.id.empty);
		// This text shows while the list is empty and is changed to "No bus found!" once the first
		// result arrives.
		txtNobus.setText("Loading...");
		lst.setEmptyView(txtNobus);
		
		adapter = new BusListAdapter(getActivity(), R.layout.list_buses);
		lst.setAdapter(adapter);
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Fragment f = new SeatLayoutFragment();
				Bundle b = new Bundle();
				// The position indexes buses directly, since the adapter draws its rows from that
				// same list.
				b.putSerializable("param", buses.get(position));
				f.setArguments(b);
				fm.beginTransaction().replace(R.id.fragmentLayout, f, "SelectSeat").addToBackStack("SelectSeat").commit();				
			}			
		});
						
		return v;
	}
	
	/**
	 * Callers must move cal to date first, because the today check reads cal rather than date;
	 * both arrows and the first load do so.
	 */
	private void searchBus(Date date){
		txtDate.setText(Utils.dateInSearchField(date));
		final Calendar today = Calendar.getInstance();		
				
		// Only year, month and day are compared, so any time on today's date counts as today; e.g.
		// with today the 10th, showing the 11th keeps the arrow visible and stepping back to the
		// 10th hides it.
		if((cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)) && 
				(cal.get(Calendar.MONTH) == today.get(Calendar.MONTH)) && 
				(cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH))){
			imgLeft.setVisibility(View.GONE);
		} else {
			imgLeft.setVisibility(View.VISIBLE);
		}
		app.selectedDate = Utils.dateInSearchField(date);
		progressDialog = ProgressDialog.show(getActivity(), "Loading", "Please wait...");
		new Thread(new Runnable() {		
			@Override
			public void run() {
				// The network call runs off the UI thread; this local list shadows the field, so
				// the field itself only changes inside handler on the UI thread.
				ArrayList<ServiceBtwnStopsBean> buses = AuthServiceClient.serviceBetweenStops(
							app.fromStopcode, 
							app.toStopCode, 
							app.busTypeCode, 
							Utils.dateInWebFormat(date));
				Message msg = handler.obtainMessage();
				msg.obj = buses;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * A Handler made without a Looper binds to the thread that creates the fragment, so
	 * handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler(){
		@Override 
		public void handleMessage(Message msg) {
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			buses = (ArrayList<ServiceBtwnStopsBean>)msg.obj;
			// From here on an empty result shows this text instead of "Loading...".
			txtNobus.setText("No bus found!");
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Built with no items of its own; getCount and getView are overridden to read the fragment's
	 * buses list, so notifyDataSetChanged after buses is replaced is enough to redraw.
	 */
	private class BusListAdapter extends ArrayAdapter<BusTypesBean> {

		LayoutInflater mInflater = null;
		
		public BusListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mInflater = (LayoutInflater) context.getSystemService(
		            Context.LAYOUT_INFLATER_SERVICE);
		}				
		
		@Override
		public int getCount() {			
			// The lock is on whichever list object buses refers to at the time of the call.
			synchronized (buses) {
				return buses.size();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			synchronized (buses) {
				View view = convertView;
				// A recycled row is reused and only its texts and colour are reset.
				if(view == null){
					view = mInflater.inflate(R.layout.list_buses, null);
				}
	
				TextView txtRouteName = (TextView)view.findViewById(R.id.txtRouteName);
				TextView txtTime = (TextView)view.findViewById(R.id.txtTime);
				TextView txtBusName = (TextView)view.findViewById(R.id.txtBusName);
				
				// Rows alternate colour: positions 0, 2, 4 are light gray and 1, 3, 5 gray.
				if(position % 2 == 0){
					view.setBackgroundColor(Color.LTGRAY);
				} else {
					view.setBackgroundColor(Color.GRAY);
				}
				ServiceBtwnStopsBean pb = buses.get(position);
				txtBusName.setText(pb.getServiceType());
				txtRouteName.setText(pb.getRouteName());
				txtTime.setText("Departure Time:"+pb.getDepartureTime());
	
				return view;
			}
		}
						
	} // adapter
	
	@Override
	public void onStop() {
		// The keyboard is hidden whenever the fragment stops, before the framework's own stop
		// handling.
		Utils.hideKeyPad(getActivity(), getView());
		super.onStop();
	}
}
