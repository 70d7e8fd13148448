/*
 * Binds Trip records to rows of a list showing a user's trips. getView reuses a tagged ViewHolder,
 * then fills each row: a lock icon, the name with an optional series number, a date/day/photo
 * summary, counters, the cover image and a sync status label. The cover image is reloaded only
 * when its URL differs from the one stored as the cover view's tag. Clicks on the sync label go to
 * an OnSyncClickListener, which must be set before rows are bound.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.model.Trip;
import com.bradalor.android.utils.DateUtils;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.List;

public class UserHomeTripListAdapter extends AbstractListAdapter<Trip> {
	/**
	 * Read on every bind, so rows bound while it is null get no sync click handler.
	 */
	OnSyncClickListener mOnSyncClickListener;

	public UserHomeTripListAdapter(Context context, List<Trip> content) {
		super(context, content);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Trip item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_home_trip_list_item,
					null);
			holder = new ViewHolder();
			holder.covertLayout = convertView
					.findViewById(R.id.user_home_trip_item_cover_layout);
			holder.mCoverView = (HeightFollowWidthImageView) convertView
					.findViewById(R.id.user_home_trip_item_cover);
			holder.mLockView = (ImageView) convertView
					.findViewById(R.id.user_home_trip_item_lock);
			holder.mNameView = (TextView) convertView
					.findViewById(R.id.user_home_trip_item_name);
			holder.mInfoView = (TextView) convertView
					.findViewById(R.id.user_home_trip_item_info);
			holder.mSyncTextView = (TextView) convertView
					.findViewById(R.id.user_home_trip_item_sync_info);
			holder.mViewsView = (TextView) convertView
					.findViewById(R.id.user_home_trip_item_views);
			holder.mLikesView = (TextView) convertView
					.findViewById(R.id.user_home_trip_item_likes);
			holder.mCommentsView = (TextView) convertView
					.findViewById(R.id.user_home_trip_item_comments);
			holder.mFavoritesView = (TextView) convertView
					.findViewById(R.id.user_home_trip_item_favorites);
			holder.hazyLayer = convertView
					.findViewById(R.id.user_home_trip_item_hazy_layer);
			// Hidden once at inflation, so rows whose views are reused keep it hidden.
			holder.mCoverView.getProgressBar().setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The lock shows only for private trips that also have a non-empty password.
		if (item.getPrivacy() && !TextUtils.isEmpty(item.getPassword())) {
			holder.mLockView.setVisibility(View.VISIBLE);
		} else {
			holder.mLockView.setVisibility(View.GONE);
		}

		String name = item.getName();
		// Trips in a series get their 1-based position appended; a serialPosition of 2 gives
		// "Name(3)".
		if (item.getSerialId() != null && item.getSerialId() > 0) {
			name += String.format("(%d)", item.getSerialPosition() + 1);
		}
		holder.mNameView.setText(name);
		// Missing counts are shown as 0.
		int photosCount = item.getPhotosCount() == null ? 0 : item
				.getPhotosCount();
		int viewsCount = item.getViewsCount() == null ? 0 : item.getViewsCount();
		int likesCount = item.getLikesCount() == null ? 0 : item.getLikesCount();
		int commentsCount = item.getCommentsCount() == null ? 0 : item
				.getCommentsCount();
		int favoritesCount = item.getFavoritesCount() == null ? 0 : item
				.getFavoritesCount();

		int day = DateUtils.daysBetween(item.getStartDate(), item.getEndDate());
		// When both dates are null, the day count falls back to the size of the current day list,
		// or 0 if that list is null.
		if (item.getStartDate() == null && item.getEndDate() == null) {
			day = item.getCurrentTripDayList() == null ? 0 : item
					.getCurrentTripDayList().size();
		}

		// With no start date the date part is an empty string; otherwise it is the long date
		// string followed by " / ".
		holder.mInfoView
				.setText(String.format(
						mContext.getString(R.string.user_home_list_trip_infos),
						item.getStartDate() == null ? "" : DateUtils
								.longString(mContext, item.getStartDate())
								+ " / ", day, photosCount));
		holder.mViewsView.setText(viewsCount + "");
		holder.mLikesView.setText(likesCount + "");
		holder.mCommentsView.setText(commentsCount + "");
		holder.mFavoritesView.setText(favoritesCount + "");
		// Set on every bind because the cover view may come from another row.
		holder.mCoverView.setWHRatio(1.67f);

		String url = item.getFrontCoverPhotoUrl();
		// Only HTTP paths get the suffix, and only once, so a URL that already ends with it is not
		// extended again.
		if (ImageLoaderUtils.isHttpPath(url) && !url.endsWith("-600x400")) {
			url += "-600x400";
		}
		// The view's tag holds the last URL loaded, so a reused row showing the same cover skips
		// reloading; a null URL always reloads.
		if (url == null || !url.equals(holder.mCoverView.getTag())) {
			holder.hazyLayer.setVisibility(View.GONE);
			ImageLoaderUtils.displayPic(url, holder.mCoverView.getImageView(),
					true, true, Bitmap.Config.RGB_565, null, false);
			holder.mCoverView.setTag(url);
		}

		// A sync time of null or 0 means the trip was never synced; an update newer than the last
		// sync marks it as partly synced; otherwise the label is hidden.
		if (item.getSyncAt() != null && item.getSyncAt() != 0) {
			if (item.getUpdatedAt() != null
					&& (item.getUpdatedAt() > item.getSyncAt())) {
				holder.mSyncTextView.setText(mContext
						.getString(R.string.user_home_partly_synced));
				holder.mSyncTextView.setVisibility(View.VISIBLE);
			} else {
				holder.mSyncTextView.setVisibility(View.GONE);
			}
		} else {
			holder.mSyncTextView.setText(mContext
					.getText(R.string.user_home_unsync));
			holder.mSyncTextView.setVisibility(View.VISIBLE);
		}
		if (mOnSyncClickListener != null) {
			// The click handler captures this row's position and Trip, so it is replaced on each
			// bind.
			holder.mSyncTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnSyncClickListener.onSyncClick(v, position, item);
				}
			});
		}
		return convertView;
	}

	public void setOnSyncClickListener(OnSyncClickListener l) {
		mOnSyncClickListener = l;
	}

	public interface OnSyncClickListener {
		public void onSyncClick(View v, int position, Trip trip);
	}

	/**
	 * Holds the row's looked-up views and is stored as the row view's tag.
	 */
	static class ViewHolder {
		View covertLayout;
		HeightFollowWidthImageView mCoverView;
		ImageView mLockView;
		TextView mNameView;
		TextView mInfoView;
		TextView mSyncTextView;
		TextView mViewsView;
		TextView mLikesView;
		TextView mCommentsView;
		TextView mFavoritesView;
		View hazyLayer;
	}
}
