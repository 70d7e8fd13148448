/*
 * Feeds a plan navigation list of day headers and plan entries. The constructor copies only items
 * with a positive dayIndex and then appends an end item labelled from a string resource. nodeType
 * 0 selects the header layout and any other value the entry layout. getView decides whether to
 * draw the connector line under an entry from the row that follows it.
 */
package com.bradalor.android.destination.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.DestinationPlanListItem;

import java.util.ArrayList;
import java.util.List;

public class PlanNavigationListAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Built once in the constructor and never changed afterwards, so getCount and positions stay
	 * fixed.
	 */
	ArrayList<DestinationPlanListItem> arrayList;

	public PlanNavigationListAdapter(Context context,
			List<DestinationPlanListItem> list) {
		super();
		this.context = context;
		this.arrayList = new ArrayList<DestinationPlanListItem>();
		// A null list leaves the adapter empty with no end item; any non-null list, even an empty
		// one, gets the end item.
		if(list != null){
			for (DestinationPlanListItem model : list) {
				if(model.dayIndex > 0){
					arrayList.add(model);
				}
			}
			/**
			 * add the end of travel line item
			 * */
			DestinationPlanListItem endItem = new DestinationPlanListItem();
			// nodeType 0 makes the end item use the day-header layout; getView tells it apart only
			// by its being the last row.
			endItem.nodeType = 0;
			endItem.noteEntryName = context.getString(R.string.read_trip_the_end);
			arrayList.add(endItem);
		}
	}
	
	/**
	 * Ignores pos and returns the model's index by equals, or -1 if it is not in the filtered
	 * list.
	 */
	public int getItemDayPosition(DestinationPlanListItem model,int pos){
		return arrayList.indexOf(model);
	}
	
	
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int pos) {
		return arrayList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		DayViewHolder dayViewHolder=null;
		if (convertView == null) {
			if(type == 0){
				convertView = LayoutInflater.from(context).inflate(
						R.layout.act_destination_plan_navigation_day_item, null);
				dayViewHolder = new DayViewHolder();
				dayViewHolder.mText = (TextView) convertView.findViewById(R.id.text);
				dayViewHolder.lineBottom = convertView.findViewById(R.id.line_bottom);
				convertView.setTag(dayViewHolder);
			}else{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.act_destination_plan_navigation_item, null);
				holder = new ViewHolder();
				holder.mText = (TextView) convertView.findViewById(R.id.text);
				holder.lineBottom = convertView.findViewById(R.id.line_bottom);
				convertView.setTag(holder);
			}
		} else {
			if(type == 0){
				dayViewHolder = (DayViewHolder) convertView.getTag();
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
		}
		DestinationPlanListItem item = arrayList.get(position);
		if(type == 0){
			// When the list was non-null, the last row is the appended end item, so it shows its
			// label and no line. Other header rows read DAY plus dayIndex and text, e.g. "DAY2
			// Kyoto".
			if(position == getCount() - 1){
				dayViewHolder.lineBottom.setVisibility(View.GONE);
				dayViewHolder.mText.setText(item.noteEntryName);
			}else{
				dayViewHolder.lineBottom.setVisibility(View.VISIBLE);
				dayViewHolder.mText.setText("DAY"+item.dayIndex + "  " + item.text);
			}
		}else{
			/**
			 * add the suggestion text
			 * */
			if(item.nodeType == 4){
				// nodeType 4 entries go through the candidate format string, with the entry name
				// filled in.
				String text = String.format(context.getString(R.string.destination_plan_candidate), item.noteEntryName);
				holder.mText.setText(text);
			}else{
				holder.mText.setText(item.noteEntryName);
			}
			
			// An entry's bottom line links it to the next entry. It is hidden on the last row and
			// when the next row is a day header or the end item.
			if(position == getCount() - 1){	//last index
				holder.lineBottom.setVisibility(View.GONE);
			}else if(position < getCount() - 1){
				DestinationPlanListItem tempItem = arrayList.get(position + 1);
				if(tempItem.nodeType != 0){
					holder.lineBottom.setVisibility(View.VISIBLE);
				}else{
					holder.lineBottom.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}
	

	@Override
	public int getItemViewType(int position) {
		int type = arrayList.get(position).nodeType;
		// Collapses every nodeType into two view types, matching getViewTypeCount.
		return type == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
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
