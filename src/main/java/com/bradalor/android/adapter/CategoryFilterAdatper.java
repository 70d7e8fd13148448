/*
 * Feeds a pinned-header sectioned list with two sections, each holding one row that is a
 * DraggableGridView of destination names: section 0 shows the filter's other destinations and
 * section 1 its China destinations. getItemView asks getItem for the section's whole destination
 * list and wraps it in a nested ItemAdapter, which builds one centred TextView per destination.
 * Section header text comes from getSectionHeaderView using the same 0/1 numbering. Clicks reach
 * the listener given to setOnCategoryItemClickerListener, but the inner adapter reads that field
 * only when it builds each cell, so the listener must be set before the grid cells are created.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.CategoryFilter;
import com.bradalor.android.model.Destination;
import com.bradalor.draggablegridview.adapter.DraggableGridAdapter;
import com.bradalor.draggablegridview.customview.DraggableGridView;

import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class CategoryFilterAdatper extends SectionedBaseAdapter {

	Context mContext;
	CategoryFilter mCategoryFilter;
	LayoutInflater mInflater;
	public CategoryFilterAdatper(Context context,CategoryFilter categoryFilter) {
		this.mContext = context;
		this.mCategoryFilter = categoryFilter;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Only replaces the filter reference; grids already built keep the lists they were given until
	 * getItemView runs again.
	 */
	public void setContent(CategoryFilter categoryFilter){
		this.mCategoryFilter = categoryFilter;
	}




	@Override
	public Object getItem(int section, int position) {
		// Returns the section's entire list rather than one element, because each section has a
		// single row; position is ignored, and any section other than 0 or 1 yields null.
		return section == 1 ? mCategoryFilter.getChinaDestinations() : section == 0 ? mCategoryFilter.getOtherDestinations() : null;
	}

	@Override
	public long getItemId(int section, int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public int getSectionCount() {
		// Fixed at two sections: 0 is the other destinations and 1 the China destinations,
		// matching getItem and getSectionHeaderView.
		return 2;
	}

	@Override
	public int getCountForSection(int section) {
		// The whole grid for a section lives in one row, so each section always counts exactly one
		// item.
		return 1;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so a fresh grid and a fresh ItemAdapter are built on every call.
		DraggableGridView gridView = (DraggableGridView) mInflater.inflate(R.layout.edit_trip_draggble_gridview, null);
		// 2 = stretch column width
		gridView.setStretchMode(2);
		gridView.setColumnHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		gridView.setColumnWidth((int)mContext.getResources().getDimensionPixelSize(R.dimen.category_item_width));
		gridView.setSpacingVertial((int)mContext.getResources().getDimensionPixelSize(R.dimen.category_item_spacingVertical));
		gridView.setSpacingHorizontal((int)mContext.getResources().getDimensionPixelSize(R.dimen.category_item_spacingHorizontal));
		// The unchecked cast holds only for sections 0 and 1, where getItem returns a List of
		// Destination.
		List<Destination> destinations = (List<Destination>)getItem(section, position);
		gridView.setAdapter(new ItemAdapter(mContext, destinations));
		int sidePadding = (int)mContext.getResources().getDimensionPixelSize(R.dimen.default_content_padding);
		int topPadding = (int)mContext.getResources().getDimensionPixelSize(R.dimen.category_content_paddingVertial);
		// Left and right get the content padding, top gets none, and the vertical padding value is
		// applied at the bottom.
		gridView.setPadding(sidePadding, 0, sidePadding, topPadding);
		return gridView;
	}
	
	/**
	 * Backs one section's grid; positions map directly to indices in the destination list it was
	 * given.
	 */
	public class ItemAdapter extends DraggableGridAdapter{

		List<Destination> mDestinations;
		
		@SuppressWarnings("unchecked")
		public ItemAdapter(Context context,List<Destination> destinations) {
			super(context);
			this.mDestinations = destinations;
		}

		@Override
		public int getCount() {
			return mDestinations.size();
		}

		@Override
		public Object getItem(int position) {
			return mDestinations.get(position);
		}

		@Override
		public View getView(final int position,View convertView) {
			// Creates a new TextView for every call instead of reusing one.
			TextView txt = new TextView(mContext);
			txt.setText(mDestinations.get(position).getName());
			txt.setTextAppearance(mContext, R.style.TextStyle5);
			txt.setTextColor(mContext.getResources().getColor(R.color.font_black_1));
			txt.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
			txt.setGravity(Gravity.CENTER);
			int paddingVertical = (int)mContext.getResources().getDimensionPixelSize(R.dimen.category_item_paddingVertical);
			txt.setPadding(0, paddingVertical, 0, paddingVertical);
			
			// The listener is captured when the cell is built; if it is still null then, that cell
			// never gets a click handler.
			if(mCategoryItemClickListener != null){
				txt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mCategoryItemClickListener.onCategoryItemClick(view, mDestinations.get(position));
					}
				});
			}
			return txt;
		}
		
		
		
	}
	

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		TextView txt = new TextView(mContext);
		// A section other than 0 or 1 still gets a styled header, just with no text.
		if(section==0){
			txt.setText(mContext.getString(R.string.category_other));
		}else if(section==1){
			txt.setText(mContext.getString(R.string.category_china));
		}
		txt.setTextAppearance(mContext, R.style.TextStyle5);
		txt.setTextColor(mContext.getResources().getColor(R.color.font_gray_3));
		txt.setBackgroundColor(mContext.getResources().getColor(R.color.content_bg));
		int sidePadding = (int)mContext.getResources().getDimensionPixelSize(R.dimen.default_content_padding);
		int groupVerticalPadding =(int)mContext.getResources().getDimensionPixelSize(R.dimen.category_group_paddingVertical);
		txt.setPadding(sidePadding, groupVerticalPadding, sidePadding, groupVerticalPadding);
		return txt;
	}
	
	
	OnCategoryItemClickListener mCategoryItemClickListener;
	public void setOnCategoryItemClickerListener(OnCategoryItemClickListener l){
		this.mCategoryItemClickListener = l;
	}
	
	public interface OnCategoryItemClickListener{
		public void onCategoryItemClick(View view,Destination destination);
	}

	
}
