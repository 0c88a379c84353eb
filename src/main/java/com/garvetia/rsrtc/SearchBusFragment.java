/*
 * Drives the bus search screen: source and destination stops, a bus type and a travel date lead on
 * to the bus list. Each stop field uses a StopsAdapter that queries DbAdapter on the filter's
 * background thread. When a typed query finds nothing, the adapter posts what=0 to the handler,
 * which offers an online stop-code search. A news fetch on its own thread posts what=1. Choices
 * are written into shared RSRTCApplication fields, which onResume reads back into the fields.
 * Every screen change replaces R.id.fragmentLayout through HomeActivity.manager and adds a
 * back-stack entry.
 */
package com.garvetia.rsrtc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvetia.rsrtc.bean.AuthResBean;
import com.garvetia.rsrtc.db.DbAdapter;
import com.garvetia.rsrtc.util.Logger;
import com.garvetia.rsrtc.util.StaticData;
import com.garvetia.rsrtc.util.Utils;
import com.garvetia.rsrtc.web.AuthServiceClient;

import java.util.Date;

public class SearchBusFragment extends Fragment
{
	private final static String TAG="SearchBusFragment";
	static Logger Log=Logger.getInstance();
	private View v;
	private AutoCompleteTextView txtFrom,txtTo;
	private StopsAdapter fromAdapter,toAdapter;
	private Cursor cursor;
	private TextView txtDate,txtNews;
	private Spinner spinBusType;
	private Date date=new Date();
	private RSRTCApplication app;
	private AlertDialog searchDialog;
	private FragmentManager fm;

	Handler handler=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				case 0:
					// obj is the field whose query found nothing. Its tag ("from" or "to") says
					// which one.
					final AutoCompleteTextView txt=(AutoCompleteTextView)msg.obj;
					// Shows only one dialog at a time, so repeated misses while typing do not
					// stack dialogs.
					if(searchDialog==null || !searchDialog.isShowing())
					{
						searchDialog=Utils.showDialog(getActivity(), "err","Stop Code not found in the database, search online?","Search","Cancel",new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								searchDialog.dismiss();
								txt.setText("");
								Bundle b=new Bundle();
								// Passes the field's tag so the online search screen knows whether
								// it is filling the source or the destination.
								b.putString("param", txt.getTag().toString());
								Fragment f=new SearchBusStopCodeFragment();
								f.setArguments(b);
								fm.beginTransaction()
								.replace(R.id.fragmentLayout, f,"SearchBusStop")
								.addToBackStack("SearchBusStop").commit();

							}
						},new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								searchDialog.dismiss();
								// Cancel drops the field's last character, shortening the text
								// that found no match.
								txt.getText().delete(txt.length()-1, txt.length());
							}
						});
						searchDialog.show();
					}
					break;
				case 1:
					AuthResBean response=(AuthResBean)msg.obj;
					// News is kept in preferences, so the next view creation shows it before a new
					// fetch completes. Error replies leave the stored text unchanged.
					if(!response.isError())
					{
						StaticData.pref(getActivity()).edit().putString("News", response.getMessage()).commit();
						try
						{
							txtNews.setText(StaticData.pref(getActivity()).getString("News", ""));
						}
						catch(Exception e)
						{

						}
					}
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		v=inflater.inflate(R.layout.frag_search_bus, null);
		this.app=((RSRTCApplication)getActivity().getApplication());
		HomeActivity.txtHeading.setText("Search Bus");
		HomeActivity.btnBack.setVisibility(View.GONE);
		fm=HomeActivity.manager;

		this.txtDate=(TextView)v.findViewById(R.id.txtDate);

		this.txtFrom=(AutoCompleteTextView)v.findViewById(R.id.txtFrom);
		// Suggestions start after the first typed character.
		this.txtFrom.setThreshold(1);
		this.txtFrom.setTag("from");
		this.txtTo=(AutoCompleteTextView)v.findViewById(R.id.txtTo);
		this.txtTo.setThreshold(1);
		this.txtTo.setTag("to");

		this.spinBusType=(Spinner)v.findViewById(R.id.spinnerBusType);
		// This cursor stays open for as long as the spinner uses it and is released in
		// onDestroyView.
		final Cursor cursorBusTypes=DbAdapter.fetchBusTypes();
		SimpleCursorAdapter adapter=new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, 
				cursorBusTypes,new String[]{"BusName"}, new int[]{android.R.id.text1});
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinBusType.setAdapter(adapter);
		this.spinBusType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) 
			{
				// The spinner position equals the cursor row, so moving the cursor there gives the
				// BusCode of the chosen type.
				cursorBusTypes.moveToPosition(pos);
				app.busTypeCode=cursorBusTypes.getString(cursorBusTypes.getColumnIndex("BusCode"))+"";
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		v.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String fromStr=txtFrom.getText().toString().trim();
				if(fromStr.equals(""))
				{
					Utils.showDialog(getActivity(), "err", "Source place required!").show();
				}
				else
				{
					String code;
					// Text of the form "City(Code)" is split at the first "(". Example: "Abc(12)"
					// gives city "Abc" and code "12". If there is no ")", everything after "(" is
					// the code, so "Abc(12" also gives "12". The trimmed pair must match a stop
					// row.
					if(fromStr.indexOf("(")!=-1)
					{
						String city=fromStr.substring(0, fromStr.indexOf("("));
						String code1=fromStr.substring(fromStr.indexOf("(")+1);
						if(code1.indexOf(")")!=-1)
							code1=fromStr.substring(fromStr.indexOf("(")+1, fromStr.indexOf(")"));
						if(!DbAdapter.validateStops(city.trim(), code1.trim()))
						{
							Utils.showDialog(getActivity(), "err", "Invalid source place!").show();
							return;
						}
						else
						{
							app.fromStopcode=code1;
							app.fromStopName=city;
						}
					}
					else
					{
						// Plain text is first tried as a stop name, and its code is looked up.
						// Failing that, it is treated as a code, and the name comes from findCity.
						// If both fail, the place is invalid.
						code=DbAdapter.findCode(fromStr);
						if(code!=null)
						{
							app.fromStopcode=code;
							app.fromStopName=fromStr;
						}
						else
						{
							String city=DbAdapter.findCity(fromStr);
							if(city==null)
							{
								Utils.showDialog(getActivity(), "err", "Invalid source place!").show();
								return;
							}
							else
							{
								app.fromStopcode=fromStr;
								app.fromStopName=city;
							}
						}
					}
					// The destination is checked only after the source has passed, and the source
					// is already stored in app even if the destination then fails.
					String toStr=txtTo.getText().toString().trim();
					if(toStr.equals(""))
					{
						Utils.showDialog(getActivity(), "err", "Destination place required!").show();						
					}						
					else
					{
						if(toStr.indexOf("(")!=-1)
						{
							String city=toStr.substring(0, toStr.indexOf("("));
							code=toStr.substring(toStr.indexOf("(")+1);
							if(code.indexOf(")")!=-1)
								code=toStr.substring(toStr.indexOf("(")+1, toStr.indexOf(")"));
							if(!DbAdapter.validateStops(city.trim(), code.trim()))
							{
								Utils.showDialog(getActivity(), "err", "Invalid destination place!").show();
								return;
							}
							else
							{
								app.toStopCode=code;
								app.toStopName=city;
							}
						}
						else
						{
							code=DbAdapter.findCode(toStr);
							if(code!=null)
							{
								app.toStopCode=code;
								app.toStopName=toStr;
							}
							else
							{
								String city=DbAdapter.findCity(toStr);
								if(city==null)
								{
									Utils.showDialog(getActivity(), "err", "Invalid destination place!").show();
									return;
								}
								else
								{
									app.toStopCode=toStr;
									app.toStopName=city;
								}
							}
						}
						// Uses this fragment's date, which setDate can change. It defaults to the
						// moment of creation.
						app.selectedDate=Utils.dateInSearchField(date);
						Fragment f=new SelectBusFragment();
						fm.beginTransaction()
						.replace(R.id.fragmentLayout, f,"SelectBus")
						.addToBackStack("SelectBus").commit();						
					}
				}					
			}
		});
		v.findViewById(R.id.llDate).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Fragment f=new CalendarFragment();
				fm.beginTransaction()
				.replace(R.id.fragmentLayout, f,"Calender")
				.addToBackStack("Calender").commit();				
			}
		});		

		// Both adapters start on the same full stop list. Each adapter's filtering then swaps in
		// its own result cursor.
		this.cursor=DbAdapter.fetchStops();			
		this.fromAdapter=new StopsAdapter(getActivity(),cursor,txtFrom);
		this.txtFrom.setAdapter(fromAdapter);
		this.txtFrom.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				// On losing focus, non-empty text that is not a valid "City(Code)" is replaced
				// with the first row of the adapter's latest query, when it found any.
				if(!isValid(txtFrom) && !hasFocus && txtFrom.getText().toString().trim().length()>0)
				{
					Cursor cursor=fromAdapter.getCursor();
					if(cursor.moveToPosition(0))
						txtFrom.setText(fromAdapter.convertToString(cursor));
				}
				// Clicks the field on every focus change of the source field. The destination
				// listener does not do this.
				v.performClick();
			}
		});

		this.toAdapter=new StopsAdapter(getActivity(),cursor,txtTo);
		this.txtTo.setAdapter(toAdapter);
		this.txtTo.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				// Same rule as the source field: on losing focus, non-empty text that does not
				// validate is replaced with the first suggestion, if there is one.
				if(!isValid(txtTo) && !hasFocus && txtTo.getText().toString().trim().length()>0)
				{
					Cursor cursor=toAdapter.getCursor();
					if(cursor.moveToPosition(0))
						txtTo.setText(toAdapter.convertToString(cursor));
				}
			}
		});

		this.txtNews=(TextView)v.findViewById(R.id.txtNews);
		// Shows the cached news at once; searchForNewsUpdates may replace it when the fetch
		// returns.
		this.txtNews.setText(StaticData.pref(getActivity()).getString("News", ""));

		searchForNewsUpdates();

		return v;
	}

	private void searchForNewsUpdates()
	{
		Thread thread=new Thread()
		{
			@Override
			public void run() 
			{
				Log.d(TAG, "News Request");
				AuthResBean newsBean=AuthServiceClient.fetchNews(getActivity());
				Log.d(TAG, "Fetch News Response:"+newsBean.toString());
				// The handler runs on the main thread, so the reply is posted there instead of
				// touching txtNews from this thread.
				Message msg=handler.obtainMessage();
				msg.obj=newsBean;
				msg.what=1;
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	/**
	 * Suggestion rows show only StopTitle. Picking a row puts convertToString's "Title(Code)" into
	 * the field, which is the form that the search handler and isValid parse.
	 */
	public class StopsAdapter extends CursorAdapter
	{
		private AutoCompleteTextView txt=null;
		public StopsAdapter(Context context,Cursor c,AutoCompleteTextView txt) 
		{
			// Registers a content observer so the adapter is told when the cursor's data changes.
			super(context,c,CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			this.txt=txt;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) 
		{
			String item=createItem(cursor);
			((TextView)view).setText(item);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			TextView view=(TextView)LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
			String item=createItem(cursor);
			view.setText(item);
			return view;
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint)
		{
			// Runs on the filter's background thread, so a query that finds nothing is posted to
			// the handler rather than shown here. A null constraint is queried as an empty string;
			// it comes from a cleared field, so finding nothing for it offers no online search.
			Cursor currentCursor;
			if (getFilterQueryProvider() != null)
				currentCursor=getFilterQueryProvider().runQuery(constraint);
			else
			{
				String args="";
				if(constraint!=null)
					args=constraint.toString();
				currentCursor=DbAdapter.fetchStops(args);
				// Example: typing "x" with no matching stop gives count 0 and length 1, so what=0
				// is posted for this adapter's field.
				if(currentCursor.getCount()==0 && args.length()>0)
				{
					Message msg=handler.obtainMessage();
					msg.obj=this.txt;
					msg.what=0;
					handler.sendMessage(msg);
				}
			}
			return currentCursor;
		}

		private String createItem(Cursor cursor)
		{
			String item=cursor.getString(cursor.getColumnIndex("StopTitle"));
			return item;
		}

		@Override
		public CharSequence convertToString(Cursor cursor) 
		{
			// Example: StopTitle "Abc" and StopCode "12" give "Abc(12)".
			return cursor.getString(cursor.getColumnIndex("StopTitle"))+"("+cursor.getString(cursor.getColumnIndex("StopCode"))+")";
		}
	}

	@Override
	public void onResume() 
	{
		// Rebuilds "Name(Code)" from the shared app fields, so values stored by a search, or by
		// screens that write them, reappear when returning here.
		if(this.app.fromStopName!=null && this.app.fromStopName.length()>0)
		{			
			this.txtFrom.setText(this.app.fromStopName);
			if(this.app.fromStopcode!=null && this.app.fromStopcode.length()>0)
			{
				this.txtFrom.append("("+this.app.fromStopcode+")");
			}
		}
		if(this.app.toStopName!=null && this.app.toStopName.length()>0)
		{
			this.txtTo.setText(this.app.toStopName);
			if(this.app.toStopCode!=null && this.app.toStopCode.length()>0)
			{
				this.txtTo.append("("+this.app.toStopCode+")");
			}
		}
		System.out.println("date   "+this.date);
		// Reapplies the date on every resume, so a date set through setDate while another screen
		// was showing appears here.
		this.txtDate.setText(Utils.dateInSearchField(date));					
		super.onResume();
	}

	private boolean isValid(AutoCompleteTextView txt)
	{
		// True only for non-empty text that contains "(" and whose parsed city/code pair exists in
		// the database. A plain name or code counts as invalid, so losing focus swaps in a
		// suggestion.
		boolean valid=false;
		String fromStr=txt.getText().toString().trim();
		if(fromStr.length()>0)
		{
			if(fromStr.indexOf("(")!=-1)
			{
				String city=fromStr.substring(0, fromStr.indexOf("("));
				String code=fromStr.substring(fromStr.indexOf("(")+1);
				if(code.indexOf(")")!=-1)
					code=fromStr.substring(fromStr.indexOf("(")+1, fromStr.indexOf(")"));
				valid=DbAdapter.validateStops(city.trim(), code.trim());					
			}
		}
		return valid;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(Date date) 
	{
		this.date = date;
	}

	private void hideKeyPad()
	{
		// Hides the soft keyboard for both stop fields; any exception while doing so is ignored.
		try
		{
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.txtFrom.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(this.txtTo.getWindowToken(), 0);
		}
		catch(Exception e)
		{

		}
	}

	@Override
	public void onStop() {
		// Hides the soft keyboard for this fragment's view before it stops.
		Utils.hideKeyPad(getActivity(),this.v);
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// The stop and bus type cursors that the view opened are closed with it.
		fromAdapter.changeCursor(null);
		// changeCursor(null) closes each adapter's current cursor.
		toAdapter.changeCursor(null);
		((SimpleCursorAdapter)spinBusType.getAdapter()).changeCursor(null);
		super.onDestroyView();
	}
}
