/*
 * Shows the trips of one topic, identified by the "album_id" intent extra, in a pull-to-refresh
 * list and opens a trip's detail flow when a row is tapped. onCreate wires the fragment's list
 * view, installs an empty adapter, shows the refresh spinner and starts the first fetch. Each
 * fetch, whether from onCreate or from a pull gesture, goes through refreshContents. Its callback
 * passes the trips to updateAdapter and then ends the refresh state.
 */
package com.bradalor.android.trip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.adapter.TripListAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.model.Trip;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripListInTopicActivity extends BaseBackActivity implements PullToRefreshBase.OnRefreshListener<ListView>{
	
	/**
	 * Read once in onCreate and passed to every fetch; it is null if the starting intent lacks the
	 * "album_id" extra.
	 */
	String albumId;
	PullToRefreshListFragment mPullToRefreshFragment;
	PullToRefreshListView mPullToRefreshListView;
	TripListAdapter mAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_trip_list_in_topic);
		albumId=getIntent().getStringExtra("album_id");
		mPullToRefreshFragment = (PullToRefreshListFragment) getSupportFragmentManager().findFragmentById(
				R.id.trip_list_in_topic_frag);
		mPullToRefreshListView = mPullToRefreshFragment.getPullToRefreshListView();
		mPullToRefreshListView.setOnRefreshListener(this);
		ListView listView=mPullToRefreshListView.getRefreshableView();
		listView.setDivider(null);
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.default_list_spacing_small));
		listView.setSelector(android.R.color.transparent);
		listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored while a refresh is running, because the adapter's contents may
				// be replaced when the fetch returns.
				if(!mPullToRefreshListView.isRefreshing()){
					// List positions include the pull-to-refresh header views, so the header count
					// is subtracted: with one header, tapping position 1 reads adapter item 0.
					Trip trip=(Trip) mAdapter.getItem(position-mPullToRefreshListView.getRefreshableView().getHeaderViewsCount());
					Intent intent=new Intent(TripListInTopicActivity.this, TripVerticalTrainFlowActivity.class);
					String title=trip.getName();
					// Trips in a series get their 1-based position appended, so serialPosition 2
					// turns "Name" into "Name(3)".
					if(trip.getSerialId()!=null&&trip.getSerialId()>0){
						title+=String.format("(%d)", trip.getSerialPosition()+1);
					}
					intent.putExtra("trip_id", trip.getRemoteId());
					intent.putExtra("from_server", true);
					intent.putExtra("cover_uri", trip.getFrontCoverPhotoUrl());
					intent.putExtra("trip_name", title);
					startActivity(intent);
				}
			}
		});
		// The adapter starts with null contents, so later fetches take the existing-adapter branch
		// of updateAdapter.
		mAdapter=new TripListAdapter(this, null);
		mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
		// The spinner is shown before the first load; the load replaces the contents rather than
		// appending.
		mPullToRefreshListView.setRefreshing(true);
		refreshContents(false);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void refreshContents(final boolean addToExist){
		// The first argument is always 1; addToExist is captured so the callback knows whether to
		// append or replace.
		BradaLorClient.getTripsInTopic(1, albumId, new ResponseCallback<Trip>(getApplicationContext()) {
			@Override
			public void onSuccess(JSONArray json, List<Trip> response) {
				super.onSuccess(json, response);
				updateAdapter(response, addToExist);
				mPullToRefreshListView.onRefreshComplete();
				// The list is shown on both success and failure, so the fragment leaves its
				// loading state either way.
				mPullToRefreshFragment.setListShown(true);
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshFragment.setListShown(true);
			}

			@Override
			public void onSuccess(JSONObject json, Trip response) {
				// A single-object response only ends the pull-to-refresh state; it neither changes
				// the adapter nor calls setListShown.
				super.onSuccess(json, response);
				mPullToRefreshListView.onRefreshComplete();
			}
			
		});
	}
	
	/**
	 * Builds the adapter if none exists; otherwise it appends or replaces the contents and then
	 * notifies the list to redraw.
	 */
	public void updateAdapter(List<Trip> response, boolean addToExist){
		if(mAdapter==null){
			mAdapter=new TripListAdapter(this, response);
			mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
		}else{
			if(addToExist){
				mAdapter.addAll(response);
			}else{
				mAdapter.setContents(response);
			}
			mAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshContents(false);
	}

}
