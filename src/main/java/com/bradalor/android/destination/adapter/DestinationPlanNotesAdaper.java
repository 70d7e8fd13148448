/*
 * Supplies the rows of a destination plan list, turning each DestinationPlanListItem into one of
 * five row layouts picked by its nodeType: day header, note, memo, tips or candidate. getView
 * either inflates the layout for the row's type and keeps its child views in a holder stored as
 * the row's tag, or takes the holder back from a recycled row, then binds text, icons and divider
 * visibility from the item. Note and candidate rows put their item on a clickable panel as its
 * tag. A single shared listener reads that tag and opens POIDetailActivity with the item's id,
 * name and type as extras.
 */
package com.bradalor.android.destination.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.model.DestinationPOIFooterItem.DestinationPOIType;
import com.bradalor.android.model.DestinationPlanListItem;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.bradalor.android.utils.StringUtils;

import java.util.List;

public class DestinationPlanNotesAdaper extends BaseAdapter {
	Context context;
	/**
	 * Backing rows, kept as the reference passed in. getView and getItemViewType index it directly
	 * by position, without the bounds check that getItem makes.
	 */
	List<DestinationPlanListItem> list;
	/**
	 * A quarter of 70dp in pixels, truncated to int; at a display density of 2.0 that is 140px,
	 * giving 35.
	 */
	int topMatgin;
	/**
	 * Pixel size of the default_padding_small dimension, read once when the adapter is built.
	 */
	int margin;

	public DestinationPlanNotesAdaper(Context context,
			List<DestinationPlanListItem> list) {
		this.context = context;
		this.list = list;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int imageWidth = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						70, dm);
		this.topMatgin = imageWidth / 4;
		margin = context.getResources().getDimensionPixelSize(
				R.dimen.default_padding_small);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * One listener is shared by every note and candidate row. It reads back the item that getView
	 * stored as the clicked panel's tag, so it only works for panels tagged in getView. Both cases
	 * build the same intent. FLAG_ACTIVITY_NEW_TASK lets the start succeed when the adapter's
	 * context is not an Activity.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.right_layout:

				DestinationPlanListItem mItem = (DestinationPlanListItem) v
						.getTag();

				Intent intent4 = new Intent(context, POIDetailActivity.class);
				intent4.putExtra("id", mItem.noteEntryId);
				intent4.putExtra("name", mItem.noteEntryName);
				intent4.putExtra("type", mItem.noteEntryType.toString());
				intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent4);
				break;
			case R.id.candidte_right_layout:
				DestinationPlanListItem mItem2 = (DestinationPlanListItem) v
						.getTag();

				Intent intent5 = new Intent(context, POIDetailActivity.class);
				intent5.putExtra("id", mItem2.noteEntryId);
				intent5.putExtra("name", mItem2.noteEntryName);
				intent5.putExtra("type", mItem2.noteEntryType.toString());
				intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent5);
				break;
			}
		}
	};

	@Override
	public DestinationPlanListItem getItem(int position) {
		// Out-of-range positions, including any position on an empty list, return null instead of
		// throwing.
		if (position >= 0 && position < list.size()) {
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it changes whenever rows are inserted or removed
		// ahead of it.
		return position;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		// After the inflate-or-reuse step, at most the holder matching this row's type is
		// non-null; the null checks below rely on that.
		DayViewHolder dayViewHolder = null;
		MenoViewHolder memoViewHolder = null;
		NoteViewHolder noteViewHolder = null;
		TipsViewHolder tipsViewHolder = null;
		CandidateViewHolder candidateViewHolder = null;
		int type = getItemViewType(position);

		if (convertView == null) {
			switch (type) {
			case 0: // day header
				convertView = LayoutInflater.from(context).inflate(
						R.layout.act_destination_plan_day_item, null);
				dayViewHolder = new DayViewHolder();
				dayViewHolder.dayLayout = convertView
						.findViewById(R.id.day_layout);

				dayViewHolder.daysTilte = (TextView) convertView
						.findViewById(R.id.day_index);
				dayViewHolder.desName = (TextView) convertView
						.findViewById(R.id.destination);
				convertView.setTag(dayViewHolder);
				// This string tag sits on the inner day layout, separate from the holder stored on
				// the row view itself.
				dayViewHolder.dayLayout.setTag("sticky-items");
				break;
			case 1: // note
				convertView = LayoutInflater.from(context).inflate(
						R.layout.act_destination_plan_note_item, null);
				noteViewHolder = new NoteViewHolder();
				noteViewHolder.rightLayout = convertView
						.findViewById(R.id.right_layout);
				noteViewHolder.mTipText = (TextView) convertView
						.findViewById(R.id.text);
				noteViewHolder.mTitle = (TextView) convertView
						.findViewById(R.id.title);
				noteViewHolder.mImageView = (HeightFollowWidthImageView) convertView
						.findViewById(R.id.image);
				noteViewHolder.bottomline = convertView
						.findViewById(R.id.bottomline);
				convertView.setTag(noteViewHolder);
				break;
			case 2: // memo
				convertView = LayoutInflater.from(context).inflate(
						R.layout.act_destination_plan_memo_item, null);
				memoViewHolder = new MenoViewHolder();
				memoViewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				memoViewHolder.memoText = (TextView) convertView
						.findViewById(R.id.memo);
				memoViewHolder.bottomLine = convertView
						.findViewById(R.id.bottomline);
				convertView.setTag(memoViewHolder);
				break;
			case 3: // tips
				convertView = LayoutInflater.from(context).inflate(
						R.layout.act_destination_plan_tips_item, null);
				tipsViewHolder = new TipsViewHolder();
				tipsViewHolder.mText = (TextView) convertView
						.findViewById(R.id.tips);
				tipsViewHolder.bottomLine = convertView
						.findViewById(R.id.bottomline);
				convertView.setTag(tipsViewHolder);
				break;
			case 4: // candidate
				convertView = LayoutInflater.from(context).inflate(
						R.layout.act_destination_plan_candidate_item, null);
				candidateViewHolder = new CandidateViewHolder();
				candidateViewHolder.rightLayout = convertView
						.findViewById(R.id.candidte_right_layout);

				candidateViewHolder.mTitle = (TextView) convertView
						.findViewById(R.id.title);
				candidateViewHolder.mTipText = (TextView) convertView
						.findViewById(R.id.memo);

				candidateViewHolder.paddingview = convertView
						.findViewById(R.id.paddingview);
				candidateViewHolder.topline = convertView
						.findViewById(R.id.top_line);
				candidateViewHolder.bottomLine = convertView
						.findViewById(R.id.bottom_line);

				candidateViewHolder.bottompaddingview = convertView
						.findViewById(R.id.bottompaddingview);

				convertView.setTag(candidateViewHolder);

				break;
			}
		} else {
			// ListView hands back a recycled view only for the same view type, so the cast matches
			// the holder created for that type.
			switch (type) {
			case 0:
				dayViewHolder = (DayViewHolder) convertView.getTag();
				break;
			case 1:
				noteViewHolder = (NoteViewHolder) convertView.getTag();
				break;
			case 2:
				memoViewHolder = (MenoViewHolder) convertView.getTag();
				break;
			case 3:
				tipsViewHolder = (TipsViewHolder) convertView.getTag();
				break;
			case 4:
				candidateViewHolder = (CandidateViewHolder) convertView.getTag();
				break;
			}

		}

		// setAutoLinkMask only affects text set after it, so these link settings must come before
		// the setText calls further down. LinkMovementMethod makes the detected links respond to
		// taps.
		if (dayViewHolder != null) {
			dayViewHolder.desName.setMovementMethod(LinkMovementMethod
					.getInstance());
			dayViewHolder.desName.setAutoLinkMask(Linkify.WEB_URLS
					| Linkify.EMAIL_ADDRESSES);
		}
		if (memoViewHolder != null) {
			memoViewHolder.memoText.setMovementMethod(LinkMovementMethod
					.getInstance());
			memoViewHolder.memoText.setAutoLinkMask(Linkify.WEB_URLS
					| Linkify.EMAIL_ADDRESSES);
		}
		if (noteViewHolder != null) {
			noteViewHolder.mTipText.setMovementMethod(LinkMovementMethod
					.getInstance());
			noteViewHolder.mTipText.setAutoLinkMask(Linkify.WEB_URLS
					| Linkify.EMAIL_ADDRESSES);
		}

		if (tipsViewHolder != null) {
			tipsViewHolder.mText.setMovementMethod(LinkMovementMethod
					.getInstance());
			tipsViewHolder.mText.setAutoLinkMask(Linkify.WEB_URLS
					| Linkify.EMAIL_ADDRESSES);
		}

		if (candidateViewHolder != null) {
			candidateViewHolder.mTipText.setMovementMethod(LinkMovementMethod
					.getInstance());
			candidateViewHolder.mTipText.setAutoLinkMask(Linkify.WEB_URLS
					| Linkify.EMAIL_ADDRESSES);
		}

		DestinationPlanListItem item = list.get(position);

		// Marks the final row so its bottom divider can be hidden.
		boolean isLastOne = position == getCount() - 1 ? true : false;

		switch (type) {
		case 0:
			// A dayIndex of -1 marks the tips section header, which shows "Tips" and clears the
			// destination name that a recycled row may still hold.
			if (item.dayIndex == -1) {
				dayViewHolder.daysTilte.setText("Tips");
				dayViewHolder.desName.setText("");
			} else {
				// For example, dayIndex 3 gives "DAY3", followed by the item's text as the
				// destination.
				dayViewHolder.daysTilte.setText("DAY" + item.dayIndex);
				dayViewHolder.desName.setText(item.text);
			}
			break;
		case 1: {
			int left_icon = 0;
			int right_icon = 0;
			String url = item.noteImageUrl;
			boolean hasNoImage = StringUtils.isEmpty(url);

			// 没有图片或者是自定义添加的title，隐藏右侧箭头
			if (item.userEntry || item.noteEntryType == DestinationPOIType.Hotel
					|| hasNoImage) {
				right_icon = 0;
				// A disabled view does not fire its click listener, so rows without a detail page
				// ignore taps even though the listener is attached below.
				noteViewHolder.rightLayout.setEnabled(false);
			} else {
				right_icon = R.drawable.arrow_right;
				noteViewHolder.rightLayout.setEnabled(true);
			}

			// notePosition is zero-based and is shown one-based, so notePosition 0 is filled into
			// plan_note_title as 1, together with the entry name.
			String dayTitle = String.format(context.getResources().getString(
					R.string.plan_note_title), item.notePosition + 1,
					item.noteEntryName);
			noteViewHolder.mTitle.setText(dayTitle);

			DestinationPOIType entryType = item.noteEntryType;
			// Attractions take a finer icon from attractionType, compared without case. An
			// unmatched attractionType gets the generic attraction icon. Enum values not listed
			// here leave left_icon at 0, which means no left drawable.
			switch (entryType) {
			case Activity:
				left_icon = R.drawable.ic_trips_timeline_activity;
				break;
			case Restaurant:
				left_icon = R.drawable.ic_trips_timeline_restaurant;
				break;
			case Hotel:
				left_icon = R.drawable.ic_trips_timeline_hotel;
				break;
			case Attraction:
				if ("activity".equalsIgnoreCase(item.attractionType)) {
					left_icon = R.drawable.ic_trips_timeline_activity;
				} else if ("restaurant".equalsIgnoreCase(item.attractionType)) {
					left_icon = R.drawable.ic_trips_timeline_restaurant;
				} else if ("shopping".equalsIgnoreCase(item.attractionType)) {
					left_icon = R.drawable.ic_trips_timeline_shopping;
				} else if ("transport".equalsIgnoreCase(item.attractionType)) {
					left_icon = R.drawable.ic_trips_timeline_transport;
				} else {
					left_icon = R.drawable.ic_trips_timeline_attraction;
				}
				break;
			}

			// An empty URL hides the image entirely, so it takes up no space in the row.
			if (hasNoImage) {
				noteViewHolder.mImageView.setVisibility(View.GONE);
			} else {
				noteViewHolder.mImageView.setVisibility(View.VISIBLE);
				HeightFollowWidthImageView img = noteViewHolder.mImageView;
				ImageLoaderUtils.displayPic(item.noteImageUrl, img, true, true, null,
						true);
			}
			// next node is a candidate
			if (item.nextNodeType == 4) {
				noteViewHolder.bottomline.setVisibility(View.GONE);
			} else {
				noteViewHolder.bottomline.setVisibility(View.VISIBLE);
			}

			// A resource id of 0 leaves that side without a drawable, which is how the arrow is
			// hidden.
			noteViewHolder.mTitle.setCompoundDrawablesWithIntrinsicBounds(
					left_icon, 0, right_icon, 0);

			// Whatever was set just above, the divider is now hidden for the list's last row and
			// shown otherwise. oneDayEnd then hides it in any case.
			noteViewHolder.bottomline.setVisibility(isLastOne ? View.GONE
					: View.VISIBLE);
			
			if (item.oneDayEnd){
				noteViewHolder.bottomline.setVisibility(View.GONE);
			}

			noteViewHolder.mTipText.setText(item.text);

			// The item stored here is what the shared listener reads back on click.
			noteViewHolder.rightLayout.setTag(item);
			noteViewHolder.rightLayout.setOnClickListener(listener);
		}
			break;
		case 2:
			// An item with both dayIndex and id equal to -1 is shown as the budget row: its title
			// is formatted from the budget and gets the budget icon, and its memo text is hidden
			// when null or empty.
			if (item.dayIndex == -1 && item.id == -1) {

				String title = String.format(
						context.getString(R.string.destination_plan_budget2),
						item.budget);

				memoViewHolder.title.setText(title);
				memoViewHolder.title.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_trips_timeline_budget, 0, 0, 0);
				if (item.text == null || item.text.length() == 0) {
					memoViewHolder.memoText.setVisibility(View.GONE);
				} else {
					memoViewHolder.memoText.setVisibility(View.VISIBLE);
					memoViewHolder.memoText.setText(item.text);
				}

			} else {
				// Visibility is restored here because a recycled row may have hidden the memo text
				// in the budget branch.
				memoViewHolder.memoText.setVisibility(View.VISIBLE);
				memoViewHolder.title
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.plan_note_travel, 0, 0, 0);
				memoViewHolder.title.setText(R.string.plan_days_memo);
				memoViewHolder.memoText.setText(item.text);
			}
			memoViewHolder.bottomLine.setVisibility(isLastOne ? View.GONE
					: View.VISIBLE);
			
			if (item.oneDayEnd){
				memoViewHolder.bottomLine.setVisibility(View.GONE);
			}
			
			break;
		case 3:
			// Tips rows only bind text. Only the last-row rule decides their divider, because
			// oneDayEnd is not checked here.
			tipsViewHolder.mText.setText(item.text);
			tipsViewHolder.bottomLine.setVisibility(isLastOne ? View.GONE
					: View.VISIBLE);
			break;
		case 4: {
			// User entries and hotels get no arrow and a disabled panel. In that branch no tag or
			// listener is set, so a recycled panel may keep old ones, and being disabled is what
			// keeps it from firing.
			if (item.userEntry || item.noteEntryType == DestinationPOIType.Hotel) {
				candidateViewHolder.mTitle
						.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
								0, 0);
				candidateViewHolder.rightLayout.setEnabled(false);
			} else {
				candidateViewHolder
						.mTitle
						.setCompoundDrawablesRelativeWithIntrinsicBounds(
								0,
								0,
								R.drawable.arrow_right,
								0);
				candidateViewHolder.rightLayout.setEnabled(true);
				candidateViewHolder.rightLayout.setTag(item);
				candidateViewHolder.rightLayout.setOnClickListener(listener);
			}

			String title = String.format(
					context.getString(R.string.destination_plan_candidate),
					item.noteEntryName);
			candidateViewHolder.mTitle.setText(title);

			candidateViewHolder.mTipText.setText(item.text);
			int resID = 0;
			// position of the candidate within its group
			switch (item.positionType) {
			case 0: // single
				resID = R.drawable.plan_candidte_backup_bg;
				candidateViewHolder.paddingview.setVisibility(View.VISIBLE);
				candidateViewHolder.topline.setVisibility(View.GONE);
				candidateViewHolder.bottomLine
						.setVisibility(isLastOne ? View.GONE : View.VISIBLE);
				break;
			case 1: // first
				resID = R.drawable.plan_candidte_backup_bg_top;
				candidateViewHolder.paddingview.setVisibility(View.GONE);
				candidateViewHolder.topline.setVisibility(View.GONE);
				candidateViewHolder.bottomLine.setVisibility(View.GONE);
				break;
			case 2: // middle
				resID = R.drawable.plan_candidte_backup_bg_middle;
				candidateViewHolder.paddingview.setVisibility(View.GONE);
				candidateViewHolder.topline.setVisibility(View.VISIBLE);
				candidateViewHolder.bottomLine.setVisibility(View.GONE);
				break;
			case 3: // last
				resID = R.drawable.plan_candidte_backup_bg_bottom;
				candidateViewHolder.paddingview.setVisibility(View.VISIBLE);
				candidateViewHolder.topline.setVisibility(View.VISIBLE);
				candidateViewHolder.bottomLine
						.setVisibility(isLastOne ? View.GONE : View.VISIBLE);
				break;
			}

			// The bottom spacer shows only after the list's last row, or, through oneDayEnd below,
			// at the end of a day.
			candidateViewHolder.bottompaddingview
					.setVisibility(isLastOne ? View.VISIBLE : View.GONE);

			if (item.oneDayEnd) {
				candidateViewHolder.bottomLine.setVisibility(View.GONE);
				candidateViewHolder.bottompaddingview.setVisibility(View.VISIBLE);
			}

			// resID was picked by the positionType switch above. A positionType outside 0–3 leaves
			// it at 0.
			candidateViewHolder.rightLayout.setBackgroundDrawable(context
					.getResources().getDrawable(resID));
		}
			break;
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Tells the list that an id stays tied to the same item; here the ids are positions.
		return true;
	}

	@Override
	public int getViewTypeCount() {
		// There are five types, matching cases 0–4 in getView, so every item's nodeType must be in
		// that range.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// The view type is the item's nodeType, read without any range check.
		return list.get(position).nodeType;
	}

	/**
	 * Holds the views of a day header row.
	 */
	public static class DayViewHolder {
		View dayLayout;
		TextView daysTilte;
		TextView desName;
	}

	/**
	 * Holds the views of a note row, found once when the row is inflated.
	 */
	public static class NoteViewHolder {
		View rightLayout;
		TextView mTitle;
		TextView mTipText;
		HeightFollowWidthImageView mImageView;
		View bottomline;
	}

	/**
	 * Holds the title, memo text and divider used for both the budget and the memo form of a memo
	 * row.
	 */
	public static class MenoViewHolder {
		TextView title;
		TextView memoText;
		View bottomLine;
	}

	public static class TipsViewHolder {
		TextView mText;
		View bottomLine;
	}

	/**
	 * Holds the panel, texts and the spacers and lines that positionType switches on and off.
	 */
	public static class CandidateViewHolder {
		View rightLayout;
		TextView mTitle;
		TextView mTipText;
		View paddingview;
		View topline;
		View bottomLine;
		View bottompaddingview;
	}

}
