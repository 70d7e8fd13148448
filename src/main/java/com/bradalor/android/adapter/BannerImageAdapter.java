package com.bradalor.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bradalor.android.destination.ArticleActivity;
import com.bradalor.android.destination.DestinationPlanDetailActivity;
import com.bradalor.android.model.Banner;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the rotating banner header: one image per banner. A tap opens what the banner
 * names, as the banner rows of the trip list do.
 */
public class BannerImageAdapter extends PagerAdapter {
	Context mContext;
	List<Banner> mBanners = new ArrayList<Banner>();

	public BannerImageAdapter(Context context, List<Banner> banners) {
		mContext = context;
		setContentItems(banners);
	}

	public void setContentItems(List<Banner> banners) {
		// Keeps a copy, so later changes to the caller's list reach the pager only through this
		// method.
		mBanners = banners == null ? new ArrayList<Banner>() : new ArrayList<Banner>(banners);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mBanners.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Banner banner = mBanners.get(position);
		// Each page is a new ImageView, added here and removed in destroyItem. isViewFromObject
		// matches a page by this view itself.
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoaderUtils.displayPic(banner.getImageUrl(), imageView, true, true, null);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(banner);
			}
		});
		container.addView(imageView);
		return imageView;
	}

	void open(Banner banner) {
		Intent intent = null;
		try {
			// Types are compared ignoring case. An unknown or null type leaves intent null, so the
			// tap opens nothing.
			if ("Article".equalsIgnoreCase(banner.getAdvertType())) {
				intent = new Intent(mContext, ArticleActivity.class);
				intent.putExtra("article_id", Long.valueOf(banner.getContent()));
			} else if ("Url".equalsIgnoreCase(banner.getAdvertType())) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getContent()));
			} else if ("Plan".equalsIgnoreCase(banner.getAdvertType())) {
				intent = new Intent(mContext, DestinationPlanDetailActivity.class);
				intent.putExtra("isFromUser", false);
				intent.putExtra("id", Long.valueOf(banner.getContent()));
			} else if ("Trip".equalsIgnoreCase(banner.getAdvertType())) {
				intent = new Intent(mContext, TripVerticalTrainFlowActivity.class);
				intent.putExtra("trip_id", Long.valueOf(banner.getContent()));
				intent.putExtra("from_server", true);
			}
		} catch (NumberFormatException e) {
			return;
		}
		if (intent != null) {
			mContext.startActivity(intent);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// pages are made again after the banners change
		return POSITION_NONE;
	}
}
