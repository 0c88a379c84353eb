/*
 * Shows one month as a grid of day cells and reports a tapped day as a date string. The
 * constructor inflates the layout, points mHelper at the current month and calls initCalender.
 * initCalender reads mHelper's rows into a flat list of DayCell and hands it to CalenderAdapter.
 * The adapter draws each cell and sends taps on days of the shown month to the DateClickListener.
 * In the current month it also disables earlier days, marks today red and hides btnPrev.
 * initCalender only reads mHelper, so calling it again after mHelper moves redraws that month.
 */
package com.garvetia.rsrtc.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvetia.rsrtc.R;
import com.garvetia.rsrtc.util.Utils;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CalenderView extends LinearLayout {

	/**
	 * Stays null until setDateClickListener runs, and taps before then are ignored.
	 */
	public DateClickListener dcl;
	private Calendar mRightNow = null;
	public MonthDisplayHelper mHelper;
	GridView gridDates;
	TextView txtMonth;
	public ImageButton btnNext;
	public ImageButton btnPrev;
	int thisDay = 0;
	Context context;

	public CalenderView(Context context, AttributeSet s) {
		super(context, s);
		this.context = context;
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.calender, this);
		mRightNow = Calendar.getInstance();
		// MonthDisplayHelper months are zero-based like Calendar's, so the value passes straight
		// through, and weeks start on Sunday by default.
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
				mRightNow.get(Calendar.MONTH));
		gridDates = (GridView) findViewById(R.id.gridCalender);
		txtMonth = (TextView) findViewById(R.id.txtMonth);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnPrev = (ImageButton) findViewById(R.id.btnPrev);
		initCalender();
	}

	public void setDateClickListener(DateClickListener dcl) {
		this.dcl = dcl;
	}

	public void initCalender() {
		DayCell[][] grid;
		ArrayList<DayCell> cells = new ArrayList<DayCell>();
		// Row 5 is the sixth row. If it starts with 30 it continues this month and six rows are
		// drawn. If it starts with 3 it holds only next month's days and is dropped. A null or
		// empty row also falls back to five.
		int[] rowFive = mHelper.getDigitsForRow(5);
		// a sixth row is needed only when it starts with days of this month
		if (rowFive != null) {
			if (rowFive.length > 0) {
				if (rowFive[0] > 20) {
					grid = new DayCell[6][7];
				} else {
					grid = new DayCell[5][7];
				}
			} else {
				grid = new DayCell[5][7];
			}
		} else {
			grid = new DayCell[5][7];
		}
		// Cells are added row by row, so list position p is row p / 7 and column p % 7, giving 35
		// or 42 entries.
		for (int i = 0; i < grid.length; i++) {
			int[] n = mHelper.getDigitsForRow(i);
			for (int d = 0; d < n.length; d++) {
				if (mHelper.isWithinCurrentMonth(i, d)) {
					cells.add(new DayCell(n[d], true));
					grid[i][d] = new DayCell(n[d], true);
				} else {
					grid[i][d] = new DayCell(n[d]);
					cells.add(new DayCell(n[d]));
				}
			}
		}
		Calendar today = Calendar.getInstance();

		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] months = dfs.getMonths();
		// getMonth is zero-based like the array from getMonths, so it indexes the array directly;
		// the names come from the default locale.
		txtMonth.setText(months[mHelper.getMonth()] + " " + mHelper.getYear());
		if (mHelper.getYear() == today.get(Calendar.YEAR)) {
			if (mHelper.getMonth() == today.get(Calendar.MONTH)) {
				thisDay = today.get(Calendar.DAY_OF_MONTH);
			}
		}
		// The layout id and android.R.id.text2 only satisfy ArrayAdapter's constructor, since
		// getView below builds its own views.
		gridDates.setAdapter(new CalenderAdapter(context, R.layout.calender,
				android.R.id.text2, cells));
	}

	class CalenderAdapter extends ArrayAdapter<DayCell> {

		ArrayList<DayCell> item;
		Context ctx;

		public CalenderAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<DayCell> objects) {
			super(context, resource, textViewResourceId, objects);
			item = objects;
			ctx = context;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new cell is built on every call, and convertView is not reused.
			LinearLayout l = new LinearLayout(ctx);
			l.setClickable(true);
			l.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			l.setPadding(10, 10, 10, 10);
			l.setBackgroundResource(R.drawable.calenderlayout);
			l.setGravity(Gravity.CENTER);
			TextView dt = new TextView(ctx);
			dt.setTextColor(Color.BLACK);
			dt.setTextSize(12);
			l.addView(dt);

			if (item.get(position).thisMonth) {
				dt.setText("" + item.get(position).day);
				l.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The date is built as dd/MM/yyyy with a two-digit day and month, and
						// month gets +1 because mHelper is zero-based. Day 5 of month index 2
						// gives 05/03/ followed by the year, which goes through
						// Utils.dateInSearchField before reaching the listener.
						NumberFormat formatter = new DecimalFormat("00");
						if (dcl != null) {
							dcl.onDateClicked(Utils.dateInSearchField(formatter
									.format(item.get(position).day)
									+ "/"
									+ formatter.format(mHelper.getMonth() + 1)
									+ "/" + mHelper.getYear()));
						}
					}
				});
				l.setId(position);
			} else {
				l.setBackgroundColor(Color.WHITE);
				l.setClickable(false);
			}
			Calendar today = Calendar.getInstance();
			// in the current month, past days are disabled and today is highlighted
			if (mHelper.getYear() == today.get(Calendar.YEAR)
					&& mHelper.getMonth() == today.get(Calendar.MONTH)) {
				// Each cell sets btnPrev again, so the button ends up hidden whenever the current
				// month is shown and visible otherwise.
				btnPrev.setVisibility(View.GONE);
				if (item.get(position).thisMonth
						&& item.get(position).day == today
								.get(Calendar.DAY_OF_MONTH)) {
					l.setBackgroundColor(Color.RED);
				} else if (item.get(position).thisMonth
						&& item.get(position).day < today
								.get(Calendar.DAY_OF_MONTH)) {
					// setOnClickListener above makes the view clickable, so this must come after
					// it to stop taps on past days.
					l.setBackgroundColor(Color.WHITE);
					l.setClickable(false);
				}
			} else {
				btnPrev.setVisibility(View.VISIBLE);
			}
			return l;
		}
	}

	/**
	 * One grid entry holding the number shown in the cell and whether it belongs to the month
	 * being displayed.
	 */
	class DayCell {
		public boolean thisMonth = false;
		public int day;

		public DayCell(int d, boolean b) {
			this.day = d;
			thisMonth = b;
		}

		public DayCell(int d) {
			this(d, false);
		}

	}
}
