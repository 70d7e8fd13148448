/*
 * Flattens a Trip into a position-indexed grid list. Each day is followed by its nodes except that
 * day's first node. A final marker follows: the serial next id when it is set and non-zero,
 * otherwise the string "End". getView inflates train_grid_item only when it is not recycling a
 * view, caches the subviews in ViewHolder, and shows one of three layouts chosen by item type.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.utils.DateUtils;

public class TripNodeGridAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;

	Trip mTrip;
	/**
	 * Keys run 0..n-1 without gaps, so size() equals the item count and get(position) works like a
	 * list lookup.
	 */
	SparseArray<Object> mItems;

	public TripNodeGridAdapter(Context context, Trip trip) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Builds the items at once; a null trip yields an empty grid.
		setTrip(trip);
	}

	/**
	 * Rebuilds the flattened items; it does not notify observers, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void setTrip(Trip trip) {
		this.mTrip = trip;
		mItems = getItems(mTrip);
	}

	/**
	 * Example: day 1 with nodes A and B, day 2 with node C, and no next id gives [day 1, B, day 2,
	 * "End"].
	 */
	SparseArray<Object> getItems(Trip trip) {
		SparseArray<Object> items = new SparseArray<Object>();
		if (trip != null) {
			int count = 0;
			for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
				TripDay tripDay = trip.getCurrentTripDayList().get(i);
				items.put(count++, tripDay);
				for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
					Node node = tripDay.getCurrentNodeList().get(j);
					// The first node of every day is skipped, so a day with a single node
					// contributes only its day cell.
					if(j != 0){
						items.put(count++, node);
					}
				}
			}
			// Returning here means a trip with a next id never gets the "End" marker.
			if (trip.getSerialNextId() != null && trip.getSerialNextId() != 0) {
				items.put(count++, trip.getSerialNextId());
				return items;
			}
			items.put(count++, "End");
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Object item = mItems.get(position);

		ViewHolder holdView;
		// Recycled views reuse their cached holder, so findViewById runs only once per inflated
		// view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.train_grid_item, null);
			holdView = new ViewHolder();

			holdView.dayLayout = (LinearLayout) convertView
					.findViewById(R.id.train_grid_item_tripday_layout);
			holdView.day = (TextView) convertView
					.findViewById(R.id.train_grid_item_tripday_day);
			holdView.date = (TextView) convertView
					.findViewById(R.id.train_grid_item_tripday_date);
			holdView.picCount = (TextView) convertView
					.findViewById(R.id.train_grid_item_tripday_pic_count);
			holdView.nodeLayout = (LinearLayout) convertView
					.findViewById(R.id.train_grid_item_node_layout);
			holdView.nodeIcon = (ImageView) convertView
					.findViewById(R.id.train_grid_item_node_type_icon);
			holdView.nodeName = (TextView) convertView
					.findViewById(R.id.train_grid_item_node_name);
			holdView.textLayout = (LinearLayout) convertView
					.findViewById(R.id.train_grid_item_text_layout);
			holdView.text = (TextView) convertView
					.findViewById(R.id.train_grid_item_text);

			convertView.setTag(holdView);
		} else {
			holdView = (ViewHolder) convertView.getTag();
		}

		// Each branch sets the visibility of all three layouts, because a recycled view still
		// carries the previous item's state.
		if (item instanceof TripDay) {
			holdView.dayLayout.setVisibility(View.VISIBLE);
			holdView.nodeLayout.setVisibility(View.INVISIBLE);
			holdView.textLayout.setVisibility(View.INVISIBLE);

			TripDay tripDay = (TripDay) item;
			holdView.day.setText(String.format(mContext
					.getString(R.string.edit_trip_days), tripDay.getDay()));
			if (tripDay.getTripDate() != null) {
				holdView.date
						.setText(DateUtils.longString(mContext, tripDay.getTripDate()));
			}
			holdView.picCount.setText(String.format(mContext
					.getString(R.string.read_trip_photos_count), TripHelper
					.getPhotoList(tripDay).size()));
		} else if (item instanceof Node) {
			holdView.dayLayout.setVisibility(View.INVISIBLE);
			holdView.nodeLayout.setVisibility(View.VISIBLE);
			holdView.textLayout.setVisibility(View.INVISIBLE);

			Node node = (Node) item;
			holdView.nodeIcon
					.setImageResource(TripHelper.getNotificationNodeTypeIconRes(node.getEntryType(),
							node.getAttractionType(), node.getUserEntry()==null ? false : node.getUserEntry()));
			holdView.nodeName.setText(node.getEntryName());
		} else if (item.equals("End")
				|| item instanceof Long) {
			holdView.dayLayout.setVisibility(View.INVISIBLE);
			holdView.nodeLayout.setVisibility(View.INVISIBLE);
			holdView.textLayout.setVisibility(View.VISIBLE);

			if (item instanceof Long) {
				holdView.text.setText(Html.fromHtml(mContext
						.getString(R.string.read_trip_grid_item_tobecontinue)));
			} else {
				holdView.text.setText(Html.fromHtml(mContext
						.getString(R.string.read_trip_grid_item_theend)));
			}
		}

		return convertView;
	}

	class ViewHolder {
		LinearLayout dayLayout;
		TextView day;
		TextView date;
		TextView picCount;

		LinearLayout nodeLayout;
		ImageView nodeIcon;
		TextView nodeName;

		LinearLayout textLayout;
		TextView text;
	}

}
