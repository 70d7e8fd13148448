/*
 * Shows a paged, pull-to-refresh list whose source is chosen by mType: featured trips, trip
 * topics, a destination's trips filtered by month and sort order, or trips for a month.
 * onViewCreated builds the list, the destination header with its month and sort popups, and the
 * row click handling. It then calls refreshContents, which sends a page request through
 * BradaLorClient; the reply feeds updateAdapter or updateTopicAdapter, advances mNextRequestPage
 * and toggles the load-more footer. The footer is what lets onLastItemVisible ask for the next
 * page. mNextRequestPage, refreshing, mMonth and mOrder are shared between the network callbacks
 * and the UI listeners. For the featured list, banner JSON and the first page of trips are cached;
 * banners are spliced into the trip adapter as List rows, and cached trips stand in when the
 * first-page request fails.
 */
package com.bradalor.android.frag;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.TripListAdapter;
import com.bradalor.android.adapter.TripTopicListAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.ArticleActivity;
import com.bradalor.android.destination.DestinationPlanDetailActivity;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.Banner;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.SystemNotification;
import com.bradalor.android.model.Trip;
import com.bradalor.android.trip.TripListInTopicActivity;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;
import com.bradalor.android.utils.PackageUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturedFragment extends PullToRefreshListFragment implements OnRefreshListener<ListView> {

	/**
	 * Source selectors: they decide which request refreshContents sends and which adapter ends up
	 * on the list. The value comes from the "type" argument in onCreate, or from setFragmentType
	 * or setType.
	 */
	public static final int TYPE_FEATURED = 0;
	public static final int TYPE_TOPIC = 1;
	public static final int TYPE_DESTINATION = 2;
	public static final int TYPE_MONTH = 3;

	/**
	 * Page to request next. It is reset to 1 for every fresh load and set to page+1 after a
	 * successful page. Example: once page 1 succeeds it holds 2, and reaching the footer asks for
	 * page 2 with addToExist true.
	 */
	int mNextRequestPage = 1;

	PullToRefreshListView mPullToRefreshListView;
	/**
	 * Holds whichever of mAdapter or mTopicAdapter is attached to the list. The row click handler
	 * compares it by reference to tell topic rows from trip rows.
	 */
	ListAdapter mCurrentAdapter;
	TripListAdapter mAdapter;
	TripTopicListAdapter mTopicAdapter;

	View mHeader;
	TextView mInfo;
	TextView mSeasonView;
	TextView mSortView;
	
	Destination mDestination;
	/**
	 * Index picked in the month popup, where 0 is its first entry. The destination request
	 * receives it as a parameter, and the TYPE_MONTH request reads it straight from this field.
	 */
	int mMonth;

	/**
	 * Sort order for destination trips. It is "date" when the second sort entry is chosen and null
	 * otherwise.
	 */
	String mOrder = null;

	/**
	 * Makes onCreate read the arguments only once per instance, so values set later through
	 * setFragmentType are not overwritten by them.
	 */
	boolean argsFetched = false;

	int mType = 0;
	/**
	 * True while a content request is outstanding. The load-more listener checks it so that only
	 * one page request runs at a time; each callback clears it once it has handled the reply.
	 */
	boolean refreshing = false;

	Handler mHandler = new Handler();

	/**
	 * Latest content request. A fresh, non-appending load cancels it before sending a new one.
	 */
	RequestHandle mContentRequest;
	
	/**
	 * Switches the list to another source and clears paging, filters and the refreshing flag. It
	 * uses mPullToRefreshListView and the header views, so it must only be called after
	 * onViewCreated. onRefreshComplete ends any refresh in progress first, so that
	 * setRefreshing(true) can start a new one, which reaches onRefresh through the listener set in
	 * onViewCreated.
	 */
	public void setFragmentType(int type, Destination destination) {
		this.mType = type;
		this.mDestination = destination;
		this.mNextRequestPage = 1;
		this.refreshing = false;
		this.mOrder = null;
		this.mMonth = 0;

		updateHeaderView();
		mPullToRefreshListView.getRefreshableView().setSelection(0);
		mPullToRefreshListView.onRefreshComplete();
		mPullToRefreshListView.setRefreshing(true);
	}

	/**
	 * The trip-count text is updated whenever a destination is set. The header is attached only
	 * for TYPE_DESTINATION. mHeaderShowing records whether it is attached, so it is never added
	 * twice or removed when absent.
	 */
	public void updateHeaderView() {
		if (mDestination!=null) {
			mInfo.setText(String.format(getString(R.string.category_summery_info), mDestination.getDestinationTripsCount()));
		}
		if (mType == TYPE_DESTINATION) {
			if (!mHeaderShowing){
				mPullToRefreshListView.getRefreshableView().addHeaderView(mHeader);
			}
			mHeaderShowing=true;
		}else{
			if (mHeaderShowing) {
				mPullToRefreshListView.getRefreshableView().removeHeaderView(mHeader);
			}
			mHeaderShowing=false;
		}
	}

	/**
	 * Changes only the source; unlike setFragmentType it neither resets paging and filters nor
	 * starts a reload.
	 */
	public void setType(int type) {
		this.mType = type;
	}
	
	boolean mHeaderShowing;

	/**
	 * Wires the list, builds the header and its two popups, and installs the click and load-more
	 * listeners. It then either reattaches an adapter that already has rows or posts an initial
	 * load.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullToRefreshListView = getPullToRefreshListView();
		mPullToRefreshListView.setOnRefreshListener(this);
		final ListView listView = mPullToRefreshListView.getRefreshableView();
		
		// The divider drawable is removed, and the divider height is kept as plain spacing between
		// rows.
		listView.setDivider(null);
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.default_list_spacing_small));
		listView.setSelector(android.R.color.transparent);
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		listView.setFooterDividersEnabled(false);
		
		// The header is inflated without a parent; updateHeaderView attaches it to the list only
		// for the destination type.
		mHeader = getActivity().getLayoutInflater().inflate(R.layout.fragment_list_header, null);
		mInfo = (TextView)mHeader.findViewById(R.id.frag_list_header_info);
		mSeasonView = (TextView)mHeader.findViewById(R.id.frag_list_header_seasons);
		mSortView = (TextView)mHeader.findViewById(R.id.frag_list_header_sort);
		final ListPopupWindow listPopupWindow;
		listPopupWindow = new ListPopupWindow(getActivity());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1, android.R.id.text1, getResources().getStringArray(R.array.filter_months));
	    listPopupWindow.setAdapter(adapter);
	    listPopupWindow.setAnchorView(mSeasonView);
	    listPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
	    // The month popup gets a fixed height of 600 pixels, while the sort popup wraps its
	    // content.
	    listPopupWindow.setHeight(600);
	    listPopupWindow.setModal(true);
	    
	    final ListPopupWindow sortWindow;
		sortWindow = new ListPopupWindow(getActivity());
		ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1, android.R.id.text1, getResources().getStringArray(R.array.filter_sorts));
	    sortWindow.setAdapter(sortAdapter);
	    sortWindow.setAnchorView(mSortView);
	    sortWindow.setWidth(LayoutParams.WRAP_CONTENT);
	    sortWindow.setHeight(LayoutParams.WRAP_CONTENT);
	    sortWindow.setModal(true);
	    
	    mSortView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sortWindow.show();
			}
		});
	    mSeasonView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listPopupWindow.show();
			}
		});
	    // Picking a month stores its position in mMonth, and position 0 puts back the generic
	    // seasons label. Paging then restarts from page 1 at the top of the list, ending any
	    // running refresh before a new one starts.
	    listPopupWindow.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				if (position==0) {
					mSeasonView.setText(R.string.seasons);
				}else{
					mSeasonView.setText(listPopupWindow.getListView().getItemAtPosition(position).toString());
				}
				listPopupWindow.dismiss();
				mNextRequestPage = 1;
				mMonth = position;
				mPullToRefreshListView.getRefreshableView().setSelection(0); 
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshListView.setRefreshing(true);
			}
		});
	    // Only position 1 maps to the "date" order; any other choice sends no order. Unlike the
	    // month handler, this one does not scroll to the top or end a running refresh before
	    // calling setRefreshing.
	    sortWindow.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
				mSortView.setText(sortWindow.getListView().getItemAtPosition(position).toString());
				sortWindow.dismiss();
				mNextRequestPage = 1;
				mOrder=(position==1?"date":null);
				mPullToRefreshListView.setRefreshing(true);
			}
		});
		listView.setHeaderDividersEnabled(false);
		// Loads the next page and appends it when the footer is showing and no request is
		// outstanding. A footer therefore means another page is expected.
		mPullToRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (isRefreshFooterShowing() && !refreshing) {
					refreshContents(mNextRequestPage, true, mMonth, mOrder);
				}
			}
		});
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions count header rows, so they are subtracted to get an adapter
				// index. Example: with the destination header attached, tapping the first trip
				// gives position 1, and 1 - 1 = 0.
				int headersCount = mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
				position -= headersCount;

				if (mCurrentAdapter == mTopicAdapter) {
					if (mTopicAdapter != null && position >= 0 && position < mTopicAdapter.getCount()) {
						SystemNotification sn = mTopicAdapter.getItem(position);
						Intent intent = new Intent(getActivity(), TripListInTopicActivity.class);
						intent.putExtra("album_id", sn.getNotificatioId());
						startActivity(intent);
					}
				} else {
					// mAdapter can hold banner rows that are Lists, so only rows that really are
					// Trip open the trip screen.
					if (mAdapter != null && position >= 0 && position < mAdapter.getCount() && mAdapter.getItem(position) instanceof Trip) {
						Trip trip = (Trip)mAdapter.getItem(position);
						Intent intent = new Intent(getActivity(), TripVerticalTrainFlowActivity.class);
						String name = trip.getName();
						// A trip in a series gets its 1-based place appended to the title.
						// Example: serial position 2 gives "name(3)".
						if (trip.getSerialId()!=null && (trip.getSerialId()>0)) {
							name+=String.format("(%d)", trip.getSerialPosition()+1);
						}
						intent.putExtra("trip_id", trip.getRemoteId());
						intent.putExtra("from_server", true);
						intent.putExtra("cover_uri", trip.getFrontCoverPhotoUrl());
						intent.putExtra("trip_name", name);
						startActivity(intent);
					}
				}
			}
		});
		updateHeaderView();
		// A recreated view gets the existing adapter back.
		if (mCurrentAdapter != null && mCurrentAdapter.getCount() > 0) {
			listView.setAdapter(mCurrentAdapter);
			setListShown(true);
		}
		// Loads when there is no adapter or it is empty. The work is posted to the handler, so it
		// runs after onViewCreated has returned; a banner check comes first, then page 1.
		if (mCurrentAdapter==null || (mCurrentAdapter.getCount() == 0)) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					checkIfNeedToRefreshBanner();
					FeaturedFragment.this.refreshContents();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "type", "destination" and "month" arguments are applied only on the first onCreate
		// of this instance, defaulting to TYPE_FEATURED.
		if (!argsFetched && (getArguments()!=null)) {
			mType = getArguments().getInt("type", TYPE_FEATURED);
			mDestination = getArguments().getParcelable("destination");
			mMonth = getArguments().getInt("month");
			argsFetched = true;
		}
		setHasOptionsMenu(true);
	}

	/**
	 * Banners are fetched again only while their cache is empty; once a banner list is cached, a
	 * pull reloads only the trips or topics. Either way page 1 is reloaded with the current
	 * filters.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String textual = CacheManager.getInstance(getActivity().getApplicationContext()).getTextualCache(getString(R.string.cache_article_banners_list_filename));
		if (TextUtils.isEmpty(textual)) {
			checkIfNeedToRefreshBanner();
		}
		refreshContents();
	}

	/**
	 * Restarts paging from 1 and asks for a replacing load with the current month and order.
	 */
	protected void refreshContents() {
		mNextRequestPage = 1;
		refreshContents(mNextRequestPage, false, mMonth, mOrder);
	}

	/**
	 * Only the featured list carries banners. The raw JSON is cached, and it is merged at once
	 * only if the trip adapter already holds at least three rows. Otherwise updateAdapter reads
	 * it from the cache later.
	 */
	private void checkIfNeedToRefreshBanner() {
		if ((mType==TYPE_FEATURED) && (getActivity()!=null)) {
			// The current time serves as the key in the inherited requests map. The reply removes
			// its entry with the same key.
			final Long reqkey = System.currentTimeMillis();
			RequestHandle req = BradaLorClient.getArticleBanner(PackageUtils.getMetadata(getActivity().getApplicationContext(), "UMENG_CHANNEL"), new ResponseCallback<Banner>() {
				@Override
				public void onSuccess(JSONArray json, java.util.List<Banner> response) {
					super.onSuccess(json, response);
					requests.remove(reqkey);
					if ((response!=null) && (getActivity()!=null)) {
						try {
							CacheManager.getInstance(getActivity().getApplicationContext()).saveTextualCache(getString(R.string.cache_article_banners_list_filename), json.toString());
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						// Banners are merged at once only when the adapter holds at least three
						// rows; with fewer rows updateAdapter merges them from the cache on the
						// next fresh load.
						if (mAdapter!=null && mAdapter.getCount() > 2) {
							fillBanner(response);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			});
			requests.put(reqkey, req);
		}
	}

	/**
	 * Sends the request for the current mType and wires its callbacks. Nothing happens when the
	 * fragment is not attached to an activity. addToExist chooses between appending and replacing
	 * the rows.
	 */
	private void refreshContents(final int page, final boolean addToExist, int month, String order) {
		if (getActivity()!=null) {
			refreshing = true;
			final Long reqkey = System.currentTimeMillis();
			RequestHandle req = null;
			// A fresh load replaces the list, so a reply still pending for the previous load is dropped.
			if (!addToExist && mContentRequest != null) {
				mContentRequest.cancel(true);
			}
			switch (mType) {
			case TYPE_FEATURED:
				req = BradaLorClient.getFeaturedTrips(page, new ResponseCallback<Trip>(getActivity().getApplicationContext()) {
					@Override
					public void onSuccess(JSONArray json, List<Trip> response) {
						super.onSuccess(json, response);
						requests.remove(reqkey);
						// The view can be gone by the time the reply arrives; the reply is then
						// dropped without touching any views.
						if (getView() == null) {
							return;
						}
						if (response != null) {
							// Only a first-page reply is cached, as Gson JSON. The failure path
							// reads this cache when the network is unavailable.
							if (mNextRequestPage <= 1) {
								try {
									CacheManager.getInstance(getActivity().getApplicationContext()).saveTextualCache(getString(R.string.cache_featured_list_filename), GsonHelper.getGsonInstance().toJson(response));
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							setListShown(true);
							updateAdapter(response, addToExist);
							mPullToRefreshListView.onRefreshComplete();
							mNextRequestPage = page+1;
							// Five or more rows suggest more pages, so the footer is shown. Fewer
							// rows, or an empty adapter, hide it and stop load-more.
							if ((response.size()>=5) && (mAdapter.getCount()!=0)) {
								showRefreshFooter(true);
							}else{
								showRefreshFooter(false);
							}
							refreshing=false;
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						requests.remove(reqkey);
						if (getView()==null) {
							return;
						}
						// When a first-page request fails, cached trips are shown instead.
						// mNextRequestPage is incremented as though page 1 had loaded, and the
						// footer is shown only when more than five trips were cached.
						if (mNextRequestPage <= 1) {
							String cachedString = CacheManager.getInstance(getActivity().getApplicationContext()).getTextualCache(getString(R.string.cache_featured_list_filename));
							List<Trip> cachedTrips = null;
							if (!TextUtils.isEmpty(cachedString)) {
								cachedTrips = GsonHelper.getGsonInstance().fromJson(cachedString, new TypeToken<List<Trip>>(){}.getType());
							}
							if (cachedTrips!=null && (cachedTrips.size() > 0)) {
								updateAdapter(cachedTrips, false);
								++mNextRequestPage;
								showRefreshFooter(cachedTrips.size() > 5);
							}
						}
						setListShown(true);
						mPullToRefreshListView.onRefreshComplete();
						refreshing=false;
					}
					// A single-object reply carries no list to show, so it only ends the refresh.
					@Override
					public void onSuccess(JSONObject json, Trip response) {
						super.onSuccess(json, response);
						setListShown(true);
						mPullToRefreshListView.onRefreshComplete();
						refreshing = false;
					}
				});
				break;
			case TYPE_TOPIC:
				// Topic replies go to updateTopicAdapter and use the same five-row footer rule as
				// trips.
				req = BradaLorClient.getTripTopics(page, new ResponseCallback<SystemNotification>(getActivity()) {
					@Override
					public void onSuccess(JSONArray json, List<SystemNotification> response) {
						super.onSuccess(json, response);
						requests.remove(reqkey);
						if (getView()==null) {
							return;
						}
						setListShown(true);
						updateTopicAdapter(response, addToExist);
						mPullToRefreshListView.onRefreshComplete();
						mNextRequestPage = page+1;
						if ((response.size()>=5) && (mTopicAdapter.getCount()!=0)) {
							showRefreshFooter(true);
						}else{
							showRefreshFooter(false);
						}
						refreshing=false;
					}

					@Override
					public void onSuccess(JSONObject json, SystemNotification response) {
						super.onSuccess(json, response);
						requests.remove(reqkey);
						if (getView()==null) {
							return;
						}
						setListShown(true);
						mPullToRefreshListView.onRefreshComplete();
						refreshing=false;
					}

					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						requests.remove(reqkey);
						if (getView()==null) {
							return;
						}
						setListShown(true);
						mPullToRefreshListView.onRefreshComplete();
						refreshing=false;
					}
				});
				break;
			case TYPE_DESTINATION:
				// Without a destination no request is sent, so req stays null and nothing is
				// stored in mContentRequest.
				if (mDestination != null) {
					req = BradaLorClient.getDestinationTrips(String.valueOf(mDestination.getId()), page, month, order, new ResponseCallback<Trip>(getActivity()) {
						@Override
						public void onSuccess(JSONArray json, List<Trip> response) {
							super.onSuccess(json, response);
							requests.remove(reqkey);
							if (getView()==null) {
								return;
							}
							setListShown(true);
							updateAdapter(response, addToExist);
							mPullToRefreshListView.onRefreshComplete();
							mNextRequestPage = page+1;
							if ((response.size()>=5) && (mAdapter.getCount()!=0)) {
								showRefreshFooter(true);
							}else{
								showRefreshFooter(false);
							}
							refreshing=false;
						}

						@Override
						public void onFailure(int statusCode, Throwable error) {
							super.onFailure(statusCode, error);
							requests.remove(reqkey);
							if (getView()==null) {
								return;
							}
							setListShown(true);
							mPullToRefreshListView.onRefreshComplete();
							refreshing=false;
						}
						@Override
						public void onSuccess(JSONObject json, Trip response) {
							super.onSuccess(json, response);
							requests.remove(reqkey);
							if (getView()==null) {
								return;
							}
							setListShown(true);
							mPullToRefreshListView.onRefreshComplete();
							refreshing=false;
						}
					});
				}
				break;
			case TYPE_MONTH:
				// This request reads the mMonth field, not the month parameter.
				req = BradaLorClient.getSeasonTrips(mMonth, page, new ResponseCallback<Trip>(getActivity()) {
					@Override
					public void onSuccess(JSONArray json, List<Trip> response) {
						super.onSuccess(json, response);
						requests.remove(reqkey);
						if (getView()==null) {
							return;
						}
						setListShown(true);
						updateAdapter(response, addToExist);
						mPullToRefreshListView.onRefreshComplete();
						mNextRequestPage = page+1;
						if ((response.size()>=5) && (mAdapter.getCount()!=0)) {
							showRefreshFooter(true);
						}else{
							showRefreshFooter(false);
						}
						refreshing=false;
					}

					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						requests.remove(reqkey);
						if (getView()==null) {
							return;
						}
						setListShown(true);
						mPullToRefreshListView.onRefreshComplete();
						refreshing=false;
					}
					@Override
					public void onSuccess(JSONObject json, Trip response) {
						super.onSuccess(json, response);
						requests.remove(reqkey);
						if (getView()==null) {
							return;
						}
						setListShown(true);
						mPullToRefreshListView.onRefreshComplete();
						refreshing=false;
					}
				});
				break;
			default:
				break;
			}

			// The handle is kept in the requests map until its reply arrives, and in
			// mContentRequest so the next fresh load can cancel it.
			if (req != null) {
				requests.put(reqkey, req);
				mContentRequest = req;
			}
		}
	}

	/**
	 * Creates the topic adapter on first use, then either appends or replaces its contents. The
	 * list's adapter is swapped only when a different adapter is current. A page of five or more
	 * topics with a non-empty adapter shows the footer.
	 */
	public void updateTopicAdapter(List<SystemNotification> topics, boolean addToExist) {
		if (mTopicAdapter == null) {
			mTopicAdapter = new TripTopicListAdapter(getActivity().getApplicationContext(), topics);
		} else{
			if (addToExist) {
				mTopicAdapter.addAll(topics);
			} else {
				mTopicAdapter.setContents(topics);
			}
		}
		
		if (mTopicAdapter != mCurrentAdapter) {
			mCurrentAdapter = mTopicAdapter;
			mPullToRefreshListView.getRefreshableView().setAdapter(mTopicAdapter);
		}
		setListShown(true);
		mTopicAdapter.notifyDataSetChanged();
		if ((topics!=null) && (topics.size()>=5) && (mTopicAdapter.getCount()!=0)) {
			showRefreshFooter(true);
		}else{
			showRefreshFooter(false);
		}
	}

	/**
	 * Creates the trip adapter on first use, otherwise appends or replaces rows. It then merges
	 * cached banners, attaches the adapter to the list if it is not already current, and sets the
	 * footer with the five-row rule.
	 */
	public void updateAdapter(List<Trip> response, boolean addToExist) {
		if (mAdapter == null) {
			mAdapter = new TripListAdapter(getActivity(), response);
			if (mType == TYPE_FEATURED) {
				// The banner click listener is attached only when the adapter is created while
				// mType is TYPE_FEATURED.
				mAdapter.setOnBannerItemClickListener(new TripListAdapter.OnBannerItemClickListener() {
					
					@Override
					public void onBannerItemClick(Banner item) {
						try {
							if (item==null) return;
							Intent intent = null;
							// The advert type chooses the target screen. For Article, Plan and
							// Trip the content must parse as a Long id; for Url it is opened with
							// ACTION_VIEW. An unknown type opens nothing, and any exception, such
							// as a non-numeric id, is swallowed.
							if ("Article".equalsIgnoreCase(item.getAdvertType())) {
								intent = new Intent(getActivity(), ArticleActivity.class);
								intent.putExtra("article_id", Long.valueOf(item.getContent()));
							}else if ("Url".equalsIgnoreCase(item.getAdvertType())) {
								intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getContent()));
							}else if ("Plan".equalsIgnoreCase(item.getAdvertType())) {
								intent = new Intent(getActivity(), DestinationPlanDetailActivity.class);
								intent.putExtra("isFromUser", false);
								intent.putExtra("id", Long.valueOf(item.getContent()));
							}else if ("Trip".equalsIgnoreCase(item.getAdvertType())) {
								intent = new Intent(getActivity(), TripVerticalTrainFlowActivity.class);
								intent.putExtra("trip_id", Long.valueOf(item.getContent()));
								intent.putExtra("from_server", true);
							}
							if (intent!=null) {
								startActivity(intent);
							}
						} catch (Exception e) {
							return;
						}
					}
				});
			}
		} else {
			if (addToExist) {
				mAdapter.addAll(response);
			}else{
				mAdapter.setContents(response);
			}
		}
		// On a fresh featured load with more than two rows, the cached banner JSON is parsed back
		// and merged into the new rows.
		if ((mType == TYPE_FEATURED) && (!addToExist) && (response!=null) && (response.size() > 2)) {
			String cachedString = CacheManager.getInstance(getActivity().getApplicationContext()).getTextualCache(getString(R.string.cache_article_banners_list_filename));
			if (!TextUtils.isEmpty(cachedString)) {
				List<Banner> banners = GsonHelper.getGsonInstance().fromJson(cachedString, new TypeToken<List<Banner>>(){}.getType());
				fillBanner(banners);
			}
		}
		
		if (mAdapter != mCurrentAdapter) {
			mCurrentAdapter = mAdapter;
			mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
		}
		setListShown(true);
		mAdapter.notifyDataSetChanged();
		if ((response!=null) && (response.size()>=5) && (mAdapter.getCount()!=0)) {
			showRefreshFooter(true);
		}else{
			showRefreshFooter(false);
		}
	}
	
	// Banners at positions "1"/"2" go to the top of the list, "3"/"4" further down.
	private void fillBanner(List<Banner> banners) {
		// Banners are grouped by their position string: "1" or "2" make the top row, "3" or "4"
		// the lower row. Banners with any other position are left out.
		if ((banners!=null) && (banners.size()>0)) {
			List<Banner> firstBanner = null;
			List<Banner> secondBanner = null;
			for (int i = 0; i < banners.size(); i++) {
				Banner item = banners.get(i);
				if ("1".equalsIgnoreCase(item.getPosition()) || "2".equalsIgnoreCase(item.getPosition())) {
					if (firstBanner==null) {
						firstBanner = new ArrayList<Banner>();
					}
					firstBanner.add(item);
				}else if ("3".equalsIgnoreCase(item.getPosition()) || "4".equalsIgnoreCase(item.getPosition())) {
					if (secondBanner==null) {
						secondBanner = new ArrayList<Banner>();
					}
					secondBanner.add(item);
				}
			}
			// The lower row goes at index 3, or at 4 when a top row takes index 0, so it always
			// follows three trips. Example: top row at 0, trips at 1 to 3, lower row at 4.
			int secondPosition = 3;
			if (firstBanner!=null) {
				// When index 0 already holds a banner List it is replaced rather than a new row
				// inserted, so repeated merges do not stack banner rows; index secondPosition is
				// handled the same way.
				if (mAdapter.getItem(0) instanceof List) {
					mAdapter.getContents().set(0, firstBanner);
				}else{
					mAdapter.addItem(0, firstBanner);
				}
				++secondPosition;
			}
			if (secondBanner!=null) {
				if (mAdapter.getItem(secondPosition) instanceof List) {
					mAdapter.getContents().set(secondPosition, secondBanner);
				}else{
					mAdapter.addItem(secondPosition, secondBanner);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Acts only when the requested state differs from the inherited flag. The footer view is
	 * inflated once and then reused. The flag is updated even before the list view exists.
	 */
	@Override
	public void showRefreshFooter(boolean showFooter) {
		if (mRefreshFooterShowing != showFooter) {
			mRefreshFooterShowing = showFooter;
			if (mPullToRefreshListView != null) {
				if (showFooter) {
					if (mRefreshFooter == null) {
						mRefreshFooter = getActivity().getLayoutInflater().inflate(R.layout.pull_to_refresh_footer, null);
					}
					mPullToRefreshListView.getRefreshableView().addFooterView(mRefreshFooter);
				} else {
					if (mRefreshFooter != null) {
						mPullToRefreshListView.getRefreshableView().removeFooterView(mRefreshFooter);
					}
				}
			}
		}
	}

	/**
	 * Reports the inherited flag that showRefreshFooter keeps; the load-more listener reads it to
	 * decide whether another page may be requested.
	 */
	@Override
	public boolean isRefreshFooterShowing() {
		return mRefreshFooterShowing;
	}

}
