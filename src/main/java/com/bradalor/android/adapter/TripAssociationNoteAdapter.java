/*
 * Backs a horizontal list of square cells that show a trip's notes, each as a photo, a video
 * thumbnail with a symbol, or the note's text, and tracks which notes the user has selected.
 * getView fills each cell from its Note and the shared selection set. toggleSelection flips a
 * note's membership and updates an already shown cell in place. The remaining methods edit
 * mContent directly, with addItemByRowOrder keeping notes ordered by row order.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;
import com.bradalor.android.customview.youji.YouJiDraggableNoteView;
import com.bradalor.android.model.Note;
import com.bradalor.android.utils.ImageLoaderUtils;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TripAssociationNoteAdapter extends AbstractListAdapter<Note> {
	
	/**
	 * Cell edge in pixels, used as both width and height of every cell so cells are square.
	 */
	int mSize;
	/**
	 * Membership relies on Note's equals and hashCode; read by getView and changed here only by
	 * toggleSelection.
	 */
	private Set<Note> mSelected = new HashSet<Note>();

	public TripAssociationNoteAdapter(Context context, List<Note> content) {
		super(context, content);
		mSize = (int) context.getResources().getDimensionPixelSize(R.dimen.trip_photo_ass_photo_size);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Note item =	getItem(position);
		ViewHolder holder;
		// New cells cache their child views in a ViewHolder tag, and recycled cells reuse it;
		// AbsHListView layout params are needed because the parent is that horizontal list.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.draggable_selectable_photo_item, null);
			holder = new ViewHolder();
			holder.mNote  = (YouJiDraggableNoteView) convertView.findViewById(R.id.draggable_selectable_item_note);
			holder.mImage = (HeightFollowWidthImageViewNoProgress)convertView.findViewById(R.id.draggable_selectable_item_photo);
			holder.mSelectedImg = convertView.findViewById(R.id.draggable_selectable_item_selected);
			holder.mVideoSymbol = convertView.findViewById(R.id.draggable_selectable_item_video_symbol);
			holder.mNum = (TextView)convertView.findViewById(R.id.draggable_selectable_item_num);
			holder.mImage.setLayerType(HeightFollowWidthImageViewNoProgress.LAYER_TYPE_SOFTWARE, null);
			holder.mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
			convertView.setLayoutParams(new AbsHListView.LayoutParams(mSize,mSize));
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Checked in order: photo, then video, then text note. Each branch resets the note view,
		// image and video symbol visibility, since a recycled cell may still show the previous
		// item's layout.
		if(item.getCurrentPhoto() != null){
			// The local file wins; the remote URL is used only when no local path is recorded.
			final String imgUrl = item.getCurrentPhoto().getLocalUrl() == null ? item.getCurrentPhoto().getUrl() : item.getCurrentPhoto().getLocalUrl();
			ImageLoaderUtils.displayPic(imgUrl, holder.mImage, true, true, null, false);
			holder.mNote.setVisibility(View.GONE);
			holder.mImage.setVisibility(View.VISIBLE);
			holder.mVideoSymbol.setVisibility(View.GONE);
		} else if (item.getCurrentVideo() != null) {
			holder.mNote.setVisibility(View.GONE);
			holder.mImage.setVisibility(View.VISIBLE);
			holder.mVideoSymbol.setVisibility(View.VISIBLE);
			// A local video gets a thumbnail built from the file; otherwise a still frame is
			// requested from the remote URL through the appended query.
			if (item.getCurrentVideo().getLocalUrl() != null) {
				Bitmap b = ThumbnailUtils.createVideoThumbnail(item.getCurrentVideo().getLocalUrl(),
						MediaStore.Video.Thumbnails.MINI_KIND);
				holder.mImage.setImageBitmap(b);
			} else {
				String screenshotUrl = item.getCurrentVideo().getUrl() + "?vframe/jpg/offset/0/w/800/rotate/auto";
				ImageLoaderUtils.displayPic(screenshotUrl, holder.mImage, true, true, null, false);
			}
		} else {
			// 笔记的显示
			holder.mNote.setText(item.getDescription());
			holder.mNote.setNote(item);
			holder.mImage.setVisibility(View.GONE);
			holder.mNote.setVisibility(View.VISIBLE);
			holder.mVideoSymbol.setVisibility(View.GONE);
		}
		if(mSelected.contains(item)) {
			holder.mSelectedImg.setVisibility(View.VISIBLE);
		}else {
			holder.mSelectedImg.setVisibility(View.GONE);
		}
		// INVISIBLE hides the count label while keeping its layout space.
		holder.mNum.setVisibility(View.INVISIBLE);
		convertView.setVisibility(View.VISIBLE);
		return convertView;
	}
	
	/**
	 * Returns the live set, so a caller that modifies it changes the adapter's selection.
	 */
	public Set<Note> getSelectioned() { return mSelected; }
	
	/**
	 * Updates the marker on the given view at once, without a list refresh; view must be a cell
	 * from getView so its tag is a ViewHolder.
	 */
	public void toggleSelection(View view, int position) {
		Note item =	mContent.get(position);
		if(mSelected.contains(item)) {
			mSelected.remove(item);
			((ViewHolder)view.getTag()).mSelectedImg.setVisibility(View.GONE);
		}else {
			mSelected.add(item);
			((ViewHolder)view.getTag()).mSelectedImg.setVisibility(View.VISIBLE);
		}
	}
	
	public static class ViewHolder {
		public HeightFollowWidthImageViewNoProgress mImage;
		public YouJiDraggableNoteView mNote;
		public View mSelectedImg;
		public View mVideoSymbol;
		public TextView mNum;
	}
	
	// FOR OPERATING

	public void remove(Object object) {
		if (this.mContent != null) {
			mContent.remove(object);
		}
	}

	/**
	 * Inserts before the first note whose row order is greater, stepping past notes with none;
	 * equal row orders place the new item after existing ones. For [1, 3, null, 5] and a new 4,
	 * index reaches 3 and stops at 5, giving [1, 3, null, 4, 5]. An item without row order is
	 * appended.
	 */
	public void addItemByRowOrder(Note item) {
		if(this.mContent != null){
			if (item.getRowOrder() != null) {
				int rowOrder = item.getRowOrder();
				int index = 0;
				for (int i = 0; i < mContent.size(); i ++) {
					Note nTmp = mContent.get(i);
					if (nTmp.getRowOrder() != null) {
						int rowOrderTmp = nTmp.getRowOrder().intValue();
						if (rowOrderTmp > rowOrder) break;
					}
					index ++;
				}
				mContent.add(index, item);
			} else {
				mContent.add(item);
			}
		}
	}
	
	/**
	 * Gives 0 when there is no list, otherwise the list's index, -1 if absent.
	 */
	public int indexOf(Object object) {
        int index = 0;
		if (this.mContent != null) {
			index = mContent.indexOf(object);
		}
		return index;
	}
}
