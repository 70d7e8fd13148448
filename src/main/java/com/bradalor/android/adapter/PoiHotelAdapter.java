package com.bradalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.Hotel;
import com.bradalor.android.model.TripHelper;

import java.util.List;

/**
 * The hotels the server found for the place search, each with the hotel icon.
 */
public class PoiHotelAdapter extends AbstractListAdapter<Hotel> {

	public PoiHotelAdapter(Context context, List<Hotel> content) {
		super(context, content);
	}

	public void setPois(List<Hotel> pois) {
		setContents(pois);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.poi_list_item, null);
		}
		// Looked up on every bind because there is no holder. Every row gets the hotel icon, with
		// a null attraction type.
		TextView nameView = (TextView) convertView.findViewById(R.id.poi_item_name);
		nameView.setCompoundDrawablesWithIntrinsicBounds(TripHelper.getNodeTypeIconRes64("Hotel", null, false), 0, 0, 0);
		// The item is used unchecked, so position must be within getCount.
		nameView.setText(getItem(position).getNameZhCn());
		return convertView;
	}
}
