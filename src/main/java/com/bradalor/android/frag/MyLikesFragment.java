/*
 * Shows the pictures the current user has liked in a three-column pull-to-refresh grid, loading
 * pages from the server as the user pulls down or scrolls to the end. refreshMyLikes runs every
 * load, with one request at a time, and mLikesPage tracks the next page to fetch. A broadcast
 * receiver adds or removes pictures liked or unliked elsewhere. A tap copies the loaded pictures
 * into application-wide storage and opens a media viewer at that position, and onDestroy clears
 * that storage.
 */
package com.bradalor.android.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bradalor.android.GeneralMediaActivity;
import com.bradalor.android.R;
import com.bradalor.android.adapter.UserLikedPicturesAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.model.GeneralMediaItemInterface;
import com.bradalor.android.model.LikedPicture;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MyLikesFragment extends PullToRefreshGridFragment {

	UserLikedPicturesAdapter mLikesAdapter;

	BradaLorApplication mApplication;
	boolean mIsRefreshMyLikes = false;
	int mLikesPage = 1;
	Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BradaLorApplication) getActivity().getApplication();
		// Created before the view exists, so the receiver can update it even before the first load
		// returns.
		mLikesAdapter = new UserLikedPicturesAdapter(getActivity(), null, 3);
		mReceiver = new LikeBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bradalor.android.broadcast.likePhoto");
		getActivity().registerReceiver(mReceiver, filter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the picture list handed to the media viewer so the application no longer holds
		// it.
		mApplication.setGeneralMediaContent(null);
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		GridView listView = getPullToRefreshGridView().getRefreshableView();
		int spacing = getResources().getDimensionPixelSize(
				R.dimen.media_bucket_item_spacing);
		listView.setVerticalSpacing(spacing);
		listView.setHorizontalSpacing(spacing);

		listView.setNumColumns(3);
		listView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

		int padding = getResources().getDimensionPixelSize(
				R.dimen.default_padding_small);
		listView.setPadding(padding, padding, padding, padding);

		listView.setScrollBarStyle(GridView.SCROLLBARS_OUTSIDE_OVERLAY);
		getPullToRefreshGridView().setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Unlike the favorites list, the page is reset even while a load runs; the
						// running load sees the change and starts over.
						mLikesPage = 1;
						refreshMyLikes(false, true);

					}
				});
		getPullToRefreshGridView().getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// No header offset is applied here, so the position goes to the viewer
						// unchanged as an index into the copied list.
						if (position >= 0 && position < mLikesAdapter.getCount()) {
							ArrayList<GeneralMediaItemInterface> content = new ArrayList<GeneralMediaItemInterface>();
							content.addAll(mLikesAdapter.getContents());
							mApplication.setGeneralMediaContent(content);
							Intent intent = new Intent(getActivity(),
									GeneralMediaActivity.class);
							intent.putExtra("use_application_data", true);
							intent.putExtra("position", position);
							startActivity(intent);
							getActivity().overridePendingTransition(
									android.R.anim.fade_in,
									android.R.anim.fade_out);
						}

					}
				});
		
		getPullToRefreshGridView().getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				 if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	                    // Fires when scrolling stops with the last cell visible; the next page is
	                    // requested because mLikesPage was advanced by the last success.
	                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
	                        refreshMyLikes(false, true);
	                    }
	                }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});

		getPullToRefreshGridView().setAdapter(mLikesAdapter);
		// Defers the first load to a later pass of the message loop; it passes false so an initial
		// failure shows no message.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mLikesPage = 1;
				refreshMyLikes(false, false);

			}
		});

	}

	private void refreshMyLikes(boolean cached, final boolean showFailedInfo) {
		// Only one load runs at a time. Every callback clears the flag.
		if (!mIsRefreshMyLikes) {
			final Long reqkey = System.currentTimeMillis();
			// With no current user nothing is requested and the flag stays clear.
			if (BradaLorApplication.getCurrentUser() != null) {
				mIsRefreshMyLikes = true;
				// The requested page is captured so callbacks can tell whether mLikesPage changed
				// while the request ran.
				final int page = mLikesPage;
				RequestHandle req = BradaLorClient.getUserLikes(String
						.valueOf(BradaLorApplication.getCurrentUser().getId()),mLikesPage,
						new ResponseCallback<LikedPicture>(showFailedInfo?getActivity().getApplicationContext():null) {
					@Override
					public void onSuccess(JSONArray json,
							List<LikedPicture> response) {
						super.onSuccess(json, response);
						requests.remove(reqkey);
						mIsRefreshMyLikes = false;
						if (getView() != null) {
							// Example: a scroll load for page 3 is running when a pull-down sets
							// mLikesPage to 1 and is ignored by the guard; the page-3 reply
							// arrives, 3 differs from 1, so it is dropped and page 1 is loaded
							// instead.
							if (page != mLikesPage) {
								refreshMyLikes(false, showFailedInfo);
								return;
							}
							if (mLikesPage > 1) {
								mLikesAdapter.addAll(response);
							} else {
								mLikesAdapter.setContents(response);
							}

							
							// A page under 10 items, or an empty grid, turns the adapter's footer
							// off.
							if (response.size() < 10
									|| mLikesAdapter.getCount() == 0) {
								mLikesAdapter.setFootreViewEnable(false);
							} else {
								mLikesAdapter.setFootreViewEnable(true);
							}

							mLikesAdapter.notifyDataSetChanged();

							getPullToRefreshGridView().onRefreshComplete();
							setListShown(true);
							mLikesPage++;

						}
					}

					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						requests.remove(reqkey);
						mIsRefreshMyLikes = false;
						if (getView() != null) {
							// Failures follow the same rule, so a stale failure also restarts the
							// load at the current page.
							if (page != mLikesPage) {
								refreshMyLikes(false, showFailedInfo);
								return;
							}
							getPullToRefreshGridView().onRefreshComplete();
							setListShown(true);
						}
					}

				});
				requests.put(reqkey, req);
			}
		}
	}

	LikeBroadcastReceiver mReceiver;

	/**
	 * A true user_like puts the photo first and false removes it, so the grid follows like changes
	 * made on other screens.
	 */
	class LikeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.bradalor.android.broadcast.likePhoto".equals(intent
					.getAction())) {
				boolean userlike = intent
						.getBooleanExtra("user_like", false);
				LikedPicture photo = intent
						.getParcelableExtra("photo");
				if (mLikesAdapter != null) {
					if (userlike) {
						mLikesAdapter.addItem(0, photo);
					} else {
						mLikesAdapter.removeItem(photo);
					}
					mLikesAdapter.notifyDataSetChanged();
				}
			}
		}

	}
}
