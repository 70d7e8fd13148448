/*
 * Shows a trip day as a day label plus an optional date. This view has content only and no mask,
 * and setTripDay formats both texts from a TripDay.
 */
package com.bradalor.android.customview.trainflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.utils.DateUtils;

public class TrainItemTripDayView extends TrainItemView{
	TextView mDayView;
	TextView mDateView;
	
	public TrainItemTripDayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TrainItemTripDayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TrainItemTripDayView(Context context) {
		this(context, null);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected View onCreateContentView() {
		// The day and date views are looked up from this inflated group and cached for setTripDay
		// and the style setters.
		LinearLayout group = (LinearLayout) mInflater.inflate(R.layout.train_item_tripday, null);
		mDayView = (TextView) group.findViewById(R.id.train_item_tripday_day);
		mDateView = (TextView) group.findViewById(R.id.train_item_tripday_date);
		return group;
	}
	
	@Override
	protected View onCreateMaskView() {
		// Returning null makes the base constructor skip adding a mask child.
		return null;
	}
	
	public void setContent(String content) {
		mDayView.setText(content);
	}
	
	@Override
	public void setNodeWidth(int width) {
		mNodeWidth = width;
	}
	
	public void setTripDay(TripDay tripDay) {
		// The day number is put into the edit_trip_days format string.
		mDayView.setText(String.format(getContext().getString(R.string.edit_trip_days), tripDay.getDay()));
		// With no trip date, the date view keeps whatever text it had before.
		if (tripDay.getTripDate() != null) {
			mDateView.setText(DateUtils.longString2(getContext(), tripDay.getTripDate()));
		}
	}
	
	public void setDayViewTextAppearance(int resid) {
		mDayView.setTextAppearance(getContext(), resid);
	}
	
	public void setDayViewTextColor(int color) {
		mDayView.setTextColor(color);
	}
	
	public void setDateViewTextAppearance(int resid) {
		mDateView.setTextAppearance(getContext(), resid);
	}
	
	public void setDateViewTextColor(int color) {
		mDateView.setTextColor(color);
	}
}
