/*
 * Comment panel for a trip with a pull-to-refresh list, a text field and a send button. The only
 * click that does anything is the down button, which removes this fragment with a slide-to-bottom
 * exit animation; a send click falls to the default branch.
 */
package com.bradalor.android.destination.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bradalor.android.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class DestinationTripCommentFragment extends Fragment implements View.OnClickListener {

	PullToRefreshListView listView;
	EditText text;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with a null parent, so the root's layout params do not come from the container.
		View view = inflater.inflate(R.layout.act_destination_trip_comment_fragment, null);
		
		View btn = view.findViewById(R.id.trip_read_comment_down);
		listView = (PullToRefreshListView) view.findViewById(R.id.comment_list);
		 text = (EditText) view.findViewById(R.id.trip_read_comment_content);
		View sendBtn = view.findViewById(R.id.trip_read_comment_send);
		
		btn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.trip_read_comment_down:
			remove();
			break;

		default:
			break;
		}
		
	}
	
	private void remove(){
		
		FragmentManager manager = getFragmentManager();
		// Enter animation 0 means none, and the exit animation plays on removal; the animations
		// must be set before remove for the transaction to use them.
		manager.beginTransaction().setCustomAnimations(0, R.anim.slide_bottom_out).remove(this).commit();
		
	}
	

}
