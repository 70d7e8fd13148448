/*
 * Binds trip notes to a ListView, each row being either a text row or an image row whose width is
 * scaled so every picture shows at a fixed 125dp height. getItemViewType picks the row kind from
 * the note's photo and video URLs. getView inflates or reuses the matching layout and keeps its
 * views in a holder stored as the view tag. It then toggles the top and bottom padding views for
 * the first and last rows, sizes the image and starts an asynchronous load through
 * ImageLoaderUtils. The notes list is shared with the caller and swapped wholesale by resetData.
 */
package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.DestinationTripTagNote;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class DestinationTripNoteAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<DestinationTripTagNote> notes;
	/**
	 * Fixed row image height in pixels: 125dp becomes 250px at density 2.0, and getView derives
	 * each image width from it.
	 */
	private int height;
	
	public DestinationTripNoteAdapter(Context context,
			ArrayList<DestinationTripTagNote> notes) {
		super();
		this.context = context;
		this.notes = notes;
		height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, context.getResources().getDisplayMetrics());
	}

	/**
	 * Replaces the list reference and invalidates, so the list rebuilds every row from the new
	 * data.
	 */
	public void resetData(ArrayList<DestinationTripTagNote> notes){
		this.notes = notes;
		notifyDataSetInvalidated();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		TextViewHolder textViewHolder = null;
		// Types 1 (photo) and 2 (video) share the image layout. Because getViewTypeCount reports
		// three types, a recycled convertView comes from a row of the same type, so the tag casts
		// below match.
		if (convertView == null) {
			if(type >= 1){
				convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_detail_image_item, null);
				holder = new ViewHolder();
				holder.topPaddingView = convertView.findViewById(R.id.topPadding);
				holder.bottomPaddingView = convertView.findViewById(R.id.bottomPadding);
				holder.imageView = (ImageView)convertView.findViewById(R.id.image);
				holder.imageDesText = (TextView) convertView.findViewById(R.id.image_desc);
				holder.imageVideoSymbol = convertView.findViewById(R.id.image_symbol);
				convertView.setTag(holder);
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_note_text_item, null);
				textViewHolder = new TextViewHolder();
				textViewHolder.topPaddingView = convertView.findViewById(R.id.topPadding);
				textViewHolder.bottomPaddingView = convertView.findViewById(R.id.bottomPadding);
				textViewHolder.text = (TextView)convertView.findViewById(R.id.text);
				convertView.setTag(textViewHolder);
			}
		} else {
			if(type >=1){
				holder = (ViewHolder) convertView.getTag();
			}else{
				textViewHolder = (TextViewHolder) convertView.getTag();
			}
		}
		DestinationTripTagNote note = notes.get(position);
		boolean isfirstOne = (position == 0) ? true : false; 
		boolean islastOne = (position == getCount() - 1) ? true : false; 
		View topView,bottomView;
		if(type >= 1){
			topView = holder.topPaddingView;
			bottomView = holder.bottomPaddingView;
		}else{
			topView = textViewHolder.topPaddingView;
			bottomView = textViewHolder.bottomPaddingView;
		}
		
		// Only the first row shows top padding and only the last shows bottom padding. A
		// single-row list counts as first, so it gets top padding and no bottom padding.
		if(isfirstOne){
			topView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.GONE);
		}else{
			if(islastOne){
				topView.setVisibility(View.GONE);
				bottomView.setVisibility(View.VISIBLE);
			}else{
				topView.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
			}
		}
		if(type >= 1){
			int imageHeight = note.getHeight();
			// Keeps the note's aspect ratio at the fixed height: with height 250px and an 800x600
			// note, width = 250 / 600 * 800 = 333px.
			int width = (int) (((float)height / (float)imageHeight) * note.getWidth());
			
			// The casts assume the image and its description sit in a FrameLayout; the description
			// gets the same width so it spans the image.
			if(holder.imageView.getLayoutParams() != null){
				FrameLayout.LayoutParams linearParams = (android.widget.FrameLayout.LayoutParams) holder.imageView.getLayoutParams();
				linearParams.width = width;
				holder.imageView.setLayoutParams(linearParams);
				
				FrameLayout.LayoutParams linearParams2 = (android.widget.FrameLayout.LayoutParams) holder.imageDesText.getLayoutParams();
				linearParams2.width = width;
				holder.imageDesText.setLayoutParams(linearParams2);
			}
			ImageView img = holder.imageView;
			// Shows the placeholder with CENTER_INSIDE while loading, then switches to CENTER_CROP
			// once a bitmap arrives so the photo fills the sized box.
			ImageLoadingListener plisten = new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if(loadedImage != null){
						img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			};
			// Photo rows load the photo URL with a fixed size suffix; video rows load a still
			// through a fixed query on the video URL and show the video symbol. Both branches set
			// the symbol, so a recycled row never keeps a stale one.
			if(type == 1){
				ImageLoaderUtils.displayPic(note.getPhotoUrl()+"-250h", holder.imageView, true, true, R.drawable.small_logo, true, Bitmap.Config.RGB_565, null, plisten,true);
				holder.imageVideoSymbol.setVisibility(View.GONE);
			}else{
				ImageLoaderUtils.displayPic(note.getVideoUrl()+"?vframe/jpg/offset/0/w/150/h/150/rotate/auto", holder.imageView, true, true, R.drawable.small_logo, true, Bitmap.Config.RGB_565, null, plisten,true);
				holder.imageVideoSymbol.setVisibility(View.VISIBLE);
			}
			
			String desc = note.getDesc();
			// Hidden on a null or empty description so a recycled row doesn't keep an old caption.
			if(TextUtils.isEmpty(desc)){
				holder.imageDesText.setVisibility(View.GONE);
			}else{
				holder.imageDesText.setVisibility(View.VISIBLE);
				holder.imageDesText.setText(desc);
			}
		}else{
			textViewHolder.text.setText(note.getDesc());
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return notes.size();
	}

	@Override
	public Object getItem(int pos) {
		return notes.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public int getItemViewType(int position) {
		// A photo URL wins over a video URL. Null, empty or the literal text "null" count as
		// absent, and a note with neither becomes a text row (type 0).
		String purl = notes.get(position).getPhotoUrl();
		if (purl != null && !"null".equals(purl) && purl.length() > 0) {
			return 1;
		}
		String vurl = notes.get(position).getVideoUrl();
		if (vurl != null && !"null".equals(vurl) && vurl.length() > 0) {
			return 2;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	static class TextViewHolder {
		TextView text;
		View topPaddingView;
		View bottomPaddingView;
	}

	static class ViewHolder {
		ImageView imageView;
		TextView imageDesText;
		View topPaddingView;
		View bottomPaddingView;
		View imageVideoSymbol;
	}
}
