/*
 * Supplies the contents of Google Maps marker info windows. getInfoWindow returns null, so the map
 * keeps its default window frame and asks getInfoContents for the inner view. getInfoContents
 * builds a new TextView from the marker's title on each call.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bradalor.android.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	
	Context mContext;

    public InfoWindowAdapter (Context context) {
        mContext = context;
    }

    @Override
    public View getInfoContents(Marker marker) {
    	TextView titleTextView = new TextView(mContext);
    	titleTextView.setTextColor(Color.BLACK);
    	titleTextView.setPadding(5, 2, 5, 2);
    	titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_location_edit_arrows, 0);
    	titleTextView.setCompoundDrawablePadding(6);
    	titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
    	// The title must contain at least one comma, and only the second comma-separated field is
    	// shown, so "12,Cafe,Main St" displays "Cafe".
    	String[] sa = marker.getTitle().split(",");
    	titleTextView.setText(sa[1]);
        return titleTextView;
    }

    @Override
    public View getInfoWindow(Marker marker) {
    	return null;
    }

}
