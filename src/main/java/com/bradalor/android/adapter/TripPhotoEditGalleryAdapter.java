/*
 * Builds the pages of a swipeable gallery from a list of notes, one page per note. A note with a
 * current photo gets a photo page; otherwise a note with a current video gets a video page.
 * instantiateItem inflates each page, adds it to the container and returns it as its own key, so
 * isViewFromObject and destroyItem work on that same view. Taps go to the inherited page click
 * listener, while play buttons and video playback state are reported through the
 * OnMediaPlayClickListener. Because getItemPosition answers POSITION_NONE, each
 * notifyDataSetChanged rebuilds every page from the current note list.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthVideoLayout;
import com.bradalor.android.customview.VideoViewDisplay;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Photo;
import com.bradalor.android.model.Video;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class TripPhotoEditGalleryAdapter extends PagerAdapterWithPageClickeListener {

	/**
	 * Backing list read by position in instantiateItem, getCount and getNote; setContent replaces
	 * it and remoteNote shrinks it, and neither notifies the pager.
	 */
	List<Note> mNotes;
	Context mContext;
	LayoutInflater mInflater;

	public TripPhotoEditGalleryAdapter(Context context, List<Note> notes) {
		super();
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mNotes = notes;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {

		final Note note = mNotes.get(position);

		View view = null;
		Photo p = note.getCurrentPhoto();
		Video v = note.getCurrentVideo();
		if (p != null) {
			view = mInflater
					.inflate(R.layout.trip_edit_gallery_item_photo, null);
			PhotoView pv = (PhotoView) view
					.findViewById(R.id.trip_edit_gallery_item_photo_img);
			final ImageButton play = (ImageButton) view
					.findViewById(R.id.trip_edit_gallery_item_photo_play);
			if (p != null) {

				// A local copy of the photo is preferred over the remote url, and the fourth flag
				// given to displayPic is true only when the remote url is used.
				boolean isLocalUrl = p.getLocalUrl() != null;
				String url = isLocalUrl ? p.getLocalUrl() : p.getUrl();
				ImageLoaderUtils.displayPic(url, pv, true, !isLocalUrl,
						null, false);
			}
			// PhotoView handles touches itself, so taps on the photo are forwarded to the page
			// click listener through its view-tap callback.
			if (mPageClickListener != null) {
				pv.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

					@Override
					public void onViewTap(View arg0, float arg1, float arg2) {
						mPageClickListener.onPageClick(container,
								position, arg0);
					}
				});
			}

			// A note with audio shows the play button over its photo; its click passes null for
			// the progress bar argument.
			if (note.getCurrentAudio() != null) {
				play.setVisibility(View.VISIBLE);
				play.setImageResource(R.drawable.icon_play_audio_frequency);
				if (mOnMediaPlayClickListener != null) {
					play.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mOnMediaPlayClickListener.onItemAudioPlayClick(
									play, null, note);
						}
					});
				}
			} else {
				play.setVisibility(View.GONE);
			}
		} else if (v != null) {
			view = mInflater
					.inflate(R.layout.trip_edit_gallery_item_video, null);
			ImageView iv = (ImageView) view
					.findViewById(R.id.trip_edit_gallery_item_video_img);
			final VideoViewDisplay vv = (VideoViewDisplay) view
					.findViewById(R.id.trip_edit_gallery_item_video_display);
			final ImageButton play = (ImageButton) view
					.findViewById(R.id.trip_edit_gallery_item_video_play);
			HeightFollowWidthVideoLayout vc = (HeightFollowWidthVideoLayout) view
					.findViewById(R.id.trip_edit_gallery_item_video_container);
			final ProgressBar dlProgress = (ProgressBar)view.findViewById(R.id.trip_edit_gallery_item_video_dld_progress);
			int vWidth = note.getCurrentVideo().getVideoWidth();
			int vHeight = note.getCurrentVideo().getVideoHeight();
			// Multiplying by 1f forces float division, so a 1920 by 1080 video gives a ratio of
			// about 1.78 rather than the integer 1.
			vc.setWHRatio(1f * vWidth / vHeight);
			// A local video gets its thumbnail from the file through VideoThumb, while a remote
			// one loads a still frame requested by appending a query to its url.
			if (v.getLocalUrl() != null) {
				VideoThumb.displayThumb(mContext, iv, v.getLocalUrl());
			} else {
				ImageLoaderUtils
						.displayPic(
								v.getUrl()
										+ "?vframe/jpg/offset/0/w/800/rotate/auto",
								iv, true, true, null, false);
			}
			play.setImageResource(R.drawable.icon_vertica_play);
			// The click hands the button, the download progress bar and the video view to the
			// listener, with null in the locationBorad slot.
			if (mOnMediaPlayClickListener != null) {
				play.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mOnMediaPlayClickListener.onItemVideoPlayClick(play,dlProgress, vv,null,
								note);
					}
				});
			}
			// Playback state drives the play button: starting swaps in the pause icon and hides
			// the button, while stop and completion both route to onPause, which restores the play
			// icon, shows the button and reports onItemVideoPlayStop.
			vv.setMediaControllListener(new VideoViewDisplay.MediaControllListener() {

				@Override
				public void onStop() {
					onPause();
				}

				@Override
				public void onStart() {
					play.setImageResource(R.drawable.icon_pause_audio_frequency);
					play.setVisibility(View.INVISIBLE);
					if (mOnMediaPlayClickListener != null) {

						mOnMediaPlayClickListener.onItemVideoPlayStart();
					}
				}

				@Override
				public void onPause() {
					play.setImageResource(R.drawable.icon_vertica_play);
					play.setVisibility(View.VISIBLE);
					if (mOnMediaPlayClickListener != null) {

						mOnMediaPlayClickListener.onItemVideoPlayStop();
					}
				}

				@Override
				public void onComplete() {
					onPause();
				}
			});

		}
		// Every page, photo or video, also reports clicks on its root view to the page click
		// listener.
		if (mPageClickListener != null) {
			view.setFocusable(true);
			view.setClickable(true);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mPageClickListener.onPageClick(container,
							position, v);
				}
			});
		}
		// The view is added to the pager and also returned as the item key, which isViewFromObject
		// matches by equals and destroyItem removes.
		container.addView(view);
		return view;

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
		return mNotes.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view.equals(object);
	}

	/**
	 * Removes the note from the list only; the pager picks up the new size on the next
	 * notifyDataSetChanged, and POSITION_NONE then rebuilds every page.
	 */
	public void remoteNote(int position) {
		mNotes.remove(position);
	}

	/**
	 * A null list or an out-of-range position gives null instead of throwing, for example position
	 * 3 on a three-note list.
	 */
	public Note getNote(int position) {
		return mNotes != null && position >= 0 && position < mNotes.size() ? mNotes
				.get(position) : null;
	}

	/**
	 * Swaps the list used by all position lookups; pages already built keep showing the old notes
	 * until notifyDataSetChanged.
	 */
	public void setContent(List<Note> notes) {
		mNotes = notes;
	}

	/**
	 * Callbacks for page media: audio clicks come from photo pages, and the video click and
	 * start/stop events come from video pages.
	 */
	public interface OnMediaPlayClickListener {
		void onItemAudioPlayClick(ImageButton playBtn, ProgressBar dlProgress,
				Note note);

		void onItemVideoPlayClick(ImageButton playBtn, ProgressBar dlProgress, VideoViewDisplay vv,
				ProgressBar locationBorad, Note note);

		void onItemVideoPlayStart();

		void onItemVideoPlayStop();
	}

	/**
	 * Reporting every item as gone makes ViewPager destroy and re-instantiate all pages on
	 * notifyDataSetChanged, so removals and setContent become visible.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	/**
	 * Play clicks are wired only if this is set when a page is instantiated; the video start and
	 * stop events check it each time they fire.
	 */
	OnMediaPlayClickListener mOnMediaPlayClickListener;

	public void setOnMediaPlayClickListener(OnMediaPlayClickListener ompcl) {
		mOnMediaPlayClickListener = ompcl;
	}
}
