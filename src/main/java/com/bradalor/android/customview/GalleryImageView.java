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
 * A full-screen photo page: the zoomable photo, and along the bottom the play button and
 * progress bar of the note's audio above the note's text.
 */
public class GalleryImageView extends TrainItemMaskedView {
	PhotoViewWithProgress mPhotoView;
	ImageButton mAudioPlayView;
	ProgressBar mProgressBar;
	TextView mTextView;

	public GalleryImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GalleryImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GalleryImageView(Context context) {
		this(context, null);
	}

	@Override
	protected View onCreateContentView() {
		Context context = getContext();
		FrameLayout group = new FrameLayout(context);
		mPhotoView = new PhotoViewWithProgress(context);
		group.addView(mPhotoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		LinearLayout bottom = new LinearLayout(context);
		bottom.setOrientation(LinearLayout.VERTICAL);
		LinearLayout audio = new LinearLayout(context);
		audio.setGravity(Gravity.CENTER_VERTICAL);
		mAudioPlayView = new ImageButton(context);
		mAudioPlayView.setImageResource(R.drawable.icon_play_audio_frequency);
		audio.addView(mAudioPlayView);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		audio.addView(mProgressBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bottom.addView(audio);
		mTextView = new TextView(context);
		mTextView.setTextColor(Color.WHITE);
		bottom.addView(mTextView);
		group.addView(bottom, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return group;
	}

	public PhotoViewWithProgress getPhotoView() {
		return mPhotoView;
	}

	public ImageButton getAudioPlayView() {
		return mAudioPlayView;
	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	public void setText(String text) {
		mTextView.setText(text);
	}
}
