/*
 * Shows one trip entry of a destination detail: a header with the trip owner's avatar, name and
 * description, a list of the trip's notes, and a footer with the trip cover, title and summary.
 * The content comes from the "data" argument in onCreate. Header and footer are inflated in
 * onCreateView, attached to the list in onViewCreated, and then filled by initData. Tapping a note
 * opens a media viewer over all notes at that index, tapping the cover opens the trip, and tapping
 * the owner opens the user's page.
 */
package com.bradalor.android.destination.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.GeneralMediaActivity;
import com.bradalor.android.R;
import com.bradalor.android.UserActivity;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.destination.adapter.DestinationTripNoteSingleAdapter;
import com.bradalor.android.displayer.AvatarRoundDisplayer;
import com.bradalor.android.frag.PullToRefreshListFragment;
import com.bradalor.android.model.DestinationTripContent;
import com.bradalor.android.model.DestinationTripTagNote;
import com.bradalor.android.model.DestinationTripTagTrip;
import com.bradalor.android.model.GeneralMediaItem;
import com.bradalor.android.model.User;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.ArrayList;

public class DestinationDeatilTripItemFragment extends PullToRefreshListFragment implements View.OnClickListener {
	
	DestinationTripContent content;
	DestinationTripNoteSingleAdapter mAdapter;
	View headerView;
	ImageView avatar;
	TextView name;
	TextView desc;
	
	View footerView;
	HeightFollowWidthImageView coverView;
	BitmapDisplayer mBitmapDisplayer;
	TextView titleView;
	TextView summaryView;
	View hazyLayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "data" parcelable argument is required; later steps read it without a null check.
		content = getArguments().getParcelable("data");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= super.onCreateView(inflater, container, savedInstanceState);
		// Avatars are drawn round at the default normal avatar size.
		mBitmapDisplayer = new AvatarRoundDisplayer(getActivity(),getResources().getDimensionPixelSize(R.dimen.default_avatar_size_normal));
		
		headerView = inflater.inflate(
				R.layout.destination_detail_trip_item_header, null);
		footerView = inflater.inflate(
				R.layout.destination_detail_trip_item_footer
				, null);
		
		// Taps on the owner block and on the cover both go to onClick, which tells them apart by
		// view id.
		headerView.findViewById(R.id.destination_trip_note_single_header_user_layout).setOnClickListener(this);
		
		avatar = (ImageView) headerView.findViewById(R.id.destination_trip_note_single_header_avatar);
		name = (TextView) headerView.findViewById(R.id.destination_trip_note_single_header_user_name);
		desc = (TextView) headerView.findViewById(R.id.destination_trip_note_single_header_desc);
		
		coverView= (HeightFollowWidthImageView) footerView.findViewById(R.id.destination_trip_note_single_footer_cover);
		titleView = (TextView) footerView.findViewById(R.id.destination_trip_note_single_footer_name);
		summaryView = (TextView) footerView.findViewById(R.id.destination_trip_note_single_footer_summary);
		hazyLayer = footerView.findViewById(R.id.destination_trip_note_single_footer_hazy_layer);
		
		coverView.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Header and footer are added before initData sets the adapter, which older ListView
		// versions require.
		getListView().addHeaderView(headerView);
		getListView().addFooterView(footerView);
		getListView().setDivider(null);
		setListShown(true);
		
		// 禁用下拉刷新
		getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
		
		// Filling the views happens after the list is shown and pull-to-refresh is turned off.
		initData();
		
	}
	
	

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		 
		 case R.id.destination_trip_note_single_footer_cover:
			 // Nothing opens unless trip content is present.
			 if(content!=null&&content.getTrip()!=null){
					Intent in = new Intent(getActivity(),TripVerticalTrainFlowActivity.class);
					in.putExtra("clear_record", true);
					in.putExtra("trip_id", content.getTrip().getId());
					in.putExtra("from_server", true);
					in.putExtra("cover_uri",content.getTrip().getCoverImageUrl());
					in.putExtra("trip_name", content.getTrip().getName());
					in.putExtra("default_selection_id", 0);
					in.putExtra("default_selection_type", "");
					startActivity(in);
				}
			 break;

			case R.id.destination_trip_note_single_header_user_layout:
				Intent intent = new Intent(getActivity().getApplicationContext(),UserActivity.class);
				// The trip owner is passed as the "user" extra.
				intent.putExtra("user", content.getTrip().getUser());
				startActivity(intent);
				break;
		
		}
		
	}
	
	private void initData(){
		
		User user = content.getTrip().getUser();
		// The header is filled from the trip's owner; the description view is hidden when the text
		// is empty.
		ImageLoaderUtils.displayPic(user.getImage(), avatar, true, true, R.drawable.thumbnail_a_default, mBitmapDisplayer, true);
		name.setText(user.getName());
		if(TextUtils.isEmpty(content.getDesc())){
			desc.setVisibility(View.GONE);
		}else{
			desc.setText(processTextStyle(content.getDesc()));
			desc.setVisibility(View.VISIBLE);
		}
		
		// The adapter also gets the list view it will fill.
		mAdapter = new DestinationTripNoteSingleAdapter(getActivity().getApplicationContext(),content.getNotes(),
				getListView());
		getListView().setAdapter(mAdapter);
		
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			//点击list item 事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mAdapter != null){
					// Positions count header rows, so only rows holding notes pass. With one
					// header and three notes, positions 1 to 3 map to notes 0 to 2, while position
					// 0 (the header) and position 4 (the footer) are ignored.
					if(position >= getListView().getHeaderViewsCount() && position < (mAdapter.getCount() + getListView().getHeaderViewsCount())) {
							int pos = position - getListView().getHeaderViewsCount();
							DestinationTripContent noteContent = DestinationDeatilTripItemFragment.this.content;
							int initPosition = pos;
							ArrayList<GeneralMediaItem> content = new ArrayList<GeneralMediaItem>();
							// Every note becomes a media item, not just the tapped one, so the
							// viewer can page through all of them starting from the tapped index.
							for (int i = 0; i < noteContent.getNotes().size(); i++) {
								// The cast expects each note to be a DestinationTripTagNote.
								DestinationTripTagNote note = (DestinationTripTagNote) noteContent.getNotes().get(i);
								GeneralMediaItem item = new GeneralMediaItem();
								item.setCommentsCount(note.getCommentsCount());
								item.setCurrentUserComment(note.getCurrentUserComment());
								item.setNoteId(note.getId());
								item.setImageUrl(note.getPhotoUrl());
								item.setVideoUrl(note.getVideoUrl());
								item.setDesc(note.getDesc());
								item.setTripId(noteContent.getTrip().getId());
								item.setTripName(noteContent.getTrip().getName());
								content.add(item);
							}
							Intent intent = new Intent(getActivity(), GeneralMediaActivity.class);
							intent.putExtra("data", content);
							intent.putExtra("position", initPosition);
							startActivity(intent);
							getActivity().overridePendingTransition(android.R.anim.fade_in,
									android.R.anim.fade_out);
					}

				}
				
			}
			
		});
		
		initTrip();

	}
	
	
	private void initTrip() {
		if (content.getTrip() != null) {
			DestinationTripTagTrip item = content.getTrip();
			// 设置封面
			String url = item.getCoverImageUrl();
			if (ImageLoaderUtils.isHttpPath(url)) {
				// The size suffix is added only to http paths and only once, so a path ending in
				// a.jpg becomes a.jpg-600x400.
				if (!url.endsWith("-600x400")) {
					url = url + "-600x400";
				}
			}
			// The overlay stays hidden and the progress is reset until the cover finishes loading;
			// the listener shows the overlay again on completion.
			hazyLayer.setVisibility(View.GONE);
			coverView.getProgressBar().setProgress(0);
			ImageLoaderUtils.displayPic(url,coverView,
					true, true, true,Bitmap.Config.RGB_565, null,new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
							hazyLayer.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					}, true);

			// 设置标题
			String name = item.getName();
			titleView.setText(name);

			// 设置概要
			int photosCount = item.getPhotosCount();
			int day = item.getDays();
			String startDate = item.getStartDate();
			// Dashes in the start date become dots and a " | " separator is appended; a null date
			// gives an empty prefix so the format still gets its three values.
			if (startDate != null) {
				startDate = startDate.replace("-", ".") + " | ";
			} else {
				startDate = "";
			}
			summaryView.setText(String.format(
					getActivity().getString(R.string.user_home_list_trip_infos),
					startDate, day, photosCount));
		}
	}
	
	private Spanned processTextStyle(String text) {
		if (text == null) {
			return null;
		}
		// Each #...# span, hashes included, is wrapped in bold: "see #Paris# now" becomes "see
		// <b>#Paris#</b> now" before Html.fromHtml renders it.
		text = text.replaceAll("#[^#]+#", "<b>$0</b>");
		return Html.fromHtml(text);
	}
}
