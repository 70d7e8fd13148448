/*
 * Turns a list of wiki categories into one flat list of rows for a ListView. Each non-null
 * category becomes a header row, followed by content rows that each hold two of its pages.
 * setDestinationWiki builds this row list in mItems and also fills two other lists: the shared
 * WiKiDataAuxiliaryUtils origin list and mPages, which joins every category's pages in order.
 * getItemViewType tells rows apart by checking whether the item is a DestinationWiki, and getView
 * draws them. Tapping a page title opens the detail activity with that page's index in mPages, so
 * mPages must keep the same order as the rows.
 */
package com.bradalor.android.wiki.adapter;

import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.wiki.DestinationWiki;
import com.bradalor.android.model.wiki.WikiPage;
import com.bradalor.android.wiki.activity.DestinationWikiDetailActivity_;
import com.bradalor.android.wiki.activity.WiKiDataAuxiliaryUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DestinationWikiListAdapter extends BaseAdapter {
	protected static final String TAG = DestinationWikiListAdapter.class.getSimpleName();
	/**
	 * These constants are the values getItemViewType returns, and getViewTypeCount returns 2 to
	 * match them. ListView only reuses a view for a row of the same type, which is why the getTag
	 * casts in getView hold.
	 */
	static final int VIEW_TYPE_CONTENT = 0;
    static final int VIEW_TYPE_HEADER = 1;

    /**
     * Loaded once in the constructor. Content rows use it as their left and right padding, and
     * header rows use twice this value.
     */
    int defaultPadding = 0;
	private Fragment mContext;
    private LayoutInflater mInflater;
    private ArrayList<WikiPage> mPages;
    private List<Object> mItems;
    /**
     * The destination name, ID and watermark are not used for drawing; they are only passed to the
     * detail activity when a page is tapped.
     */
    String destinatioName;
    long destinationID;
    String waterMark;

    public DestinationWikiListAdapter(Fragment fragment,List<DestinationWiki> items, String dName,long destinationid,String destinationImgae,String water_Mark) {
        this.mContext = fragment;
        this.mInflater = LayoutInflater.from(mContext.getActivity());
		this.mPages = new ArrayList<WikiPage>();
        this.mItems = new ArrayList<>();
        this.destinatioName = dName;
        this.destinationID = destinationid;
        this.waterMark = water_Mark;
        
        setDestinationWiki(items);

        defaultPadding = mContext.getResources().getDimensionPixelSize(R.dimen.default_padding);
    }

    /**
     * Clears and rebuilds all three lists from the given categories; a null argument leaves the
     * adapter with no rows. It does not call notifyDataSetChanged, so a caller changing the data
     * of a list that is already showing must call it afterwards.
     */
    public void setDestinationWiki(List<DestinationWiki> items){
        // The shared origin list is cleared and refilled with exactly the items passed in, null
        // entries included, so any other code reading it sees the same input.
        WiKiDataAuxiliaryUtils.INSTANCE.getWikiOriginItems().clear();
        mPages.clear();
        mItems.clear();
        if(items != null){
        	WiKiDataAuxiliaryUtils.INSTANCE.getWikiOriginItems().addAll(items);
            for (int i=0;i<WiKiDataAuxiliaryUtils.INSTANCE.getWikiOriginItems().size();i++){
                DestinationWiki dc = WiKiDataAuxiliaryUtils.INSTANCE.getWikiOriginItems().get(i);
                // A null category stays in the shared list but adds no rows. A category whose page
                // list is null still gets a header, just no content rows under it.
                if(dc != null){
                    mItems.add(dc);
                }
                if(dc != null && dc.getPages() != null){
                	// The pages are appended in row order, so a page's position here is the index
                	// that currentPage sends to the detail activity.
                	mPages.addAll(dc.getPages());
                    // pages are paired two per row; an empty page list still yields one row
                    int j = 0;
                    // For example, with 5 pages j takes the values 0, 2 and 4, giving the pairs
                    // (p0,p1), (p2,p3) and (p4,null); the loop stops when j reaches 6.
                    do {
                        WikiPage left = null;
                        WikiPage right = null;
                        if(j < dc.getPages().size()){
                            left = dc.getPages().get(j);
                        }
                        if((j+1) < dc.getPages().size()){
                            right = dc.getPages().get(j+1);
                        }
                        mItems.add(Pair.create(left, right));
                        j += 2;
                    } while (j < dc.getPages().size());
                }
            }

        }
        
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    };
    
    @Override
    public int getCount() {
        // mItems is set in the constructor and never reassigned, so the null check only matters if
        // that changes.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the ID, so IDs do not stay the same when the data is
        // rebuilt.
        return (position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        
        if (type == VIEW_TYPE_HEADER) {

            DestinationWiki item = (DestinationWiki) getItem(position);

            HeaderViewHolder holder = null;

            if (convertView == null) {

                // The header is inflated with no parent, so the layout params on the layout's root
                // element are not applied.
                convertView = mInflater.inflate(R.layout.layout_destination_wiki_header, null);
                holder = new HeaderViewHolder();

                holder.name = (TextView) convertView.findViewById(R.id.destination_wiki_header_name);
                holder.nameEn = (TextView) convertView.findViewById(R.id.destination_wiki_header_name_en);
                holder.img = (ImageView) convertView.findViewById(R.id.destination_wiki_header_img);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            
            convertView.setPadding(defaultPadding*2, convertView.getPaddingTop(), defaultPadding*2,
            		convertView.getPaddingBottom());

            // These "other" strings and icon are kept for any category type outside 0 to 10,
            // because the default case changes nothing.
            int resId = R.string.destination_other_cn;
            int resEnId = R.string.destination_other_en;
            int iconRes = R.drawable.tips_more;
            
            switch (item.getCategoryType()) {
			
            case 0:
            	resId = R.string.destination_overview_cn;
            	resEnId = R.string.destination_overview_en;
            	iconRes = R.drawable.tips_overview;
            	break;

            case 1:
            	resId = R.string.destination_note_cn;
            	resEnId = R.string.destination_note_en;
            	iconRes = R.drawable.tips_note;
            	break;

            case 2:
            	resId = R.string.destination_arrive_cn;
            	resEnId = R.string.destination_arrive_en;
            	iconRes = R.drawable.tips_arrive;
            	break;

            case 3:
            	resId = R.string.destination_traffic_cn;
            	resEnId = R.string.destination_traffic_en;
            	iconRes = R.drawable.tips_traffic;
            	break;

            case 4:
            	resId = R.string.destination_attraction_cn;
            	resEnId = R.string.destination_attraction_en;
            	iconRes = R.drawable.tips_scenicspots;
            	break;

            case 5:
            	resId = R.string.destination_entertainment_cn;
            	resEnId = R.string.destination_entertainment_en;
            	iconRes = R.drawable.tips_entertainment;
            	break;

            case 6:
            	resId = R.string.destination_hotel_cn;
            	resEnId = R.string.destination_hotel_en;
            	iconRes = R.drawable.tips_stay;
            	break;

            case 7:
            	resId = R.string.destination_food_cn;
            	resEnId = R.string.destination_food_en;
            	iconRes = R.drawable.tips_food;
            	break;

            case 8:
            	resId = R.string.destination_shopping_cn;
            	resEnId = R.string.destination_shopping_en;
            	iconRes = R.drawable.tips_shopping;
            	break;

            case 9:
            	resId = R.string.destination_departure_cn;
            	resEnId = R.string.destination_departure_en;
            	iconRes = R.drawable.tips_departure;
            	break;

            case 10:
            	resId = R.string.destination_author_cn;
            	resEnId = R.string.destination_author_en;
            	iconRes = R.drawable.tips_author;
            	break;

            default:
            	break;
            }
            holder.img.setImageResource(iconRes);
            holder.name.setText(resId);
            // The Chinese name is set by resource ID, while the English name is looked up through
            // the fragment. getString on a Fragment only works while it is attached to an
            // activity.
            holder.nameEn.setText(mContext.getString(resEnId));

        } else if (type == VIEW_TYPE_CONTENT) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_destination_wiki_item, parent, false);
                holder = new ViewHolder();
                holder.item1 = (TextView) convertView.findViewById(R.id.destination_wiki_item_1);
                holder.item2 = (TextView) convertView.findViewById(R.id.destination_wiki_item_2);
                holder.divider = convertView.findViewById(R.id.destination_wiki_divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            convertView.setPadding(defaultPadding, convertView.getPaddingTop(), defaultPadding,
            		convertView.getPaddingBottom());

            @SuppressWarnings("unchecked")
            Pair<WikiPage, WikiPage> item = (Pair<WikiPage, WikiPage>) getItem(position);
            final WikiPage left = item.first;
            final WikiPage right = item.second;

            // The listener is created on every bind and captures this row's page. indexOf returns
            // the first position in mPages that equals the page, so a page listed under two
            // categories opens at its first position.
            if(left != null){
                holder.item1.setText(left.getTitle());
                holder.item1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	DestinationWikiDetailActivity_.intent(mContext)
                    	.destinationName(destinatioName)
                    	.currentPage(mPages.indexOf(left))
                    	.waterMark(waterMark)
                    	.destinationID(destinationID)
                    	.start();

                    	MobclickAgent.onEvent(mContext.getActivity(), "tipsitem_click");
                    }
                });
            }else{
                // The text and listener are cleared so that a reused row does not keep the title
                // or click action of the row it showed before.
                holder.item1.setText("");
                holder.item1.setOnClickListener(null);
            }

            if(right != null){
                holder.item2.setText(right.getTitle());
                holder.item2.setVisibility(View.VISIBLE);
                holder.item2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	DestinationWikiDetailActivity_.intent(mContext)
                    	.destinationName(destinatioName)
                    	.currentPage(mPages.indexOf(right))
                    	.waterMark(waterMark)
                    	.destinationID(destinationID)
                    	.start();

                    	MobclickAgent.onEvent(mContext.getActivity(), "tipsitem_click");
                    }
                });
            }else{
                // INVISIBLE rather than GONE keeps the second cell's space in the layout, so the
                // left title sits in the same place on every row.
                holder.item2.setVisibility(View.INVISIBLE);
                holder.item2.setOnClickListener(null);
            }

            // The divider shows under the last content row of each category, meaning the next row
            // is a header, and under the final row of the list. It is hidden between two content
            // rows.
            if(position < getCount() - 1){
                int nextType = getItemViewType(position +1);
                if(nextType == VIEW_TYPE_HEADER){
                    holder.divider.setVisibility(View.VISIBLE);
                }else{
                    holder.divider.setVisibility(View.GONE);
                }
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    };

    protected class HeaderViewHolder {
        public TextView name;
        public TextView nameEn;
        public ImageView img;
    }

    protected class ViewHolder {
        public TextView item1;
        public TextView item2;
        public View divider;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only header rows hold a DestinationWiki object. Every other row holds a Pair, so any
        // non-DestinationWiki item is treated as content.
        Object item =  getItem(position);
        return (item instanceof DestinationWiki ?  VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT);
    }
}
