/*
 * Turns a mixed list of trip items into ViewPager pages. TripDay, Node, Tip and the activity's
 * EndItem each get their own view type. A Note becomes an image page if it has a photo, otherwise
 * a video page if it has a video, otherwise a text page. instantiateItem builds each view and
 * wires taps to the page-click listener from the base class and to the
 * OnOperationItemClickListener passed to setOnOperationItemClickListener. It then configures the
 * like/comment mask and inserts the view into the container. getItemPosition returns
 * POSITION_NONE, so notifyDataSetChanged rebuilds every page from the current list.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.GalleryImageView;
import com.bradalor.android.customview.GalleryVideoView;
import com.bradalor.android.customview.PhotoViewWithProgress;
import com.bradalor.android.customview.VideoViewDisplay;
import com.bradalor.android.customview.trainflow.TrainItemDescriptionView;
import com.bradalor.android.customview.trainflow.TrainItemMaskedView;
import com.bradalor.android.customview.trainflow.TrainItemNodeView;
import com.bradalor.android.customview.trainflow.TrainItemTipsView;
import com.bradalor.android.customview.trainflow.TrainItemTripDayView;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Tip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Likeable;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class TripMediaGalleryAdapter extends PagerAdapterWithPageClickeListener {

	Context mContext;
	ViewPager mViewPager;
	/**
	 * Pixel size read once from a dimension resource and applied to all four sides of each text
	 * page's content view.
	 */
	int textCchildPadding;
	/**
	 * The caller's list, held by reference; positions index it directly, so later changes by the
	 * caller reach the pages on the next rebuild.
	 */
	ArrayList<Parcelable> mItems;
	/**
	 * Stays null until setOnOperationItemClickListener is called; the like, comment and more
	 * buttons are only wired when it is non-null at the time a page is built.
	 */
	OnOperationItemClickListener mOnMaskItemClickListener;
	/**
	 * When true, every TrainItemMaskedView page has its mask disabled, whatever its type.
	 */
	boolean mIsLocal;

	/**
	 * Reads the padding from the context's resources here, so the context must be able to resolve
	 * app resources when the adapter is created.
	 */
	public TripMediaGalleryAdapter(Context context, ViewPager viewPager,
			ArrayList<Parcelable> contents, boolean isLocal) {
		super();

		this.mContext = context;
		this.mViewPager = viewPager;
		textCchildPadding = context.getResources().getDimensionPixelSize(
				R.dimen.train_flow_item_text_padding_fullscreen);
		mItems = contents;
		mIsLocal = isLocal;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {

		Object item = mItems.get(position);

		View itemView = null;

		if (item instanceof TripDay) {
			final TrainItemTripDayView tripDayView = new TrainItemTripDayView(
					mContext);
			tripDayView.setTripDay((TripDay) item);
			tripDayView.getContentView().setPadding(textCchildPadding,
					textCchildPadding, textCchildPadding, textCchildPadding);
			itemView = tripDayView;
		} else if (item instanceof Node) {
			final TrainItemNodeView nodeView = new TrainItemNodeView(mContext);
			nodeView.setNode((Node) item);
			nodeView.getContentView().setPadding(textCchildPadding,
					textCchildPadding, textCchildPadding, textCchildPadding);
			itemView = nodeView;
		} else if (item instanceof Note) {
			final Note note = (Note) item;
			if (note.getCurrentPhoto() != null) {
				final GalleryImageView imageView = new GalleryImageView(mContext);
				// A local path wins over the remote URL; remote URLs get "-o" appended, so "abc"
				// is requested as "abc-o".
				boolean isLocal = (note.getCurrentPhoto().getLocalUrl() != null);
				String url = isLocal ? note.getCurrentPhoto().getLocalUrl()
						: new StringBuilder(String.valueOf(note.getCurrentPhoto().getUrl()))
								.append("-o").toString();

				// Audio counts only if the note has an audio object with either a local or a
				// remote URL; an audio object with neither is treated as no audio.
				final boolean mIsAudio = (note.getCurrentAudio() != null && (note
						.getCurrentAudio().getLocalUrl() != null || note
						.getCurrentAudio().getUrl() != null));
				if (mIsAudio) {
					imageView.getAudioPlayView().setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									mOnMaskItemClickListener
											.onItemAudioPlayClick(imageView
													.getAudioPlayView(),
													imageView.getProgressBar(),
													note);
								}
							});
					// The progress bar is shown only for audio notes. The play button is hidden
					// below and revealed by onLoadingComplete, so it appears only after the photo
					// has loaded.
					imageView.getProgressBar().setVisibility(View.VISIBLE);
				} else {
					imageView.getProgressBar().setVisibility(View.GONE);
				}
				imageView.getAudioPlayView().setVisibility(View.GONE);

				PhotoViewWithProgress photoView = imageView.getPhotoView();
				// The listener hides the load-info text when loading starts. On failure it shows
				// the text with an error message and hides the spinner; cancellation changes
				// nothing.
				ImageLoaderUtils.displayPic(url, photoView, true, !isLocal,
						true, Bitmap.Config.RGB_565, null,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View arg1) {
								imageView.getPhotoView().getLoadInfoView()
										.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingFailed(String arg0,
									View arg1, FailReason arg2) {
								imageView.getPhotoView().getLoadInfoView()
										.setVisibility(View.VISIBLE);
								imageView.getPhotoView()
										.getLoadInfoView()
										.setText(R.string.load_img_failed_error);
								imageView.getPhotoView().getProgressBar()
										.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								if (mIsAudio) {
									imageView.getAudioPlayView()
											.setVisibility(View.VISIBLE);
								}

							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {

							}
						}, false);
				imageView.setText(note.getDescription());
				if (mOnMaskItemClickListener != null) {
					imageView.getMoreMask().setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									mOnMaskItemClickListener.onItemMoreClick(
											imageView.getMaskView(),
											imageView.getMoreMask(), note);
								}
							});
				}
				itemView = imageView;
			} else if (note.getCurrentVideo() != null) {
				final GalleryVideoView videoPage = new GalleryVideoView(
						mContext);
				// 根据视频的宽高和ViewPage的宽高进行缩放, 保证视频View的宽高不会超过ViewPager
				int vWidth = note.getCurrentVideo().getVideoWidth();
				int vHeight = note.getCurrentVideo().getVideoHeight();

				float videoRatio = 1.0f * vWidth / vHeight;
				float pagerRatio = 1.0f * mViewPager.getMeasuredWidth()
						/ mViewPager.getMeasuredHeight();

				int realWidth;
				int realHeight;
				if (videoRatio > pagerRatio) {
					realWidth = mViewPager.getMeasuredWidth()
							- mViewPager.getPaddingLeft()
							- mViewPager.getPaddingRight();
					realHeight = (int) (1.0f * vHeight / vWidth * realWidth);
				} else {
					realHeight = mViewPager.getMeasuredHeight()
							- mViewPager.getPaddingTop()
							- mViewPager.getPaddingBottom();
					realWidth = (int) (1.0f * vWidth / vHeight * realHeight);
				}

				// Separate params objects with the same size and centre gravity make the thumbnail
				// cover exactly the area the video will play in.
				FrameLayout.LayoutParams videoLp = new FrameLayout.LayoutParams(realWidth, realHeight);
				FrameLayout.LayoutParams photoLp = new FrameLayout.LayoutParams(realWidth, realHeight);
				videoLp.gravity = Gravity.CENTER;
				photoLp.gravity = Gravity.CENTER;

				videoPage.getVideoView().setLayoutParams(videoLp);
				videoPage.getPhotoView().setLayoutParams(photoLp);

				// Local videos get their thumbnail through VideoThumb; remote ones load an image
				// from the video URL with a fixed query string appended.
				if (note.getCurrentVideo().getLocalUrl() != null) {
					VideoThumb.displayThumb(mContext, videoPage.getPhotoView()
							.getImageView(), note.getCurrentVideo()
							.getLocalUrl());
				} else {
					// The failure handler below shows a video-specific error text and hides the
					// spinner; completion and cancellation do nothing.
					String photoUrl = new StringBuilder(
							String.valueOf(note.getCurrentVideo().getUrl())).append(
							"?vframe/jpg/offset/0/w/800/rotate/auto").toString();
					ImageLoaderUtils.displayPic(photoUrl,
							videoPage.getPhotoView(), true, true, true,
							Bitmap.Config.RGB_565, null,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View arg1) {
									videoPage
											.getPhotoView()
											.getLoadInfoView()
											.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingFailed(String arg0,
										View arg1, FailReason arg2) {
									videoPage
											.getPhotoView()
											.getLoadInfoView()
											.setVisibility(View.VISIBLE);
									videoPage
											.getPhotoView()
											.getLoadInfoView()
											.setText(
													R.string.load_video_img_failed_error);
									videoPage.getPhotoView().getProgressBar()
											.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(String arg0,
										View arg1, Bitmap arg2) {
								}

								@Override
								public void onLoadingCancelled(String arg0,
										View arg1) {
								}
							}, true);
				}

				// Playback is started by the operation listener, which receives the play button,
				// both progress bars and the video view so it can drive them.
				videoPage.getPlayView().setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								mOnMaskItemClickListener.onItemVideoPlayClick(
										videoPage.getPlayView(), videoPage
												.getDownloadProgressBar(),
										videoPage.getVideoView(), videoPage
												.getProgressBar(), note);
							}
						});

				// Captured as finals so the media-control callbacks below can update them.
				final VideoViewDisplay videoView = videoPage.getVideoView();
				final ProgressBar videoProgressBar = videoPage.getProgressBar();
				final ImageButton playView = videoPage.getPlayView();
				final View bgView = videoPage.getPhotoView();
				final TextView descView = videoPage.getDescView();

				// The bar's max is the video's time length times 1000, so 12 becomes 12000. That
				// is the scale the polling runnable writes current positions in.
				videoProgressBar.setProgress(0);
				videoProgressBar.setMax(note.getCurrentVideo().getTimeLength()
						.intValue() * 1000);
				videoPage.getVideoView().seekTo(1);
				videoPage.getVideoView().setMediaControllListener(
						new VideoViewDisplay.MediaControllListener() {
							// Polls every 200 ms and reposts itself only while the video reports
							// playing, so polling stops on its own once playback halts.
							int UPDATE_DURATION = 200;
							Runnable updateRunnable = new Runnable() {
								@Override
								public void run() {
									if (videoView.isPlaying()) {
										videoProgressBar.setProgress(videoView
												.getCurrentPosition());
										videoProgressBar.postDelayed(this,
												UPDATE_DURATION);
									}
								}
							};

							@Override
							public void onStop() {
								onPause();
							}

							// Hides the thumbnail one poll interval after start, starts polling,
							// and hides the play button and description while playing.
							@Override
							public void onStart() {
								bgView.postDelayed(new Runnable() {
									public void run() {
										bgView.setVisibility(View.GONE);
									}
								}, UPDATE_DURATION);
								videoProgressBar.postDelayed(updateRunnable,
										UPDATE_DURATION);
								playView.setImageResource(R.drawable.icon_pause_audio_frequency);
								playView.setVisibility(View.INVISIBLE);
								descView.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onPause() {
								videoProgressBar.removeCallbacks(updateRunnable);
								playView.setImageResource(R.drawable.icon_vertica_play);
								playView.setVisibility(View.VISIBLE);
								descView.setVisibility(View.VISIBLE);
							}

							@Override
							public void onComplete() {
								videoProgressBar.setProgress(videoProgressBar
										.getMax());
								onPause();
							}
						});

				// The description starts hidden on video pages and is first shown by onPause.
				descView.setVisibility(View.INVISIBLE);
				videoPage.setText(note.getDescription());

				itemView = videoPage;
			} else {
				TrainItemDescriptionView descriptionView = new TrainItemDescriptionView(
						mContext);
				descriptionView
						.setTextViewTextAppearance(R.style.TextStyle3);
				descriptionView.setContent(note.getDescription());
				descriptionView.getContentView().setPadding(textCchildPadding,
						textCchildPadding, textCchildPadding,
						textCchildPadding);
				itemView = descriptionView;
			}
		} else if (item instanceof Tip) {
			Tip tip = (Tip) item;

			final TrainItemTipsView descriptionView = new TrainItemTipsView(
					mContext);
			// The title is a format resource filled with the number of tip texts.
			descriptionView.setTitle(String.format(
					mContext.getString(R.string.read_trip_item_tips_info),
					tip.getCurrentTipTextList().size()));
			// Joins the tip texts with a blank line between entries and none after the last; ["a",
			// "b"] gives "a\n\nb", and an empty list gives "".
			String content = "";
			for (int i = 0; i < tip.getCurrentTipTextList().size(); i++) {
				content = content
						+ tip.getCurrentTipTextList().get(i).getText();
				if (i != tip.getCurrentTipTextList().size() - 1) {
					content = content + "\n\n";
				}
			}
			descriptionView.setContent(content);
			descriptionView.setScrollable(true);
			descriptionView.getContentView().setPadding(textCchildPadding,
					textCchildPadding, textCchildPadding, textCchildPadding);
			// Keeps the title's left, top and right padding and sets only the bottom to 20 px.
			descriptionView.getTitleView().setPadding(
					descriptionView.getTitleView().getPaddingLeft(),
					descriptionView.getTitleView().getPaddingTop(),
					descriptionView.getTitleView().getPaddingRight(), 20);

			itemView = descriptionView;
		} else if (item instanceof TripVerticalTrainFlowActivity.EndItem) {
			// The end page renders a string resource as HTML, centred, with no quote mark and no
			// mask.
			TripVerticalTrainFlowActivity.EndItem endItem = (TripVerticalTrainFlowActivity.EndItem) item;
			TrainItemDescriptionView descriptionView = new TrainItemDescriptionView(
					mContext);
			descriptionView
					.setContent(Html.fromHtml(mContext
							.getString(endItem.contentId)));
			descriptionView.setScrollable(false);
			descriptionView.setTextGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			descriptionView.showQuote(false);
			descriptionView.setMaskEnable(false);
			descriptionView.getContentView().setPadding(textCchildPadding,
					textCchildPadding, textCchildPadding, textCchildPadding);
			itemView = descriptionView;
		}

		// Every page fills the pager regardless of type.
		itemView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Page taps are only wired when the base class has a page-click listener; it receives the
		// container, the page position and the tapped view.
		if (mPageClickListener != null) {
			itemView.setFocusable(true);
			itemView.setClickable(true);
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPageClickListener.onPageClick(container, position, v);
				}
			});
		}

		// The mask is off in local mode and for node and tips pages. Otherwise it is on, with the
		// more mask only on image pages; like and comment are filled from the item's interfaces.
		if (itemView instanceof TrainItemMaskedView) {
			final TrainItemMaskedView mv = (TrainItemMaskedView) itemView;
			if (mIsLocal || mv instanceof TrainItemNodeView
					|| mv instanceof TrainItemTipsView) {
				mv.setMaskEnable(false);
			} else {
				mv.setMaskEnable(true);
				if (mv instanceof GalleryImageView) {
					mv.setMoreMaskEnable(true);
				} else {
					mv.setMoreMaskEnable(false);
				}

				if (item instanceof Likeable) {
					final Likeable l = (Likeable) item;
					final TextView like = mv.getLikeMask();
					// Counts show blank when null or zero and the number otherwise, so 0 shows ""
					// and 5 shows "5".
					like.setText(new StringBuilder()
							.append(l.getLikesCount() != null
									&& l.getLikesCount().intValue() != 0 ? l
									.getLikesCount() : "").toString());
					if (mOnMaskItemClickListener != null) {
						like.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mOnMaskItemClickListener.onItemLikeClick(
										mv.getMaskView(), like, l);
							}
						});
					}
					like.setSelected(l.getCurrentUserLike());
				}
				if (item instanceof Commentable) {
					final Commentable c = (Commentable) item;
					final TextView comment = mv.getCommentMask();
					comment.setText(new StringBuilder()
							.append(c.getCommentsCount() != null
									&& c.getCommentsCount().intValue() != 0 ? c
									.getCommentsCount() : "").toString());
					if (mOnMaskItemClickListener != null) {
						comment.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mOnMaskItemClickListener.onItemCommentClick(
										mv.getMaskView(), comment, c);
							}
						});
					}
					comment.setSelected(c.getCurrentUserComment());
				}
			}
		}

		// The view itself is returned as the page key, which isViewFromObject matches by equals
		// and destroyItem removes directly.
		container.addView(itemView, 0);
		return itemView;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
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
		return POSITION_NONE;
	}

	/**
	 * Uses the list's equals lookup, so it returns -1 when the note is not in the list.
	 */
	public int indexOf(Note note) {
		return mItems.indexOf(note);
	}

	public Parcelable getItem(int position) {
		return mItems.get(position);
	}

	public void setOnOperationItemClickListener(
			OnOperationItemClickListener onMaskItemClickListener) {
		mOnMaskItemClickListener = onMaskItemClickListener;
	}

	/**
	 * Each callback receives the views it needs to update, so the receiver changes state without
	 * looking up the page.
	 */
	public interface OnOperationItemClickListener {
		public void onItemLikeClick(View mMaskContainer, TextView v, Likeable l);

		public void onItemCommentClick(View mMaskContainer, TextView v,
				Commentable c);

		public void onItemMoreClick(View mMaskContainer, View v, Note note);

		public void onItemAudioPlayClick(ImageButton playView,
				ProgressBar progressBar, Note note);

		public void onItemVideoPlayClick(View playView,
				ProgressBar downloadProgressBar, VideoViewDisplay videoView,
				ProgressBar progressBar, Note note);
	}
}
