/*
 * Shows one trip in a full-screen, untitled dialog with its cover image, owner avatar, name and a
 * one-line summary, and opens that trip's vertical flow screen when the content is tapped.
 * onCreateView reads the trip and node id back from the arguments Bundle, fills the views through
 * setData, and makes the dialog's window background transparent. onClick depends on tripContent
 * and nodeId having been set by onCreateView. onDestroyView drops the view references and the
 * trip, but keeps the arguments, so a new view is filled again from them.
 */
package com.bradalor.android.destination.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.model.DestinationTripTagTrip;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;
import com.bradalor.android.utils.ImageLoaderUtils;

/**
 * The second constructor also puts tripContent and nodeId in the arguments Bundle, from which
 * onCreateView reads them, so a dialog the system recreates through the first one shows them too.
 */
@SuppressLint("ValidFragment")
public class DestinationDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Set from the arguments in onCreateView, read by setData and onClick, and cleared in
	 * onDestroyView.
	 */
	DestinationTripTagTrip tripContent;

	public DestinationDialogFragment() {
		super();
	}
	

	public DestinationDialogFragment(DestinationTripTagTrip tripContent, Long nodeId) {
		super();
		this.tripContent = tripContent;
		this.nodeId = nodeId;
		Bundle args = new Bundle();
		args.putParcelable("trip", tripContent);
		args.putSerializable("node_id", nodeId);
		setArguments(args);
	}

	TextView tripName, tripSummary;
	ImageView userAvatar;
	HeightFollowWidthImageView coverImage;
	View contentView;
	Long nodeId;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title bar, and the Dialog_Fullscreen theme is
        // applied to the dialog window.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_Fullscreen);
        setCancelable(true);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent; the DialogFragment puts the returned view into
		// its dialog itself.
		contentView = inflater.inflate(R.layout.act_destination_trip_dialog, null);
		tripName =  ((TextView) contentView.findViewById(R.id.trip_item_name));
		tripSummary =  ((TextView) contentView.findViewById(R.id.trip_item_summary));
		userAvatar = ((ImageView) contentView.findViewById(R.id.trip_item_avatar));
		coverImage = (HeightFollowWidthImageView)(contentView.findViewById(R.id.trip_item_cover));
		// The listener is set on the root view, so a tap anywhere on the content opens the trip.
		contentView.setOnClickListener(this);
		tripContent = getArguments().getParcelable("trip");
		nodeId = (Long) getArguments().getSerializable("node_id");
		setData(tripContent);

		// The dialog already exists when onCreateView runs, so its window can be set up here; the
		// transparent background leaves only the layout's own background visible.
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return contentView;
	}

	private void setData(DestinationTripTagTrip content) {

		// The suffix is appended straight to the URL string, so a cover URL "abc" becomes
		// "abc-600x400".
		ImageLoaderUtils.displayPic(content.getCoverImageUrl() + "-600x400", coverImage, true, true, null, false);
		// Unlike the cover call, this overload also receives the thumbnail_a_default drawable.
		ImageLoaderUtils.displayPic(content.getUser().getImage(), userAvatar, true, true, R.drawable.thumbnail_a_default, null, false);

		tripName.setText(content.getName());

		// The format arguments go in this order: start date, day count, photo count. The
		// placeholders in destination_trip_infos must match that order.
		String info = String.format(getString(R.string.destination_trip_infos), content.getStartDate(), content.getDays(), content.getPhotosCount());
		tripSummary.setText(info);

	}

	@Override
	public void onClick(View arg0) {
		
		Intent intent = new Intent(getActivity(), TripVerticalTrainFlowActivity.class);
		intent.putExtra("trip_id", tripContent.getId());
		intent.putExtra("trip_name", tripContent.getName());
		
		// nodeId is a Long object, so it is stored through the Serializable overload of putExtra,
		// and a null id is stored as it is.
		intent.putExtra("default_selection_id", nodeId);
		intent.putExtra("default_selection_type", "Node");
		
		Boolean isFromServer = true;
		
		intent.putExtra("from_server", isFromServer);
		startActivity(intent);
		
	}
	
	
	/**
	 * Nulls the views and the trip so they are not held once the view is gone; nodeId and the
	 * arguments stay for the next onCreateView.
	 */
	@Override
	public void onDestroyView() {
		
		
		coverImage = null;
		userAvatar = null;
		tripSummary = null;
		tripName = null;
		contentView = null;
		tripContent = null;
		super.onDestroyView();
	}

}
