package com.bradalor.android.customview.youji;

import android.content.Context;
import android.widget.ImageView;

import com.bradalor.android.adapter.VideoThumb;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Photo;
import com.bradalor.android.model.Video;
import com.bradalor.android.utils.ImageLoaderUtils;

/**
 * A photo or video note of a trip, shown as its picture (a video by its first frame).
 */
public class YouJiDraggableMediaView extends ImageView {

	Note mNote;

	public YouJiDraggableMediaView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
		setAdjustViewBounds(true);
	}

	public void setNote(Note note) {
		mNote = note;
		Photo photo = note.getCurrentPhoto();
		Video video = note.getCurrentVideo();
		// A photo wins over a video. A local file is used before the uploaded URL. With neither a
		// photo nor a video, the view keeps whatever picture it showed before.
		if (photo != null) {
			ImageLoaderUtils.displayPic(photo.getLocalUrl() == null ? photo.getUrl() : photo.getLocalUrl(), this, true,
					true, null, false);
		} else if (video != null && video.getLocalUrl() != null) {
			VideoThumb.displayThumb(getContext(), this, video.getLocalUrl());
		} else if (video != null) {
			// The query asks for the frame at offset 0 as a JPEG, 800 wide, rotated automatically.
			ImageLoaderUtils.displayPic(video.getUrl() + "?vframe/jpg/offset/0/w/800/rotate/auto", this, true, true, null,
					false);
		}
	}
}
