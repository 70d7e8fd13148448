/*
 * Lays out a trip as standalone views for a TrainFlowBaseAdapter host. setTrip gets a
 * position-keyed SparseArray from TripHelper, and getView(int) builds a fresh view for the item at
 * a position on every call, with no reuse. Days and nodes become fixed-width cards, and notes
 * become image cards that load their photo when one exists.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradalor.android.R;
import com.bradalor.android.customview.trainflow.TrainItemImageView;
import com.bradalor.android.customview.trainflow.TrainItemNodeView;
import com.bradalor.android.customview.trainflow.TrainItemTripDayView;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.utils.ImageLoaderUtils;

public class TripTrainFlowScrollAdapter extends TrainFlowBaseAdapter {

	Trip mTrip;
	SparseArray<Object> mItems;
	LayoutInflater mInflater;

	public TripTrainFlowScrollAdapter(Context context, Trip trip) {
		super(context);
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setTrip(trip);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position) {
		Object item = mItems.get(position);
		View view = null;
		if (item instanceof TripDay) {
			TrainItemTripDayView v = new TrainItemTripDayView(mContext);
			v.setTripDay((TripDay) item);
			v.setLayoutParams(new LinearLayout.LayoutParams(400,
					LinearLayout.LayoutParams.FILL_PARENT));
			view = v;
		} else if (item instanceof Node) {
			TrainItemNodeView v = new TrainItemNodeView(mContext);
			v.setNode((Node) item);
			v.setLayoutParams(new LinearLayout.LayoutParams(400,
					LinearLayout.LayoutParams.FILL_PARENT));
			view = v;
		} else if (item instanceof Note) {
			Note note = (Note) item;
			TrainItemImageView v = (TrainItemImageView) mInflater.inflate(
					R.layout.train_item_imageview, null);
			if (note.getCurrentPhoto() != null) {
				String url = null;
				// The local photo path wins over the remote URL, which is requested with a
				// "-display" suffix. A note without a photo still gets an empty image card.
				if (note.getCurrentPhoto().getLocalUrl() != null) {
					url = note.getCurrentPhoto().getLocalUrl();
				} else {
					url = note.getCurrentPhoto().getUrl() + "-display";
				}
				ImageLoaderUtils.displayPic(url,
						(ImageView) v.getContentView(), true, true, null,false);
			}
			v.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			view = v;
		}

		return view;
	}

	/**
	 * Rebuilds the items from the new trip; views already built by getView are not updated.
	 */
	public void setTrip(Trip trip) {
		this.mTrip = trip;
		mItems = TripHelper.parseTripToViewNode(mTrip);
	}

}
