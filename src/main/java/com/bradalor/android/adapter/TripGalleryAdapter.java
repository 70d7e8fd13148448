/*
 * Builds one full-screen page view for each entry of a trip's flattened item list, choosing the
 * kind of view by the entry's runtime type: a day header, a node, a note shown as photo, video or
 * text, a tips list, a Long continuation marker or the "End" string marker. setTrip rebuilds that
 * list through TripHelper, and getCount and instantiateItem read it by pager position. Each page
 * can forward taps to the page click listener inherited from the superclass. Masked pages also get
 * like, comment, more and audio controls whose clicks go to OnOperationItemClickListener. Most of
 * those controls are wired only if the listener is already set when the page is built.
 */
package com.bradalor.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.GalleryImageView;
import com.bradalor.android.customview.trainflow.TrainItemDescriptionView;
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

public class TripGalleryAdapter extends PagerAdapterWithPageClickeListener {
	Context mContext;
	Trip mTrip;
	/**
	 * Entries are fetched with get(position) while getCount returns size(), so each page position
	 * is used directly as a key.
	 */
	SparseArray<Object> mItems;
	OnOperationItemClickListener mOnMaskItemClickListener;
	/**
	 * Read once in the constructor and applied to the content view of every page kind.
	 */
	int textCchildPadding ;
	
	public TripGalleryAdapter(Context context, Trip trip) {
		mContext = context;
		textCchildPadding = context.getResources().getDimensionPixelSize(R.dimen.train_flow_item_text_padding_fullscreen);
		setTrip(trip);
	}
	
	public void setTrip(Trip trip) {
		mTrip = trip;
		// Replaces the whole item list but does not notify the pager itself; because
		// getItemPosition returns POSITION_NONE, a later notifyDataSetChanged rebuilds every page
		// from the new list.
		mItems = TripHelper.parseTripToViewNode(mTrip);
	}

	@SuppressLint("NewApi")
	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		Object item = mItems.get(position);
		View itemView = null;
		if (item instanceof TripDay) {
			TrainItemTripDayView dayView = new TrainItemTripDayView(mContext);
			dayView.setDayViewTextAppearance(R.style.TextStyle1);
			dayView.setDateViewTextAppearance(R.style.TextStyle3);
			dayView.setDayViewTextColor(mContext.getResources().getColor(
					R.color.font_red_1));
			dayView.setTripDay((TripDay) item);

			dayView.setBackgroundColor(mContext.getResources().getColor(
					android.R.color.holo_blue_light));
			dayView.getContentView().setPadding(textCchildPadding, textCchildPadding, textCchildPadding, textCchildPadding);
			itemView = dayView;
		} else if (item instanceof Node) {
			TrainItemNodeView nodeView = new TrainItemNodeView(mContext);
			nodeView.setNameViewTextAppearance(R.style.TextStyle2_Bold);
			nodeView.setDescViewTextAppearance(R.style.TextStyle3);
			nodeView.setTicketTimeViewTextAppearance(R.style.TextStyle5);
			nodeView.setNode((Node) item);
			nodeView.getContentView().setPadding(textCchildPadding, textCchildPadding, textCchildPadding, textCchildPadding);
			itemView = nodeView;
		} else if (item instanceof Note) {
			final Note note = (Note) item;
			// A photo takes precedence over a video, and a note with neither falls back to a plain
			// text page.
			if (note.getCurrentPhoto() != null) {
				final GalleryImageView imageView = new GalleryImageView(
						mContext);
				boolean isLocalImageFile = note.getCurrentPhoto()
						.getLocalUrl() != null;
				// A local file path is used as is; otherwise the remote URL gets "-o" appended, so
				// a remote url "abc" with no local copy loads "abc-o".
				String url = note.getCurrentPhoto().getLocalUrl() != null ? note
						.getCurrentPhoto().getLocalUrl() : note
						.getCurrentPhoto().getUrl() + "-o";
				ImageLoaderUtils.displayPic(url, imageView.getPhotoView(),
						true, !isLocalImageFile, null, false);
				imageView.setText(note.getDescription());
				
				// The more-mask listener is attached only if the operation listener exists at
				// build time, so setting it later leaves already built pages without this click.
				if (mOnMaskItemClickListener != null) {
					imageView.getMoreMask().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnMaskItemClickListener.onItemMoreClick(imageView.getMaskView(),imageView.getMoreMask(), note);
						}
					});
				}
				
				// The play button and progress bar appear only when the note has audio with a
				// local or a remote URL. The listener is checked at click time, so it may be set
				// after the page is built.
				if (note.getCurrentAudio() != null && (note.getCurrentAudio().getLocalUrl() != null || note.getCurrentAudio().getUrl() != null)) {
					imageView.getAudioPlayView().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (mOnMaskItemClickListener != null) {
								mOnMaskItemClickListener.onItemAudioPlayClick(imageView.getAudioPlayView(),imageView.getProgressBar(), note);
							}
						}
					});
					imageView.getAudioPlayView().setVisibility(View.VISIBLE);
					imageView.getProgressBar().setVisibility(View.VISIBLE);
				} else {
					imageView.getAudioPlayView().setVisibility(View.GONE);
					imageView.getProgressBar().setVisibility(View.GONE);
				}
				
				itemView = imageView;
			} else if (note.getCurrentVideo() != null) {
				// A video note gets a bare GalleryImageView with no picture, text or listeners set
				// here.
				final GalleryImageView imageView = new GalleryImageView(
						mContext);
				itemView = imageView;
			} else {
				TrainItemDescriptionView descView = new TrainItemDescriptionView(
						mContext);
				descView.setTextViewTextAppearance(R.style.TextStyle3);
				descView.setContent(note.getDescription());
				descView.getContentView().setPadding(textCchildPadding, textCchildPadding, textCchildPadding, textCchildPadding);
				itemView = descView;
			}
		} else if (item instanceof Tip) {
			final Tip tip = (Tip) item;
			TrainItemTipsView tipsView = new TrainItemTipsView(mContext);
			tipsView.setTitleTextAppearance(R.style.TextStyle2);
			tipsView.setDetailTextAppearance(R.style.TextStyle3);
			// The title is formatted with the number of tip texts.
			tipsView.setTitle(String.format(mContext.getString(R.string.read_trip_item_tips_info), tip.getCurrentTipTextList()
					.size()));
			String content = "";
			// Joins the tip texts with a blank line between them and none after the last, so texts
			// a, b, c give "a\n\nb\n\nc". An empty list leaves content as "".
			for (int i = 0; i < tip.getCurrentTipTextList().size(); i++) {
				content += ((TipText) tip.getCurrentTipTextList().get(i)).getText();
				if (i!=tip.getCurrentTipTextList().size()-1) {
					content += "\n\n";
				}
			}
			tipsView.setContent(content);
			tipsView.setScrollable(true);
			tipsView.getContentView().setPadding(textCchildPadding, textCchildPadding, textCchildPadding, textCchildPadding);
			// Only the bottom padding is changed, set to 20 pixels; the other three sides keep
			// their current values.
			tipsView.getTitleView().setPadding(tipsView.getTitleView().getPaddingLeft(), tipsView.getTitleView().getPaddingTop(), tipsView.getTitleView().getPaddingRight(), 20);
			itemView = tipsView;
		}  else if (item instanceof Long) {
			TrainItemDescriptionView descView = new TrainItemDescriptionView(
					mContext);
			descView.setContent(Html.fromHtml(mContext.getString(R.string.read_trip_item_tobecontinue_full)));
			descView.setScrollable(false);
			descView.setTextGravity(Gravity.CENTER);
			descView.showQuote(false);
			descView.setMaskEnable(false);
			descView.getContentView().setPadding(textCchildPadding, textCchildPadding, textCchildPadding, textCchildPadding);
			itemView = descView;
		} else if (item.equals("End")) {
			TrainItemDescriptionView descView = new TrainItemDescriptionView(
					mContext);
			descView.setContent(Html.fromHtml(mContext.getString(R.string.read_trip_item_theend_full)));
			descView.setScrollable(false);
			descView.setTextGravity(Gravity.CENTER);
			descView.showQuote(false);
			descView.setMaskEnable(false);
			descView.getContentView().setPadding(textCchildPadding, textCchildPadding, textCchildPadding, textCchildPadding);
			itemView = descView;
		}
		// Each page fills the whole pager.
		itemView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The click handler captures container and position so the listener learns which page was
		// tapped.
		if (mPageClickListener != null) {
			itemView.setFocusable(true);
			itemView.setClickable(true);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPageClickListener.onPageClick(container, position, v);
				}
			});
		}
		
		/**
		 * enable operation mask
		 */
		if (itemView instanceof TrainItemMaskedView) {
			final TrainItemMaskedView mv = (TrainItemMaskedView) itemView;
			// Operation masks are enabled only when the trip's remote id is non-null and nonzero.
			mv.setMaskEnable(mTrip.getRemoteId() !=null && mTrip.getRemoteId()!=0l);
			// Only photo and video pages, which are GalleryImageView instances, show the more
			// mask.
			mv.setMoreMaskEnable(mv instanceof GalleryImageView);

			if (item instanceof Likeable) {
				final Likeable l = (Likeable) item;
				final TextView like = mv.getLikeMask();
				// A null or zero count shows an empty label, and any other count shows its digits,
				// so 5 likes show "5".
				like.setText(l.getLikesCount()==null||l.getLikesCount()==0 ? "" : l.getLikesCount()+"");

				if (mOnMaskItemClickListener != null) {
					like.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnMaskItemClickListener.onItemLikeClick(mv.getMaskView(),like, l);
						}
					});
				}
				// The selected state marks whether the current user has already liked the item.
				like.setSelected(l.getCurrentUserLike());
			}
			
			if (item instanceof Commentable) {
				final Commentable c = (Commentable) item;
				final TextView comment = mv.getCommentMask();
				// Follows the same rule as likes: a null or zero count shows an empty label.
				comment.setText(c.getCommentsCount()==null||c.getCommentsCount()==0 ? "" : c.getCommentsCount()+"");

				if (mOnMaskItemClickListener != null) {
					comment.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mOnMaskItemClickListener.onItemCommentClick(mv.getMaskView(),comment, c);
						}
					});
				}
				comment.setSelected(c.getCurrentUserComment());
			}
		}
		// Inserted at index 0 of the container; the same view is returned as the page key.
		container.addView(itemView, 0);
		return itemView;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view returned by instantiateItem, so removing it undoes the addView
		// there.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object j) {
		// Each page's key object is its own view, so matching is by identity of that view.
		return view.equals(j);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Every page counts as changed, so a data-set change discards and recreates all current
		// pages.
		return POSITION_NONE;
	}
	
	public void setOnOperationItemClickListener(OnOperationItemClickListener l) {
		mOnMaskItemClickListener = l;
	}
	
	/**
	 * Each callback receives the views involved, such as the mask, the count label or the progress
	 * bar, so the handler can update them in place.
	 */
	public interface OnOperationItemClickListener {
		public void onItemCommentClick(View maskView,TextView commentView,Commentable item);
		public void onItemLikeClick(View maskView,TextView likeView,Likeable item);
		public void onItemAudioPlayClick(View audioPlayView,ProgressBar progressBar,Note note);
		public void onItemMoreClick(View maskView,View moreMask,Note note);
	}

}
