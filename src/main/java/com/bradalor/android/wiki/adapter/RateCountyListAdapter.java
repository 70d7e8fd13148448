/*
 * Lists target currencies and shows, for each one, the amount totalCost converted at that
 * currency's exchange rate, which is stored in SharedPreferencesManager. One row is the selected
 * row, with its code and amount in orange, and tapping a row makes it the selected one. The tap
 * then calls the optional TouchEventCallBackImpl and redraws the list. totalCost is set from
 * outside; this class does not refresh the list when it changes.
 */
package com.bradalor.android.wiki.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.AbstractListAdapter;
import com.bradalor.android.manager.SharedPreferencesManager;
import com.bradalor.android.model.wiki.CurrencyRateItemObject;

import java.text.DecimalFormat;
import java.util.List;

public class RateCountyListAdapter extends AbstractListAdapter<CurrencyRateItemObject> {

	/**
	 * This starts at 0, so the first row is highlighted until a row is tapped.
	 */
	private int selectIndex;
	private double totalCost = 0d;
	int padding = 0;
	public RateCountyListAdapter(Context context, List<CurrencyRateItemObject> content) {
		super(context, content);
		padding = mContext.getResources().getDimensionPixelSize(R.dimen.default_padding_big);
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.act_account_rate_item_layout, null);
			convertView.setClickable(true);
			holder = new ViewHolder();
			holder.itemcontainer = convertView.findViewById(R.id.itemcontainer);
			holder.flag = (ImageView) convertView.findViewById(R.id.flag);
			holder.itemtype = (TextView) convertView.findViewById(R.id.itemtype);
			holder.itemCost = (TextView) convertView.findViewById(R.id.itemcost);
			holder.itemcurrency = (TextView) convertView.findViewById(R.id.itemcurrency);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// bound on every call so a recycled row selects its current position
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is set before the callback runs, so getSelectIndex already returns
				// the tapped row inside onTouchCallBack. notifyDataSetChanged then redraws the row
				// colours.
				setSelectIndex(position);
				if (getListener() != null) {
					getListener().onTouchCallBack();
				}
				notifyDataSetChanged();
			}
		});
		
		// Both colours are set on every bind, so a reused row never keeps orange from the last row
		// it showed.
		if (position == getSelectIndex()) {
			holder.itemtype.setTextColor(mContext.getResources().getColor(R.color.font_orange));
			holder.itemCost.setTextColor(mContext.getResources().getColor(R.color.font_orange));
			
		}else {
			holder.itemtype.setTextColor(mContext.getResources().getColor(R.color.font_dark));
			holder.itemCost.setTextColor(mContext.getResources().getColor(R.color.font_dark));
		}
		CurrencyRateItemObject object = getItem(position);
		holder.itemtype.setText(object.getTo_Currency().toUpperCase());
		holder.flag.setImageResource(object.getNationalFlag());
		// DecimalFormat rounds half-even by default. For example, totalCost 100 at rate 0.1534
		// shows as "15.34".
		DecimalFormat format = new DecimalFormat("0.00");
		
		float tRate = SharedPreferencesManager.getInstance().getExchangeRateByCurrencyCode(object.getKey());
		holder.itemCost.setText(format.format(getTotalCost() *tRate));
		holder.itemcurrency.setText(object.getCurrency_display());
		return convertView;
	}
	
	static class ViewHolder {
		View itemcontainer;
		ImageView flag;
		TextView itemtype;
		TextView itemCost;
		TextView itemcurrency;
	}
	
	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	public double getTotalCost() {
		return totalCost;
	}

	/**
	 * This does not call notifyDataSetChanged, so the displayed amounts only change after the
	 * caller calls it.
	 */
	public void setTotalCost(double totalCost) {
		this.totalCost = totalCost;
	}
	
	
	/**
	 * Called after a row tap changes the selection, before the list redraws.
	 */
	public interface TouchEventCallBackImpl{
		public void onTouchCallBack();
	}
	private TouchEventCallBackImpl listener;

	public TouchEventCallBackImpl getListener() {
		return listener;
	}

	public void setListener(TouchEventCallBackImpl listener) {
		this.listener = listener;
	}

}
