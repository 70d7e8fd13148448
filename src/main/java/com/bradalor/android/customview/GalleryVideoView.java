package com.bradalor.android.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.trainflow.TrainItemMaskedView;

/**
 * A full-screen video page: the video under its still, a play button in the middle with the
 * bar of the video's download below it (hidden until a download starts), and along the bottom
 * the note's text above the playback bar.
 */
public class GalleryVideoView extends TrainItemMaskedView {
	/**
	 * These fields are set in onCreateContentView, and the getters return null until it runs.
	 */
	VideoViewDisplay mVideoView;
	PhotoViewWithProgress mPhotoView;
	ImageButton mPlayView;
	ProgressBar mDownloadProgressBar;
	ProgressBar mProgressBar;
	TextView mDescView;

	public GalleryVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GalleryVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GalleryVideoView(Context context) {
		this(context, null);
	}

	@Override
	protected View onCreateContentView() {
		Context context = getContext();
		FrameLayout group = new FrameLayout(context);
		mVideoView = new VideoViewDisplay(context);
		group.addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mPhotoView = new PhotoViewWithProgress(context);
		// Added after the video, so the still covers it until it is hidden.
		group.addView(mPhotoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		LinearLayout center = new LinearLayout(context);
		center.setOrientation(LinearLayout.VERTICAL);
		center.setGravity(Gravity.CENTER_HORIZONTAL);
		mPlayView = new ImageButton(context);
		mPlayView.setImageResource(R.drawable.icon_vertica_play);
		center.addView(mPlayView);
		// The horizontal style shows the fraction done instead of a spinner.
		mDownloadProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// GONE, so it takes no room under the play button until a download starts.
		mDownloadProgressBar.setVisibility(View.GONE);
		center.addView(mDownloadProgressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		group.addView(center, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		LinearLayout bottom = new LinearLayout(context);
		bottom.setOrientation(LinearLayout.VERTICAL);
		mDescView = new TextView(context);
		mDescView.setTextColor(Color.WHITE);
		bottom.addView(mDescView);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bottom.addView(mProgressBar);
		// Added last, so the text and the playback bar lie over both the video and the still.
		group.addView(bottom, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return group;
	}

	public VideoViewDisplay getVideoView() {
		return mVideoView;
	}

	public PhotoViewWithProgress getPhotoView() {
		return mPhotoView;
	}

	public ImageButton getPlayView() {
		return mPlayView;
	}

	public ProgressBar getDownloadProgressBar() {
		return mDownloadProgressBar;
	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	public TextView getDescView() {
		return mDescView;
	}

	/**
	 * Needs onCreateContentView to have run first.
	 */
	public void setText(String text) {
		mDescView.setText(text);
	}
}
