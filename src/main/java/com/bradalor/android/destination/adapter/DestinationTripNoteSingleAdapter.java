/*
 * Builds ListView rows for trip notes using one of two layouts: a text-only row, or a media row
 * that shows a photo, or a still loaded from a video URL, plus an optional description.
 * getItemViewType picks the kind from which URL is set. getView inflates or reuses the matching
 * layout through a holder kept in the view's tag. Media rows are sized from the note's width and
 * height and the ListView's measured width, so the list must be measured before rows are built.
 */
package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.AbstractListAdapter;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.customview.HeightFollowWidthVideoLayout;
import com.bradalor.android.customview.VideoViewDisplay;
import com.bradalor.android.model.DestinationTripTagNote;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.List;

public class DestinationTripNoteSingleAdapter extends AbstractListAdapter<DestinationTripTagNote> {

	final static int VIEW_TYPE_TEXT = 0;
	final static int VIEW_TYPE_IMAGE = 1;
	final static int VIEW_TYPE_VIDEO = 2;

	ListView mListView;

	public DestinationTripNoteSingleAdapter(Context context, List<DestinationTripTagNote> content, ListView listView) {
		super(context, content);
		mListView = listView;
	}

	@Override
	public boolean isEmpty() {
		// Always reports non-empty, even with no items, so an empty view attached to the ListView
		// is never shown in place of this adapter's rows.
		return false;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {

		int viewType = getItemViewType(position);

		DestinationTripTagNote note = getItem(position);

		switch (viewType) {
		case VIEW_TYPE_TEXT: {
			NoteHolder noteHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.trip_vertical_tf_note, null);
				noteHolder = new NoteHolder();
				noteHolder.note = (TextView) convertView.findViewById(R.id.trip_vertical_tf_note_desc);
				View options = convertView.findViewById(R.id.trip_vertical_tf_note_options);
				// Text rows reuse a layout that has an options area, which is hidden here and
				// never shown again.
				options.setVisibility(View.GONE);
				convertView.setTag(noteHolder);
			} else {
				noteHolder = (NoteHolder) convertView.getTag();
			}

			noteHolder.note.setText(note.getDesc());

		}
			break;

		case VIEW_TYPE_IMAGE:
		case VIEW_TYPE_VIDEO: {

			PhoteHolder pHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.destination_trip_note_single_item, null);
				pHolder = new PhoteHolder();
				pHolder.photo = (HeightFollowWidthImageView) convertView.findViewById(R.id.destination_trip_note_single_img);
				pHolder.desc = (TextView) convertView.findViewById(R.id.destination_trip_note_single_desc);
				pHolder.photoContainer = convertView.findViewById(R.id.destination_trip_note_single_img_container);
				pHolder.symbol = convertView.findViewById(R.id.destination_trip_note_single_media_symbol);
				// The media badge starts hidden and is switched per row further down, because the
				// same view is reused for image and video notes.
				pHolder.symbol.setVisibility(View.GONE);
				convertView.setTag(pHolder);

			} else {
				pHolder = (PhoteHolder) convertView.getTag();
			}

			int imgwidth = note.getWidth();
			int imgheight = note.getHeight();
			// Example: a 800x600 image in a 1080px-wide list with no row padding gives a ratio of
			// 1.333 and an item height of 600 / 800 * 1080 = 810.
			pHolder.photo.setWHRatio(imgwidth * 1.0f / imgheight);
			int itemWidth = mListView.getMeasuredWidth() - convertView.getPaddingLeft() - convertView.getPaddingRight();
			int itemHeight = (int) (imgheight * 1.0f / imgwidth * itemWidth);
			pHolder.photoContainer.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));

			// Resets the progress so a recycled view does not show the previous image's load
			// progress.
			pHolder.photo.getProgressBar().setProgress(0);

			String url;
			if (viewType == VIEW_TYPE_IMAGE) {
				url = note.getPhotoUrl();
			} else {
				// Video rows load the video URL with a fixed query suffix into the same image view
				// instead of playing the video.
				url = note.getVideoUrl() + "?vframe/jpg/offset/0/w/800/rotate/auto";
			}

			pHolder.symbol.setVisibility(viewType == VIEW_TYPE_VIDEO ? View.VISIBLE : View.GONE);

			// The loaded URL is stored in the photo's tag, so a recycled row that already shows
			// this URL skips the reload and avoids flicker.
			if (url != null && !url.equals(pHolder.photo.getTag())) {

				ImageLoaderUtils.displayPic(url, pHolder.photo, true, true, true, Bitmap.Config.RGB_565, null, null, true);

				pHolder.photo.setTag(url);
			}

			// The description is hidden when empty and shown again otherwise, because a recycled
			// view may carry the other state.
			if (TextUtils.isEmpty(note.getDesc())) {
				pHolder.desc.setVisibility(View.GONE);
			} else {
				pHolder.desc.setVisibility(View.VISIBLE);
				pHolder.desc.setText(note.getDesc());
			}

		}
			break;

		default:
			break;
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		DestinationTripTagNote note = getItem(position);

		// A photo URL takes precedence, so a note with both photo and video URLs becomes an image
		// row, and a note with neither becomes a text row.
		return !TextUtils.isEmpty(note.getPhotoUrl()) ? VIEW_TYPE_IMAGE : !TextUtils.isEmpty(note.getVideoUrl()) ? VIEW_TYPE_VIDEO : VIEW_TYPE_TEXT;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three VIEW_TYPE constants, which the ListView uses as indexes for
		// recycling views.
		return 3;
	}

	class NoteHolder {
		TextView note;
	}

	class VideoHolder {
		HeightFollowWidthVideoLayout videoContainer;
		VideoViewDisplay video;
		TextView desc;
		ImageButton play;
		ProgressBar dldProgress;
		ProgressBar progress;
		ImageView videoBg;

	}

	class PhoteHolder {
		TextView desc;
		HeightFollowWidthImageView photo;
		View symbol;
		View photoContainer;
	}
}
