/*
 * Turns a Trip into a horizontal strip of cards for an AbsHListView. setTrip asks TripHelper for a
 * position-keyed SparseArray of model objects and also builds per-position title and place tables,
 * which callers read through getTitle and getNode. getItemViewType picks a card kind from each
 * item's class. getView then reuses or creates the matching trainflow view, binds the item, and
 * runs a shared like/comment mask pass over any TrainItemMaskedView. The mask's visibility and its
 * click callbacks come from setShowMask and setOnOperationItemClickListener, which are read only
 * while binding, so cards already on screen change only once they are rebound.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.text.Html;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.ImageViewWithProgress;
import com.bradalor.android.customview.trainflow.TrainItemDescriptionView;
import com.bradalor.android.customview.trainflow.TrainItemImageView;
import com.bradalor.android.customview.trainflow.TrainItemMaskedView;
import com.bradalor.android.customview.trainflow.TrainItemNodeView;
import com.bradalor.android.customview.trainflow.TrainItemTipsView;
import com.bradalor.android.customview.trainflow.TrainItemTripDayView;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Tip;
import com.bradalor.android.model.TipText;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Likeable;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import it.sephiroth.android.library.widget.AbsHListView;

public class TripTrainFlowHListAdapter extends BaseAdapter {

	/**
	 * Callbacks fired from the mask and audio controls of bound cards; each passes the tapped view
	 * together with the model object captured when that card was last bound.
	 */
	public interface OnOperationItemClickListener {
		public void onItemCommentClick(TextView commentTextView, Commentable commentObj);

		public void onItemLikeClick(TextView likeView, Likeable likeableObj);
		
		public void onItemAudioPlayClick(View audioPlayView, ProgressBar progressBar, Note note);

	}
	
	/**
	 * Type ids handed to the list for view reuse; together with the fallback 0 from
	 * getItemViewType they must stay below getViewTypeCount.
	 */
	private static final int VIEW_TYPE_TRIPDAY = 1;
	private static final int VIEW_TYPE_NODE = 2;
	private static final int VIEW_TYPE_PHOTO = 3;
	private static final int VIEW_TYPE_NOTE = 4;
	private static final int VIEW_TYPE_TIP = 5;
	
	Context mContext;
	LayoutInflater mInflater;
	Trip mTrip;
	/**
	 * Items from TripHelper keyed by position; mTitles and mPlaces are keyed by the running
	 * counter in parseTripTitle, starting at 0.
	 */
	SparseArray<Object> mItems;
	SparseArray<String> mTitles;
	SparseArray<Node> mPlaces;
	/**
	 * Read in getView to show or hide the mask overlay; true until setShowMask changes it.
	 */
	boolean mShowMask = true;
	/**
	 * Pixel padding applied to all four sides of every bound card.
	 */
	int childPadding;
	/**
	 * Width of fixed-width cards, also used as the fallback photo card width.
	 */
	int mDefaultItemWidth;
	OnOperationItemClickListener mOnMaskItemClickListener;
	
	

	public TripTrainFlowHListAdapter(Context context, Trip trip) {
		super();
		this.mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setTrip(trip);
		childPadding = context.getResources().getDimensionPixelSize(R.dimen.train_flow_item_default_padding);
		mDefaultItemWidth = context.getResources().getDimensionPixelSize(R.dimen.train_flow_item_default_width);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * Replaces the trip and rebuilds the items and the title and place tables together; nothing
	 * here calls notifyDataSetChanged, so an attached list is not told of the change by this
	 * method.
	 */
	public void setTrip(Trip trip) {
		this.mTrip = trip;
		mItems = TripHelper.parseTripToViewNode(mTrip);
		parseTripTitle(mTrip);
	}

	public String getTitle(int position) {
		return mTitles.get(position);
	}

	public Node getNode(int position) {
		return mPlaces.get(position);
	}

	/**
	 * Walks days, nodes and notes in order with one running key i: each day adds a "DAY n" title
	 * with no place, each node after the first in its day adds one key titled with its entry name,
	 * and each note adds one key carrying its node. For day 2 whose first node A has two notes and
	 * second node B has one, keys 0 to 4 get titles DAY2, DAY2, DAY2, DAY2: B, DAY2: B and places
	 * null, A, A, B, B.
	 */
	private void parseTripTitle(Trip trip) {
		mTitles = new SparseArray<String>();
		mPlaces = new SparseArray<Node>();
		int i = 0;
		if (trip != null) {
			for (int j = 0; j < trip.getCurrentTripDayList().size(); j++) {
				TripDay day = trip.getCurrentTripDayList().get(j);
				mTitles.put(i, "DAY" + day.getDay());
				mPlaces.put(i, null);
				i++;
				for (int k = 0; k < day.getCurrentNodeList().size(); k++) {
					Node node = day.getCurrentNodeList().get(k);
					if (k != 0) {
						mPlaces.put(i, node);
						mTitles.put(i,
								"DAY" + day.getDay() + ": "
										+ node.getEntryName());
						i++;
					}
					for (int l = 0; l < node.getCurrentNoteList().size(); l++) {
						mPlaces.put(i, node);
						mTitles.put(
								i,
								"DAY"
										+ day.getDay()
										+ (k == 0 ? ""
												: ": " + node.getEntryName()));
						i++;
					}
				}
			}
		}
		// After the days, an optional tips key is added, then exactly one closing key with no
		// place.
		if(trip.getCurrentTip() != null){
			mPlaces.put(i, null);
			mTitles.put(i, mContext.getString(R.string.read_trip_tips));
			i++;
		}
		mPlaces.put(i, null);
		// A nonzero serial next id picks the to-be-continued title; null or 0 picks the end title.
		if (trip.getSerialNextId() != null && trip.getSerialNextId() != 0) {
			mTitles.put(
					i,
					mContext.getString(R.string.read_trip_to_be_continue));
			i++;
		} else {
			mTitles.put(
					i,
					mContext.getString(R.string.read_trip_the_end));
			i++;
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Six covers ids 0 through 5: the five VIEW_TYPE constants plus the 0 returned for unmatched
	 * items.
	 */
	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = mItems.get(position);
		if (item instanceof TripDay) {
			return VIEW_TYPE_TRIPDAY;
		} else if (item instanceof Node) {
			return VIEW_TYPE_NODE;
		} else if (item instanceof Note) {
			Note note = (Note) item;
			if (note.getCurrentPhoto() != null) {
				return VIEW_TYPE_PHOTO;
			} else if (note.getCurrentVideo() != null) {
				// A note with a video but no photo shows as a text card.
				return VIEW_TYPE_NOTE;
			}else {
				return VIEW_TYPE_NOTE;
			}
		}else if(item instanceof Tip){
			return VIEW_TYPE_TIP;
		}else if(item instanceof Long){
			return VIEW_TYPE_NOTE;
		}else if("End".equals(item)){
			return VIEW_TYPE_NOTE;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = mItems.get(position);
		// Card height used to scale photo widths; read from resources on each call.
		int height = mContext.getResources().getDimensionPixelSize(
				R.dimen.train_flow_default_height);
		int vt = getItemViewType(position);
		switch (vt) {
		case VIEW_TYPE_TRIPDAY:
			if (convertView == null) {
				convertView = new TrainItemTripDayView(mContext);
				convertView.setLayoutParams(new AbsHListView.LayoutParams(mDefaultItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			if (item instanceof TripDay) {
				TripDay tripDay = (TripDay) item;
				((TrainItemTripDayView) convertView).setTripDay(tripDay);
			}
			break;
		case VIEW_TYPE_NODE:
			if (convertView == null) {
				convertView = new TrainItemNodeView(mContext);
				convertView.setLayoutParams(new AbsHListView.LayoutParams(mDefaultItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			if (item instanceof Node) {
				Node node = (Node) item;
				((TrainItemNodeView) convertView).setNode(node);
			}
			break;
		case VIEW_TYPE_PHOTO:
			if (convertView == null) {
				convertView = (TrainItemImageView) mInflater.inflate(
						R.layout.train_item_imageview, null);
			}
			if (item instanceof Note) {
				final Note note = (Note) item;
				if (note.getCurrentPhoto() != null) {
					final TrainItemImageView imageView = (TrainItemImageView) convertView;
					int imgwidth = note.getCurrentPhoto().getImageWidth();
					int imgheight = note.getCurrentPhoto().getImageHeight();
					// Keeps the photo's aspect ratio at the card height: with height 300 and an
					// 800 x 600 image, width is 300 * 800 / 600 = 400. A zero or negative result,
					// such as from a zero image width, falls back to the default width.
					int width = (int) (height  * imgwidth * 1.0f / imgheight);
					
					if(width <= 0)
						width = mDefaultItemWidth;
					imageView.setLayoutParams(new AbsHListView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
					imageView.setTextMaxLines(2);
					imageView.setText(note.getDescription());
					// Prefers the local copy of the photo; otherwise the remote URL is loaded with
					// a "-display" suffix, fading in over 100 ms.
					String url = note.getCurrentPhoto().getLocalUrl() != null ? note
							.getCurrentPhoto().getLocalUrl() : note
							.getCurrentPhoto().getUrl() + "-display";
					ImageLoaderUtils.displayPic(url,
							(ImageViewWithProgress) imageView.getContentView(),
							true, true, new FadeInBitmapDisplayer(100), false);
					// The play button and progress bar appear only when the note has audio with a
					// local or remote URL. They are hidden otherwise, so a reused card does not
					// keep a previous note's controls. The click listener captures this note and
					// is attached only when a listener has been set.
					if(note.getCurrentAudio() != null && (note.getCurrentAudio().getLocalUrl() != null || note.getCurrentAudio().getUrl() != null)){
						if(mOnMaskItemClickListener != null){
							imageView.getAudioPlayView().setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									mOnMaskItemClickListener.onItemAudioPlayClick(imageView.getAudioPlayView(), imageView.getProgressBar(), note);
								}
							});
						}
						imageView.getAudioPlayView().setVisibility(View.VISIBLE);
						imageView.getProgressBar().setVisibility(View.VISIBLE);
					}else{
						imageView.getAudioPlayView().setVisibility(View.GONE);
						imageView.getProgressBar().setVisibility(View.GONE);
					}
				}
			}
			break;
		case VIEW_TYPE_NOTE:
			if (convertView == null) {
				convertView = new TrainItemDescriptionView(mContext);
				convertView.setLayoutParams(new AbsHListView.LayoutParams(mDefaultItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				((TrainItemDescriptionView)convertView).setScrollable(false);
			}
			TrainItemDescriptionView noteView = (TrainItemDescriptionView) convertView;
			// Gravity, quote and mask are set in each branch because a reused text card can switch
			// between note text and the continuation or end markers.
			if (item instanceof Note) {
				Note note = (Note) item;
				if (note.getCurrentPhoto() == null) {
					((TrainItemDescriptionView)convertView).setTextGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
					((TrainItemDescriptionView)convertView).showQuote(true);
					((TrainItemDescriptionView)convertView).setMaskEnable(true);
					noteView.setContent(note.getDescription());
				}
			}else if (item instanceof Long) {
				((TrainItemDescriptionView)convertView).setTextGravity(Gravity.CENTER);
				((TrainItemDescriptionView)convertView).showQuote(false);
				((TrainItemDescriptionView)convertView).setMaskEnable(false);
				noteView.setContent(Html.fromHtml(mContext.getString(R.string.read_trip_item_tobecontinue)));
			} else if ("End".equals(item)) {
				((TrainItemDescriptionView)convertView).setTextGravity(Gravity.CENTER);
				((TrainItemDescriptionView)convertView).showQuote(false);
				((TrainItemDescriptionView)convertView).setMaskEnable(false);
				noteView.setContent(Html.fromHtml(mContext.getString(R.string.read_trip_item_theend)));
			}
			break;
		case VIEW_TYPE_TIP:
			if (convertView == null) {
				convertView = new TrainItemTipsView(mContext);
				convertView.setLayoutParams(new AbsHListView.LayoutParams(mDefaultItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				((TrainItemTipsView)convertView).setScrollable(false);
			}
			if(item instanceof Tip){
				Tip tip = (Tip)item;
				TrainItemTipsView tipView = (TrainItemTipsView) convertView;
				// The title carries the number of tip texts. The body joins their texts with a
				// blank line between entries and none after the last, so an empty list gives an
				// empty body.
				tipView.setTitle(String.format(mContext.getString(R.string.read_trip_item_tips_info), tip.getCurrentTipTextList().size()));
				String content = "";
				for(int i = 0 ; i < tip.getCurrentTipTextList().size(); i++){
					content += tip.getCurrentTipTextList().get(i).getText();
					if(i != tip.getCurrentTipTextList().size()-1)
						content += "\n\n";
				}
				tipView.setContent(content);
			}
		default:
			break;
		}
		// Skipped when convertView is still null, as for an unmatched item with no reused view.
		if(convertView != null){
			if(convertView instanceof TrainItemMaskedView){
				TrainItemMaskedView maskedView = (TrainItemMaskedView) convertView;
				
				// Continuation and end cards have both their mask and more-mask turned off.
				if("End".equals(item) || item instanceof Long){
					//no mask at end item
					maskedView.setMaskEnable(false);
					maskedView.setMoreMaskEnable(false);
				}else {
					// Masks are enabled only for a trip with a nonzero remote id. The overlay's
					// visibility separately follows mShowMask, and the more-mask is always off
					// here.
					maskedView.setMaskEnable(mTrip.getRemoteId() != null&& mTrip.getRemoteId() != 0);
					maskedView.setMaskViewVisibility(mShowMask ? View.VISIBLE : View.GONE);
					maskedView.setMoreMaskEnable(false);
					if (item instanceof Likeable) {
						final Likeable l = (Likeable) item;
						TextView likeView = maskedView.getLikeMask();
						// A null or 0 count shows as empty text, so 5 likes show "5" and none
						// shows nothing; the trailing + "" turns the chosen value into a String.
						// The selected state marks whether the current user already liked it.
						likeView.setText((l.getLikesCount() != null && l.getLikesCount() != 0 ? l.getLikesCount(): "")+ "");
						if(mOnMaskItemClickListener != null){
							likeView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mOnMaskItemClickListener.onItemLikeClick((TextView) v, l);
								}
							});
						}
						likeView.setSelected(l.getCurrentUserLike());
					}
					if (item instanceof Commentable) {
						final Commentable c = (Commentable) item;
						TextView commentView = maskedView.getCommentMask();
						commentView
								.setText((c.getCommentsCount() != null && c.getCommentsCount() != 0 ? c.getCommentsCount(): "")+ "");
						if(mOnMaskItemClickListener != null){
							commentView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mOnMaskItemClickListener.onItemCommentClick((TextView) v, c);
								}
							});
						}
						// Selected state marks whether the current user has already commented.
						commentView.setSelected(c.getCurrentUserComment());
					}
				}
			}
			// Padding is reapplied on every bind for all card kinds.
			convertView.setPadding(childPadding, childPadding, childPadding, childPadding);
		}
		
		return convertView;
	}
	
	public int getPositionOfItem(Object item){
		// SparseArray.indexOfValue compares with == rather than equals, so the exact instance held
		// by the adapter must be passed; the matched index is then turned back into its position
		// key.
		int index = mItems.indexOfValue(item);
		return mItems.keyAt(index);
	}
	
	/**
	 * Takes effect only for cards bound after the call.
	 */
	public void setShowMask(boolean show){
		this.mShowMask = show;
	}

	public void setOnOperationItemClickListener(OnOperationItemClickListener l) {
		mOnMaskItemClickListener = l;
	}

}
