/*
 * Shows the favorite trips returned by BradaLorClient.getMyFavoriteTrips in a pull-to-refresh
 * list, loaded page by page, and keeps that list in step with favorite broadcasts. onViewCreated
 * wires pull-down (reload page 1), last-item-visible (load the next page while the footer shows)
 * and row clicks, then posts the first page-1 load. refreshMyFavorite is the single loader:
 * mIsRefreshMyFavorites allows one request at a time, and mFavoritePage holds the next page to ask
 * for. Page-1 loads also write the result to a text cache and fall back to it on failure.
 */
package com.bradalor.android.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.R;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;
import com.bradalor.android.adapter.TripListAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.Trip;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

public class MyFavoritesFragment extends PullToRefreshListFragment{
	
	BradaLorApplication mApplication;
	TripListAdapter mFavoritesAdapter;
	FavoriteBroadcastReceiver mReceiver;
	/**
	 * Set when a request starts and cleared in both callbacks, so any refresh asked for meanwhile
	 * is dropped rather than queued.
	 */
	boolean mIsRefreshMyFavorites = false;
	/**
	 * Next page to request; page 1 replaces the adapter contents, higher pages append, and it
	 * becomes page + 1 after a success while the view exists.
	 */
	int mFavoritePage = 1;
	Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BradaLorApplication) this.getActivity().getApplication();
		
		mFavoritesAdapter = new TripListAdapter(getActivity(), null);
		
		
		mReceiver = new FavoriteBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bradalor.android.broadcast.favoriteTrip");
		// Registered on the activity here and unregistered in onDestroy, so the two calls must
		// stay paired across these lifecycle methods.
		this.getActivity().registerReceiver(mReceiver, filter);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.getActivity().unregisterReceiver(mReceiver);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		return false;
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ListView listView = getListView();
		listView.setDivider(null);
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.default_list_item_divider_size));
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		registerForContextMenu(listView);
		
		((PullToRefreshListView)getPullToRefreshListView()).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down restarts paging at page 1 with caching on and failure messages
				// enabled.
				mFavoritePage =1;
				refreshMyFavorite(true, true);
			}
		});
		
		getPullToRefreshListView().getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position counts the list's header views, so they are subtracted first; with
				// one header, tapping position 1 reads adapter item 0.
				Trip t = (Trip) mFavoritesAdapter.getItem(position - getPullToRefreshListView().getRefreshableView().getHeaderViewsCount());
				
				Intent intent = new Intent(getActivity(), TripVerticalTrainFlowActivity.class);
				String name = t.getName();
				// Trips with a positive serial id get their 1-based position appended, e.g. serial
				// position 2 turns "Name" into "Name(3)".
				if (t.getSerialId() != null && t.getSerialId() > 0) {
					name= name + String.format("(%d)", t.getSerialPosition() + 1);
				}
				intent.putExtra("trip_id", t.getRemoteId());
				intent.putExtra("from_server", true);
				
				intent.putExtra("cover_uri", t.getFrontCoverPhotoUrl());
				intent.putExtra("trip_name", name);
				startActivity(intent);
			}
			
		});
		getPullToRefreshListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (isRefreshFooterShowing()) {
					// A footer-triggered load never asks for page 1 again; if the counter is still
					// 1 it requests page 2.
					mFavoritePage = Math.max(2, mFavoritePage);
					refreshMyFavorite(false,true);
				}
			}
		});
		
		setListAdapter(mFavoritesAdapter);
		
		// The first load runs from the handler after the current message finishes; showFailedInfo
		// is false, so a null context is handed to ResponseCallback.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mFavoritePage =1;
				refreshMyFavorite(true, false);
			}
		});
	}
	
	private void refreshMyFavorite(final boolean cached, boolean showFailedInfo) {
		if (!mIsRefreshMyFavorites && getView()!=null) {
			mIsRefreshMyFavorites = true;
			// Timestamp key under which the request handle is stored in requests and removed again
			// by whichever callback runs.
			final Long reqkey = System.currentTimeMillis();
			// Captures the page actually requested, since mFavoritePage can change before the
			// response arrives.
			final int page = mFavoritePage;
			RequestHandle req = BradaLorClient.getMyFavoriteTrips(mFavoritePage, new ResponseCallback<Trip>(showFailedInfo ?getActivity().getApplicationContext() : null){
				@Override
				public void onSuccess(JSONArray json,
						List<Trip> response) {
					super.onSuccess(json, response);
					setListShown(true);
					requests.remove(reqkey);
					// The busy flag is reset whether or not the view still exists.
					mIsRefreshMyFavorites = false;
					// Example: a footer load asks for page 3; a pull-down sets mFavoritePage to 1
					// but its refresh is dropped by the busy flag, so when page 3 returns 1 < 3,
					// the result is discarded and page 1 is reloaded.
					if (page > 1 && mFavoritePage < page) {
						// The counter was reset by a pull-to-refresh while this page was pending.
						mFavoritePage = 1;
						refreshMyFavorite(true, true);
						return;
					}
					if (getView()!=null) {
						
						try {
							if (cached) {
								// cached is true only for the page-1 calls in this file, so the
								// cache holds the first page as JSON.
								CacheManager.getInstance(getActivity().getApplicationContext()).saveTextualCache(
										getString(R.string.cache_my_favorite_filename), GsonHelper.getGsonInstance().toJson(response));
							}
							
							if (page>1) {
								mFavoritesAdapter.addAll(response);
							} else {
								mFavoritesAdapter.setContents(response);
							}
							
							// Ten items count as a full page; e.g. 7 results hide the footer,
							// which stops further footer loads.
							if (response.size() >= 10 && mFavoritesAdapter.getCount() != 0) {
								showRefreshFooter(true);
							} else {
								showRefreshFooter(false);
							}
							mFavoritesAdapter.notifyDataSetChanged();

						} catch (IOException e) {
							e.printStackTrace();
						}
						getPullToRefreshListView().onRefreshComplete();
						mFavoritePage = page + 1;
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error) {
					super.onFailure(statusCode, error);
					requests.remove(reqkey);
					mIsRefreshMyFavorites = false;
					if (getView() !=null ) {
						// fall back to the last cached list when the request fails
						if (cached) {
							// The cache is read only for page-1 loads; the footer reappears when
							// the cached list holds 10 or more trips.
							String cachedString = CacheManager.getInstance(getActivity().getApplicationContext()).getTextualCache(getString(R.string.cache_my_favorite_filename));
							if (!TextUtils.isEmpty(cachedString)) {
								List<Trip> cachedTrips = GsonHelper.getGsonInstance().fromJson(cachedString, new TypeToken<List<Trip>>(){}.getType());
								mFavoritesAdapter.setContents(cachedTrips);
								showRefreshFooter(mFavoritesAdapter.getCount() >= 10);
							}
						}
						getPullToRefreshListView().onRefreshComplete();
						setListShown(true);
					}
				}

			});
			// The handle is stored after the call returns, keyed by the same reqkey the callbacks
			// remove.
			requests.put(reqkey, req);
		}
	}
	
	class FavoriteBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.bradalor.android.broadcast.favoriteTrip".equals(intent.getAction())) {
				boolean userlike = intent.getBooleanExtra("user_like", false);
				Trip trip = intent.getParcelableExtra("trip");
				// A broadcast arriving before onCreate built the adapter is ignored.
				if (mFavoritesAdapter != null){
					if (userlike) {
						// Liking inserts the trip at the top; unliking removes it from the
						// adapter.
						mFavoritesAdapter.addItem(0, trip);
					} else {
						mFavoritesAdapter.removeItem(trip);
					}
					mFavoritesAdapter.notifyDataSetChanged();
				}
			}
			
		}
		
	}
}
