/*
 * Backs an expandable list whose groups are Destination objects and whose children are each
 * group's DestinationChild entries. Group rows show the destination's Chinese name. Child rows
 * show the child's name, plus a check icon when its id matches the stored selected id. Groups are
 * appended through setData, and setSelectDestinationID stores the selection and triggers a redraw.
 * Both row kinds are recycled through holder objects kept in each view's tag.
 */
package com.bradalor.android.wiki.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.wiki.DestinationChild;

import java.util.ArrayList;
import java.util.List;

public class DestinationExpandListAdapter extends  BaseExpandableListAdapter {

    static final int GROUP_TYPE_FAKE = 1;
    static final int GROUP_TYPE_NORMAL = 0;

    private Activity mContext;
    private LayoutInflater mInflater;
    /**
     * Backing list of groups; it is created empty in the constructor and is only grown by setData.
     */
    private List<Destination> mOriginItems;
    /**
     * Selected child id. It is 0 until setSelectDestinationID is called, so until then only a
     * child whose id is 0 shows the icon.
     */
    private long destinationID;

    public static class HeaderViewHolder {
        public TextView title;
        public View divider;
        public View indicator;
    }

    public static class ItemViewHolder {
        public TextView title;
        public View icView;
    }

    /**
     * The list is allocated here so the group methods can index it right away; groups arrive later
     * through setData.
     */
    public DestinationExpandListAdapter(Activity context, List<Destination> items) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mOriginItems = new ArrayList<Destination>();
    }

    @Override
    public boolean isEmpty() {
        return (mOriginItems.size() == 0) ? true : false;
    }

    @Override
    public int getGroupCount() {
        return mOriginItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose children list is null reports 0 children, so the list view has no child
        // positions in it to request.
        return (mOriginItems.get(groupPosition).getChildren() !=  null) ? 
        		mOriginItems.get(groupPosition).getChildren().size(): 0;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return mOriginItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return (mOriginItems.get(groupPosition).getChildren() !=  null) ? 
        		(DestinationChild)mOriginItems.get(groupPosition).getChildren().get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. Group ids are unique, but child ids repeat across groups, which
        // matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HeaderViewHolder mViewHolder;

        if (convertView == null) {
            mViewHolder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.layout_destination_country_page_header, null);
            mViewHolder.title = (TextView) convertView.findViewById(R.id.destination_country_title);
            mViewHolder.divider = convertView.findViewById(R.id.destination_country_title_divider);
            mViewHolder.indicator = convertView.findViewById(R.id.destination_country_title_indicator);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (HeaderViewHolder) convertView.getTag();
        }

        final Destination item =  (Destination) getGroup(groupPosition);
        // Only the title is bound here, and isExpanded does not change the header.
        mViewHolder.title.setText(item.getNameZhCn());
        
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemViewHolder mViewHolder;

        if (convertView == null) {
            mViewHolder = new ItemViewHolder();
            convertView = mInflater.inflate(R.layout.layout_destination_country_item, null);
            mViewHolder.title = (TextView) convertView.findViewById(R.id.title);
            mViewHolder.icView = convertView.findViewById(R.id.ic_select);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ItemViewHolder) convertView.getTag();
        }

        final DestinationChild item = (DestinationChild) getChild(groupPosition, childPosition);
        
        // Selection is decided by comparing the child's id with destinationID.
        boolean isSelected = (item.getId() == destinationID);
        // INVISIBLE rather than GONE keeps the icon's space, so titles line up whether or not a
        // row is selected.
        mViewHolder.icView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        mViewHolder.title.setText(item.getNameZhCn());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets every child row receive click events.
        return true;
    }
    
    /**
     * Appends rather than replaces, so calling it twice adds the groups twice. It does not call
     * notifyDataSetChanged, so the view reflects new groups only after a refresh, such as the one
     * triggered by setSelectDestinationID.
     */
    public void setData(ArrayList<Destination> items) {
        if(mOriginItems != null) {
            mOriginItems.addAll(items);
        }
    }
    
    public void setSelectDestinationID(long id) {
    	this.destinationID = id;
    	// Redrawing the visible rows moves the check icon to the newly selected child.
    	this.notifyDataSetChanged();
    }
}
