/*
 * Binds a mixed list to list rows of two kinds: an element that is a List becomes a banner row
 * showing one or two Banner images, and any other element is cast to Trip and becomes a trip row.
 * getItemViewType and getViewTypeCount let the list recycle each kind separately, and each row
 * keeps its child views in a holder stored as the view's tag. When built with showDownloadIcon,
 * trip rows show a download icon whose clicks and state go through the CYJDownloadAgent singleton.
 * Every row gets horizontal padding, and only the last row gets bottom padding.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.UserActivity;
import com.bradalor.android.customview.DownloadImageView;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;
import com.bradalor.android.displayer.AvatarRoundBorderDisplayer;
import com.bradalor.android.model.Banner;
import com.bradalor.android.model.Trip;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.utils.DateUtils;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.List;

public class TripListAdapter extends AbstractListAdapter {
	/**
	 * View type values must lie between 0 and getViewTypeCount()-1 for the list's recycler.
	 */
	private static final int VIEW_TYPE_TRIP = 0, VIEW_TYPE_BANNER = 1;
	BitmapDisplayer mDisplayer;
	/**
	 * Both values are set in init from dimension resources.
	 */
	int paddingHorizontal,paddingFirst;
	OnBannerItemClickListener onBannerItemClickListener;
	/**
	 * Only the two-argument constructor can turn this on.
	 */
	boolean showDownloadIcon = false;
	
	/**
	 * One listener is shared by all download icons; the trip comes from the view tag that getView
	 * sets.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Trip item = (Trip) v.getTag();
            DownloadImageView downloadImageView = (DownloadImageView) v;
            if ((item != null) || (downloadImageView == null)) {
                // Passes the icon's current state so the agent can pick the operation for that
                // trip.
                CYJDownloadAgent.getInstance().operateDownloadTask(item, downloadImageView.getState());
            }
        }
    };
	
	public void setOnBannerItemClickListener(OnBannerItemClickListener l) {
		onBannerItemClickListener = l;
	}
	
	public TripListAdapter(Context context, List content) {
		super(context, content);
		init();
	}
	
	public TripListAdapter(Context context,boolean showDownloadIcon) {
		super(context, null);
		this.showDownloadIcon = showDownloadIcon;
		init();
	}
	
	void init() {
		// Round-border displayer sized to the small avatar dimension, used for avatar images.
		mDisplayer = new AvatarRoundBorderDisplayer(mContext,mContext.getResources().getDimensionPixelSize(R.dimen.default_avatar_size_small));
		paddingHorizontal = mContext.getResources().getDimensionPixelSize(R.dimen.default_padding_small);
		// Example: horizontal padding 10 and list spacing 4 give 6, used only as the last row's
		// bottom padding.
		paddingFirst = paddingHorizontal - mContext.getResources().getDimensionPixelSize(R.dimen.default_list_spacing_small);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		int viewType = getItemViewType(position);
		ViewHolder holder;
		if (viewType == VIEW_TYPE_TRIP) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.trip_list_item, null);
				holder = new ViewHolder();
				holder.coverView = (HeightFollowWidthImageView) convertView.findViewById(R.id.trip_item_cover);
				holder.lockView = (ImageView) convertView.findViewById(R.id.trip_item_lock);
				holder.downloadView = (DownloadImageView) convertView.findViewById(R.id.download);
				holder.featuredView = (ImageView) convertView.findViewById(R.id.trip_item_featured);
				holder.avatarView = (ImageView) convertView.findViewById(R.id.trip_item_avatar);
				holder.titleView = (TextView) convertView.findViewById(R.id.trip_item_name);
				holder.summaryView = (TextView) convertView.findViewById(R.id.trip_item_summary);
				holder.hazyLayer = convertView.findViewById(R.id.trip_item_hazy_layer);
				// Cover height follows its width at a fixed ratio of 1.67.
				holder.coverView.setWHRatio(1.67f);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Trip trip = (Trip) item;
			String url = trip.getFrontCoverPhotoUrl();
			// Only HTTP paths get the suffix, and only when they don't already end with it; local
			// paths are left unchanged.
			if (ImageLoaderUtils.isHttpPath(url) && !url.endsWith("-600x400")) {
				url += "-600x400";
			}
			// Visibility is set on every bind because a recycled row may come from another trip.
			holder.downloadView.setVisibility(showDownloadIcon ? View.VISIBLE : View.GONE);
            
            if (this.showDownloadIcon == true){
                holder.downloadView.setDownloadID(trip.getRemoteId());
                holder.downloadView.setShowfinishedIcon(false);
                holder.downloadView.setTag(trip);
                holder.downloadView.setOnClickListener(this.clickListener);
                
                // State is read only while the download service is connected; otherwise the icon
                // keeps whatever state it already had.
                if (CYJDownloadAgent.getInstance().checkServiceConnectedState()){
                    int state = CYJDownloadAgent.getInstance().getTaskState(trip.getRemoteId());
                    holder.downloadView.setState(state);
                }
            }

			final View hazyLayer = holder.hazyLayer;
			// The hazy layer and progress are reset on each bind so a recycled row doesn't show
			// the previous trip's overlay before its new cover loads.
			holder.hazyLayer.setVisibility(View.GONE);
			holder.coverView.getProgressBar().setProgress(0);
			ImageLoaderUtils.displayPic(url, holder.coverView, true, true, true, Config.RGB_565, null, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// The overlay appears only after the cover bitmap has loaded.
					hazyLayer.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			}, false);
			if (showAvatar) {
				
				// The avatar image loads through the round-border displayer, with a default
				// thumbnail drawable.
				ImageLoaderUtils.displayPic(trip.getCurrentUser().getImage(), holder.avatarView, true, true, R.drawable.thumbnail_a_default, mDisplayer , false);
				holder.avatarView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i2 = new Intent(mContext, UserActivity.class);
						i2.putExtra("user", trip.getCurrentUser());
						mContext.startActivity(i2);
					}
				});
			} else {
				holder.avatarView.setVisibility(View.GONE);
			}
			
			// The lock icon shows only for a private trip that also has a non-empty password.
			if (trip.getPrivacy() && !TextUtils.isEmpty(trip.getPassword())) {
				holder.lockView.setVisibility(View.VISIBLE);
			} else {
				holder.lockView.setVisibility(View.GONE);
			}
			
			if (trip.isFeatured()) {
				holder.featuredView.setVisibility(View.VISIBLE);
			} else {
				holder.featuredView.setVisibility(View.GONE);
			}
			
			String name = trip.getName();
			// A trip in a series gets its 1-based position appended: serial position 2 turns
			// "Name" into "Name(3)".
			if (trip.getSerialId()!=null&&trip.getSerialId()>0) {
				name+=String.format("(%d)", trip.getSerialPosition()+1);
			}
			
			holder.titleView.setText(name);
			
			// A missing photo count is shown as 0.
			int endIndex = trip.getPhotosCount() == null ? 0: trip.getPhotosCount();
			int days = trip.getDays();
			// The start date becomes a prefix ending in " / ", or an empty string when there is no
			// date.
			String startTime = trip.getStartDate() == null ? "" : DateUtils.longString(mContext, trip.getStartDate()) + " / ";
			holder.summaryView.setText(String
					.format(mContext.getString(R.string.user_home_list_trip_infos), startTime,days,endIndex));
		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.featured_article_banner_item, null);
				BannerHolder holder2 = new BannerHolder();
				holder2.cover = (HeightFollowWidthImageViewNoProgress) convertView.findViewById(R.id.article_banner_item_cover);
				holder2.cover2 = (HeightFollowWidthImageViewNoProgress) convertView.findViewById(R.id.article_banner_item_cover_2);
				convertView.setTag(holder2);
			}
			// A banner row holds a list of Banner objects; only the first two are shown, and the
			// first is read with no size check.
			final List<Banner> banners = (List<Banner>) item;
			BannerHolder holder2 = (BannerHolder) convertView.getTag();
			final ImageView img = holder2.cover;
			// Uses CENTER_INSIDE while loading and switches to CENTER_CROP once a bitmap arrives,
			// so a placeholder is not cropped.
			ImageLoaderUtils.displayPic(banners.get(0).getImageUrl() + "?imageView2/1/w/441/h/300/format/jpg", img, true, true, true, Config.RGB_565, null, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					img.setScaleType(ScaleType.CENTER_INSIDE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if (loadedImage != null) {
						img.setScaleType(ScaleType.CENTER_CROP);
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			}, false);
			// Click handlers are attached only if a banner listener is set when the row is bound.
			if (onBannerItemClickListener != null) {
				holder2.cover.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onBannerItemClickListener.onBannerItemClick(banners.get(0));
					}
				});
			}

			// With one banner the second slot is INVISIBLE rather than GONE, so it keeps its space
			// in the layout.
			if (banners.size() > 1) {
				final Banner item2 = banners.get(1);
				final ImageView img2 = holder2.cover2;
				ImageLoaderUtils.displayPic(item2.getImageUrl() + "?imageView2/1/w/441/h/300/format/jpg", img2, true, true, true, Config.RGB_565, null, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						img2.setScaleType(ScaleType.CENTER_INSIDE);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							img2.setScaleType(ScaleType.CENTER_CROP);
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				}, false);
				if (onBannerItemClickListener != null) {
					holder2.cover2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onBannerItemClickListener.onBannerItemClick(item2);
						}
					});
				}
				holder2.cover2.setVisibility(View.VISIBLE);
			} else {
				holder2.cover2.setVisibility(View.INVISIBLE);
			}
		}
		// Example: with five rows, only position 4 gets bottom padding paddingFirst; the others
		// get 0.
		convertView.setPadding(paddingHorizontal, 0, paddingHorizontal, position == getCount() - 1 ? paddingFirst : 0);
		return convertView;
	}

	static class ViewHolder {
		HeightFollowWidthImageView coverView;
		ImageView lockView;
		DownloadImageView downloadView;
		ImageView avatarView;
		TextView titleView;
		TextView summaryView;
		View hazyLayer;
		ImageView featuredView;

	}
	
	@Override
	public int getViewTypeCount() {
		// One trip type and one banner type.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		// Must agree with the cast in getView: a List is bound as banners and anything else as a
		// Trip.
		return item instanceof List ? VIEW_TYPE_BANNER : VIEW_TYPE_TRIP;
	}
	
	public void setShowAvatar(boolean value) {
		this.showAvatar = value;
	}
	
	/**
	 * Avatars show by default; setShowAvatar(false) hides them on the next bind.
	 */
	boolean showAvatar = true;
	
	class BannerHolder {
		HeightFollowWidthImageViewNoProgress cover,cover2;
	}
	
	/**
	 * Receives the Banner whose cover was tapped.
	 */
	public interface OnBannerItemClickListener {
		public void onBannerItemClick(Banner b);
	}
}
