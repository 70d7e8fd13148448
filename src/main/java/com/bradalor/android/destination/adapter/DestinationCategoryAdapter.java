/*
 * Lays out destinations grouped by category in a pinned-header sectioned list, with one section
 * per category and two destinations per row. setData swaps in a new list (null becomes empty) and
 * invalidates the view. The section count and rows per section are derived from that list,
 * rounding half the destination count up. getItemView maps row p to the destinations at 2p and
 * 2p+1 and hides the second cell when the count is odd. Taps on either cell go through one shared
 * listener that reads the cell's Destination tag and forwards it to an optional
 * OnDestinationClickListener.
 */
package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.DestinationCategory;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class DestinationCategoryAdapter extends SectionedBaseAdapter {
	private List<DestinationCategory> destinationCategorys;
	private Context context;
	int rowPaddingVertical;
	int rowPaddingHorizontal ;
	/**
	 * Suffix appended to every destination image URL before it is loaded.
	 */
	private final String imageSize = "-o";
	public DestinationCategoryAdapter(Context context) {
		super();
		this.context = context;
		// Starts with an empty list so the count methods work before setData is called.
		if (destinationCategorys == null) {
			destinationCategorys = new ArrayList<DestinationCategory>();
		}
		// Both paddings take the same small default padding resource, converted to pixels.
		rowPaddingVertical = rowPaddingHorizontal = context.getResources()
				.getDimensionPixelSize(R.dimen.default_padding_small);
	}

	public void setData(List<DestinationCategory> data) {
		this.destinationCategorys = data;
		if (this.destinationCategorys == null) {
			this.destinationCategorys = new ArrayList<DestinationCategory>();
		}
		// Marks the old data as no longer valid so the list rebuilds its sections from the new
		// list.
		notifyDataSetInvalidated();
	}

	@Override
	public Object getItem(int section, int position) {
		// Rows expose no item object; clicks identify their destination through the view tags set
		// in getItemView instead.
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		// The id is only the row index inside its section, so the same id repeats across sections.
		return position;
	}

	@Override
	public int getSectionCount() {
		return destinationCategorys.size();
	}

	@Override
	public int getCountForSection(int section) {
		// Two destinations per row, rounded up: 5 destinations give (5+1)/2 = 3 rows, 4 give 2, 0
		// give 0. getDestinations must not return null.
		return (destinationCategorys.get(section).getDestinations().size() + 1) / 2;
	}

	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.destination_main_grid_row, null);
			holder = new ViewHolder();
			holder.contentView = convertView.findViewById(R.id.content_view);

			holder.item1Container = convertView
					.findViewById(R.id.destination_main_grid_row_item1);
			holder.item2Container = convertView
					.findViewById(R.id.destination_main_grid_row_item2);

			holder.name1 = (TextView) holder.item1Container
					.findViewById(R.id.destination_main_grid_item_poi_name);
			holder.name_en1 = (TextView) holder.item1Container
					.findViewById(R.id.destination_main_grid_item_poi_name_en);
			holder.number1 = (TextView) holder.item1Container
					.findViewById(R.id.destination_main_grid_item_poi_number);
			holder.photo1 = (HeightFollowWidthImageView) holder.item1Container
					.findViewById(R.id.destination_main_grid_item_p);
			holder.newIcon = holder.item1Container
					.findViewById(R.id.new_icon);

			holder.name2 = (TextView) holder.item2Container
					.findViewById(R.id.destination_main_grid_item_poi_name);
			holder.name_en2 = (TextView) holder.item2Container
					.findViewById(R.id.destination_main_grid_item_poi_name_en);
			holder.number2 = (TextView) holder.item2Container
					.findViewById(R.id.destination_main_grid_item_poi_number);
			holder.photo2 = (HeightFollowWidthImageView) holder.item2Container
					.findViewById(R.id.destination_main_grid_item_p);
			holder.newIcon2 = holder.item2Container
					.findViewById(R.id.new_icon);

			// The image loading spinners are hidden once when the row is inflated and stay hidden
			// on every later bind.
			holder.photo1.getProgressBar().setVisibility(View.GONE);
			holder.photo2.getProgressBar().setVisibility(View.GONE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		List<Destination> dlist = destinationCategorys.get(section)
				.getDestinations();
		// Index 2p is always in range because the row count rounds up; with 5 destinations, row 2
		// reads index 4 and its second index 5 fails the check below.
		Destination d1 = dlist.get(position * 2);
		if(d1.isNewDestination()){
			holder.newIcon.setVisibility(View.VISIBLE);
		}else{
			holder.newIcon.setVisibility(View.GONE);
		}
		holder.name1.setText(d1.getNameZhCn());
		// The English name must not be null, since it is upper-cased directly.
		holder.name_en1.setText(d1.getNameEn().toUpperCase());
		holder.number1.setText(String.format(
				context.getString(R.string.travel_destination_place),
				d1.getPoiCount()));
		// Both cells share one listener; the Destination set as the container's tag tells the
		// listener which one was tapped.
		holder.item1Container.setOnClickListener(destinationClickListener);

		ImageLoaderUtils.displayPic(d1.getImageUrl() + imageSize,
				holder.photo1.getImageView(), true, true, null, true);

		holder.item1Container.setTag(d1);

		if (position * 2 + 1 < dlist.size()) {
			Destination d2 = dlist.get(position * 2 + 1);
			if(d2.isNewDestination()){
				holder.newIcon2.setVisibility(View.VISIBLE);
			}else{
				holder.newIcon2.setVisibility(View.GONE);
			}
			holder.name2.setText(d2.getNameZhCn());
			holder.name_en2.setText(d2.getNameEn().toUpperCase());
			holder.number2.setText(String.format(
					context.getString(R.string.travel_destination_place),
					d2.getPoiCount()));
			holder.item2Container.setOnClickListener(destinationClickListener);
			ImageLoaderUtils.displayPic(d2.getImageUrl() + imageSize,
					holder.photo2.getImageView(), true, true, null, true);
			holder.item2Container.setTag(d2);
			holder.item2Container.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the empty cell still takes its space in the row
			// layout.
			holder.item2Container.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		HeaderViewHolder mHeaderViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.destination_main_section, null);

			mHeaderViewHolder = new HeaderViewHolder();
			mHeaderViewHolder.destCategoryName = (TextView) convertView
					.findViewById(R.id.destination_main_grid_section_text);

			convertView.setTag(mHeaderViewHolder);
		} else {
			mHeaderViewHolder = (HeaderViewHolder) convertView.getTag();
		}
		mHeaderViewHolder.destCategoryName.setText(
				getCategoryTileByType((destinationCategorys.get(section)
						.getCategory())));

		return convertView;
	}

	/**
	 * Maps the category code to its title string resource; a null or empty code, or one outside
	 * the five handled codes, gives an empty title.
	 */
	private String getCategoryTileByType(String categoryType) {
		String categoryTile = "";
		if (categoryType == null || categoryType.length() == 0) {
			return categoryTile;
		}

		if ("999".equals(categoryType)) {
			categoryTile = context.getResources().getString(
					R.string.destination_china);
		} else if ("99".equals(categoryType)) {
			categoryTile = context.getResources().getString(
					R.string.destination_hk);
		} else if ("1".equals(categoryType)) {
			categoryTile = context.getResources().getString(
					R.string.destination_asia);
		} else if ("2".equals(categoryType)) {
			categoryTile = context.getResources().getString(
					R.string.destination_europe);
		} else if ("3".equals(categoryType)) {
			categoryTile = context.getResources().getString(
					R.string.destination_others);
		}

		return categoryTile;
	}

	static class HeaderViewHolder {
		TextView destCategoryName;
	}

	/**
	 * Each row holds two cells with the same child ids, so every child is looked up inside its own
	 * container rather than in the whole row.
	 */
	class ViewHolder {
		View contentView;
		View item1Container;
		TextView name1;
		TextView number1;
		TextView name_en1;
		HeightFollowWidthImageView photo1;
		View item2Container;
		TextView name2;
		TextView number2;
		TextView name_en2;
		HeightFollowWidthImageView photo2;
		View newIcon;
		View newIcon2;
	}

	/**
	 * Does nothing when no outside listener is set or the tapped view's tag is not a Destination.
	 */
	private View.OnClickListener destinationClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (onDestinationClickListener != null
					&& v.getTag() instanceof Destination) {
				onDestinationClickListener.onDestinationClick((Destination) v
						.getTag());
			}
		}
	};

	OnDestinationClickListener onDestinationClickListener;

	public void setOnDestinationClickListener(
			OnDestinationClickListener onDestinationClickListener) {
		this.onDestinationClickListener = onDestinationClickListener;
	}

	/**
	 * Callback that receives the destination whose cell was tapped.
	 */
	public interface OnDestinationClickListener {
		public void onDestinationClick(Destination destination);
	}

}
