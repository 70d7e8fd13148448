/*
 * Turns a trip into day sections for a list with pinned headers, then builds one row for each
 * entry. setTrip maps each day to its ordered entries: its nodes, their notes, and on the last day
 * a tip and a closing item. The section methods read counts and items back from that map by day
 * index. getItemViewType picks one of six row kinds from the entry's class and media, and
 * getItemView fills the matching layout. Taps go to the listener set through
 * setOnContentItemClickListener, along with the entry's flat list position. The trip, the entry
 * map, the list view's width and the local flag are shared by every row-binding path.
 */
package com.bradalor.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.customview.HeightFollowWidthVideoLayout;
import com.bradalor.android.customview.VideoViewDisplay;
import com.bradalor.android.model.Memo;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Tip;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Likeable;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;
import com.bradalor.android.utils.CurrencyUtils;
import com.bradalor.android.utils.DateUtils;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

/**
 * A section index is the index of its day in the trip's current day list. Section headers show the
 * day, and rows show that day's entries in the order parseTripToViewNode produced.
 */
public class TripVerticalTrainFlowAdatper extends SectionedBaseAdapter {
	
	Context mContext;
	LayoutInflater mInflater;	
	Trip mTrip;
	/**
	 * Built only by setTrip from mTrip. Lookups use TripDay as a HashMap key, so they rely on
	 * TripDay's equals and hashCode. Two days that compare equal would share one entry list.
	 */
	Map<TripDay, List<Object>> mItems;
	
	/**
	 * Only its measured width is read, to size the photo and video rows.
	 */
	ListView mListView;
	
	/**
	 * When true, edit buttons show, like and comment hide unless the trip's state is publish, and
	 * photos load through the local path.
	 */
	boolean mIsLocal;
	
	public TripVerticalTrainFlowAdatper(Context context, Trip trip, ListView listview, boolean isLocal) {
		super();
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		// Goes through setTrip so the entry map is built at construction the same way as on later
		// updates.
		setTrip(trip);
		
		mListView = listview;
		
		mIsLocal = isLocal;
		
		mDisplayer = new FadeInBitmapDisplayer(100);
	}
	
	/**
	 * Replaces the trip and rebuilds the whole entry map. Nothing here notifies the list, so the
	 * caller must refresh it after this call.
	 */
	public void setTrip(Trip trip){
		mTrip = trip;
		mItems = parseTripToViewNode(mTrip);
	}
	
	/**
	 * Static and free of adapter state, so it can run on any trip. Example: a day whose nodes are
	 * A (notes n1, n2) and B (note n3) yields [n1, n2, B, n3]. A null trip gives an empty map. A
	 * non-null trip needs a non-null day list, and each day needs a non-null node list.
	 */
	public static Map<TripDay, List<Object>> parseTripToViewNode(Trip trip) {
		Map<TripDay,List<Object>> tripItems = new HashMap<TripDay, List<Object>>();
		
		if (trip != null) {
			for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
				TripDay tripDay = trip.getCurrentTripDayList().get(i);
				
				List<Object> dayItems = new ArrayList<Object>();
				
				for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
					Node node = tripDay.getCurrentNodeList().get(j);
					// The first node of every day is not a row of its own, but its notes are still
					// added.
					if (j!=0) {
						dayItems.add(node);
					}
					
					if (node.getCurrentNoteList()!=null) {
						dayItems.addAll(node.getCurrentNoteList());
					}
				}
				// Only the last day gets the trip's tip, if there is one, followed by exactly one
				// end item.
				if (i == trip.getCurrentTripDayList().size() - 1) {
					if (trip.getCurrentTip() != null) {
						dayItems.add(trip.getCurrentTip());
					}					
					// A non-null, non-zero next id gives a "to be continued" end item that carries
					// the id. Otherwise the id is 0 and the text depends on whether the source is
					// "web", ignoring case.
					if (trip.getSerialNextId()!=null && trip.getSerialNextId().longValue()!=0) {
						dayItems.add(new TripVerticalTrainFlowActivity.EndItem(trip.getSerialNextId().longValue(), R.string.read_trip_item_tobecontinue));
					} else {						
						dayItems.add(new TripVerticalTrainFlowActivity.EndItem(0L, "web".equalsIgnoreCase(trip.getSource())?R.string.read_trip_item_theend:R.string.read_trip_item_theend_app));
					}									
				}
				
				tripItems.put(tripDay, dayItems);
			}
		}
		return tripItems;
	}
	
	/**
	 * Values run from 0 to 5 and must stay below getItemViewTypeCount, which returns 6.
	 */
	private static final int VIEW_TYPE_NODE = 0;
	private static final int VIEW_TYPE_PHOTO= 1;
	private static final int VIEW_TYPE_VIDEO= 2;
	private static final int VIEW_TYPE_NOTE = 3;
	private static final int VIEW_TYPE_TIP = 4;
	private static final int VIEW_TYPE_END = 5;
	
	/**
	 * Returns null when the map, the trip or its day list is missing, or when the section is past
	 * the end. The day comes from the trip's list, and the map is only checked for null.
	 */
	private TripDay getTripDay(int section){
		if (mItems!=null && mTrip != null && mTrip.getCurrentTripDayList()!=null && mTrip.getCurrentTripDayList().size()>section) {
			return mTrip.getCurrentTripDayList().get(section);
		}
		return null;
	}
	
	/**
	 * Turns a flat list position, headers included, into its day using the base adapter's section
	 * lookup.
	 */
	public TripDay getTripDayByPosition(int position){
		int section = getSectionForPosition(position);
		return getTripDay(section);
	}

	@Override
	public Object getItem(int section, int position) {
		// Returns null for a missing day or an out-of-range position, so out-of-range callers get
		// null instead of an exception.
		TripDay day = getTripDay(section);
		if (day!=null && mItems.containsKey(day)) {
			List<Object> dayItems = mItems.get(day);
			if (dayItems!=null && dayItems.size()>position && position>=0) {
				return dayItems.get(position);
			}			
		}
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public int getSectionCount() {		
		// One section per day. A missing trip or day list gives no sections.
		return mTrip!=null && mTrip.getCurrentTripDayList()!=null?mTrip.getCurrentTripDayList().size():0;
	}

	@Override
	public int getCountForSection(int section) {
		// Gives the size of the day's entry list. Any missing piece, including a day with no map
		// entry, gives 0.
		if (mItems!=null && mTrip!=null && mTrip.getCurrentTripDayList()!=null && mTrip.getCurrentTripDayList().size()>section) {
			TripDay day = mTrip.getCurrentTripDayList().get(section);
			if (mItems.containsKey(day)) {
				return mItems.get(day).size();
			}
		}		
		return 0;
	}
	
	@Override
	public int getItemViewType(int section, int position) {
		// A null or unrecognised entry falls back to the node type.
		int viewType = VIEW_TYPE_NODE;		
		Object item = getItem(section, position);
		if (item instanceof Node) {
			viewType = VIEW_TYPE_NODE;
		} else if (item instanceof Note) {
			Note note = (Note) item;
			// A note with a photo becomes a photo row even if it also has a video. Video is
			// checked next, and a note with neither is a text note.
			if (note.getCurrentPhoto()!=null) {
				viewType = VIEW_TYPE_PHOTO;
			} else if (note.getCurrentVideo()!=null) {
				viewType = VIEW_TYPE_VIDEO;
			} else {
				viewType = VIEW_TYPE_NOTE;
			}
		} else if (item instanceof Tip) {
			viewType = VIEW_TYPE_TIP;
		} else if (item instanceof TripVerticalTrainFlowActivity.EndItem) {
			viewType = VIEW_TYPE_END;
		}		
		return viewType;
	}
	
	@Override
	public int getItemViewTypeCount() {
		// Must match the number of distinct VIEW_TYPE values so recycled views are never handed to
		// the wrong row kind.
		return 6;
	}
	
	/**
	 * Scans every flat position, headers included, and returns -1 for null or for an object that
	 * is not found. The scan covers the whole list, so its cost grows with the list size.
	 */
	public int getPosition(Object obj){
		if (obj!=null) {
			for (int i = 0; i < getCount(); i++) {
				// A header position matches when obj is that section's day, and any position
				// matches when obj equals the flat item there. The first match wins, so an entry
				// equal to an earlier one reports the earlier position.
				if (isSectionHeader(i) && obj.equals(getTripDay(getSectionForPosition(i)))
						|| obj.equals(getItem(i))) {
					return i;
				}
			}
			
		}

		return -1;
	}

	@SuppressLint("CutPasteId") @Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {		
		// The entry is looked up by section and position. Its flat position is found by a full
		// scan for each bound row and is -1 if not found. Every click callback below receives this
		// value.
		int viewType = getItemViewType(section, position);
		final Object item = getItem(section, position);
		final int listPosition = getPosition(item);
		switch (viewType) {
		case VIEW_TYPE_NODE:
			final Node node = (Node) item;
			NodeHolder nodeHolder = null;
			// A holder is created only together with a new view. A recycled node view brings its
			// holder in its tag, and every visible field below is set again so nothing from the
			// previous node remains.
			if (convertView==null) {
				convertView = mInflater.inflate(R.layout.trip_vertical_tf_node, null);
				nodeHolder = new NodeHolder();
				nodeHolder.nodeIcon = (ImageView) convertView.findViewById(R.id.trip_vertical_tf_node_icon);
				nodeHolder.nodeName = (TextView) convertView.findViewById(R.id.trip_vertical_tf_node_name);
				nodeHolder.nodeSummary = (TextView) convertView.findViewById(R.id.trip_vertical_tf_node_ticket_time);
				nodeHolder.nodeRate = (RatingBar) convertView.findViewById(R.id.trip_vertical_tf_node_rate);
				nodeHolder.nodeDesc = (TextView) convertView.findViewById(R.id.trip_vertical_tf_node_desc);
				nodeHolder.nodeEdit = (ImageButton) convertView.findViewById(R.id.trip_vertical_tf_node_edit);
				nodeHolder.nodeDivider = convertView.findViewById(R.id.trip_vertical_tf_node_divider);
				// Edit visibility depends only on mIsLocal, which never changes for the adapter,
				// so it is set once per new view.
				nodeHolder.nodeEdit.setVisibility(mIsLocal?View.VISIBLE:View.GONE);
				convertView.setTag(nodeHolder);
			} else {
				nodeHolder = (NodeHolder) convertView.getTag();
			}
			
			// the divider is hidden unless every note of the node is a video
			boolean hasNote = node.getCurrentNoteList()!=null && node.getCurrentNoteList().size()>0;
			// Example: notes [video, photo] break at index 1 with hasNote still true, so the
			// divider is hidden. Notes [video, video] reach the last index and set hasNote to
			// false, so the divider shows. No notes at all also shows it.
			if (hasNote) {
				for (int i = 0; i < node.getCurrentNoteList().size(); i++) {
					Note n = node.getCurrentNoteList().get(i);
					if (n.getCurrentVideo()==null) {
						break;
					}
					if (i == node.getCurrentNoteList().size() - 1) {
						hasNote = false;
					}
				}					
			}
			nodeHolder.nodeDivider.setVisibility(hasNote?View.GONE:View.VISIBLE);
			
			// A null user-entry flag counts as false when choosing the icon.
			nodeHolder.nodeIcon.setImageResource(TripHelper.getNodeTypeIconRes96(node.getEntryType(), node.getAttractionType(), node.getUserEntry()==null?false:node.getUserEntry()));
			nodeHolder.nodeName.setText(node.getEntryName());			
			if (TextUtils.isEmpty(node.getComment())) {
				nodeHolder.nodeDesc.setVisibility(View.GONE);
			} else {
				nodeHolder.nodeDesc.setVisibility(View.VISIBLE);
				nodeHolder.nodeDesc.setText(node.getComment());	
			}
			
			// The rating shows only for a positive score. Null or zero hides the bar.
			if (node.getScore()!=null && node.getScore()>0) {
				nodeHolder.nodeRate.setRating(node.getScore());
				nodeHolder.nodeRate.setVisibility(View.VISIBLE);
			} else {
				nodeHolder.nodeRate.setVisibility(View.GONE);
			}
			
			Memo m = node.getCurrentMemo();
			if (m!=null) {
				StringBuilder sb = new StringBuilder();
				// Cost needs both amount and currency, and time needs both value and unit. If
				// either half is empty, that part is left out.
				boolean showCost = !TextUtils.isEmpty(m.getPriceAmount()) && !TextUtils.isEmpty(m.getPriceCurrency());
				boolean showTime = !TextUtils.isEmpty(m.getTime()) && !TextUtils.isEmpty(m.getTimeUnit());
				if (showCost) {
					// The default label is the ticket text. Restaurant or activity, judged by
					// entry type or attraction type, uses the per-person text. Hotel, judged by
					// entry type only, uses the hotel text.
					String cost = mContext.getString(R.string.read_trip_item_ticket);
					if ("Restaurant".equalsIgnoreCase(node.getEntryType()) || "restaurant".equalsIgnoreCase(node.getAttractionType())) {
						cost = mContext.getString(R.string.read_trip_item_per_cose);
					} else if ("Activity".equalsIgnoreCase(node.getEntryType()) || "activity".equalsIgnoreCase(node.getAttractionType())) {
						cost = mContext.getString(R.string.read_trip_item_per_cose);
					} else if ("Hotel".equalsIgnoreCase(node.getEntryType())) {
						cost = mContext.getString(R.string.read_trip_item_hotel_cost);
					} 
					// The amount and the currency's short name are joined with no space, then
					// placed into the chosen format string.
					sb.append(String.format(cost, m.getPriceAmount()+CurrencyUtils.getCurrencyShortname(mContext, m.getPriceCurrency())));
				}
				
				// The separator goes in only when both parts are present, so one part alone never
				// gets a stray " | ".
				if (showCost&&showTime) {
					sb.append(" | ");
				}
				
				if (showTime) {
					// The two string arrays are parallel: the unit's index in time_unit_value
					// selects the label at the same index in time_unit_text. A unit missing from
					// the value array gives index -1, and the array access then throws.
					String unitText = mContext.getResources().getStringArray(R.array.time_unit_text)[Arrays.asList(mContext.getResources().getStringArray(R.array.time_unit_value)).indexOf(m.getTimeUnit())];
					sb.append(String.format(mContext.getString(R.string.read_trip_item_time), m.getTime()+unitText));
				}
				
				String result = sb.toString();
				// The summary is hidden when neither part was added, so no empty line takes space.
				if (!"".equals(result.trim())) {
					nodeHolder.nodeSummary.setText(result);
					nodeHolder.nodeSummary.setVisibility(View.VISIBLE);
				} else {
					nodeHolder.nodeSummary.setVisibility(View.GONE);
				}
			} else {
				nodeHolder.nodeSummary.setVisibility(View.GONE);
			}
			
			// The handler is rebuilt on every bind, so its captured item and listPosition match
			// the node now shown.
			if (mOnContentItemClickListener!=null) {
				View.OnClickListener listener = new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Only the edit button gets this handler, so only its id is handled.
						switch (v.getId()) {
						case R.id.trip_vertical_tf_node_edit:
							mOnContentItemClickListener.onItemEditClick(v, listPosition, item);
							break;
						default:
							break;
						}
					}
				};
				nodeHolder.nodeEdit.setOnClickListener(listener);
			}
			
			break;
		case VIEW_TYPE_VIDEO:
			final Note note = (Note) item;
			// Video rows ignore convertView and inflate a new layout and holder every time. The
			// media listener below is therefore always tied to this row's own player and progress
			// bar.
			convertView = mInflater.inflate(R.layout.trip_vertical_tf_video, null);
			final VideoHolder videoHolder = new VideoHolder();
			videoHolder.videoContainer = (HeightFollowWidthVideoLayout) convertView.findViewById(R.id.trip_vertical_tf_video_container);
			videoHolder.videoBg = (ImageView) convertView.findViewById(R.id.trip_vertical_tf_video_video_screenshot);
			videoHolder.video = (VideoViewDisplay) convertView.findViewById(R.id.trip_vertical_tf_video_video);
			videoHolder.play = (ImageButton) convertView.findViewById(R.id.trip_vertical_tf_video_play);
			videoHolder.progress = (ProgressBar) convertView.findViewById(R.id.trip_vertical_tf_video_progress);
			videoHolder.dldProgress = (ProgressBar) convertView.findViewById(R.id.trip_vertical_tf_video_video_download_progress);
			videoHolder.desc = (TextView) convertView.findViewById(R.id.trip_vertical_tf_video_desc);
			
			View videoOptions = convertView.findViewById(R.id.trip_vertical_tf_video_options);
			videoHolder.place = (TextView) videoOptions.findViewById(R.id.trip_vertical_tf_item_place);
			videoHolder.like = (Button) videoOptions.findViewById(R.id.trip_vertical_tf_item_like);
			videoHolder.comment = (Button) videoOptions.findViewById(R.id.trip_vertical_tf_item_comment);
			videoHolder.edit = (ImageButton) videoOptions.findViewById(R.id.trip_vertical_tf_item_edit);	
			videoHolder.edit.setVisibility(mIsLocal?View.VISIBLE:View.GONE);
			
			final VideoViewDisplay videoView = videoHolder.video;
			final ProgressBar videoProgressBar = videoHolder.progress;
			final ImageButton playView = videoHolder.play;
			final ImageView bgView = videoHolder.videoBg;
			// The listener keeps the play button, screenshot and progress bar in step with the
			// player's state. A self-posting runnable moves the bar while playback runs.
			videoHolder.video.setMediaControllListener(new VideoViewDisplay.MediaControllListener() {
				
				// Poll interval in milliseconds for the progress bar, also used as the delay
				// before the screenshot is hidden.
				int UPDATE_DURATION = 200;
				Runnable r = new Runnable() {
					
					@Override
					public void run() {
						// The runnable reschedules itself only while the player reports playing,
						// so polling ends on its own once playback halts.
						if (videoView.isPlaying()) {
							videoProgressBar.setProgress(videoView.getCurrentPosition());
							videoProgressBar.postDelayed(this, UPDATE_DURATION);
						}
					}
				};
				
				@Override
				public void onStop() {
					// Stopping is handled exactly like pausing.
					onPause();
				}
				
				@Override
				public void onStart() {
					// Starts polling. After the same 200 ms delay it hides the screenshot so the
					// player shows. The play button switches to the pause icon and becomes
					// invisible, which keeps its space.
					videoProgressBar.postDelayed(r, UPDATE_DURATION);
					bgView.postDelayed(new Runnable() {						
						@Override
						public void run() {
							bgView.setVisibility(View.GONE);							
						}
					}, UPDATE_DURATION);
					playView.setImageResource(R.drawable.icon_pause_audio_frequency);
					playView.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onPause() {					
					// Removing the poll callback stops progress updates. The play button comes
					// back with the play icon.
					videoProgressBar.removeCallbacks(r);
					playView.setImageResource(R.drawable.icon_vertica_play);
					playView.setVisibility(View.VISIBLE);					
				}
				
				@Override
				public void onComplete() {
					// Fills the bar to its maximum first, since polling ends with playback and
					// would otherwise leave the last polled value.
					videoProgressBar.setProgress(videoProgressBar.getMax());
					onPause();
				}
			});			
			convertView.setTag(videoHolder);
			
			// w/h
			int vWidth = note.getCurrentVideo().getVideoWidth();
			int vHeight = note.getCurrentVideo().getVideoHeight();
			// Example: a 1280×720 video in a list measured at 1080 with 24 px padding on each side
			// gets width 1032. Its height is 720 / 1280 × 1032 = 580.5, truncated to 580.
			videoHolder.videoContainer.setWHRatio(vWidth*1.f/vHeight);
			// Uses the list's measured width minus this row's horizontal padding, so the size is
			// only meaningful once the list has been measured.
			int videoViewWidth = mListView.getMeasuredWidth() - convertView.getPaddingLeft() - convertView.getPaddingRight();
			int videoViewHeight = (int) (vHeight*1.f/vWidth*videoViewWidth);
			// The container, the player and the screenshot all get the same size so they overlap
			// exactly.
			videoHolder.videoContainer.setLayoutParams(new LinearLayout.LayoutParams(videoViewWidth, videoViewHeight));
			videoHolder.video.setLayoutParams(new FrameLayout.LayoutParams(videoViewWidth, videoViewHeight));
			videoHolder.videoBg.setLayoutParams(new FrameLayout.LayoutParams(videoViewWidth, videoViewHeight));
			
			videoHolder.dldProgress.setTag(note);
			
			//set background
			if (note.getCurrentVideo().getLocalUrl()!=null) {
				VideoThumb.displayThumb(mContext, videoHolder.videoBg, note.getCurrentVideo().getLocalUrl());
			} else {
				String screenshotUrl = note.getCurrentVideo().getUrl() + "?vframe/jpg/offset/0/w/800/rotate/auto";				
				ImageLoaderUtils.displayPic(screenshotUrl, videoHolder.videoBg, true, true, true, Bitmap.Config.RGB_565, null, true);
			}
			
			// like and comment
			if (!mIsLocal || "publish".equalsIgnoreCase(mTrip.getState())) {
				videoHolder.like.setVisibility(View.VISIBLE);
				videoHolder.comment.setVisibility(View.VISIBLE);				
			} else {
				videoHolder.like.setVisibility(View.GONE);
				videoHolder.comment.setVisibility(View.GONE);
			}
			// A null like flag counts as not liked. Null or zero counts show as empty text, so 3
			// likes shows "3" and 0 shows nothing.
			videoHolder.like.setSelected(note.getCurrentUserLike()==null?false:note.getCurrentUserLike());
			String vlikesCount = note.getLikesCount()!=null && note.getLikesCount()!=0?note.getLikesCount()+"":"";
			String vcommentsCount = note.getCommentsCount()!=null && note.getCommentsCount()!=0?note.getCommentsCount()+"":"";
			videoHolder.like.setText(vlikesCount);
			videoHolder.comment.setText(vcommentsCount);
			
			// video
			if (note.getCurrentVideo()!=null && (note.getCurrentVideo().getLocalUrl() != null || note.getCurrentVideo().getUrl() != null)) {
				videoHolder.play.setImageResource(R.drawable.icon_vertica_play);
				videoHolder.progress.setProgress(0);
				videoHolder.progress.setMax(note.getCurrentVideo().getTimeLength()*1000);
				videoHolder.play.setVisibility(View.VISIBLE);
				videoHolder.progress.setVisibility(View.VISIBLE);				
			} else{
				videoHolder.play.setVisibility(View.GONE);
				videoHolder.progress.setVisibility(View.GONE);
			}			
			
			// place
			final Node vNode = TripHelper.getNodeOfNote(mTrip, note);
			if (vNode!=null && !TextUtils.isEmpty(vNode.getEntryName())) {
				videoHolder.place.setText(vNode.getEntryName());
				videoHolder.place.setVisibility(View.VISIBLE);
				// The padding is saved first and put back after the background changes, because
				// setting a background can replace a view's padding with the drawable's own.
				int paddingLeft = videoHolder.place.getPaddingLeft();
				int paddingTop = videoHolder.place.getPaddingTop();
				int paddingRight = videoHolder.place.getPaddingRight();
				int paddingBottom = videoHolder.place.getPaddingBottom();
				// User-made entries and hotels show as plain gray text on a transparent
				// background. Other places get the link color and a pressable background.
				if ((vNode.getUserEntry()!=null && vNode.getUserEntry()) || "Hotel".equalsIgnoreCase(vNode.getEntryType())) {
					videoHolder.place.setTextColor(mContext.getResources().getColor(R.color.font_gray_2));
					videoHolder.place.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
				} else {
					videoHolder.place.setTextColor(mContext.getResources().getColor(R.color.font_link));
					videoHolder.place.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_bg_location_item));
				}
				videoHolder.place.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			} else {
				videoHolder.place.setVisibility(View.INVISIBLE);				
			}
			
			// One handler serves six views and tells them apart by view id.
			if (mOnContentItemClickListener!=null) {
				View.OnClickListener listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.trip_vertical_tf_item_place:
							mOnContentItemClickListener.onItemPlaceClick(v, listPosition, vNode);
							break;
						case R.id.trip_vertical_tf_item_like:
							mOnContentItemClickListener.onItemLikeClick(v, listPosition, note);
							break;
						case R.id.trip_vertical_tf_item_comment:
							mOnContentItemClickListener.onItemCommentClick(v, listPosition, note);
							break;
						case R.id.trip_vertical_tf_item_edit:
							mOnContentItemClickListener.onItemEditClick(v, listPosition, item);
							break;
						case R.id.trip_vertical_tf_video_play:
							mOnContentItemClickListener.onItemVideoPlayClick(v, videoHolder.dldProgress, videoHolder.video, videoHolder.progress, listPosition, note);
							break;
						// A tap on the container reports the note as content. This case then runs
						// into default, which only breaks.
						case R.id.trip_vertical_tf_video_container:
							mOnContentItemClickListener.onItemContentClick(v, listPosition, item);
						default:
							break;
						}
					}
				};
				videoHolder.videoContainer.setOnClickListener(listener);
				videoHolder.play.setOnClickListener(listener);
				videoHolder.place.setOnClickListener(listener);
				videoHolder.like.setOnClickListener(listener);
				videoHolder.comment.setOnClickListener(listener);
				videoHolder.edit.setOnClickListener(listener);				
			}
			
			if (TextUtils.isEmpty(note.getDescription())) {
				videoHolder.desc.setVisibility(View.GONE);
			} else {
				videoHolder.desc.setVisibility(View.VISIBLE);
				videoHolder.desc.setText(note.getDescription());
			}
			
			break;
		case VIEW_TYPE_PHOTO:
			final Note pNote = (Note) item;
			PhoteHolder pHolder = null;
			// Unlike video rows, photo rows reuse a recycled view and its holder from the tag.
			if (convertView==null) {
				convertView = mInflater.inflate(R.layout.trip_vertical_tf_photo, null);
				pHolder = new PhoteHolder();
				pHolder.photo = (HeightFollowWidthImageView) convertView.findViewById(R.id.trip_vertical_tf_photo_img);
				pHolder.play = (ImageButton) convertView.findViewById(R.id.trip_vertical_tf_photo_play);
				pHolder.progress = (ProgressBar) convertView.findViewById(R.id.trip_vertical_tf_photo_progress);
				pHolder.desc = (TextView) convertView.findViewById(R.id.trip_vertical_tf_photo_desc);
				
				View pOptions = convertView.findViewById(R.id.trip_vertical_tf_photo_options);
				pHolder.place = (TextView) pOptions.findViewById(R.id.trip_vertical_tf_item_place);
				pHolder.like = (Button) pOptions.findViewById(R.id.trip_vertical_tf_item_like);
				pHolder.comment = (Button) pOptions.findViewById(R.id.trip_vertical_tf_item_comment);
				pHolder.edit = (ImageButton) pOptions.findViewById(R.id.trip_vertical_tf_item_edit);
				pHolder.edit.setVisibility(mIsLocal?View.VISIBLE:View.GONE);
				// In local mode the photo's own loading bar is hidden once, when the view is
				// created.
				if (mIsLocal) {
					pHolder.photo.getProgressBar().setVisibility(View.GONE);
				}
				
				convertView.setTag(pHolder);
			} else {
				pHolder = (PhoteHolder) convertView.getTag();
			}
			
			// w/h
			int imgwidth = pNote.getCurrentPhoto().getImageWidth();
			int imgheight = pNote.getCurrentPhoto().getImageHeight();
			pHolder.photo.setWHRatio(imgwidth*1.f/imgheight);
			int itemWidth = mListView.getMeasuredWidth()-convertView.getPaddingLeft()-convertView.getPaddingRight();
			int itemHeight = (int) (imgheight*1.f/imgwidth*itemWidth);
			pHolder.photo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
			
			// play
			boolean hasAudio = pNote.getCurrentAudio()!=null && (pNote.getCurrentAudio().getLocalUrl()!=null||pNote.getCurrentAudio().getUrl()!=null);
			if (hasAudio) {
				pHolder.play.setImageResource(R.drawable.icon_play_audio_frequency);
				pHolder.play.setVisibility(View.VISIBLE);	
				pHolder.progress.setProgress(0);
				pHolder.progress.setVisibility(View.VISIBLE);				
			} else {
				pHolder.play.setVisibility(View.GONE);
				pHolder.progress.setVisibility(View.GONE);
			}
			
			//load photo
			boolean isLocalUrl = pNote.getCurrentPhoto().getLocalUrl()!=null;
			// A local URL is used as is. Otherwise "-display" is appended to the remote URL.
			String url = isLocalUrl?pNote.getCurrentPhoto().getLocalUrl():pNote.getCurrentPhoto().getUrl()+"-display";
			// Local mode loads into the wrapper's inner ImageView and tags that ImageView. Remote
			// mode below loads into the wrapper and tags the wrapper. Each check reads its own
			// tag.
			if (mIsLocal) {
				ImageView img = pHolder.photo.getImageView();
				// Skips a reload when the view already holds this URL, so rebinding the same photo
				// while scrolling does not restart loading.
				if (url!=null && !url.equals(img.getTag())) {
					ImageLoaderUtils.displayPic(url, img, true, !isLocalUrl, true, Bitmap.Config.RGB_565, null, null, true);
					img.setTag(url);
				}
				if ("publish".equalsIgnoreCase(mTrip.getState())) {
					pHolder.like.setVisibility(View.VISIBLE);
					pHolder.comment.setVisibility(View.VISIBLE);					
				} else {
					pHolder.like.setVisibility(View.GONE);
					pHolder.comment.setVisibility(View.GONE);
				}
			} else {
				// The wrapper's loading bar is reset to 0 before a possible new load.
				pHolder.photo.getProgressBar().setProgress(0);
				final View photoPlayView = pHolder.play;
				if (url!=null && !url.equals(pHolder.photo.getTag())) {
					// A loading listener is passed only when there is audio. It hides the play
					// button while the image loads and shows it again when loading completes.
					ImageLoaderUtils.displayPic(url, pHolder.photo, true, true, true, Bitmap.Config.RGB_565, null, hasAudio?new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							photoPlayView.setVisibility(View.GONE);
						}

						// Failure and cancellation leave the play button as it is, which means
						// hidden once loading has started.
						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							photoPlayView.setVisibility(View.VISIBLE);							
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					}:null,true);
					pHolder.photo.setTag(url);
				}
				// Remote trips always show like and comment on photos.
				pHolder.like.setVisibility(View.VISIBLE);
				pHolder.comment.setVisibility(View.VISIBLE);	
			}
			
			// like comment
			pHolder.like.setSelected(pNote.getCurrentUserLike()==null?false:pNote.getCurrentUserLike());
			String plikesCount = pNote.getLikesCount()!=null && pNote.getLikesCount()!=0?pNote.getLikesCount()+"":"";
			String pcommentsCount = pNote.getCommentsCount()!=null && pNote.getCommentsCount()!=0?pNote.getCommentsCount()+"":"";
			pHolder.like.setText(plikesCount);
			pHolder.comment.setText(pcommentsCount);
			
			// place
			final Node pNode = TripHelper.getNodeOfNote(mTrip, pNote);
			if (pNode!=null && !TextUtils.isEmpty(pNode.getEntryName())) {
				pHolder.place.setText(pNode.getEntryName());
				pHolder.place.setVisibility(View.VISIBLE);
				int paddingLeft = pHolder.place.getPaddingLeft();
				int paddingTop = pHolder.place.getPaddingTop();
				int paddingRight = pHolder.place.getPaddingRight();
				int paddingBottom = pHolder.place.getPaddingBottom();
				if ((pNode.getUserEntry()!=null && pNode.getUserEntry()) || "Hotel".equalsIgnoreCase(pNode.getEntryType())) {
					pHolder.place.setTextColor(mContext.getResources().getColor(R.color.font_gray_2));
					pHolder.place.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
				} else {
					pHolder.place.setTextColor(mContext.getResources().getColor(R.color.font_link));
					pHolder.place.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_bg_location_item));
				}
				pHolder.place.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			} else {
				pHolder.place.setVisibility(View.INVISIBLE);				
			}
			
			// event listener
			if (mOnContentItemClickListener!=null) {
				// A final copy of the holder so the handler can reach the photo's bars on click.
				final PhoteHolder holder = pHolder;
				View.OnClickListener listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.trip_vertical_tf_item_place:
							mOnContentItemClickListener.onItemPlaceClick(v, listPosition, pNode);
							break;
						case R.id.trip_vertical_tf_item_like:
							mOnContentItemClickListener.onItemLikeClick(v, listPosition, pNote);
							break;
						case R.id.trip_vertical_tf_item_comment:
							mOnContentItemClickListener.onItemCommentClick(v, listPosition, pNote);
							break;
						case R.id.trip_vertical_tf_item_edit:
							mOnContentItemClickListener.onItemEditClick(v, listPosition, item);
							break;
						case R.id.trip_vertical_tf_photo_img:
							mOnContentItemClickListener.onItemContentClick(v, listPosition, item);
							break;
						case R.id.trip_vertical_tf_photo_play:
							// Passes the photo's own loading bar as the audio load bar and the
							// row's bar as the playback bar.
							mOnContentItemClickListener.onItemAudioPlayClick(v, holder.photo.getProgressBar(), holder.progress, listPosition, pNote);
							break;
						default:
							break;
						}
					}
				};
				// One handler serves six views and tells them apart by view id.
				pHolder.photo.setOnClickListener(listener);
				pHolder.play.setOnClickListener(listener);
				pHolder.place.setOnClickListener(listener);
				pHolder.like.setOnClickListener(listener);
				pHolder.comment.setOnClickListener(listener);
				pHolder.edit.setOnClickListener(listener);
			}
			
			// desc
			if (TextUtils.isEmpty(pNote.getDescription())) {
				pHolder.desc.setVisibility(View.GONE);
			} else {
				pHolder.desc.setVisibility(View.VISIBLE);
				pHolder.desc.setText(pNote.getDescription());
			}
			
			break;
		case VIEW_TYPE_NOTE:		
			final Note dNote = (Note) item;
			NoteHolder noteHolder = null;
			if (convertView==null) {				
				convertView = mInflater.inflate(R.layout.trip_vertical_tf_note, null);
				noteHolder = new NoteHolder();
				noteHolder.note = (TextView) convertView.findViewById(R.id.trip_vertical_tf_note_desc);
				
				View nOptions = convertView.findViewById(R.id.trip_vertical_tf_note_options);
				noteHolder.place = (TextView) nOptions.findViewById(R.id.trip_vertical_tf_item_place);
				noteHolder.like = (Button) nOptions.findViewById(R.id.trip_vertical_tf_item_like);
				noteHolder.comment = (Button) nOptions.findViewById(R.id.trip_vertical_tf_item_comment);
				noteHolder.edit = (ImageButton) nOptions.findViewById(R.id.trip_vertical_tf_item_edit);		
				noteHolder.edit.setVisibility(mIsLocal?View.VISIBLE:View.GONE);
				
				convertView.setTag(noteHolder);
			} else {
				noteHolder = (NoteHolder) convertView.getTag();
			}
			
			// A text note shows only its description. The remaining steps match the photo and
			// video option rows.
			noteHolder.note.setText(dNote.getDescription());
			
			if (!mIsLocal || "publish".equalsIgnoreCase(mTrip.getState())) {
				noteHolder.like.setVisibility(View.VISIBLE);
				noteHolder.comment.setVisibility(View.VISIBLE);				
			} else {
				noteHolder.like.setVisibility(View.GONE);
				noteHolder.comment.setVisibility(View.GONE);
			}
			noteHolder.like.setSelected(dNote.getCurrentUserLike()==null?false:dNote.getCurrentUserLike());
			String notelikesCount = dNote.getLikesCount()!=null && dNote.getLikesCount()!=0?dNote.getLikesCount()+"":"";
			String notecommentsCount = dNote.getCommentsCount()!=null && dNote.getCommentsCount()!=0?dNote.getCommentsCount()+"":"";
			noteHolder.like.setText(notelikesCount);
			noteHolder.comment.setText(notecommentsCount);
			
			final Node dNode = TripHelper.getNodeOfNote(mTrip, dNote);
			if (dNode!=null && !TextUtils.isEmpty(dNode.getEntryName())) {
				noteHolder.place.setText(dNode.getEntryName());
				noteHolder.place.setVisibility(View.VISIBLE);
				int paddingLeft = noteHolder.place.getPaddingLeft();
				int paddingTop = noteHolder.place.getPaddingTop();
				int paddingRight = noteHolder.place.getPaddingRight();
				int paddingBottom = noteHolder.place.getPaddingBottom();
				if ((dNode.getUserEntry()!=null && dNode.getUserEntry()) || "Hotel".equalsIgnoreCase(dNode.getEntryType())) {
					noteHolder.place.setTextColor(mContext.getResources().getColor(R.color.font_gray_2));
					noteHolder.place.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
				} else {
					noteHolder.place.setTextColor(mContext.getResources().getColor(R.color.font_link));
					noteHolder.place.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_bg_location_item));
				}
				noteHolder.place.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			} else {
				noteHolder.place.setVisibility(View.INVISIBLE);				
			}
			
			if (mOnContentItemClickListener!=null) {
				View.OnClickListener listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.trip_vertical_tf_item_place:
							mOnContentItemClickListener.onItemPlaceClick(v, listPosition, dNode);
							break;
						case R.id.trip_vertical_tf_item_like:
							mOnContentItemClickListener.onItemLikeClick(v, listPosition, dNote);
							break;
						case R.id.trip_vertical_tf_item_comment:
							mOnContentItemClickListener.onItemCommentClick(v, listPosition, dNote);
							break;
						case R.id.trip_vertical_tf_item_edit:
							mOnContentItemClickListener.onItemEditClick(v, listPosition, item);
							break;
						default:
							break;
						}
					}
				};
				noteHolder.place.setOnClickListener(listener);
				noteHolder.like.setOnClickListener(listener);
				noteHolder.comment.setOnClickListener(listener);
				noteHolder.edit.setOnClickListener(listener);
			}
			
			break;
		case VIEW_TYPE_TIP:		
			final Tip tip = (Tip) item;
			TipHolder tipHolder = null;
			if (convertView==null) {				
				convertView = mInflater.inflate(R.layout.trip_vertical_tf_tip, null);				
				tipHolder = new TipHolder();
				tipHolder.desc = (TextView) convertView.findViewById(R.id.trip_vertical_tf_tip_desc);
				
				View tOptions = convertView.findViewById(R.id.trip_vertical_tf_tip_options);
				tipHolder.place = (TextView) tOptions.findViewById(R.id.trip_vertical_tf_item_place);
				tipHolder.like = (Button) tOptions.findViewById(R.id.trip_vertical_tf_item_like);
				tipHolder.comment = (Button) tOptions.findViewById(R.id.trip_vertical_tf_item_comment);
				tipHolder.edit = (ImageButton) tOptions.findViewById(R.id.trip_vertical_tf_item_edit);
				
				// All four option controls are hidden when a tip view is created. The bind step
				// below never shows them again.
				tipHolder.like.setVisibility(View.GONE);
				tipHolder.comment.setVisibility(View.GONE);
				tipHolder.place.setVisibility(View.GONE);
				tipHolder.edit.setVisibility(View.GONE);
				
				convertView.setTag(tipHolder);
			} else {			
				tipHolder = (TipHolder) convertView.getTag();
			}
			
			// Joins the tip's texts with a blank line between them and none at the end. For
			// example, ["a", "b", "c"] becomes "a\n\nb\n\nc".
			String content = "";
			for (int i = 0; i < tip.getCurrentTipTextList().size(); i++) {
				content += tip.getCurrentTipTextList().get(i).getText();
				if (i!=tip.getCurrentTipTextList().size()-1) {
					content+="\n\n";
				}
			}
			tipHolder.desc.setText(content);
			
			// Only the edit button receives the handler.
			if (mOnContentItemClickListener!=null) {
				View.OnClickListener listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.trip_vertical_tf_item_like:
							mOnContentItemClickListener.onItemLikeClick(v, listPosition, tip);
							break;
						case R.id.trip_vertical_tf_item_comment:
							mOnContentItemClickListener.onItemCommentClick(v, listPosition, tip);
							break;
						case R.id.trip_vertical_tf_item_edit:
							mOnContentItemClickListener.onItemEditClick(v, listPosition, item);
							break;
						default:
							break;
						}
					}
				};
				tipHolder.edit.setOnClickListener(listener);
			}
			
			break;
		case VIEW_TYPE_END:
			
			TripVerticalTrainFlowActivity.EndItem end = (TripVerticalTrainFlowActivity.EndItem) item;
			// The end row always inflates a new view and ignores convertView.
			convertView = mInflater.inflate(R.layout.trip_vertical_tf_end, null);
			TextView endView = (TextView) convertView.findViewById(R.id.trip_vertical_tf_end_desc);
			// The string resource is read as HTML, so markup in it is rendered.
			endView.setText(Html.fromHtml(mContext.getString(end.contentId)));
			// When a next id exists, the row gets a focusable, pressable background. Its padding
			// is saved and restored because setting a background can reset it.
			if (end.serialNextId>0) {
				int paddingLeft = convertView.getPaddingLeft();
                int paddingTop = convertView.getPaddingTop();
                int paddingRight = convertView.getPaddingRight();
                int paddingBottom = convertView.getPaddingBottom();
				convertView.setBackgroundResource(R.drawable.selector_transparent_btn_bg_with_focus);
				convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			}

			break;
		}
		return convertView;
	}
	
	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		// Header views are reused through the tag holder like the other reusable rows.
		DayHolder holder = null;
		if (convertView==null) {
			convertView = mInflater.inflate(R.layout.trip_vertical_tf_day, null);			
			holder = new DayHolder();
			holder.day = (TextView) convertView.findViewById(R.id.trip_vertical_tf_day_day);
			holder.date = (TextView) convertView.findViewById(R.id.trip_vertical_tf_day_date);
			holder.place = (TextView) convertView.findViewById(R.id.trip_vertical_tf_day_place);
			convertView.setTag(holder);
		} else {
			holder = (DayHolder) convertView.getTag();
		}
		
		TripDay tripDay = getTripDay(section);
		if (tripDay!=null) {
			// edit_trip_days is a format string filled with the day's number.
			holder.day.setText(String.format(mContext.getString(R.string.edit_trip_days), tripDay.getDay()));
			if (tripDay.getTripDate()!=null) {
				holder.date.setText(DateUtils.longString2(mContext, tripDay.getTripDate()));
			} else {
				// Cleared when there is no date, so a recycled header does not keep another day's
				// date.
				holder.date.setText(null);
			}			
		}
				
		return convertView;
	}
	
	/**
	 * Controls of the shared option row (place, like, comment, edit). Each content layout has this
	 * row inside its options view, and the photo, video, note and tip holders extend this class.
	 */
	static class OptionsHolder {
		protected TextView place;
		protected Button like;
		protected Button comment;
		protected ImageButton edit;
	}
	
	/**
	 * Held in a section header's tag. Day and date are filled when the header is bound.
	 */
	static class DayHolder {
		TextView day;
		TextView date;
		TextView place;
	}
	
	/**
	 * Held in a node row's tag so recycled node rows skip their view lookups.
	 */
	static class NodeHolder {
		ImageView nodeIcon;
		TextView nodeName;
		TextView nodeSummary;
		RatingBar nodeRate;	
		TextView nodeDesc;
		ImageButton nodeEdit;
		View nodeDivider;
	}
	
	/**
	 * The photo wrapper has its own ImageView and loading bar. The local loading path and the
	 * audio callback use them.
	 */
	static class PhoteHolder extends OptionsHolder {
		HeightFollowWidthImageView photo;
		ImageButton play;
		ProgressBar progress;
		
		TextView desc;		
	}	
	
	
	/**
	 * Held in the tag of a video view that is always new, since video rows are never reused.
	 */
	class VideoHolder extends OptionsHolder {
		HeightFollowWidthVideoLayout videoContainer;
		ImageView videoBg;
		VideoViewDisplay video;
		ImageButton play;
		ProgressBar progress;
		ProgressBar dldProgress;
		
		TextView desc;
	}
	
	class NoteHolder extends OptionsHolder {
		TextView note;
	}
	
	class TipHolder extends OptionsHolder {
		TextView desc;
	}
	
	
	BitmapDisplayer mDisplayer;
	
	
//	=====================interface=======================//
	
	public static interface OnContentItemClickListener{
		/**
		 * In every callback, position is the flat list position from getPosition, or -1 when the
		 * entry was not found. Content and edit clicks pass the raw entry, and place clicks pass
		 * the note's node.
		 */
		void onItemContentClick(View v, int position, Object item);
		void onItemPlaceClick(View v, int position, Object item);
		/**
		 * Notes and tips are both passed here. Notes and tips are passed to onItemCommentClick as
		 * well.
		 */
		void onItemLikeClick(View v, int position, Likeable item);
		void onItemCommentClick(View v, int position, Commentable item);
		void onItemEditClick(View v, int position, Object item);
		/**
		 * Receives the photo's loading bar and the row's playback bar so the handler can drive
		 * both for that note's audio.
		 */
		void onItemAudioPlayClick(View v, ProgressBar audioLoadProgress, ProgressBar audioProgess, int position, Note item);
		/**
		 * Receives the download bar, the player and the playback bar of that row. The media
		 * listener already set on the player updates the play button and the progress bar.
		 */
		void onItemVideoPlayClick(View v, ProgressBar videoLoadProgress, VideoViewDisplay videoView, ProgressBar videoProgess, int position, Note item);
	}
	
	
//	============================listener===========================//
	OnContentItemClickListener mOnContentItemClickListener;
	
	/**
	 * Must be set before rows are bound. Rows bound while no listener is set get no click handlers
	 * until they are bound again.
	 */
	public void setOnContentItemClickListener(OnContentItemClickListener l){
		mOnContentItemClickListener = l;
	}
	
}
