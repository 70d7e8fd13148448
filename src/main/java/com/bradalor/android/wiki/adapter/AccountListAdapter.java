/*
 * Binds account record entries to list rows, each showing the item's type label, its cost with
 * currency, and a detail line ending in the record's month and day. Entries flagged as fake only
 * reveal an empty placeholder view. Row views and their child lookups are reused through a
 * ViewHolder stored as the view's tag.
 */
package com.bradalor.android.wiki.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.AbstractListAdapter;
import com.bradalor.android.model.wiki.AccountItem;
import com.bradalor.android.model.wiki.AccountItemObject;
import com.bradalor.android.utils.StringUtils;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

public class AccountListAdapter extends AbstractListAdapter<AccountItem>{

    public AccountListAdapter(Context context, List<AccountItem> content) {
        super(context, content);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflation and findViewById run only for a fresh row; a recycled row gets its cached
        // holder back from its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.act_account_item_layout, null);
            holder = new ViewHolder();

            holder.itemtype = (TextView) convertView.findViewById(R.id.itemType);
            holder.itemCost = (TextView) convertView.findViewById(R.id.itemCost);
            holder.itemDetail = (TextView) convertView.findViewById(R.id.itemDetail);
            holder.empty = convertView.findViewById(R.id.empty);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AccountItem data = getItem(position);
        
        // Fake entries show the placeholder and skip all text binding below, while real entries
        // hide it.
        holder.empty.setVisibility((data.isFakeItem())? View.VISIBLE : View.GONE);
        if(!data.isFakeItem()) {
        	holder.itemtype.setText(AccountItemObject.getSelfString(data.getItemType()));
        	BigDecimal decimal =  new BigDecimal(data.getItemCost()).setScale(2, BigDecimal.ROUND_HALF_UP);
        	// One decimal place, so a cost of 12.34 renders as 12.3 followed by a space and the
        	// currency display text.
        	holder.itemCost.setText(String.format("%.1f %s", data.getItemCost(), data.getCurrency_display()));
        	
        	//Format the time.
        	Calendar calendar = Calendar.getInstance();
        	// update_time is read as epoch milliseconds and split into fields in the device's
        	// default time zone.
        	calendar.setTimeInMillis(data.getUpdate_time());
        	// Calendar.MONTH is zero-based, so March comes back as 2 and becomes 3.
        	int month = calendar.get(Calendar.MONTH) + 1;
        	int day = calendar.get(Calendar.DAY_OF_MONTH);
        	// For March 5 this yields 3月5日记录.
        	String time = String.format("%d月%d日记录", month, day);
        	String detailInfo = data.getItemDetail();
        	
        	// When detail text is present, it comes first and is joined to the date with a
        	// full-width comma; otherwise only the date is shown.
        	if(!StringUtils.isEmpty(detailInfo)) {
        		holder.itemDetail.setText(data.getItemDetail() + "，" + time);
        	} else {
        		holder.itemDetail.setText(time);
        	}
        }
        

        return convertView;
    }

    /**
     * Caches the row's child views so that scrolling avoids repeated findViewById lookups.
     */
    static class ViewHolder {
        TextView itemtype;
        TextView itemDetail;
        TextView itemCost;
        View empty;
    }

}
