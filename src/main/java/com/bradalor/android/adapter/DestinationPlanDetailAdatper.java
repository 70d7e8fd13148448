/*
 * Feeds a pinned-header sectioned list from a destination plan. Each
 * DestinationPlanDetailCellObject in the list is one section: its header item becomes a day header
 * and its child items become rows. getItemViewType reads each child's nodeType, and getItemView
 * uses that number (0 day, 1 note, 2 memo, 3 tips, 4 candidate) both to choose the layout and view
 * holder to inflate and to choose how to bind the item. Separator lines and padding depend on
 * whether a row is the last in the whole list or ends a day. Tapping the right side of an enabled
 * note or candidate row opens POIDetailActivity for that entry through the shared click listener.
 */
package com.bradalor.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.model.DestinationPOIFooterItem;
import com.bradalor.android.model.DestinationPlan;
import com.bradalor.android.model.DestinationPlanDetailCellObject;
import com.bradalor.android.model.DestinationPlanListItem;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.bradalor.android.utils.StringUtils;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class DestinationPlanDetailAdatper extends SectionedBaseAdapter {

    /**
     * Used to inflate layouts, read string and drawable resources, and start the detail activity
     * from the click listener.
     */
    Context context;
    /**
     * One element per section, in display order; a null element counts as a section with no rows
     * and no header item.
     */
    ArrayList<DestinationPlanDetailCellObject> contenItemList;
    LayoutInflater mInflater;
    ListView mListView;
    DestinationPlan mPlan;

    public DestinationPlanDetailAdatper(Context mcontext,DestinationPlan plan,
                                        ListView listview,
                                        ArrayList<DestinationPlanDetailCellObject> c){
        context = mcontext;
        contenItemList = c;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListView = listview;
    }

    /**
     * Returns the child at position in the given section, or null when the section index is past
     * the end or its element is null.
     */
    @Override
    public DestinationPlanListItem getItem(int section, int position) {
        if(section < contenItemList.size()) {
            DestinationPlanDetailCellObject data = contenItemList.get(section);
            if(data != null){
                return data.getChildItem(position);
            }
        }
        return null;
    }

    /**
     * Every row reports id 0, so the id does not tell rows apart.
     */
    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return contenItemList.size();
    }

    /**
     * Row count of one section; an out-of-range or null section gives 0 rows, so no getItem call
     * is made for it.
     */
    @Override
    public int getCountForSection(int section) {
        if(section < contenItemList.size()) {
            DestinationPlanDetailCellObject data = contenItemList.get(section);
            if(data != null){
                return data.getChildCount();
            }
        }
        return 0;
    }
    /**
     * Header item of a section, resolved the same way as getItem; it is null for an out-of-range
     * or null section.
     */
    public DestinationPlanListItem getSectionItem(int section) {
        if(section < contenItemList.size()) {
            DestinationPlanDetailCellObject data = contenItemList.get(section);
            if(data != null){
                return data.getheaderItem();
            }
        }
        return null;
    }

    /**
     * The item's nodeType doubles as the view type, so it must lie in 0..4 to match
     * getItemViewTypeCount and the switch cases in getItemView; a missing item maps to type 0.
     */
    @Override
    public int getItemViewType(int section, int position) {
        DestinationPlanListItem item =  getItem(section, position);
        Log.d("DestinationPlanDetailAdatper","getItemViewType");
        return  item!=null?item.nodeType:0;
    }

    /**
     * Five types, 0 through 4, one for each layout that getItemView can inflate.
     */
    @Override
    public int getItemViewTypeCount() {
        Log.d("DestinationPlanDetailAdatper","getItemViewTypeCount");
        return 5;
    }

    /**
     * Builds the day header for a section with the same day layout and holder that getItemView
     * uses for type 0 rows.
     */
    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        DestinationPlanListItem item =  getSectionItem(section);

        DayViewHolder dayViewHolder = null;
        if ( convertView == null ) {
            convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_day_item, null);
            dayViewHolder = new DayViewHolder();
            dayViewHolder.dayLayout = convertView.findViewById(R.id.day_layout);
            dayViewHolder.daysTilte = (TextView)convertView.findViewById(R.id.day_index);
            dayViewHolder.desName = (TextView)convertView.findViewById(R.id.destination);
            convertView.setTag(dayViewHolder);

            // A string tag on the inner day layout, separate from the holder tag that is set on
            // the root view.
            dayViewHolder.dayLayout.setTag("sticky-items");
        }else {
            dayViewHolder = (DayViewHolder)convertView.getTag();
        }

        // The link mask is set before setText below, because auto-linking is applied when the text
        // is set.
        if(dayViewHolder!=null){
            dayViewHolder.desName.setMovementMethod(LinkMovementMethod.getInstance());
            dayViewHolder.desName.setAutoLinkMask(Linkify.WEB_URLS| Linkify.EMAIL_ADDRESSES);
        }

        // A dayIndex of -1 marks the tips section, which shows "Tips" and no destination; any
        // other value shows "DAY" plus the number, e.g. dayIndex 3 gives "DAY3".
        if(item.dayIndex == -1){
            dayViewHolder.daysTilte.setText("Tips");
            dayViewHolder.desName.setText("");
        }else {
            dayViewHolder.daysTilte.setText("DAY"+item.dayIndex);
            dayViewHolder.desName.setText(item.text);
        }
        return convertView;
    }


    @Override
    @SuppressLint({"CutPasteId", "NewApi"})
    public  View getItemView(int section, int position, View convertView, ViewGroup parent){

        DayViewHolder dayViewHolder = null;
        MenoViewHolder memoViewHolder = null;
        NoteViewHolder noteVieHolder = null;
        TipsViewHolder tipsViewHolder = null;
        CandidateViewHolder candidateViewHolder = null;

        // The type is read once and drives both the inflate/reuse switch and the bind switch, so
        // the two always agree for one call.
        int viewType =  getItemViewType(section,position);

        DestinationPlanListItem item =  getItem(section, position);
        // A fresh view gets the layout and holder for its type; the holder is stored as the view's
        // tag so that a reused view can skip findViewById.
        if ( convertView == null ) {
            switch (viewType){
                case 0:
                    convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_day_item, null);
                    dayViewHolder = new DayViewHolder();
                    dayViewHolder.dayLayout = convertView.findViewById(R.id.day_layout);
                    dayViewHolder.daysTilte = (TextView)convertView.findViewById(R.id.day_index);
                    dayViewHolder.desName = (TextView)convertView.findViewById(R.id.destination);
                    convertView.setTag(dayViewHolder);

                    dayViewHolder.dayLayout.setTag("sticky-items");
                    break;
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_note_item, null);
                    noteVieHolder = new NoteViewHolder();
                    noteVieHolder.rightLayout = convertView.findViewById(R.id.right_layout);
                    noteVieHolder.mTipText = (TextView)convertView.findViewById(R.id.text);
                    noteVieHolder.mTitle = (TextView)convertView.findViewById(R.id.title);
                    noteVieHolder.mImageView = (HeightFollowWidthImageView)convertView.findViewById(R.id.image);
                    noteVieHolder.bottomline =  convertView.findViewById(R.id.bottomline);
                    convertView.setTag(noteVieHolder);
                    break;
                case 2:
                    convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_memo_item, null);
                    memoViewHolder = new MenoViewHolder();
                    memoViewHolder.title = (TextView)convertView.findViewById(R.id.title);
                    memoViewHolder.memoText = (TextView)convertView.findViewById(R.id.memo);
                    memoViewHolder.bottomLine =  convertView.findViewById(R.id.bottomline);
                    convertView.setTag(memoViewHolder);
                    break;
                case 3:
                    convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_tips_item, null);
                    tipsViewHolder = new TipsViewHolder();
                    tipsViewHolder.mText = (TextView)convertView.findViewById(R.id.tips);
                    tipsViewHolder.bottomLine =  convertView.findViewById(R.id.bottomline);
                    convertView.setTag(tipsViewHolder);
                    break;
                case 4:
                    convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_candidate_item, null);
                    candidateViewHolder = new CandidateViewHolder();
                    candidateViewHolder.rightLayout = convertView.findViewById(R.id.candidte_right_layout);
                    candidateViewHolder.mTitle = (TextView)convertView.findViewById(R.id.title);
                    candidateViewHolder.mTipText = (TextView)convertView.findViewById(R.id.memo);
                    candidateViewHolder.paddingview = convertView.findViewById(R.id.paddingview);
                    candidateViewHolder.topline = convertView.findViewById(R.id.top_line);
                    candidateViewHolder.bottomLine = convertView.findViewById(R.id.bottom_line);
                    candidateViewHolder.bottompaddingview = convertView.findViewById(R.id.bottompaddingview);
                    convertView.setTag(candidateViewHolder);
                    break;
            }
        }else {
            // The cast from getTag assumes the recycled view was inflated for this same view type,
            // which holds as long as reuse is keyed by getItemViewType.
            switch (viewType){
                case 0:
                    dayViewHolder = (DayViewHolder)convertView.getTag();
                    break;
                case 1:
                    noteVieHolder = (NoteViewHolder)convertView.getTag();
                    break;
                case 2:
                    memoViewHolder = (MenoViewHolder)convertView.getTag();
                    break;
                case 3:
                    tipsViewHolder = (TipsViewHolder)convertView.getTag();
                    break;
                case 4:
                    candidateViewHolder = (CandidateViewHolder)convertView.getTag();
                    break;
            }
        }

        // Link handling is set up on every bind, before any setText, so URLs and email addresses
        // in the row text become tappable.
        if(dayViewHolder!=null){
            dayViewHolder.desName.setMovementMethod(LinkMovementMethod.getInstance());
            dayViewHolder.desName.setAutoLinkMask(Linkify.WEB_URLS| Linkify.EMAIL_ADDRESSES);
        }

        if(memoViewHolder!=null){
            memoViewHolder.memoText.setMovementMethod(LinkMovementMethod.getInstance());
            memoViewHolder.memoText.setAutoLinkMask(Linkify.WEB_URLS| Linkify.EMAIL_ADDRESSES);
        }

        if(noteVieHolder!=null){
            noteVieHolder.mTipText.setMovementMethod(LinkMovementMethod.getInstance());
            noteVieHolder.mTipText.setAutoLinkMask(Linkify.WEB_URLS| Linkify.EMAIL_ADDRESSES);
        }

        if(tipsViewHolder!=null){
            tipsViewHolder.mText.setMovementMethod(LinkMovementMethod.getInstance());
            tipsViewHolder.mText.setAutoLinkMask(Linkify.WEB_URLS| Linkify.EMAIL_ADDRESSES);
        }

        if(candidateViewHolder!=null){
            candidateViewHolder.mTipText.setMovementMethod(LinkMovementMethod.getInstance());
            candidateViewHolder.mTipText.setAutoLinkMask(Linkify.WEB_URLS| Linkify.EMAIL_ADDRESSES);
        }

        boolean isLastOne = false;

        // True only for the final child of the final section. For example, with 3 sections where
        // the last has 4 children, only section 2, position 3 qualifies.
        if(section == contenItemList.size()-1 &&  contenItemList.get(section).getChildCount() -1== position){
            isLastOne = true;
        }

        switch (viewType) {
            case 0:
                if(item.dayIndex == -1 ){
                    dayViewHolder.daysTilte.setText("Tips");
                    dayViewHolder.desName.setText("");
                }else {
                    dayViewHolder.daysTilte.setText("DAY"+item.dayIndex);
                    dayViewHolder.desName.setText(item.text);
                }
                break;
            case 1:
                // Drawable ids for the title's left and right compound drawables; 0 means no
                // drawable on that side.
                int left_icon = 0;
                int right_icon = 0;
                String url = item.noteImageUrl;

                boolean hasNoImage = StringUtils.isEmpty(url) ;

                // User entries, hotels and notes without an image are not clickable and get no
                // right arrow; a disabled rightLayout does not deliver the click to the listener
                // set below.
                if(item.userEntry || item.noteEntryType == DestinationPOIFooterItem.DestinationPOIType.Hotel || hasNoImage) {
                    noteVieHolder.rightLayout.setEnabled(false);
                }else {
                    right_icon = R.drawable.arrow_right;
                    noteVieHolder.rightLayout.setEnabled(true);
                }
                // The note number shown is one-based: notePosition 0 is displayed as 1, followed
                // by the entry name.
                String dayTitle = String.format(context.getResources().getString(R.string.plan_note_title),item.notePosition + 1,item.noteEntryName);
                noteVieHolder.mTitle.setText(dayTitle);

                DestinationPOIFooterItem.DestinationPOIType entryType = item.noteEntryType;
                // Picks the left icon from the entry type. Attractions are refined by
                // attractionType, compared case-insensitively, and fall back to the attraction
                // icon; a type not listed here leaves no left icon.
                switch (entryType) {
                    case Restaurant:
                        left_icon = R.drawable.ic_trips_timeline_restaurant;
                        break;
                    case Hotel:
                        left_icon = R.drawable.ic_trips_timeline_hotel;
                        break;
                    case Activity:
                        left_icon = R.drawable.ic_trips_timeline_activity;
                        break;
                    case Attraction:
                        if("activity".equalsIgnoreCase(item.attractionType)){
                            left_icon = R.drawable.ic_trips_timeline_activity;
                        }else if("restaurant".equalsIgnoreCase(item.attractionType)){
                            left_icon = R.drawable.ic_trips_timeline_restaurant;
                        }else if("shopping".equalsIgnoreCase(item.attractionType)){
                            left_icon = R.drawable.ic_trips_timeline_shopping;
                        }else if("transport".equalsIgnoreCase(item.attractionType)){
                            left_icon = R.drawable.ic_trips_timeline_transport;
                        }else{
                            left_icon = R.drawable.ic_trips_timeline_attraction;
                        }
                        break;
                }
                // Without an image URL the image view is hidden, so a recycled row does not keep a
                // previous row's picture.
                if(hasNoImage ){
                    noteVieHolder.mImageView.setVisibility(View.GONE);
                }else {
                    noteVieHolder.mImageView.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.displayPic(item.noteImageUrl, noteVieHolder.mImageView, true, true, null,true);
                }

                // the next node being a candidate (type 4) hides the separator
                if(item.nextNodeType == 4){
                    noteVieHolder.bottomline.setVisibility(View.GONE);
                }else {
                    noteVieHolder.bottomline.setVisibility(View.VISIBLE);
                }
                noteVieHolder.mTitle.setCompoundDrawablesWithIntrinsicBounds(left_icon, 0, right_icon, 0);
                // The separator is hidden on the very last row of the list, and the check below
                // also hides it when the item ends a day.
                noteVieHolder.bottomline.setVisibility(isLastOne? View.GONE:View.VISIBLE);

                if(item.oneDayEnd){
                    noteVieHolder.bottomline.setVisibility( View.GONE);
                }
                noteVieHolder.mTipText.setText(item.text);

                // The item travels on the view tag so the shared listener can read the entry's id,
                // name and type when tapped.
                noteVieHolder.rightLayout.setTag(item);
                noteVieHolder.rightLayout.setOnClickListener(listener);
                break;
            case 2:
                // dayIndex and id both -1 mark the budget row: its title is formatted with
                // item.budget and it uses the budget icon, and the memo text is hidden when empty.
                if (item.dayIndex == -1 && item.id == -1) {
                    String title = String.format(context.getString(R.string.destination_plan_budget2),item.budget);
                    memoViewHolder.title.setText(title);
                    memoViewHolder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_trips_timeline_budget, 0, 0, 0);
                    if (item.text == null || item.text.length() == 0) {
                        memoViewHolder.memoText.setVisibility(View.GONE);
                    } else {
                        memoViewHolder.memoText.setVisibility(View.VISIBLE);
                        memoViewHolder.memoText.setText(item.text);
                    }
                } else {
                    // Visibility is reset to VISIBLE because a recycled memo view may have been
                    // hidden by a budget row.
                    memoViewHolder.memoText.setVisibility(View.VISIBLE);
                    memoViewHolder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.plan_note_travel, 0, 0, 0);
                    memoViewHolder.title.setText(R.string.plan_days_memo);
                    memoViewHolder.memoText.setText(item.text);
                }

                memoViewHolder.bottomLine.setVisibility(isLastOne? View.GONE:View.VISIBLE);
                if(item.oneDayEnd){
                    memoViewHolder.bottomLine.setVisibility(View.GONE);
                }
                break;
            case 3:
                tipsViewHolder.mText.setText(item.text);
                tipsViewHolder.bottomLine.setVisibility(isLastOne? View.GONE:View.VISIBLE);
                break;
            case 4: {
                // Candidates are clickable unless they are user entries or hotels; only clickable
                // candidates get the arrow, the item tag and the listener.
                if(item.userEntry || item.noteEntryType == DestinationPOIFooterItem.DestinationPOIType.Hotel){
                    candidateViewHolder.mTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    candidateViewHolder.rightLayout.setEnabled(false);

                }else {
                    candidateViewHolder.mTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
                    candidateViewHolder.rightLayout.setEnabled(true);
                    candidateViewHolder.rightLayout.setTag(item);
                    candidateViewHolder.rightLayout.setOnClickListener(listener);
                }
                String title = String.format(context.getString(R.string.destination_plan_candidate),item.noteEntryName);
                candidateViewHolder.mTitle.setText(title);
                candidateViewHolder.mTipText.setText(item.text);
                int resID = 0;
                // positionType chooses the background and lines for a candidate's place in a
                // group: 0 stands alone, 1 is the top, 2 a middle and 3 the bottom. Only 0 and 3
                // show the top padding and can show the bottom line, and 2 and 3 show the top
                // line.
                switch (item.positionType){
                    case 0:
                        resID = R.drawable.plan_candidte_backup_bg;
                        candidateViewHolder.paddingview.setVisibility(View.VISIBLE);
                        candidateViewHolder.topline.setVisibility(View.GONE);
                        candidateViewHolder.bottomLine.setVisibility(isLastOne? View.GONE:View.VISIBLE);
                        break;
                    case 1:
                        resID = R.drawable.plan_candidte_backup_bg_top;
                        candidateViewHolder.paddingview.setVisibility(View.GONE);
                        candidateViewHolder.topline.setVisibility(View.GONE);
                        candidateViewHolder.bottomLine.setVisibility(View.GONE);
                        break;
                    case 2:
                        resID = R.drawable.plan_candidte_backup_bg_middle;
                        candidateViewHolder.paddingview.setVisibility(View.GONE);
                        candidateViewHolder.topline.setVisibility(View.VISIBLE);
                        candidateViewHolder.bottomLine.setVisibility(View.GONE);
                        break;
                    case 3:
                        resID = R.drawable.plan_candidte_backup_bg_bottom;
                        candidateViewHolder.paddingview.setVisibility(View.VISIBLE);
                        candidateViewHolder.topline.setVisibility( View.VISIBLE);
                        candidateViewHolder.bottomLine.setVisibility(isLastOne? View.GONE:View.VISIBLE);
                        break;
                }
                // Extra bottom padding appears after the last row of the list and, as below, after
                // a row that ends a day, where the bottom line is also hidden.
                candidateViewHolder.bottompaddingview.setVisibility(isLastOne? View.VISIBLE:View.GONE);
                if(item.oneDayEnd){
                    candidateViewHolder.bottomLine.setVisibility(View.GONE);
                    candidateViewHolder.bottompaddingview.setVisibility(View.VISIBLE);
                }
                // The background chosen by positionType is applied to the clickable right area.
                candidateViewHolder.rightLayout.setBackgroundDrawable(context.getResources().getDrawable(resID));
                break;
            }
        }

        return convertView;
    }
    /**
     * View holders, one per row type, each caching the views that its bind branch writes to.
     */
    public static class DayViewHolder {
        View dayLayout;
        TextView daysTilte;
        TextView desName;
    }
    public static class MenoViewHolder {
       TextView title;
        TextView memoText;
        View bottomLine;
    }
    public static class NoteViewHolder {
        View bottomline;
        View rightLayout;
        TextView mTipText;
        TextView mTitle;
        HeightFollowWidthImageView mImageView;
    }
    public static class CandidateViewHolder {
        View bottomLine;
        View paddingview;
        View bottompaddingview;
        View rightLayout;
        View topline;
        TextView mTipText;
        TextView mTitle;
    }
    public static class TipsViewHolder {
        View bottomLine;
        TextView mText;
    }


    /**
     * Shared by note and candidate rows and switched on the tapped view's id. Both branches read
     * the item from the view tag and start POIDetailActivity with its id, name and type (the
     * enum's toString). FLAG_ACTIVITY_NEW_TASK allows the start when the context is not an
     * Activity.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.right_layout:
                    DestinationPlanListItem item = (DestinationPlanListItem) v.getTag();
                    Intent intent = new Intent(context, POIDetailActivity.class);
                    intent.putExtra("id", item.noteEntryId);
                    intent.putExtra("name", item.noteEntryName);
                    intent.putExtra("type",item.noteEntryType.toString());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case R.id.candidte_right_layout:
                    DestinationPlanListItem item2 = (DestinationPlanListItem) v.getTag();
                    Intent intent2 = new Intent(context, POIDetailActivity.class);
                    intent2.putExtra("id", item2.noteEntryId);
                    intent2.putExtra("name", item2.noteEntryName);
                    intent2.putExtra("type",item2.noteEntryType.toString());
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                    break;
            }
        }
    };
}
