/*
 * Builds an expandable list of wiki pages. Each group is a page header with a rotating indicator,
 * and each child is one section showing its title, photos, author, date, linked places, related
 * pages and a description with clickable links. The group count is one more than the page count:
 * the extra last group is a plain fixed-height view with no children that reserves room for a
 * watermark, and a separate group type keeps it out of header view recycling. setWikiPage copies
 * the caller's list into mOriginItems, which every count and lookup reads. Clicks start other
 * screens through mContext: a media viewer for photos, POI detail or a web page for places, a map
 * for the section title, related content for about pages, and a user profile or ACTION_VIEW for
 * description links.
 */
package com.bradalor.android.wiki.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.GeneralMediaActivity;
import com.bradalor.android.R;
import com.bradalor.android.UserActivity;
import com.bradalor.android.customview.BreakLineViewGroup;
import com.bradalor.android.customview.MMBreakLineViewGroup;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.model.GeneralMediaItem;
import com.bradalor.android.model.User;
import com.bradalor.android.model.wiki.Attraction;
import com.bradalor.android.model.wiki.Hotel;
import com.bradalor.android.model.wiki.PageObject;
import com.bradalor.android.model.wiki.Photo;
import com.bradalor.android.model.wiki.WikiPageChild;
import com.bradalor.android.model.wiki.WikiSection;
import com.bradalor.android.span.BackgroundLinkMovementMethod;
import com.bradalor.android.utils.StringUtils;
import com.bradalor.android.wiki.activity.WebActivity_;
import com.bradalor.android.wiki.activity.WikiAttractionMapActivity_;
import com.bradalor.android.wiki.activity.WikiRelatedContentActivity_;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DestinationWikiAdapter extends BaseExpandableListAdapter {
	protected static final String TAG = DestinationWikiAdapter.class.getSimpleName();
	/**
	 * The list uses group types as indexes into its recycled view pools, so these values must stay
	 * below getGroupTypeCount, which is 2.
	 */
	static final int GROUP_TYPE_NORMAL = 0;
	static final int GROUP_TYPE_FAKE = 1;
    /**
     * Owned by the adapter and never null. It is only refilled through setWikiPage, so a later
     * change to the caller's list does not reach it.
     */
    private List<WikiPageChild> mOriginItems;
	private Activity mContext;
	private LayoutInflater mInflater;
	/**
	 * Read once in the constructor and applied to every photo strip as the gap between photos.
	 */
	private int photoPadding = 0;

	public DestinationWikiAdapter(Activity context, List<WikiPageChild> items) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
        mOriginItems = new ArrayList<WikiPageChild>();
		photoPadding = mContext.getResources().getDimensionPixelSize(R.dimen.hl_divier_padding);
        // This must run after mOriginItems is created, because setWikiPage clears that list first.
        setWikiPage(items);
	}

    /**
     * Replaces the contents of the list instead of keeping the caller's reference, and a null list
     * leaves it empty. Observers are not notified here, so a list that is already showing
     * refreshes only after notifyDataSetChanged.
     */
    public void setWikiPage(List<WikiPageChild> items){
        mOriginItems.clear();
        if(items != null) {
            mOriginItems.addAll(items);
        }
    }

    @Override
    public boolean isEmpty() {
        // Counts real pages only. With no pages the adapter reports empty even though
        // getGroupCount still returns 1 for the watermark group.
        return  mOriginItems.size() == 0;
    }

    @Override
    public int getGroupCount() {
        // The +1 is the watermark group. For example, 3 pages give 4 groups, and index 3 is the
        // fake one.
        return mOriginItems.size() + 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        // The fake last group has no children, and a page whose sections list is null also has 0
        // children.
        if(groupPosition != getGroupCount() - 1) {
            count = mOriginItems.get(groupPosition).getSections() != null ? mOriginItems.get(groupPosition).getSections().size() : 0;
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if(groupPosition == getGroupCount() - 1) {
            // The fake group returns a bare Object, so a caller must check getGroupType before
            // casting to WikiPageChild, as getGroupView does.
            return new Object();
        }
        return mOriginItems.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list does not rely on
        // them surviving a data change.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return groupPosition == getGroupCount() - 1 ? GROUP_TYPE_FAKE : GROUP_TYPE_NORMAL;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // The fake view is built fresh on each call and convertView is ignored. Because it has its
        // own type, the list never passes a recycled header view here.
        if(getGroupType(groupPosition) == GROUP_TYPE_FAKE) {
            // Trailing empty group that only reserves space for the watermark
            convertView = new View(mContext);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.default_tips_watermark_height)));
            convertView.setTag("This is the fake view, use to show watermark. Fuck the PM....");
        } else {
            WikiPageChild item = (WikiPageChild) getGroup(groupPosition);
            HeaderViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_destination_page_header, null);
                holder = new HeaderViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.destination_wiki_page_title);
                holder.divider = convertView.findViewById(R.id.destination_wiki_page_title_divider);
                holder.indicator = convertView.findViewById(R.id.destination_wiki_page_title_indicator);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            // The selected state lets the title's resources style an expanded header. The divider
            // is hidden while expanded because the section rows follow directly below.
            holder.title.setSelected(isExpanded);
            holder.title.setText(item.getTitle());
            holder.divider.setVisibility(isExpanded ? View.GONE : View.VISIBLE);

            final View indicator = holder.indicator;
            // The rotation is posted so it runs after layout. Before layout, getWidth and
            // getHeight return 0 and the pivot would sit at the corner. The arrow turns 180
            // degrees when the group is expanded.
            holder.indicator.post(new Runnable() {

                @Override
                public void run() {
                    indicator.setPivotX(indicator.getWidth()*1.0f/2.0f);
                    indicator.setPivotY(indicator.getHeight()*1.0f/2.0f);
                    indicator.setRotation(isExpanded ? 180 : 0);
                }
            });
        }
		return convertView;
	}

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null when the page has no sections list.
        return mOriginItems.get(groupPosition).getSections() != null ? mOriginItems.get(groupPosition).getSections().get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, which is acceptable because hasStableIds is false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_destination_page_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.destination_wiki_page_section_title);
            holder.desc = (TextView) convertView.findViewById(R.id.destination_wiki_page_section_desc);
            holder.photoList = (HListView) convertView.findViewById(R.id.destination_wiki_page_section_list);
            holder.user = (TextView) convertView.findViewById(R.id.destination_wiki_page_section_user);
            holder.userAt = (TextView) convertView.findViewById(R.id.destination_wiki_page_section_user_at);
            holder.places = (BreakLineViewGroup) convertView.findViewById(R.id.destination_wiki_page_section_places);
            holder.time = (TextView) convertView.findViewById(R.id.destination_wiki_page_section_date);
			holder.infoLayout = convertView.findViewById(R.id.destination_wiki_page_section_info);
			holder.aboutinfoLayout = convertView.findViewById(R.id.destination_wiki_page_section_about_info);
			holder.aboutContent = (MMBreakLineViewGroup) convertView.findViewById(R.id.destination_wiki_page_section_about_contents);
            holder.places2 = (BreakLineViewGroup) convertView.findViewById(R.id.destination_wiki_page_section_places2);
            holder.infoLayout2 = convertView.findViewById(R.id.destination_wiki_page_section_info2);
            // Set only when the row is inflated, because the gap is the same for every section.
            holder.photoList.setDividerWidth(photoPadding);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WikiSection item = (WikiSection) getChild(groupPosition, childPosition);
        // A recycled row may still carry the listener from an earlier section. It is cleared first
        // and added back only when this section has places.
        holder.title.setOnClickListener(null);
        final boolean hasAttraction = item.getAttractions() != null && item.getAttractions().size() > 0;
        final boolean hasHotel = item.getHotels() != null && item.getHotels().size() > 0;
        if(!TextUtils.isEmpty(item.getTitle())) {
            if(item.getUser() != null) {
                // A section with an author shows its title through the traveller_says format
                // string.
                holder.title.setText(mContext.getString(R.string.traveller_says, item.getTitle()));
            } else {
                holder.title.setText(item.getTitle());
            }
			// The third argument is the right-hand drawable, so the map icon appears at the end of
			// the title only when places exist. A value of 0 removes it.
			holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, hasAttraction | hasHotel ? R.drawable.selector_poi_gotomap_icon : 0, 0);
            holder.title.setVisibility(View.VISIBLE);
            // The section is stored as the tag so that the shared onClickListener can read it back
            // on click.
            holder.title.setTag(item);
            if(hasAttraction || hasHotel) {
                holder.title.setOnClickListener(onClickListener);
            }
        } else {
            holder.title.setVisibility(View.GONE);
            holder.title.setOnClickListener(null);
        }
        if(item.getPhotos() != null && item.getPhotos().size() > 0) {
            holder.photoList.setVisibility(View.VISIBLE);
            // A new photo adapter is created on every bind, with its height taken from
            // photo_hlist_height.
            final HPhotoListAdapter adapter = new HPhotoListAdapter(mContext, item.getPhotos(), mContext.getResources().getDimensionPixelSize(R.dimen.photo_hlist_height));
            holder.photoList.setAdapter(adapter);
            holder.photoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is checked against the adapter count before anything is opened.
                    if (position >= 0 && position < adapter.getCount()) {
                        // Every photo of the section is copied, in order, into a GeneralMediaItem
                        // with its URL, trip, note and description, and the whole list is passed
                        // as the "data" extra.
                        ArrayList<GeneralMediaItem> content = new ArrayList<GeneralMediaItem>();
                        for (Photo photo : adapter.getContents()) {
                            GeneralMediaItem item = new GeneralMediaItem();
                            item.setImageUrl(photo.getImageUrl());
                            item.setTripId(photo.getTripId());
                            item.setNoteId(photo.getNoteId());
                            item.setDesc(photo.getDescription());
                            content.add(item);
                        }
                        Intent imageIntent = new Intent(mContext, GeneralMediaActivity.class);
                        imageIntent.putExtra("data", content);
                        mContext.startActivity(imageIntent);
                        mContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            });
        } else {
            holder.photoList.setVisibility(View.GONE);
            holder.photoList.setOnItemClickListener(null);
        }
        if(!TextUtils.isEmpty(item.getTravelDate())) {
            holder.time.setText(item.getTravelDate());
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }
        if(item.getUser() != null) {
            holder.user.setVisibility(View.VISIBLE);
            holder.user.setText(item.getUser().getName());
        } else {
            holder.user.setVisibility(View.GONE);
            holder.user.setOnClickListener(null);
        }
        // The InLayout removal and add calls do not request a layout themselves, which is why
        // requestLayout is called on both rows after they are refilled.
        holder.places.removeAllViewsInLayout();
        holder.places2.removeAllViewsInLayout();
		// This count chooses the row layout. With 0, no place row is shown. With 1, the place
		// shares the first info row with the author and date. With 2 or more, the places go in
		// their own second row.
		int totalPlaceItemCount = 0;
        if(hasAttraction) {
            totalPlaceItemCount = item.getAttractions().size();
        }
        if(hasHotel){
            totalPlaceItemCount = item.getHotels().size();
        }

        if(totalPlaceItemCount > 0) {
            // For example, 3 attractions fill places2 and show it. places is set INVISIBLE rather
            // than GONE, so it keeps its weighted space in the first row.
            if(totalPlaceItemCount >= 2) {
                createPlaces(holder.places2, item, hasAttraction, hasHotel);
                holder.places.setVisibility(View.INVISIBLE);
                holder.places2.setVisibility(View.VISIBLE);
            } else {
                createPlaces(holder.places, item, hasAttraction, hasHotel);
                holder.places.setVisibility(View.VISIBLE);
                holder.places2.setVisibility(View.GONE);
            }
        } else {
            holder.places.setVisibility(View.INVISIBLE);
            holder.places2.setVisibility(View.GONE);
        }
        holder.places.requestLayout();
        holder.places2.requestLayout();
		holder.aboutContent.removeAllViews();
		boolean hasAboutInfo = item.getmPages() != null && item.getmPages().size() >0;
		if(hasAboutInfo){
			// A height of 0 with weight 1 lets the about block take the remaining height of its
			// LinearLayout parent.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
			lp.weight = 1;
			holder.aboutContent.setLayoutParams(lp);
			int totalCount = item.getmPages().size();
			for(int i=0;i<totalCount;i++){
				View aboutView = mInflater.inflate(R.layout.layout_wiki_aboutcontent_item,null);
				TextView textView = (TextView)aboutView.findViewById(R.id.wiki_abountcontent_item);
				// Each loop pass captures its own PageObject, so each row opens the related
				// content page it shows.
				final PageObject pageObject = item.getmPages().get(i);
				textView.setText(pageObject.getTitle());
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WikiRelatedContentActivity_.intent(mContext).pageObject(pageObject).start();
					}
				});
				holder.aboutContent.addViewInLayout(aboutView,holder.aboutContent.getChildCount(),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			holder.aboutContent.requestLayout();
		}

        // The "at" label appears only when there is an author and the first place row has
        // children, which means the single-place case.
        if(item.getUser() != null && holder.places.getChildCount() > 0) {
            holder.userAt.setVisibility(View.VISIBLE);
        } else {
            holder.userAt.setVisibility(View.GONE);
        }
        final Spanned desc = item.getDescriptionSpanned();
        if(desc != null && desc.length() != 0) {
            holder.desc.setVisibility(View.VISIBLE);
            // The movement method is needed for clicks on ClickableSpans in the description to
            // fire.
            holder.desc.setMovementMethod(BackgroundLinkMovementMethod.getInstance());
            holder.desc.setText(desc);
            // Only mutable text gets the link rework. Any other Spanned is shown as it was set
            // above.
            if(desc instanceof Spannable) {
                int end = desc.length();
                Spannable spannable = (Spannable) desc;
                URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
                for (URLSpan uri : urlSpans) {
                    int start = spannable.getSpanStart(uri);
                    int spanEnd = spannable.getSpanEnd(uri);
                    // Each URLSpan range also gets a ClickableURLSpan that carries the link's
                    // visible text, which it later uses as the user name.
                    spannable.setSpan(new ClickableURLSpan(uri.getURL(),desc.subSequence(start, spanEnd).toString()), start, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // EXCLUSIVE_INCLUSIVE lets the color extend to text inserted at the end of the
                    // span.
                    spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.wiki_link_color)), start, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                int mAutoLinkMask = Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES;
                // Linkify replaces existing URLSpans with its own for web and email matches.
                // ClickableURLSpan extends ClickableSpan, not URLSpan, so the custom spans stay in
                // place.
                Linkify.addLinks(spannable, mAutoLinkMask);
                // The text is set again so the view shows the spans added after the first setText.
                holder.desc.setText(spannable);
            }

        } else {
            holder.desc.setVisibility(View.GONE);
        }
        // The first info row is shown for an author, a travel date or exactly one place.
        if(item.getUser() != null || totalPlaceItemCount == 1 || !TextUtils.isEmpty(item.getTravelDate())) {
            holder.infoLayout.setVisibility(View.VISIBLE);
        } else {
            holder.infoLayout.setVisibility(View.GONE);
        }
        if(totalPlaceItemCount >= 2) {
            holder.infoLayout2.setVisibility(View.VISIBLE);
        } else {
            holder.infoLayout2.setVisibility(View.GONE);
        }
		if(hasAboutInfo){
			holder.aboutinfoLayout.setVisibility(View.VISIBLE);
		}else{
			holder.aboutinfoLayout.setVisibility(View.GONE);
		}
        return convertView;
    }

    @SuppressLint("InflateParams")
    private void createPlaces(BreakLineViewGroup places, final WikiSection item, boolean hasAttraction, boolean hasHotel) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		places.setLayoutParams(lp);
        if (hasAttraction) {
			for (int i = 0; i < item.getAttractions().size(); i++) {
				final Attraction attraction = item.getAttractions().get(i);
				// Inflated without a parent. The WRAP_CONTENT params passed to addViewInLayout
				// become the layout params of the view.
				TextView placeView = (TextView) mInflater.inflate(R.layout.layout_wiki_place_item, null);
				placeView.setText(attraction.getName());
				placeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, POIDetailActivity.class);
						// The attraction id is passed as the "id" extra to the POI detail screen.
						intent.putExtra("id", attraction.getId());
						mContext.startActivity(intent);
					}
				});
				places.addViewInLayout(placeView, places.getChildCount(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
        }
        if (hasHotel) {
			for (int i = 0; i < item.getHotels().size(); i++) {
				TextView placeView = (TextView) mInflater.inflate(R.layout.layout_wiki_place_item, null);
				final Hotel hotel = item.getHotels().get(i);
				placeView.setText(hotel.getName());
				placeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hotels open in the in-app web activity, at an address built from the
						// hotel id.
						String url = "http://travel.example/hotels/" + hotel.getId();
						WebActivity_.intent(mContext).url(url).start();
					}
				});
				places.addViewInLayout(placeView, places.getChildCount(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable. Taps are handled by the views inside each row.
        return false;
    }

	/**
	 * Shared by every section title. It reads the section from the view tag and checks again that
	 * the section has attractions or hotels before opening the map.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			WikiSection item = (WikiSection) view.getTag();
			if (item != null) {
				boolean hasAttraction = item.getAttractions() != null && item.getAttractions().size() > 0;
				boolean hasHotel = item.getHotels() != null && item.getHotels().size() > 0;
				if (hasAttraction || hasHotel) {

					WikiAttractionMapActivity_.intent(mContext).wikiSection(item).start();
				}
			}
		}
	};

    /**
     * Cached in the header view's tag so that a recycled header skips the findViewById lookups.
     */
    public class HeaderViewHolder {
        public TextView title;
        public View divider;
        public View indicator;
    }
    /**
     * Holds two place rows and two info layouts, because a single place and several places are
     * shown in different rows.
     */
    protected class ViewHolder {
		TextView title;
		TextView desc;
        TextView user;
        TextView userAt;
		HListView photoList;
		TextView time;
		BreakLineViewGroup places;
        BreakLineViewGroup places2;
		MMBreakLineViewGroup aboutContent;
		View infoLayout;
        View infoLayout2;
		View aboutinfoLayout;
	}

	/**
	 * Keeps the link target and the visible link text. A click routes user profile links to
	 * UserActivity and opens every other link with ACTION_VIEW.
	 */
	private class ClickableURLSpan extends ClickableSpan {
		private String mUrl;
		private String name;
		public ClickableURLSpan(String url,String name) {
			this.mUrl = url;
			this.name = name;
		}

		@Override
		public void onClick(View view) {
			try {
				// Match user links on the part after the last '='
				String target = mUrl;
				if(!StringUtils.isEmpty(mUrl)&&(mUrl.lastIndexOf("=")>0)){
					// Only when '=' is past index 0. E.g. "x?u=travelnotes.example/users/42" becomes
					// "travelnotes.example/users/42". The cut value is only used to match user
					// links; other links open the full mUrl.
					target = mUrl.substring(mUrl.lastIndexOf("=")+1);
				}
				// The pattern is anchored with $, so the target must end with the users path
				// followed by digits.
				Pattern pattern = Pattern.compile("travelnotes.example/users/"+"[0-9]+$");
				final Matcher matcher = pattern.matcher(target);
				if (matcher.find()){
					// The trailing digits are the user id. For example, a target ending in
					// /users/1057 gives userid 1057.
					Pattern pattern1 = Pattern.compile("[0-9]+$");
					final Matcher matcher1 = pattern1.matcher(target);
					if (matcher1.find()){
						// A visible text of "@name" becomes "name" before it is used as the user's
						// name. The field itself is changed.
						if(!StringUtils.isEmpty(name)&&(name.startsWith("@"))){
							name = name.substring(1);
						}
						// A digit run too long for a long makes parseLong throw. The exception is
						// caught below, and nothing opens.
						long userid = Long.parseLong(matcher1.group());
						User user = new User();
						user.setName(name);
						user.setRemoteId(userid);
						Intent intent = new Intent(mContext, UserActivity.class);
						intent.putExtra("user", user);
						mContext.startActivity(intent);
					}
				}
				else{
					// Links that are not user links open with ACTION_VIEW. If no app can handle
					// the link, startActivity throws, and that exception is also caught below.
					Uri uri = Uri.parse(mUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(intent);
				}
			}catch(Exception e){
			}

 		}
		@Override
		public void updateDrawState(TextPaint ds) {
			// Only the color is set and super is not called, so these links are drawn without the
			// default underline.
			ds.setColor(mContext.getResources().getColor(R.color.font_link));
		}
	}
}
