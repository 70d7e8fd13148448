package com.bradalor.android.customview;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that remembers the URI it plays and tells a listener when playback starts,
 * pauses, stops or reaches the end.
 */
public class VideoViewDisplay extends VideoView {
	Uri mUri;
	MediaControllListener mMediaControllListener;

	public VideoViewDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is the view's only completion listener. Calling setOnCompletionListener again
		// replaces it and silences onComplete.
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mMediaControllListener != null) {
					mMediaControllListener.onComplete();
				}
			}
		});
	}

	public VideoViewDisplay(Context context) {
		this(context, null);
	}

	@Override
	public void setVideoURI(Uri uri) {
		// Recorded even when null, so getUri always reflects the latest request.
		mUri = uri;
		super.setVideoURI(uri);
	}

	public Uri getUri() {
		return mUri;
	}

	public void setMediaControllListener(MediaControllListener l) {
		mMediaControllListener = l;
	}

	@Override
	public void start() {
		// The listener is told after the call to the player, so it sees the new state.
		super.start();
		if (mMediaControllListener != null) {
			mMediaControllListener.onStart();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (mMediaControllListener != null) {
			mMediaControllListener.onPause();
		}
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		if (mMediaControllListener != null) {
			mMediaControllListener.onStop();
		}
	}

	/**
	 * onStart, onPause and onStop follow calls to this view's methods. onComplete follows the
	 * player reaching the end.
	 */
	public interface MediaControllListener {
		void onStart();

		void onPause();

		void onStop();

		void onComplete();
	}
}
