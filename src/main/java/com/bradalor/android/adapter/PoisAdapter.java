package com.bradalor.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.TripHelper;
import com.bradalor.sqlitedistance.model.Attraction;

import java.util.List;

/**
 * The places of the local POI database with the icon of their type; the part of a name that
 * matches the search key is shown in bold.
 */
public class PoisAdapter<T extends Attraction> extends AbstractListAdapter<T> {

	String mType;
	String mSearchKey;

	public PoisAdapter(Context context, List<T> content, String type) {
		super(context, content);
		mType = type;
	}

	public void setPois(List<T> pois) {
		setContents(pois);
	}

	public void setSearchKey(String searchKey) {
		// Only rows bound after this show the new key. Nothing is redrawn here.
		mSearchKey = searchKey;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.poi_list_item, null);
		}
		T item = getItem(position);
		TextView nameView = (TextView) convertView.findViewById(R.id.poi_item_name);
		nameView.setCompoundDrawablesWithIntrinsicBounds(
				TripHelper.getNodeTypeIconRes64(mType, item.getAttractionType(), false), 0, 0, 0);
		// A null name shows as empty text.
		String name = item.getNameZhCn() == null ? "" : item.getNameZhCn();
		SpannableString text = new SpannableString(name);
		// The match ignores case, and only the first occurrence is bold. With key "bei", "Beijing"
		// gets chars 0 to 3 in bold.
		int start = TextUtils.isEmpty(mSearchKey) ? -1 : name.toLowerCase().indexOf(mSearchKey.toLowerCase());
		if (start >= 0) {
			text.setSpan(new StyleSpan(Typeface.BOLD), start, start + mSearchKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		nameView.setText(text);
		return convertView;
	}
}
