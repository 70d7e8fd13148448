package com.bradalor.android.customview.trainflow;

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
import com.bradalor.android.customview.ImageViewWithProgress;

/**
 * A photo item (layout train_item_imageview): the photo with its loading bar, and along its
 * bottom the play button and progress bar of the note's audio above the note's text.
 */
public class TrainItemImageView extends TrainItemMaskedView {
	ImageButton mAudioPlayView;
	ProgressBar mProgressBar;
	TextView mTextView;

	public TrainItemImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TrainItemImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrainItemImageView(Context context) {
		this(context, null);
	}

	@Override
	protected View onCreateContentView() {
		ImageViewWithProgress image = new ImageViewWithProgress(getContext());
		// This is added after the image and its loading bar, so the audio bar and text draw over
		// both along the bottom.
		image.addView(createAudioBar(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return image;
	}

	/** The play button and progress bar of the note's audio above the note's text. */
	protected View createAudioBar() {
		Context context = getContext();
		LinearLayout bottom = new LinearLayout(context);
		bottom.setOrientation(LinearLayout.VERTICAL);
		LinearLayout audio = new LinearLayout(context);
		audio.setGravity(Gravity.CENTER_VERTICAL);
		// Assigned here, so the getters return null until the content view is created.
		mAudioPlayView = new ImageButton(context);
		mAudioPlayView.setImageResource(R.drawable.icon_play_audio_frequency);
		audio.addView(mAudioPlayView);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Zero width with weight 1 makes the progress bar fill whatever the play button leaves.
		audio.addView(mProgressBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bottom.addView(audio);
		mTextView = new TextView(context);
		// White, because the text sits over the photo.
		mTextView.setTextColor(Color.WHITE);
		bottom.addView(mTextView);
		return bottom;
	}

	public void setTextMaxLines(int maxLines) {
		// With bottom gravity, extra lines grow upward and push the audio bar up the photo.
		mTextView.setMaxLines(maxLines);
	}

	public void setText(String text) {
		mTextView.setText(text);
	}

	public ImageButton getAudioPlayView() {
		return mAudioPlayView;
	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}
}
