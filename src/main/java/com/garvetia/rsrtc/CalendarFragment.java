/*
 * Lets the user pick a travel date on a custom calendar view and passes it back to the bus search
 * screen. The previous and next buttons move the view's shared MonthDisplayHelper and then redraw.
 * A date click converts the date to epoch form, gives it to the fragment tagged "SearchBus" when
 * that is a SearchBusFragment, and then goes back one screen.
 */
package com.garvetia.rsrtc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvetia.rsrtc.custom.CalenderView;
import com.garvetia.rsrtc.custom.DateClickListener;
import com.garvetia.rsrtc.util.Utils;

public class CalendarFragment extends Fragment implements DateClickListener {
    private View rootView;
    private FragmentManager fm;
    private CalenderView calView;
    private MonthDisplayHelper helper;
    private RSRTCApplication app;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_calendar, null);
        app = (RSRTCApplication) getActivity().getApplication();
        fm = HomeActivity.manager;

        HomeActivity.btnBack.setVisibility(View.VISIBLE);
        HomeActivity.btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fm.popBackStackImmediate();
            }
        });

        HomeActivity.txtHeading.setText("Select date");

        calView = (CalenderView) rootView.findViewById(R.id.calenderView);
        calView.setDateClickListener(this);
        // This is the same helper object the view draws from, so moving it and then calling
        // initCalender shows the new month.
        helper = calView.mHelper;
        calView.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.nextMonth();
                calView.initCalender();
            }
        });
        calView.btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.previousMonth();
                calView.initCalender();
            }
        });
        return rootView;
    }


    @Override
    public void onDateClicked(String date) {
        // If no SearchBusFragment is found under that tag, the date is dropped, but the screen
        // still closes.
        Fragment f = fm.findFragmentByTag("SearchBus");
        if (f instanceof SearchBusFragment) {
            ((SearchBusFragment) f).setDate(Utils.dateInEpoch(date));
        }
        fm.popBackStackImmediate();
    }


    @Override
    public void onStop() {
        // Hides the keyboard before the screen stops.
        Utils.hideKeyPad(getActivity(), getView());
        super.onStop();
    }
}
