/*
 * Builds ViewPager pages from a list of media items and picks one of three page kinds for each
 * item: an image page when the item has an image URL, a video page when it has only a video URL,
 * and a text page otherwise. instantiateItem creates each page fresh, tags it with its item and
 * adds it to the container. destroyItem removes the page, and getItemPosition returns
 * POSITION_NONE, so every page is rebuilt after notifyDataSetChanged. Clicks on the like, comment,
 * more and play controls go to the OnOperationItemClickListener, and whole-page clicks go to the
 * inherited page click listener. The null checks for the like, comment, more and page handlers run
 * while a page is built, so a listener set later only reaches pages built afterwards.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.GalleryImageView;
import com.bradalor.android.customview.GalleryVideoView;
import com.bradalor.android.customview.VideoViewDisplay;
import com.bradalor.android.customview.trainflow.TrainItemDescriptionView;
import com.bradalor.android.customview.trainflow.TrainItemMaskedView;
import com.bradalor.android.model.GeneralMediaItemInterface;
import com.bradalor.android.model.Note;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collection;

public class GeneralMediaGalleryAdapter extends PagerAdapterWithPageClickeListener{
	
	Context mContext;
	/**
	 * Held by reference, not copied, so the caller and addItem/addAll share one list; the pager
	 * sees changes only after notifyDataSetChanged.
	 */
	ArrayList<GeneralMediaItemInterface> mItems;
	/**
	 * Pixel padding for all four sides of text-only pages, read once from resources in the
	 * constructor.
	 */
	int textCchildPadding;
	/**
	 * Read only for its measured size and padding, when a video page sizes itself to its still
	 * image.
	 */
	ViewPager mViewPager;

	public GeneralMediaGalleryAdapter(Context context,ViewPager vp,ArrayList<GeneralMediaItemInterface> contents) {
		mContext = context;
		mViewPager = vp;
		mItems = contents;
		textCchildPadding = mContext.getResources().getDimensionPixelSize(R.dimen.train_flow_item_text_padding_fullscreen);;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// position must be a valid index into mItems; when an item has both URLs, the image URL
		// wins.
		final GeneralMediaItemInterface item =  mItems.get(position);
		View view = null;
		if (!TextUtils.isEmpty(item.getImageUrl())) {//Gallery image
			final GalleryImageView imageView = new GalleryImageView(mContext);
			// Image pages hide both the audio control and the outer progress bar, leaving only the
			// photo view's own loading state.
			imageView.getAudioPlayView().setVisibility(View.GONE);
			imageView.getProgressBar().setVisibility(View.GONE);
			// The listener only clears the photo view's load info when loading starts, and on
			// failure shows an error string there and hides its progress bar; completion needs no
			// extra work.
			ImageLoaderUtils.displayPic(item.getImageUrl(), imageView.getPhotoView(), true,true,true,Bitmap.Config.RGB_565,null,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					imageView.getPhotoView().getLoadInfoView().setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					imageView.getPhotoView().getLoadInfoView().setVisibility(View.VISIBLE);
					imageView.getPhotoView().getLoadInfoView().setText(R.string.load_img_failed_error);
					imageView.getPhotoView().getProgressBar().setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			},false);
			imageView.setText(item.getDesc());
			// The more control gets a handler only if a listener is already set when this page is
			// built.
			if (mOnMaskItemClickListener != null) {
				imageView.getMoreMask().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mOnMaskItemClickListener.onItemMoreClick(imageView.getMaskView(), imageView.getMoreMask(), item);
					}
				});
			}
			view = imageView;
		} else if(!TextUtils.isEmpty(item.getVideoUrl())){//Gallery video
			final GalleryVideoView videoPage = new GalleryVideoView(mContext);
			// The video page's still image is loaded from the video URL with a fixed query suffix
			// appended.
			String screenshotUrl = item.getVideoUrl()+"?vframe/jpg/offset/0/w/800/rotate/auto";
			ImageLoaderUtils.displayPic(screenshotUrl, videoPage.getPhotoView(), true,true,true,Bitmap.Config.RGB_565,null,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					videoPage.getPhotoView().getLoadInfoView().setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					videoPage.getPhotoView().getLoadInfoView().setVisibility(View.VISIBLE);
					videoPage.getPhotoView().getLoadInfoView().setText(R.string.load_video_img_failed_error);
					videoPage.getPhotoView().getProgressBar().setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// Fits the video to the pager and keeps the frame's aspect ratio. Worked
					// example: an 800x450 frame in a 1080x1920 pager with no padding gives ratios
					// 1.78 and 0.56; the frame is relatively wider, so the width takes the full
					// 1080 and the height is 450/800*1080 = 607.5, truncated to 607.
					if (loadedImage != null) {
						int vWidth = loadedImage.getWidth();
						int vHeight = loadedImage.getHeight();
						float videoWHRatio = vWidth*1.0f / vHeight;
						// Uses the pager's measured size at the moment loading completes, not at
						// page creation.
						float vpRatio =  mViewPager.getMeasuredWidth()*1.0f  / mViewPager.getMeasuredHeight();
						int videoWidth = 0;
						int videoHeight = 0;
						if (videoWHRatio > vpRatio) {
							videoWidth = mViewPager.getMeasuredWidth() - mViewPager.getPaddingLeft() -  mViewPager.getPaddingRight();
							videoHeight = (int) (vHeight*1f/vWidth*videoWidth);
						}else {
							videoHeight = mViewPager.getMeasuredHeight() - mViewPager.getPaddingTop() -  mViewPager.getPaddingBottom();
							videoWidth = (int) (vWidth*1f/vHeight*videoHeight);;
						}
						
						// The video view and the still image get the same centered size, so the
						// still occupies exactly the rectangle where the video plays.
						FrameLayout.LayoutParams videolp = new FrameLayout.LayoutParams(videoWidth,videoHeight);
						FrameLayout.LayoutParams photolp = new FrameLayout.LayoutParams(videoWidth,videoHeight);
						videolp.gravity = Gravity.CENTER;
						photolp.gravity = Gravity.CENTER;
						videoPage.getVideoView().setLayoutParams(videolp);
						videoPage.getPhotoView().setLayoutParams(photolp);
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			},false);
			// Forwards the play button, the download progress bar, the video view, the playback
			// progress bar and the item, so the listener can drive all of them.
			videoPage.getPlayView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mOnMaskItemClickListener.onItemVideoPlayClick(
							videoPage.getPlayView(),
							videoPage.getDownloadProgressBar(), 
							videoPage.getVideoView(), 
							videoPage.getProgressBar(), item);
				}
			});
			final VideoViewDisplay videoView = videoPage.getVideoView();
			final ProgressBar videoProgressBar = videoPage.getProgressBar();
			final ImageButton playView = videoPage.getPlayView();
			final View bgView = videoPage.getPhotoView();
			videoProgressBar.setProgress(0);
			// Progress starts at zero and the video is positioned at 1 before any playback starts.
			videoPage.getVideoView().seekTo(1);
			videoPage.getVideoView().setMediaControllListener(new VideoViewDisplay.MediaControllListener() {
				// Delay in milliseconds, as postDelayed takes it, between progress updates and
				// before the still image is hidden after start.
				int UPDATE_DURATION = 200;
				// Copies the playback position into the progress bar and reschedules itself while
				// the video plays; once playing stops it simply doesn't repost, and onPause
				// removes any pending run.
				Runnable r = new Runnable() {
					
					@Override
					public void run() {
						if (videoView.isPlaying()) {
							videoProgressBar.setProgress(videoView.getCurrentPosition());
							videoProgressBar.postDelayed(this, UPDATE_DURATION);
						}
					}
				};
				@Override
				public void onStop() {
					// A stop is handled exactly like a pause: updates halt and the play icon is
					// shown again.
					onPause();
				}
				
				@Override
				public void onStart() {
					bgView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							bgView.setVisibility(View.GONE);
						}
					}, UPDATE_DURATION);
					// Max is taken from the video's duration at start, so the position values r
					// writes share its units.
					videoProgressBar.setMax(videoPage.getVideoView().getDuration());
					videoProgressBar.postDelayed(r, UPDATE_DURATION);
					playView.setImageResource(R.drawable.icon_pause_audio_frequency);
					playView.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onPause() {
					videoProgressBar.removeCallbacks(r);
					playView.setImageResource(R.drawable.icon_vertica_play);
					playView.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onComplete() {
					// Fills the bar before the pause handling, so the bar ends full even when the
					// last scheduled update missed the end.
					videoProgressBar.setProgress(videoProgressBar.getMax());
					onPause();
				}
			});
	
			if (mOnMaskItemClickListener != null) {
				videoPage.getMoreMask().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mOnMaskItemClickListener.onItemMoreClick(videoPage.getMaskView(), videoPage.getMoreMask(), item);
					}
				});
			}
			view = videoPage;
		}else {
			// Text page for items with neither URL: styled description with the fullscreen padding
			// on all sides.
			TrainItemDescriptionView v = new TrainItemDescriptionView(mContext);
			v.setTextViewTextAppearance(R.style.TextStyle3);
			v.setContent(item.getDesc());
			v.getContentView().setPadding(textCchildPadding, textCchildPadding, textCchildPadding, textCchildPadding);
			view = v;
		}
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// When the inherited page click listener is set, the whole page becomes focusable and
		// clickable and reports the container, its position and the view.
		if (mPageClickListener != null) {
			view.setFocusable(true);
			view.setClickable(true);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPageClickListener.onPageClick(container, position, v);
				}
			});
		}
		
		
		// Like and comment controls exist only on TrainItemMaskedView pages, and the more control
		// is enabled only for image and video pages.
		if (view instanceof TrainItemMaskedView) {
			final TrainItemMaskedView mv = (TrainItemMaskedView) view;
			mv.setMoreMaskEnable(mv instanceof GalleryImageView || mv instanceof GalleryVideoView);
			final TextView like = mv.getLikeMask();
			// The like control shows only for a positive likeable id; a null or zero count gives
			// an empty label, so 0 likes shows blank instead of "0".
			if (item.getLikeableId() != null && item.getLikeableId() > 0) {
				like.setText((item.getLikesCount() != null && item.getLikesCount() != 0) ?item.getLikesCount() +"" : "");
				if (mOnMaskItemClickListener != null) {
					like.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mOnMaskItemClickListener.onItemLikeClick(mv.getMaskView(), like, item);
						}
					});
				}
				like.setSelected(item.getCurrentUserLike());
				like.setVisibility(View.VISIBLE);
			} else {
				like.setVisibility(View.GONE);
			}
			final TextView comment = mv.getCommentMask();
			// Same rule for comments: shown only for a positive commentable id, with a null or
			// zero count left blank.
			if (item.getCommentableId() != null && item.getCommentableId() > 0) {
				comment.setText((item.getCommentsCount() != null && item.getCommentsCount() != 0) ?item.getCommentsCount() + "" : "");
				if (mOnMaskItemClickListener != null) {
					comment.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mOnMaskItemClickListener.onItemCommentClick(mv.getMaskView(), comment, item);
						}
					});
				}
				comment.setSelected(item.getCurrentUserComment());
				comment.setVisibility(View.VISIBLE);
			} else {
				comment.setVisibility(View.GONE);
			}
		}
		view.setTag(item);
		// Inserted at index 0; the view itself is returned as the page key, which isViewFromObject
		// matches by equals.
		container.addView(view,0);
		return view;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are not cached, so a page that leaves the pager's range is rebuilt from its item
		// when it returns.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0.equals(arg1);
	}	

	@Override
	public int getItemPosition(Object object) {
		// refresh all items
		return POSITION_NONE;
	}
	
	/**
	 * Searches the item list with equals, so it returns -1 when the note is not in mItems.
	 */
	public int indexOf(Note note) {
		return mItems.indexOf(note);
	}
	
	public GeneralMediaItemInterface getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * Appends to the shared list without notifying; the pager shows new items only after
	 * notifyDataSetChanged.
	 */
	public void addItem(GeneralMediaItemInterface item) {
		mItems.add(item);
	}
	
	public void addAll(Collection<GeneralMediaItemInterface> items) {
		mItems.addAll(items);
	}
	
	/**
	 * Checked while each page is built; the like, comment and more handlers are attached only when
	 * this is set beforehand.
	 */
	OnOperationItemClickListener mOnMaskItemClickListener;
	public void setOnOperationItemClickListener(OnOperationItemClickListener l) {
		mOnMaskItemClickListener = l;
	}
	
	/**
	 * Each callback receives the page views involved and the item, so the receiver can update
	 * those views directly.
	 */
	public static interface OnOperationItemClickListener {
		public void onItemLikeClick(View maskView,TextView likeView,GeneralMediaItemInterface item);
		public void onItemCommentClick(View maskView,TextView commentView,GeneralMediaItemInterface item);
		public void onItemMoreClick(View maskView,View moreView,GeneralMediaItemInterface item);
		public void onItemVideoPlayClick(View playView,ProgressBar downloadProgressBar,VideoViewDisplay videoView,ProgressBar progressBar,GeneralMediaItemInterface item);
		public void onItemAudioPlayClick(ImageButton playView,ProgressBar progressBar,GeneralMediaItemInterface item);
	}
	
}
