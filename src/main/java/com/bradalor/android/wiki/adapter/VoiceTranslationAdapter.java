/*
 * Shows one row per translation: the source text and the destination text, with links in both that
 * can be tapped. Each row has an expand button and a delete button. Both buttons pass the row's
 * TranslationModel to the listener set through setListener, and do nothing if no listener is set.
 * The top and bottom padding depend on whether the row is first or last.
 */
package com.bradalor.android.wiki.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.AbstractListAdapter;
import com.bradalor.android.model.wiki.TranslationModel;

import java.util.List;

public class VoiceTranslationAdapter extends AbstractListAdapter<TranslationModel> {
	
	int topPadding;
	int cellPadding;
	
	public VoiceTranslationAdapter(Context context, List<TranslationModel> content) {
		super(context, content);
		mContext = context;
		// getDimension returns a float, and the int cast drops the fraction rather than rounding
		// it.
		topPadding = (int) mContext.getResources()
				.getDimension(R.dimen.default_padding_small);
		cellPadding = (int) mContext.getResources()
				.getDimension(R.dimen.default_padding_small_small);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TranslationModel item = null;
		
		ViewHolder holder;
		
		boolean isFirstOne = false;
		if (position == 0) {
			isFirstOne = true;
		}

		boolean isLastOne = false;
		if (position == getCount() - 1) {
			isLastOne = true;
		}

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.act_voice_translation_item, null);

			holder = new ViewHolder();
			
			holder.srcTextView = (TextView) convertView.findViewById(R.id.src_info);
			
			holder.dtsTextView = (TextView) convertView.findViewById(R.id.dst_info);
			
			holder.expandButton = convertView.findViewById(R.id.expandbtn);
			
			holder.deleteButton = convertView.findViewById(R.id.deletebtn);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The first row gets topPadding above it and every other row gets cellPadding. Only the
		// last row gets topPadding below it, so a list of one row gets topPadding on both sides.
		convertView.setPadding(0, isFirstOne ? topPadding : cellPadding, 0,
				isLastOne ? topPadding : 0);

		// LinkMovementMethod lets taps on link spans in the text be handled; without it, links in
		// the text do not respond.
		holder.dtsTextView.setMovementMethod(LinkMovementMethod.getInstance());

		holder.srcTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		item = getItem(position);
		
		// dst info
		holder. dtsTextView.setText(item.getDstData());
		
		// src Info
		holder.srcTextView.setText(item.getSrcData());
		
		// tag the buttons with their model
		holder.deleteButton.setTag(item);
		// The tag is set again on every bind, so the click handlers act on the current model even
		// when the row view is reused.
		holder.expandButton.setTag(item);
	
		// expanded button
		holder.expandButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The model is read from the tapped view's tag rather than from the position, so
				// it is the model from the most recent bind.
				TranslationModel translationInfo = (TranslationModel) v.getTag();
				if (null != translationInfo && null != listener) {
					listener.onExpandViewClick(translationInfo);
				}
			}
		});

		// delete button
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TranslationModel translationInfo = (TranslationModel) v.getTag();
				if (null != translationInfo && null != listener) {
					listener.onDeleteViewClick(translationInfo);
				}
			}
		});

		return convertView;
	}
	
	private static class ViewHolder{
		public TextView srcTextView;
		public TextView dtsTextView;
		public View expandButton;
		public View deleteButton;
	}
	
	public interface OnItemOperationCallBack{
		public void onExpandViewClick(TranslationModel translationInfo);
		public void onDeleteViewClick(TranslationModel translationInfo);
	}
	
	/**
	 * When this is null, taps on the expand and delete buttons are ignored.
	 */
	private OnItemOperationCallBack listener;

	public OnItemOperationCallBack getListener() {
		return listener;
	}

	public void setListener(OnItemOperationCallBack listener) {
		this.listener = listener;
	}
	
}
