/*
 * Flattens a Trip into one list of day headers, node rows, an optional tip and a closing end
 * marker, and serves it to a list widget as two row types. setTrip rebuilds the list through
 * getItems but does not notify the widget itself. getView picks a layout per row type, reuses
 * recycled rows through the holder stored in their tag, and shows a bottom connector line only
 * when the next row is a node.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Tip;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;

import java.util.ArrayList;

public class TripVerticalNavigationAdapter extends BaseAdapter {

	Context mContext;
	Trip mTrip;
	ArrayList<Object> mItems;
	LayoutInflater mInflater;
	/**
	 * Vertical padding in pixels, read once from resources and applied to header rows in getView.
	 */
	int paddingV;

	public TripVerticalNavigationAdapter(Context context, Trip trip) {
		this.mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		paddingV = mContext.getResources().getDimensionPixelSize(R.dimen.default_padding_small);
		setTrip(trip);

	}

	public void setTrip(Trip trip) {
		this.mTrip = trip;
		mItems = getItems(mTrip);
	}

	/**
	 * Each day is followed by its nodes except the first one, which k != 0 skips; two days with 3
	 * and 1 nodes give day, node, node, day. A null trip gives an empty list with no end item.
	 */
	ArrayList<Object> getItems(Trip trip) {
		ArrayList<Object> items = new ArrayList<Object>();
		if (trip != null) {
			for (int j = 0; j < trip.getCurrentTripDayList().size(); j++) {
				TripDay day = trip.getCurrentTripDayList().get(j);
				items.add(day);
				for (int k = 0; k < day.getCurrentNodeList().size(); k++) {
					Node node = day.getCurrentNodeList().get(k);
					if (k != 0) {
						items.add(node);
					}
				}
			}
			if (trip.getCurrentTip() != null) {
				items.add(trip.getCurrentTip());
			}
			// A non-null, non-zero next id yields a continuation marker carrying that id; null or
			// 0 yields the closing marker with id 0.
			if (trip.getSerialNextId() != null && trip.getSerialNextId() != 0) {
				items.add(new TripVerticalTrainFlowActivity.EndItem(trip
						.getSerialNextId(), R.string.read_trip_to_be_continue));
			}else {
				items.add(new TripVerticalTrainFlowActivity.EndItem(0, R.string.read_trip_the_end));
			}
		}
		return items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}
	
	/**
	 * Returns -1 both before a list exists and when the object is absent, since indexOf matches by
	 * equals.
	 */
	public int getItemPosition(Object obj){
		return mItems == null ? -1 : mItems.indexOf(obj);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Type 0 covers every non-Node item: days, tips and end items. Keeping this consistent with
	 * getViewTypeCount makes the widget hand back only rows of the same type, which is what lets
	 * the tag casts below succeed.
	 */
	@Override
	public int getItemViewType(int position) {
		Object o = mItems.get(position);
		if (o instanceof Node) {
			return 1;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		DayViewHolder dayViewHolder = null;
		if (convertView == null) {
			if (type == 0) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.act_destination_plan_navigation_day_item, null);
				dayViewHolder = new DayViewHolder();
				dayViewHolder.mText = (TextView) convertView
						.findViewById(R.id.text);
				dayViewHolder.lineBottom = convertView
						.findViewById(R.id.line_bottom);
				convertView.setTag(dayViewHolder);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.act_destination_plan_navigation_item, null);
				holder = new ViewHolder();
				holder.mText = (TextView) convertView.findViewById(R.id.text);
				holder.lineBottom = convertView
						.findViewById(R.id.line_bottom);
				convertView.setTag(holder);
			}
		} else {
			if (type == 0) {
				dayViewHolder = (DayViewHolder) convertView.getTag();
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}
		Object item = mItems.get(position);
		// Stays null, clearing the label, if a type-0 item is none of the three known classes.
		String text = null;
		if (type == 0) {
			if (item instanceof TripDay) {
				TripDay tripDay = (TripDay) item;
				text = String.format(
						mContext.getString(R.string.edit_trip_days),
						tripDay.getDay());
			} else if (item instanceof Tip) {
				text = mContext.getString(R.string.read_trip_tips);
			} else if (item instanceof TripVerticalTrainFlowActivity.EndItem) {
				TripVerticalTrainFlowActivity.EndItem flowItem = (TripVerticalTrainFlowActivity.EndItem) item;
				text = mContext.getString(flowItem.contentId);
			}
			// The line joins a header to its first node and consecutive nodes; the last row never
			// gets one.
			if(position < getCount()-1 )
			{
				if(getItem(position+1) instanceof Node){
					dayViewHolder.lineBottom.setVisibility(View.VISIBLE);
				}else{
					dayViewHolder.lineBottom.setVisibility(View.GONE);
				}
			}else{
				dayViewHolder.lineBottom.setVisibility(View.GONE);
			}
			dayViewHolder.mText.setText(text);
			// Set on every bind because a recycled row may carry padding from its previous item;
			// only the end item gets bottom padding.
			convertView.setPadding(0, paddingV, 0, item instanceof TripVerticalTrainFlowActivity.EndItem ? paddingV : 0);
		} else {
			Node node = (Node) item;
			holder.mText.setText(node.getEntryName());
			if(position < getCount()-1){
				if(getItem(position+1) instanceof Node){
					holder.lineBottom.setVisibility(View.VISIBLE);
				}else{
					holder.lineBottom.setVisibility(View.GONE);
				}
			}else{
				holder.lineBottom.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private static class DayViewHolder {
		TextView mText;
		View lineBottom;
	}

	private static class ViewHolder {
		TextView mText;
		View lineBottom;
	}

}
