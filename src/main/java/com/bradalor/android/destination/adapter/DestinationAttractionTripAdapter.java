/*
 * Binds trip entries to list rows, each showing the entry's comment, a "from" line built from the
 * trip's start date and user name, and a horizontal strip of the entry's notes. The adapter itself
 * handles clicks on the comment and user views, reading the row's entry back from the clicked
 * view's tag, which getView sets on every bind. A comment click opens the trip detail screen and
 * logs an analytics event, a user click opens the user screen, and a note click opens the media
 * viewer over every note of that entry.
 */
package com.bradalor.android.destination.adapter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bradalor.android.GeneralMediaActivity;
import com.bradalor.android.R;
import com.bradalor.android.UserActivity;
import com.bradalor.android.destination.DestinationDetailTripActivity;
import com.bradalor.android.model.DestinationTripContent;
import com.bradalor.android.model.DestinationTripTagNote;
import com.bradalor.android.model.GeneralMediaItem;
import com.umeng.analytics.MobclickAgent;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class DestinationAttractionTripAdapter extends ArrayAdapter<DestinationTripContent> implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user:
			//跳转到用户详情
			DestinationTripContent tripContent = (DestinationTripContent)v.getTag();
			Intent intent = new Intent(this.context.getApplicationContext(),UserActivity.class);
			intent.putExtra("user",tripContent.getTrip().getUser());
			context.startActivity(intent);
			break;
		case R.id.desc:
			//文字描述进入poi详情
			DestinationTripContent content = (DestinationTripContent)v.getTag();
			// The entry is changed in place before being passed as the "data" extra, so the
			// adapter's own item also keeps the copied comment.
			content.setDesc(content.getComment());
			
			Intent intent2 = new Intent(this.context.getApplicationContext(),DestinationDetailTripActivity.class);
			// Forwards the "name" extra from the intent that started the host activity, so the
			// detail screen gets the same name.
			intent2.putExtra("name", this.context.getIntent().getStringExtra("name"));
			intent2.putExtra("data", content);
			this.context.startActivity(intent2);
			//记录行程中找过这个景点的点击
			MobclickAgent.onEvent(context, "enter_poi_trip_item");
			break;
		}
	}

	/**
	 * Host activity used for inflating, resources and starting screens; overridePendingTransition
	 * in the note listener needs an Activity, not a plain Context.
	 */
	private FragmentActivity context;
	public DestinationAttractionTripAdapter(FragmentActivity c) {
		// Resource id 0 gives no default row layout, which works only because getView inflates its
		// own row.
		super(c,0);
		this.context = c;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.act_destination_detail_tag_content, null);
			viewHolder = new ViewHolder();
			viewHolder.desc = (TextView) convertView
					.findViewById(R.id.desc);
			viewHolder.noteView = (HListView) convertView
					.findViewById(R.id.gallery);

			viewHolder.noteView.setDividerWidth(10);
			viewHolder.user = (TextView) convertView.findViewById(R.id.user);
			// The row itself takes no clicks or focus, so taps go to the comment, user and note
			// views instead.
			convertView.setClickable(false);
			convertView.setFocusable(false);	
			
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final DestinationTripContent tripContent = getItem(position);
		String desc = tripContent.getComment();
		// A null or empty comment hides the view, so a recycled row does not keep showing the
		// previous entry's text.
		if (desc != null && desc.length() != 0) {
			viewHolder.desc.setVisibility(View.VISIBLE);
			viewHolder.desc.setText(desc);
		} else {
			viewHolder.desc.setVisibility(View.GONE);
		}
		viewHolder.desc.setTag(tripContent);
		viewHolder.desc.setOnClickListener(this);
		String date = tripContent.getTrip().getStartDate();
		String from = tripContent.getTrip().getUser().getName();
		if (date != null) {
			// For example "2014-05-01" becomes "2014.05.01 ", and the trailing space separates it
			// from the name in the formatted string; a null date becomes empty.
			date =date.replace("-",".") +" ";
		}else{
			date = "";
		}
		try {
			// Any formatting failure is swallowed and leaves the user view's old text, which on a
			// recycled row belongs to another entry.
			date = String.format(context.getResources().getString(R.string.trip_note_from), date,
					from);
			viewHolder.user.setText(date);
		} catch (Exception e) {
		}
		
		viewHolder.user.setTag(tripContent);
		viewHolder.user.setOnClickListener(this);
		ArrayList<DestinationTripTagNote> notes = tripContent.getNotes();
		if (notes != null && notes.size() != 0) {
			viewHolder.noteView.setVisibility(View.VISIBLE);
			// A recycled row reuses its note adapter through resetData instead of creating a new
			// one.
			if (viewHolder.noteView.getAdapter() == null) {
				DestinationTripNoteAdapter adapter = new DestinationTripNoteAdapter(
						this.context, notes);
				viewHolder.noteView.setAdapter(adapter);
			} else {
				DestinationTripNoteAdapter adapter = (DestinationTripNoteAdapter) viewHolder.noteView
						.getAdapter();
				adapter.resetData(notes);
			}

		} else {
			viewHolder.noteView.setVisibility(View.GONE);
		}
		
		// The listener is set again on every bind so that it captures this row's tripContent
		// rather than an earlier one.
		viewHolder.noteView
				.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ArrayList<GeneralMediaItem> items = new ArrayList<GeneralMediaItem>();
						// Builds one media item per note, in the same order, so the clicked strip
						// position also indexes the list passed to the viewer.
						for (int i = 0; i < tripContent.getNotes().size(); i++) {
							DestinationTripTagNote note = tripContent.getNotes().get(i);
							GeneralMediaItem item = new GeneralMediaItem();
							item.setCommentsCount(note.getCommentsCount());
							item.setCurrentUserComment(note.getCurrentUserComment());
							item.setNoteId(note.getId());
							item.setImageUrl(note.getPhotoUrl());
							item.setVideoUrl(note.getVideoUrl());
							item.setDesc(note.getDesc());
							item.setTripId(tripContent.getTrip().getId());
							item.setTripName(tripContent.getTrip().getName());
							items.add(item);
						}
						
						Intent intent = new Intent(context,
								GeneralMediaActivity.class);
						intent.putExtra("data", items);
						intent.putExtra("position",position);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						context.overridePendingTransition(
								android.R.anim.fade_in, android.R.anim.fade_out);
					}
				});

		return convertView;
	}

	static class ViewHolder {
		TextView desc;
		TextView user;
		View infoBtn;
		HListView noteView;
	}
	
}
