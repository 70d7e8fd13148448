/*
 * Extends a list adapter for grid use by optionally adding placeholder cells and one footer cell
 * after the real items. getCount pads the item count up to a full row and adds a footer position,
 * getItemViewType maps each position to normal, placeholder or footer, and getView builds the
 * footer and placeholder views. The footer is inflated once, kept in a field and returned for
 * every footer request.
 */
package com.bradalor.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;

import java.util.List;

public abstract class GridFooterAdapter<T> extends AbstractListAdapter<T> {

	public GridFooterAdapter(Context context, List<T> content,int numColumns) {
		super(context, content);
		this.numColumns = numColumns;
	}

	private View footerView;
	private View.OnClickListener footerClickListener;
	
	/**
	 * Off by default; while it is off, getCount equals the item count and no extra positions
	 * appear.
	 */
	private boolean footerViewEnable = false;
	
	/**
	 * Row width used to compute placeholders; a value of 0 or less turns off the extra positions
	 * even when the footer is enabled.
	 */
	private int numColumns = 1;
	
	public boolean isFooterViewEnable() {
		return footerViewEnable;
	}
	
	public void setFootreViewEnable(boolean enable) {
		this.footerViewEnable = enable;
	}
	
	public void setOnFooterViewClickListener(View.OnClickListener listener) {
		this.footerClickListener = listener;
	}
	
	/**
	 * Full display width in pixels, which makes the footer span the whole grid row instead of one
	 * column cell.
	 */
	private int getDisplayWidth(Activity act) {
        Display display = act.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();  
        return width;
    }
	
	private static final int VIEW_TYPE_NORMAL  = 0;
	private static final int VIEW_TYPE_FOOTER  = 1;
	private static final int VIEW_TYPE_PLACEHOLDER = 2;
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions from the real item count up to just before the last extra position are
		// placeholders, and the last extra position is the footer.
		int itemCount = super.getCount();
		int count = getCount();
		if (count > itemCount) {
			if (position == count - 1) {
				return VIEW_TYPE_FOOTER;
			} else if(position > itemCount - 1){
				return VIEW_TYPE_PLACEHOLDER;
			}
		}
		return VIEW_TYPE_NORMAL;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
			if (footerView ==  null) {
				footerView = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_footer, null);
				// Casts mContext to Activity, so this adapter must be created with an Activity
				// context before a footer is shown.
				AbsListView.LayoutParams pl = new AbsListView.LayoutParams(getDisplayWidth((Activity) mContext) , AbsListView.LayoutParams.WRAP_CONTENT);
				footerView.setLayoutParams(pl);
				// The wrapper reads footerClickListener at click time, so a listener set after
				// inflation still takes effect.
				footerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (footerClickListener != null) {
							footerClickListener.onClick(v);
						}
					}
				});
			}
			// Each footer bind makes the footer visible again and undoes an earlier hide through
			// setFooterViewVisibility.
			setFooterViewVisibility(View.VISIBLE);
			view = footerView;
		} else if(getItemViewType(position) == VIEW_TYPE_PLACEHOLDER){
			if (convertView == null) {
				// Placeholders are square, capped at 400, and transparent, so they fill the last
				// row without showing anything.
				convertView = new HeightFollowWidthImageViewNoProgress(mContext);
				((HeightFollowWidthImageViewNoProgress)convertView).setMaxHeight(400);
				((HeightFollowWidthImageViewNoProgress)convertView).setMaxWidth(400);
				((HeightFollowWidthImageViewNoProgress)convertView).setWHRatio(1.0f);
				convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
			}
			view = convertView;
		}
		
		return view;
	}
	@Override
	public int getCount() {
		int itemCount =  super.getCount();
		if (footerViewEnable && numColumns > 0) {
			// Pads up to a full row, then adds one footer position. Example: 7 items in 3 columns
			// leave 7 % 3 = 1, so 2 placeholders and 1 footer give 10; positions 0-6 are normal,
			// 7-8 are placeholders and 9 is the footer.
			int holderCount = itemCount % numColumns == 0 ? 0 : numColumns - itemCount % numColumns;
			itemCount += holderCount + 1; // In grid view,footerView always 
			// attach to the last item lines.
		}
		return itemCount;
	}	
	
	/**
	 * Null until the first footer position is bound.
	 */
	public View getFooterView() {
		return footerView;
	}
	
	public void setFooterViewVisibility(int visibility){
		// Does nothing until the footer has been inflated by getView.
		if(footerView != null){
			footerView.setVisibility(visibility);
		}
	}

}
