/*
 * Lists favorites of four kinds (attractions, trips, plans, articles) in a pull-to-refresh list,
 * loaded page by page from the server, with page one cached for when the network fails. Every load
 * goes through refreshMyFavorite: pull-down restarts at page one, reaching the footer fetches the
 * next page, and each success advances mFavoritePage. A broadcast receiver keeps the adapter in
 * step with favorites changed on other screens. A long click stores the item and opens a confirm
 * dialog, and its positive button sends the removal request and then updates the list, the cache
 * and the user's favorite count.
 */
package com.bradalor.android.frag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.FavoriteAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.destination.ArticleActivity;
import com.bradalor.android.destination.DestinationPlanDetailActivity;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.Favorite;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteFragment extends PullToRefreshListFragment implements
		AdapterView.OnItemLongClickListener, ISimpleDialogListener,
		ISimpleDialogCancelListener {

	/**
	 * Created lazily by the first load callback, success or failure, so broadcasts and long clicks
	 * before then find it null.
	 */
	FavoriteAdapter mAdapter;
	BradaLorApplication mApplication;
	String mCacheFileName;
	/**
	 * Request code given to the confirm dialog; onPositiveButtonClicked acts only when this code
	 * comes back.
	 */
	final int REQUEST_CODE_DELETE = 100;
	/**
	 * Item picked by the last long click, held until the dialog answers; the delete callbacks
	 * clear it only if no newer pick replaced it.
	 */
	Favorite mCurrentPoi;

	/**
	 * Guard that lets only one page load run at a time; both load callbacks reset it.
	 */
	boolean mIsRefreshMyFavorites = false;
	/**
	 * Next page to request: reset to 1 for a fresh load and incremented after each successful
	 * load.
	 */
	int mFavoritePage = 1;

	Handler mHandler = new Handler();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BradaLorApplication) getActivity().getApplication();
		mCacheFileName = getString(R.string.cache_my_favorite_filename);
		
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the fragment.
		mReceiver = new FavoriteAttractionBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bradalor.android.broadcast.favoriteAttraction");
		getActivity().registerReceiver(mReceiver, filter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final ListView listView = getListView();
		int padding = getResources().getDimensionPixelSize(
				R.dimen.default_padding_small);
		listView.setPadding(padding, 0, padding, 0);
		listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setDivider(getResources().getDrawable(R.drawable.divider));
		listView.setSelector(R.drawable.selector_bg_list_item_common);

		((PullToRefreshListView) getPullToRefreshListView()).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// While a load is running the page is left alone, and refreshMyFavorite then
				// returns at once because of the guard.
				if (!mIsRefreshMyFavorites) {
					mFavoritePage = 1;
				}
				refreshMyFavorite(true);
			}
		});
		getPullToRefreshListView().getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions from the list count its header views, so they are shifted to
						// adapter indexes before bounds are checked.
						position = position
								- getPullToRefreshListView()
										.getRefreshableView()
										.getHeaderViewsCount();
						if (position >= 0 && position < mAdapter.getCount()) {
							Favorite item = mAdapter.getItem(position);
							Intent intent = null;
							// Types are matched case-insensitively; a type outside these four
							// leaves intent null, so the click does nothing.
							if ("Attraction".equalsIgnoreCase(item.getFavorableType())) {
								intent = new Intent(getActivity().getApplicationContext(), POIDetailActivity.class);
								intent.putExtra("id", item.getFavorableId());
							    intent.putExtra("name", item.getName()) ;
							}   
							else if ("Trip".equalsIgnoreCase(item.getFavorableType())) {
								intent = new Intent(getActivity(), TripVerticalTrainFlowActivity.class);
								intent.putExtra("trip_id", item.getFavorableId());
								intent.putExtra("from_server", true) ;
								intent.putExtra("trip_name", item.getName()) ;
								
								
							}
							else if ("Plan".equalsIgnoreCase(item.getFavorableType())) {
								intent = new Intent(getActivity().getApplicationContext(), DestinationPlanDetailActivity.class);
								  
						    	intent.putExtra("isFromUser", false) ; 
						    	intent.putExtra("id", item.getFavorableId());
						    	intent.putExtra("name", item.getName()) ;
						    	
								
							}
							else if ("Article".equalsIgnoreCase(item.getFavorableType())) {
								
								
									
									intent = new Intent(getActivity(), ArticleActivity.class);
						    		
						    		intent.putExtra("article_title", item.getName());
						    		intent.putExtra("article_id", item.getFavorableId());	 
								 
						    	 
								
							}
							if (intent != null) {
								startActivity(intent);
							}
									 
						}

					}
				});

		getPullToRefreshListView().setOnLastItemVisibleListener(
				new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						if (isRefreshFooterShowing() && !mIsRefreshMyFavorites) {
							// After a successful first load the page is already 2; if page one
							// failed it is still 1, so it is forced to 2 and the load does not
							// reload the first page.
							mFavoritePage = Math.max(2, mFavoritePage);
							refreshMyFavorite(true);
						}
					}
				});

		getPullToRefreshListView().getRefreshableView().setOnItemLongClickListener(this);

		// Posting defers the first load to a later pass of the message loop, after view setup
		// finishes; it passes false so an initial failure shows no message.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mFavoritePage = 1;
				refreshMyFavorite(false);
			}
		});

	}

	private void refreshMyFavorite(final boolean showFailedInfo) {
		// Skipped when a load is running or the view is gone, so the flag is never set without a
		// callback to clear it.
		if (!mIsRefreshMyFavorites && getView() != null) {
			
			mIsRefreshMyFavorites = true;
			 
			final Long reqkey = System.currentTimeMillis();
			// The callback gets a context only when failures should be reported; otherwise it gets
			// null.
			RequestHandle req = BradaLorClient.getFavorites(mFavoritePage, new ResponseCallback<Favorite>(showFailedInfo?
					getActivity().getApplicationContext(): null) {
				@Override
				public void onSuccess(JSONArray json, List<Favorite> response) {
					super.onSuccess(json, response);
					requests.remove(reqkey);
					mIsRefreshMyFavorites = false;
					if (getView() != null) {
						boolean cached = false;
						// Only page one is written to the cache, so the cache always holds the
						// head of the list, not later pages.
						if (mFavoritePage <= 1) {
							cached = true;
						}

						mIsRefreshMyFavorites = false;
						if (mAdapter == null) {
							mAdapter = new FavoriteAdapter(getActivity()
									.getApplicationContext(), null);

							setListAdapter(mAdapter);
						}
						try {
							if (cached) {
								CacheManager
										.getInstance(
												getActivity()
														.getApplicationContext())
										.saveTextualCache(
												mCacheFileName,
												GsonHelper.getGsonInstance()
														.toJson(response));
							}
							if (mFavoritePage <= 1) {
								mAdapter.setContents(response);
							} else {
								mAdapter.addAll(response);
							}

							// Fewer than 10 items means the last page was reached. Example: page 2
							// returns 4 items, so the footer is hidden and onLastItemVisible stops
							// fetching.
							if (response.size() < 10
									|| mAdapter.getCount() == 0) {
								showRefreshFooter(false);
							} else {
								showRefreshFooter(true);
							}

							mAdapter.notifyDataSetChanged();							
						} catch (IOException e) {
							e.printStackTrace();
						}
						getPullToRefreshListView().onRefreshComplete();
						setListShown(true);
						// Advanced only on success, so after page 1 loads the next footer load
						// asks for page 2.
						mFavoritePage++;
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error) {
					super.onFailure(statusCode, error);
					requests.remove(reqkey);
					mIsRefreshMyFavorites = false;
					if (getView() != null) {
						if (mAdapter == null) {
							mAdapter = new FavoriteAdapter(getActivity()
									.getApplicationContext(), null);
							setListAdapter(mAdapter);
						}

						boolean cached = false;
						// Falling back to the cache only for page one keeps a failed later page
						// from replacing rows already shown.
						if (mFavoritePage <= 1) {
							cached = true;
						}

						if (cached) {
							String json = CacheManager.getInstance(
									getActivity().getApplicationContext())
									.getTextualCache(mCacheFileName);
							if (!TextUtils.isEmpty(json)) {
								List<Favorite> cachedTrips = GsonHelper
										.getGsonInstance().fromJson(
												json,
												new TypeToken<List<Favorite>>() {
												}.getType());
								mAdapter.setContents(cachedTrips);
								// The page is not advanced here, so the next footer load asks for
								// page 2 again from the cached state.
								showRefreshFooter(mAdapter.getCount() >= 10);								
								

							}

						}

						mIsRefreshMyFavorites = false;

						getPullToRefreshListView().onRefreshComplete();
						setListShown(true);
					}
				}

			});
			// The handle is kept in the inherited requests map under a time-based key, and either
			// callback removes it.
			requests.put(reqkey, req);
		}

	}
	
	FavoriteAttractionBroadcastReceiver mReceiver;
	
	/**
	 * Applies favorite changes from elsewhere: user_favorite true puts the item at the top, false
	 * removes it; broadcasts without a favorite extra are ignored.
	 */
	class FavoriteAttractionBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.bradalor.android.broadcast.favoriteAttraction".equals(intent.getAction())) {
				boolean userlike = intent.getBooleanExtra("user_favorite", false);
				if (mAdapter != null) {
					if (intent.hasExtra("favorite")) {
						Favorite favorite = intent.getParcelableExtra("favorite");
						if (userlike) {
							mAdapter.addItem(0, favorite);
						} else {
							mAdapter.removeItem(favorite);
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		
	}

	@Override
	public void onCancelled(int requestCode) {
		// none

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		switch (requestCode) {
		case REQUEST_CODE_DELETE: {
			if (mCurrentPoi != null) {
				final Favorite poiItem = mCurrentPoi;

				final Long reqkey = System.currentTimeMillis();
				// Sends the item's id and type to the favorite endpoint; the reply's result flag
				// decides which way the user's count moves.
				RequestHandle req = BradaLorClient.favorite(String.valueOf(poiItem
						.getFavorableId()), poiItem.getFavorableType(), new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						requests.remove(reqkey);
						if (response != null) {
							try {
								// Any reply that has a result key removes the row, whatever its
								// value; a reply without it leaves the list untouched.
								if (response.has("result")) {
									boolean result = response
											.getBoolean("result");

									if (result) {
										MobclickAgent.onEvent(getActivity()
												.getApplicationContext(),
												"favorite_attraction");
									}

									mAdapter.removeItem(poiItem);
									mAdapter.notifyDataSetChanged();

									try {
										// The stored first page is read, edited and written back
										// so a later offline fallback does not show the removed
										// item again.
										String json = CacheManager
												.getInstance(
														getActivity()
																.getApplicationContext())
												.getTextualCache(
														getString(R.string.cache_my_favorite_filename));
										List<Favorite> cachedFavorites = null;
										if (!TextUtils.isEmpty(json)) {
											cachedFavorites = GsonHelper
													.getGsonInstance()
													.fromJson(
															json,
															new TypeToken<List<Favorite>>() {
															}.getType());
										}
										if (cachedFavorites == null) {
											cachedFavorites = new ArrayList<Favorite>();
										}
										// Removal from the cached list depends on Favorite's
										// equals, because the list was rebuilt from JSON rather
										// than holding the same objects.
										cachedFavorites.remove(poiItem);
										CacheManager
												.getInstance(
														getActivity()
																.getApplicationContext())
												.saveTextualCache(
														getString(R.string.cache_my_favorite_filename),
														GsonHelper
																.getGsonInstance()
																.toJson(cachedFavorites));
									} catch (IOException e) {
										e.printStackTrace();
									}

									if (BradaLorApplication.getCurrentUser() != null) {
										int count = BradaLorApplication
												.getCurrentUser()
												.getPoiFavoritesCount();
										// Result true adds one and false subtracts one, floored at
										// 0; with a count of 0 and result false it stays 0.
										BradaLorApplication.getCurrentUser()
												.setPoiFavoritesCount(
														Math.max(0,
																result ? count + 1
																		: count - 1));
										mApplication.updateToken();
									}
									// Cleared only if no newer long click replaced it while the
									// request ran.
									if (poiItem == mCurrentPoi) {
										mCurrentPoi = null;
									}
								}
							} catch (JSONException e) {

							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {

						requests.remove(reqkey);
						// Same rule as on success, so a failure never drops a newer pick.
						if (poiItem == mCurrentPoi) {
							mCurrentPoi = null;
						}
						ResponseCallback.checkFailureReason(
								getActivity().getApplicationContext(),
								statusCode, throwable);

					}

				});
				requests.put(reqkey, req);
			}

		}
			break;
		}

	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		// none

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Header views are subtracted as in the click handler; out-of-range positions open no
		// dialog.
		position = position - getListView().getHeaderViewsCount();
		if (mAdapter != null && position >= 0 && position < mAdapter.getCount()) {

			mCurrentPoi = mAdapter.getItem(position);
			((SimpleDialogFragment.SimpleDialogBuilder) SimpleDialogFragment
					.createBuilder(getActivity(),
							getActivity().getSupportFragmentManager())
					.setTitle(R.string.app_name)
					.setMessage(R.string.user_home_delete_favorite_warning)
					.setPositiveButtonText(
							R.string.user_home_delete_favoriate)
					.setNegativeButtonText(R.string.cancel)
					.setTargetFragment(MyFavoriteFragment.this,
							REQUEST_CODE_DELETE)).show();

		}
		// Returning true consumes the long press, so the normal item click does not also fire.
		return true;
	}

}
