package com.bradalor.android.customview.youji;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.utils.DateUtils;

/**
 * A day of a trip being edited: its number and date over its default node (the day's first).
 */
public class YouJiTripDayView extends LinearLayout {

	TextView mDayView;
	YouJiNodeView mDefaultNodeView;

	public YouJiTripDayView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int padding = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
		mDayView = new TextView(context);
		mDayView.setPadding(padding, padding, padding, padding);
		addView(mDayView);
		mDefaultNodeView = new YouJiNodeView(context);
		// Only this child is marked as the default node, and that changes its title rule.
		mDefaultNodeView.setIsDefaultNode(true);
		addView(mDefaultNodeView);
	}

	public void setApplication(BradaLorApplication application) {
		mDefaultNodeView.setApplication(application);
	}

	public void setDragParent(YouJiDraggableListView dragParent) {
		mDefaultNodeView.setDragParent(dragParent);
	}

	public void setTripDay(Trip trip, TripDay tripDay) {
		// The day number fills the format string, for example "Day %d" with day 3.
		String day = String.format(getContext().getString(R.string.edit_trip_days), tripDay.getDay());
		// With no date only the day is shown; otherwise two spaces separate it from the short
		// date.
		mDayView.setText(tripDay.getTripDate() == null ? day : day + "  " + DateUtils.shortString(getContext(), tripDay.getTripDate()));
		// A null or empty node list hides the default node. Otherwise the first node is the
		// default and is rebound every time.
		if (tripDay.getCurrentNodeList() != null && tripDay.getCurrentNodeList().size() > 0) {
			mDefaultNodeView.setNode(trip, tripDay.getCurrentNodeList().get(0));
			mDefaultNodeView.setVisibility(View.VISIBLE);
		} else {
			mDefaultNodeView.setVisibility(View.GONE);
		}
	}

	public YouJiNodeView getDefaultYoujiNodeView() {
		return mDefaultNodeView;
	}
}
