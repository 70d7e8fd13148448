/*
 * Binds a mixed list into two kinds of row. An element that is a List is drawn as a banner row
 * with one or two Banner images, and any other element is cast to Trip and drawn as a trip card.
 * getItemViewType picks the kind and getView inflates and caches the matching holder, so ListView
 * only hands back a recycled row of the same kind. Trip cards show a cover, an optional avatar,
 * lock and featured marks, and a summary line. When the adapter is built with showDownloadIcon
 * they also show a download control whose taps go to the download agent, while banner taps go to
 * the listener set through setOnBannerItemClickListener.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class OfflineTripListAdapter extends AbstractListAdapter{
	
	private static final int VIEW_TYPE_TRIP = 0;
	private static final int VIEW_TYPE_BANNER = 1;
	BitmapDisplayer mDisplayer;
	int paddingHorizontal;
	int paddingFirst;
	boolean showDownloadIcon = false;
	public OfflineTripListAdapter(Context context, List content) {
		super(context, content);
		init();
	}
	
	/**
	 * Starts with no content, so items must be supplied later through the base class; this is the
	 * only constructor that can turn the download control on.
	 */
	public OfflineTripListAdapter(Context context, boolean showDownloadIcon) {
		super(context,null);
		this.showDownloadIcon = showDownloadIcon;
		init();
	}
	
	/**
	 * Resolves sizes once and reads mContext, so it runs after super. paddingFirst is the small
	 * padding minus the small list spacing: with 8 and 4 pixels, the first row gets 4 pixels of
	 * top padding and later rows get 0.
	 */
	void init(){
		mDisplayer = new AvatarRoundBorderDisplayer(mContext, mContext.getResources().getDimensionPixelSize(R.dimen.default_avatar_size_small));
		paddingHorizontal = mContext.getResources().getDimensionPixelSize(R.dimen.default_padding_small);
		paddingFirst = paddingHorizontal - mContext.getResources().getDimensionPixelSize(R.dimen.default_list_spacing_small);
	}

	/**
	 * Must equal the number of distinct values getItemViewType returns, so that the holder casts
	 * in getView meet a matching layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		if (item instanceof List) {
			return VIEW_TYPE_BANNER;
		} else {
			return VIEW_TYPE_TRIP;
		}
	}
	
	/**
	 * Holds the two cover views of a banner row, cached as the row's tag.
	 */
	class BannerHolder {
		HeightFollowWidthImageViewNoProgress cover;
		HeightFollowWidthImageViewNoProgress cover2;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		int type = getItemViewType(position);
		if (type == VIEW_TYPE_TRIP) {
			
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.trip_offline_list_item,null);
				holder = new ViewHolder();
				holder.tripTextLayout = convertView.findViewById(R.id.trip_text_layout);
				holder.coverView = (HeightFollowWidthImageView)convertView.findViewById(R.id.trip_item_cover);
				holder.lockView = (ImageView)convertView.findViewById(R.id.trip_item_lock);
				holder.downloadView = (DownloadImageView) convertView.findViewById(R.id.download);
				holder.featuredView = (ImageView)convertView.findViewById(R.id.trip_item_featured);
				holder.avatarView = (ImageView)convertView.findViewById(R.id.trip_item_avatar);
				holder.titleView = (TextView)convertView.findViewById(R.id.trip_item_name);
				holder.summaryView = (TextView)convertView.findViewById(R.id.trip_item_summary);
				holder.hazyLayer = convertView.findViewById(R.id.trip_item_hazy_layer);
				holder.coverView.setWHRatio(1.67f);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
		
			final Trip trip = (Trip)item;
			String url = trip.getFrontCoverPhotoUrl();
			// Only http paths get the -600x400 suffix, and only once: a URL already ending with it
			// is left alone, and other paths are not touched.
			if(ImageLoaderUtils.isHttpPath(url) && !url.endsWith("-600x400")){
				url = url +  "-600x400";
			}
			
			
			// With showDownloadIcon false the control is hidden and not bound. When it is true,
			// the control's id, tag and listener are reset on every bind, and its state is read
			// only while the agent's service is connected.
			holder.downloadView.setVisibility(showDownloadIcon ? View.VISIBLE : View.GONE);
			if(showDownloadIcon){
				holder.downloadView.setDownloadID(trip.getRemoteId());
				holder.downloadView.setShowfinishedIcon(false);
				holder.downloadView.setTag(trip);
				holder.downloadView.setOnClickListener(clickListener);
				if(CYJDownloadAgent.getInstance().checkServiceConnectedState()){
					int state = CYJDownloadAgent.getInstance().getTaskState(trip.getRemoteId());
					holder.downloadView.setState(state);
				}
			}
			
			// The anonymous listener needs a final reference to this row's layer. The layer is
			// hidden and the progress reset first, so a recycled row does not start out with the
			// previous trip's overlay.
			final View hazyLayer = holder.hazyLayer;
			holder.hazyLayer.setVisibility(View.GONE);
			holder.coverView.getProgressBar().setProgress(0);
			ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					// The overlay appears only after the cover bitmap arrives; on failure or
					// cancel it stays hidden.
					hazyLayer.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			};
			// RGB_565 decoding uses two bytes per pixel instead of the four of ARGB_8888, halving
			// the memory used for covers.
			ImageLoaderUtils.displayPic(url, holder.coverView, true, true, true,
					Bitmap.Config.RGB_565, null, imageLoadingListener ,false);
			// With showAvatar on, the avatar is drawn round through mDisplayer with a default
			// placeholder, and a tap opens the user screen for the trip's current user; with it
			// off, the view is hidden.
			if(showAvatar) {
				ImageLoaderUtils.displayPic(trip.getCurrentUser().getImage(),holder.avatarView, true, true,R.drawable.thumbnail_a_default,mDisplayer,false);
				holder.avatarView.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, UserActivity.class);
						intent.putExtra("user", trip.getCurrentUser());
						mContext.startActivity(intent);
					}
				});
			} else {
				holder.avatarView.setVisibility(View.GONE);
			}
		
			// The lock shows only for a private trip that also has a non-empty password.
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
		
			String title = trip.getName();
			// Trips in a series get their 1-based position appended, so serial position 2 turns
			// name into name(3); a null or non-positive serial id leaves the title as it is.
			if (trip.getSerialId() != null && trip.getSerialId() > 0) {
				title += String.format("(%d)", trip.getSerialPosition() + 1);
			}
			holder.titleView.setText(title);
			// A null photo count shows as 0.
			int photosCount = trip.getPhotosCount() == null ? 0 : (int)trip.getPhotosCount();
			int day = trip.getDays();
			// A day count of 0 falls back to the size of the trip's day list when that list
			// exists.
			if(day == 0 && trip.getCurrentTripDayList() != null){
				day = trip.getCurrentTripDayList().size();
			}
			// Without a start date the date part is empty; otherwise it is the date text followed
			// by a slash separator.
			String timestr =  trip.getStartDate() == null ? "" : DateUtils.longString(mContext,trip.getStartDate()) + " / ";
			holder.summaryView.setText(String.format(mContext.getString(R.string.user_home_list_trip_infos), timestr,day,photosCount));
		
		}else{
			BannerHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.featured_article_banner_item, null);
				holder = new BannerHolder();
				holder.cover = (HeightFollowWidthImageViewNoProgress)convertView.findViewById(R.id.article_banner_item_cover);
				holder.cover2 = (HeightFollowWidthImageViewNoProgress)convertView.findViewById(R.id.article_banner_item_cover_2);
				convertView.setTag(holder);
			} else {
				holder = (BannerHolder)convertView.getTag();
			}
			// getItemViewType has already checked that the element is a List. Its first banner is
			// read unconditionally, so a banner row needs at least one Banner.
			final List<Banner> banners = (List<Banner>)item;
			final ImageView img = holder.cover;
			// Each image URL gets the same fixed query string appended. While loading, the view
			// uses CENTER_INSIDE so a placeholder shows whole, and it switches to CENTER_CROP once
			// a bitmap arrives.
			ImageLoaderUtils.displayPic(banners.get(0).getImageUrl() + "?imageView2/1/w/441/h/300/format/jpg", img, true, true, true,Bitmap.Config.RGB_565, null, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
					img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
					
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					if(bitmap != null){
						img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				}

				@Override
				public void onLoadingCancelled(String s, View view) {
					
				}
			},false);
			// Click handlers are attached only when a banner listener has been set.
			if (onBannerItemClickListener != null) {
				holder.cover.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onBannerItemClickListener.onBannerItemClick(banners.get(0));
					}
				});
			}
			// A second banner fills the second slot. With only one banner, that slot becomes
			// INVISIBLE rather than GONE, so it still takes up its space in the layout.
			if (banners.size() > 1) {
				final Banner item2 = banners.get(1);
				final ImageView img2 = holder.cover2;
				ImageLoaderUtils.displayPic(item2.getImageUrl() + "?imageView2/1/w/441/h/300/format/jpg", img2, true, true,true, Bitmap.Config.RGB_565, null, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {
						img2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					}
	
					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
					}
	
					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {
						if(bitmap != null){
							img2.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}
					}
	
					@Override
					public void onLoadingCancelled(String s, View view) {
						
					}
				},false);
				if (onBannerItemClickListener != null) {
					holder.cover2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							onBannerItemClickListener.onBannerItemClick(item2);
						}
					});
				}
				holder.cover2.setVisibility(View.VISIBLE);
			} else {
				holder.cover2.setVisibility(View.INVISIBLE);
			}
		}
		
		// Both row kinds get the same horizontal padding, but only position 0 gets top padding,
		// the reduced paddingFirst.
		convertView.setPadding(paddingHorizontal, position == 0 ? paddingFirst : 0 ,paddingHorizontal, 0);
		return convertView;
	}
	
	
	/**
	 * Caches a trip card's child views so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder{
		View tripTextLayout;
		HeightFollowWidthImageView coverView;
		ImageView lockView;
		DownloadImageView downloadView;
		ImageView featuredView;
		ImageView avatarView;
		TextView titleView;
		TextView summaryView;
		View hazyLayer;
	}
	/**
	 * Receives the Banner whose cover was tapped; it must be set before rows are bound to reach
	 * them.
	 */
	OnBannerItemClickListener onBannerItemClickListener;
	
	public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
		onBannerItemClickListener = listener;
	}
	
	public interface OnBannerItemClickListener {
		public void onBannerItemClick(Banner banner);
	}
	
	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The tag is the Trip set in getView, and the tapped view is the download control
			// itself; the agent gets the trip along with the control's current state.
			Trip trip = (Trip)v.getTag();
			DownloadImageView downloadImageView = (DownloadImageView) v;
			if(trip != null || downloadImageView == null){
				CYJDownloadAgent.getInstance().operateDownloadTask(trip, downloadImageView.getState() );
			}
				
		}
	};
	
	/**
	 * Defaults to true and is read on each bind, so change it before rows are bound.
	 */
	boolean showAvatar = true;

	public void setShowAvatar(boolean showAvatar) {
		this.showAvatar = showAvatar;
	}
}
