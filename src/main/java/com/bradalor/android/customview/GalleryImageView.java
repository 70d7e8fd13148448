package com.bradalor.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bradalor.android.customview.trainflow.TrainItemImageView;

/**
 * A full-screen photo page: the zoomable photo, and along the bottom the play button and
 * progress bar of the note's audio above the note's text.
 */
public class GalleryImageView extends TrainItemImageView {
	/**
	 * Null until onCreateContentView runs.
	 */
	PhotoViewWithProgress mPhotoView;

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
		FrameLayout group = new FrameLayout(getContext());
		mPhotoView = new PhotoViewWithProgress(getContext());
		group.addView(mPhotoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Added after the photo, so the audio bar is drawn over it and gets touches first.
		group.addView(createAudioBar(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return group;
	}

	public PhotoViewWithProgress getPhotoView() {
		return mPhotoView;
	}
}
