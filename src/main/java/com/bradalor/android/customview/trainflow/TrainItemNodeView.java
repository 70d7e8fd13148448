/*
 * Shows one trip stop as a card. onCreateContentView inflates the train_item_node layout and keeps
 * references to its type icon, rating, name, description and ticket/time views. setNode then fills
 * those views from a Node and the Node's current Memo. The setContent and text-appearance setters
 * work on the same cached references, so onCreateContentView must have run before any of them is
 * called.
 */
package com.bradalor.android.customview.trainflow;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.Memo;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.utils.CurrencyUtils;

import java.util.Arrays;

public class TrainItemNodeView extends TrainItemMaskedView {
	RatingBar mRateView;
	ImageView mTypeView;
	TextView mNameView;
	TextView mDescView;
	TextView mTicketTimeView;

	public TrainItemNodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public TrainItemNodeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TrainItemNodeView(Context context) {
		this(context, null);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected View onCreateContentView() {
		// Every child lookup below comes from this inflated group, which is returned as the card's
		// content view.
		LinearLayout group = (LinearLayout) mInflater.inflate(R.layout.train_item_node, null);
		mTypeView = (ImageView) group.findViewById(R.id.train_item_node_type_icon);
		mRateView = (RatingBar) group.findViewById(R.id.train_item_node_rate);
		mDescView = (TextView) group.findViewById(R.id.train_item_node_desc);
		mTicketTimeView = (TextView) group.findViewById(R.id.train_item_node_ticket_time);
		mNameView = (TextView) group.findViewById(R.id.train_item_node_name);
		return group;
	}

	public void setContent(String content) {
		mDescView.setText(content);
	}

	public void setNode(Node node) {
		// A null user-entry flag counts as false when picking the 96-pixel type icon.
		mTypeView.setImageResource(TripHelper.getNodeTypeIconRes96(node.getEntryType(), node.getAttractionType(), node.getUserEntry() == null ? false : node.getUserEntry()));
		mNameView.setText(node.getEntryName());
		mDescView.setText(node.getComment());
		// The rating shows only for a positive score. A null or zero score hides the bar with
		// GONE, and this method never makes it visible again.
		if (node.getScore() != null && node.getScore() > 0) {
			mRateView.setRating(node.getScore());
		} else {
			mRateView.setVisibility(View.GONE);
		}
		Memo m = node.getCurrentMemo();
		// With no current memo, the ticket/time view keeps its earlier text and visibility.
		if (m != null) {
			StringBuilder sb = new StringBuilder();
			boolean showCost = false;
			boolean showTime = false;
			// Each part needs both of its fields to be non-empty: amount and currency for cost,
			// value and unit for time.
			if (!TextUtils.isEmpty(m.getPriceAmount()) && !TextUtils.isEmpty(m.getPriceCurrency())) {
				showCost = true;
			}
			if (!TextUtils.isEmpty(m.getTime()) && !TextUtils.isEmpty(m.getTimeUnit())) {
				showTime = true;
			}
			if (showCost) {
				String cost = getResources().getString(R.string.read_trip_item_ticket);
				// Restaurants and activities use the per-person label and hotels use the hotel
				// label. Any other type keeps the ticket label. Entry type is checked before
				// attraction type.
				if ("Restaurant".equalsIgnoreCase(node.getEntryType()) || "restaurant".equalsIgnoreCase(node.getAttractionType())) {
					cost = getResources().getString(R.string.read_trip_item_per_cose);
				} else if ("Activity".equalsIgnoreCase(node.getEntryType()) || "activity".equalsIgnoreCase(node.getAttractionType())) {
					cost = getResources().getString(R.string.read_trip_item_per_cose);
				} else if ("Hotel".equalsIgnoreCase(node.getEntryType())) {
					cost = getResources().getString(R.string.read_trip_item_hotel_cost);
				}
				// The amount and the currency short name are joined with no space and put into the
				// label's format slot. For example, amount "30" and a currency whose short name is
				// "€" give "30€".
				sb.append(String.format(cost, new StringBuilder().append(m.getPriceAmount()).append(CurrencyUtils.getCurrencyShortname(getContext(), m.getPriceCurrency())).toString()));
			}
			// The separator is added only when both parts are present, so a single part has no
			// stray space.
			if (showCost && showTime) {
				sb.append(" ");
			}
			if (showTime) {
				// time_unit_value and time_unit_text must be parallel arrays, with the unit's
				// position in the first picking the text in the second. A unit missing from the
				// value array gives index -1, and the lookup then throws.
				String unitText = getResources().getStringArray(R.array.time_unit_text)[Arrays.asList(getResources().getStringArray(R.array.time_unit_value)).indexOf(m.getTimeUnit())];
				sb.append(String.format(getResources().getString(R.string.read_trip_item_time), new StringBuilder().append(m.getTime()).append(unitText).toString()));
			}
			String result = sb.toString();
			// The line is shown only when some cost or time text was built, and hidden otherwise.
			if (!"".equals(result.trim())) {
				mTicketTimeView.setText(result);
				mTicketTimeView.setVisibility(View.VISIBLE);
			} else {
				mTicketTimeView.setVisibility(View.GONE);
			}
		}
	}

	public void setNameViewTextAppearance(int resid) {
		mNameView.setTextAppearance(getContext(), resid);
	}

	public void setTicketTimeViewTextAppearance(int resid) {
		mTicketTimeView.setTextAppearance(getContext(), resid);
	}

	public void setDescViewTextAppearance(int resid) {
		mDescView.setTextAppearance(getContext(), resid);
	}
}
