/*
 * Renders one row per cost category with its label, its share of the total and its cost, and
 * styles the final row as a summary row. Position alone decides the style: the last position drops
 * the percentage, shows the divider line, and gets larger cost text and different padding. Rows
 * reuse their child views through a ViewHolder kept in the view's tag.
 */
package com.bradalor.android.wiki.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.AbstractListAdapter;
import com.bradalor.android.model.wiki.AccountItemObject;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.List;

public class AccountMapListAdapter extends AbstractListAdapter<AccountItemObject>{

    /**
     * Pixel size of default_padding_big, read once in the constructor and used as the base padding
     * for every row.
     */
    int padding;
	public AccountMapListAdapter(Context context,
			List<AccountItemObject> content) {
		super(context, content);
		padding = mContext.getResources().getDimensionPixelSize(R.dimen.default_padding_big);
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.act_account_cost_item_layout, null);
            holder = new ViewHolder();
            
            holder.itemcontainer = convertView.findViewById(R.id.itemcontainer);
            holder.itemtype = (TextView) convertView.findViewById(R.id.itemtype);
            holder.itemCost = (TextView) convertView.findViewById(R.id.itemcost);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // The last row is the summary row, so a single-entry list shows only a summary. With
        // padding 24 px, ordinary rows get top 24 and bottom 0, while the last row gets top 12 and
        // bottom 24.
        boolean isLastOne = (position == getCount() - 1);

        final AccountItemObject data = getItem(position);
        
        //设置padding.
        holder.itemcontainer.setPadding(0, isLastOne ? padding / 2 : padding, 0, isLastOne ? padding : 0);
        // The pattern scales by 100 and keeps one decimal, so a percent value of 0.256 shows as
        // 25.6%.
        Format fm = new DecimalFormat("0.0%");//保留1位小数点
        StringBuilder sb = new StringBuilder();
        // getSelfString serves as a string resource id here.
        sb.append(mContext.getResources().getString(data.getSelfString()));
        // The percentage, in full-width parentheses, is added only on category rows.
        if(!isLastOne) {
        	sb.append("（");
        	sb.append(fm.format(data.getPercent()));
        	sb.append("）");
        }
        holder.itemtype.setText(sb.toString());
        // The category's drawable resource goes left of the label; 0 for the other sides means no
        // drawable there.
        holder.itemtype.setCompoundDrawablesWithIntrinsicBounds(data.getSelfDrawable(), 0, 0, 0);
        holder.itemCost.setText(String.format("%.1f", data.getTotalCost()));
        holder.line.setVisibility(isLastOne ? View.VISIBLE : View.GONE);
        // setTextSize(float) takes scaled pixels, so the summary cost is 20sp against 16sp
        // elsewhere.
        holder.itemCost.setTextSize(isLastOne ? 20 : 16);

        return convertView;
    }

    static class ViewHolder {
        TextView itemtype;
        TextView itemCost;
        View itemcontainer;
        View line;
    }

}
