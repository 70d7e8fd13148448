/*
 * Shows a pull-to-refresh list of featured trips under an auto-scrolling banner header.
 * onViewCreated builds the list, the pager and its indicator, wires the tap and end-of-list
 * listeners, and posts a first load when no trips are loaded yet. refreshContents fetches one page
 * of trips: a success replaces or appends rows through updateAdapter and advances
 * mNextRequestPage, while a first-page failure falls back to cached JSON. Banner JSON is cached as
 * text, and fillBanner splits it into rotating header banners and a list row inserted at index 3.
 * In-flight request handles sit in the requests map, keyed by start time, until their response
 * arrives.
 */
package com.bradalor.android.frag;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.BannerImageAdapter;
import com.bradalor.android.adapter.TripListAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.customview.viewpager.AutoScrollViewPager;
import com.bradalor.android.customview.viewpager.indicator.CirclePageIndicator;
import com.bradalor.android.customview.viewpager.indicator.PageIndicator;
import com.bradalor.android.destination.ArticleActivity;
import com.bradalor.android.destination.DestinationPlanDetailActivity;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.Banner;
import com.bradalor.android.model.Trip;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;
import com.bradalor.android.utils.PackageUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFeaturedFragment extends PullToRefreshListFragment implements PullToRefreshBase.OnRefreshListener<ListView>{
	public static final int TYPE_FEATURED = 0;
	/**
	 * The page asked for when the end of the list is reached. A success sets it to page + 1, and
	 * refreshContents() resets it to 1.
	 */
	int mNextRequestPage = 1;
	PullToRefreshListView mPullToRefreshListView;
	AutoScrollViewPager autoScrollViewPager;
	BannerImageAdapter imageAdapter;
	/**
	 * This same list instance is handed to BannerImageAdapter in onViewCreated and again in
	 * updateHeaderView, so fillBanner refills it in place.
	 */
	List<Banner> firstBanner = new ArrayList<Banner>();
	PageIndicator mIndicator;
	TripListAdapter mAdapter;
	/**
	 * True from the start of a trip request until a response arrives while the view exists. It
	 * keeps the end-of-list listener from starting a second page load.
	 */
	boolean refreshing = false;
	View mHeaderView;
	Handler mHandler = new Handler();

	/**
	 * Pushes firstBanner into the pager. With at least one banner it shows the header, starts
	 * auto-scrolling and refreshes the indicator dots; with none it hides the header.
	 */
	public void updateHeaderView() {
		imageAdapter.setContentItems(firstBanner);
		if (imageAdapter.getCount() > 0){
			addHeaderView();
			// Posting defers startAutoScroll until the pager's queue runs it, after the current
			// view work is done.
			autoScrollViewPager.post(new Runnable() {
				@Override
				public void run() {
					autoScrollViewPager.startAutoScroll(4000);
				}
			});
			if (mIndicator  != null) {
				mIndicator.notifyDataSetChanged();
			}
		} else {
			removedHeaderView();
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only the inner R.id.headerView is toggled. mHeaderView stays in the list, so the header
	 * count used by the tap handler does not change.
	 */
	private void addHeaderView() {
		mHeaderView.findViewById(R.id.headerView).setVisibility(View.VISIBLE);
	}
	
	private void removedHeaderView() {
		mHeaderView.findViewById(R.id.headerView).setVisibility(View.GONE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mPullToRefreshListView = getPullToRefreshListView();
		mPullToRefreshListView.setOnRefreshListener(this);

		ListView listView = mPullToRefreshListView.getRefreshableView();
		listView.setDivider(null);
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.default_list_spacing_small));
		listView.setSelector(android.R.color.transparent);
		listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setHeaderDividersEnabled(true);
		listView.setFooterDividersEnabled(false);
		
		// A banner header is inflated each time the view is created, because a recreated view
		// needs fresh header views.
		mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.featured_article_header, null);
		AutoScrollViewPager autoScrollViewPager = (AutoScrollViewPager)mHeaderView.findViewById(R.id.autoScrollViewPager);
		this.autoScrollViewPager = autoScrollViewPager;
		// The pager's height follows from its width at a 2.5 to 1 ratio.
		autoScrollViewPager.setWHRatio(2.5f);
		autoScrollViewPager.setInterval(3000);
		BannerImageAdapter imageAdapter = new BannerImageAdapter(getActivity(), firstBanner);
		this.imageAdapter = imageAdapter;
		autoScrollViewPager.setAdapter(imageAdapter);
		autoScrollViewPager.setBorderAnimation(true);

		CirclePageIndicator indicator = (CirclePageIndicator)mHeaderView.findViewById(R.id.indicator);
		mIndicator = indicator;
		indicator.setViewPager(autoScrollViewPager);
		indicator.setBackgroundColor(Color.TRANSPARENT);
		indicator.setRadius(getResources().getDimensionPixelSize(R.dimen.default_indicator_radius));
		indicator.setPageColor(Color.argb(220, 128, 128, 128));
		indicator.setFillColor(Color.argb(220, 255, 255, 255));
		indicator.setStrokeColor(Color.TRANSPARENT);
		indicator.setStrokeWidth(0f);

		// Adding the header shifts every adapter row down by the header count, which the tap
		// handler subtracts again.
		listView.addHeaderView(mHeaderView);

		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// A further page loads only while the footer is shown (the last page had at least
				// 5 trips) and no request is running.
				if (isRefreshFooterShowing() && !refreshing) {
					refreshContents(mNextRequestPage, true);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps a list position to an adapter row. With two header views, a tap at position
				// 2 gives row 0, and header taps give negative values that are ignored.
				int headerCount = mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
				int adjustedPosition = position - headerCount;
				if (mAdapter != null && adjustedPosition>=0 && adjustedPosition < mAdapter.getCount()) {
					Object itemObject = mAdapter.getItem(adjustedPosition);
					// Rows can also be banner lists inserted by fillBanner, so only Trip rows open
					// a trip.
					if (itemObject instanceof Trip) {
						Trip item = (Trip)itemObject;
						Intent intent = new Intent(getActivity() ,TripVerticalTrainFlowActivity.class);
						String tripTitle = item.getName();
						// A trip in a series gets its 1-based place in the title: serial position
						// 0 gives "Name(1)".
						if (item.getSerialId() != null && item.getSerialId() > 0) {
							tripTitle += String.format("(%d)", item.getSerialPosition().intValue() + 1);
						}
						intent.putExtra("trip_id", item.getRemoteId());
						intent.putExtra("from_server", true);
						intent.putExtra("cover_uri", item.getFrontCoverPhotoUrl());
						intent.putExtra("trip_name", tripTitle);
						startActivity(intent);						
					}
				}
			}
		});
		
		// A recreated view gets the existing adapter back.
		if (mAdapter != null && mAdapter.getCount() > 0) {
			listView.setAdapter(mAdapter);
			setListShown(true);
		}
		// With nothing loaded, banners and the first page are fetched after onViewCreated returns.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					checkIfNeedToRefreshBanner();
					refreshContents();					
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
		setHasOptionsMenu(true);				
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Banners are fetched again only when no banner text is cached. Otherwise updateAdapter
		// applies the cached copy.
		String cachedString = CacheManager.getInstance(getActivity().getApplicationContext()).getTextualCache(getString(R.string.cache_article_banners_list_filename));
		if (TextUtils.isEmpty(cachedString)) {
			checkIfNeedToRefreshBanner();
		}
		refreshContents();
	}

	/**
	 * Starts over at page 1, and the result replaces the list rather than being appended.
	 */
	protected void refreshContents() {
		mNextRequestPage = 1;	
		refreshContents(mNextRequestPage, false);
	}
	private void checkIfNeedToRefreshBanner() {
		if (getActivity() != null) {
			Long reqkey = System.currentTimeMillis();
			RequestHandle req = BradaLorClient.getArticleBanner(PackageUtils.getMetadata(getActivity().getApplicationContext(),"UMENG_CHANNEL"), new ResponseCallback<Banner>(){

				@Override
				public void onSuccess(JSONArray json, List<Banner> response) {
					super.onSuccess(json, response);
					requests.remove(reqkey);
					// The raw JSON array is cached unchanged and is parsed back into Banner
					// objects by updateAdapter.
					if (response != null && getActivity() != null) {
						try {
							CacheManager.getInstance(getActivity().getApplicationContext()).saveTextualCache(getString(R.string.cache_article_banners_list_filename),json.toString());
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Banners are merged at once only when the list has at least 3 rows.
						// Otherwise the cached text is applied later by updateAdapter.
						if (mAdapter != null && mAdapter.getCount() > 2) {
							fillBanner(response);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			});
			requests.put(reqkey, req);		
		}
	}

	private void refreshContents(final int page, final boolean addToExist) {
		if (getActivity() == null) {
			return;
		}
		// Set before the request is sent, so reaching the end of the list cannot start a second
		// load meanwhile.
		refreshing = true;
		Long reqkey = System.currentTimeMillis();
		RequestHandle req = BradaLorClient.getFeaturedTrips(page, new ResponseCallback<Trip>(getActivity().getApplicationContext()){

			@Override
			public void onSuccess(JSONArray json, List<Trip> response) {
				super.onSuccess(json, response);
				requests.remove(reqkey);
				// Responses that arrive after the view is gone are dropped.
				if (getView() != null && response != null) {
					// mNextRequestPage is still 1 while page 1 loads, so only the first page is
					// cached, as Gson JSON.
					if (mNextRequestPage<=1) {
						try {
							CacheManager.getInstance(getActivity().getApplicationContext()).saveTextualCache(getString(R.string.cache_featured_list_filename), GsonHelper.getGsonInstance().toJson(response));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					setListShown(true);
					updateAdapter(response, addToExist);				
					mPullToRefreshListView.onRefreshComplete();
					// After page 1 succeeds the next request is for page 2.
					mNextRequestPage = page+1;
					// A page with at least 5 trips means more may follow, so the load-more footer
					// is shown.
					if (response != null && response.size() >= 5 && mAdapter.getCount() != 0) {
						showRefreshFooter(true);
					}else {
						showRefreshFooter(false);
					}
					refreshing = false;
				}
			}

			@Override
			public void onFailure(int status, Throwable error) {
				super.onFailure(status, error);
				requests.remove(reqkey);
				if (getView() != null) {
					// The cache fallback applies only to a first-page load. It stands in for page
					// 1, so the counter is advanced and paging continues from page 2.
					if (mNextRequestPage<=1) {
						String cachedString = CacheManager.getInstance(getActivity().getApplicationContext()).getTextualCache(getString(R.string.cache_featured_list_filename));
						List<Trip> articles = null;
						if (!TextUtils.isEmpty(cachedString)) {
							articles = GsonHelper.getGsonInstance().fromJson(cachedString,new TypeToken<List<Trip>>(){}.getType());
						}
						if (articles != null && articles.size() > 0) {
							updateAdapter(articles, false);
							mNextRequestPage++;
							// The footer is shown only when the cached list holds more than 5
							// trips.
							showRefreshFooter(articles.size() > 5);
						}
					}
					setListShown(true);
					mPullToRefreshListView.onRefreshComplete();
					refreshing = false;
				}
			}

			// A single-object response leaves the list unchanged; it only ends the refresh state.
			@Override
			public void onSuccess(JSONObject json, Trip response) {
				super.onSuccess(json, response);
				setListShown(true);
				mPullToRefreshListView.onRefreshComplete();
				refreshing = false;
			}
			
		});	
		// Only a non-null handle is tracked in the requests map.
		if(req!=null) {
			requests.put(reqkey, req);
		}
	}

	/**
	 * The first call creates the adapter from newList and sets its banner tap handler. Later calls
	 * append newList or replace the contents with it. Then cached banners are reapplied, the
	 * adapter is attached if none is, and the footer rule is applied.
	 */
	public void updateAdapter(List<Trip> newList, boolean addToExist) {
		if (mAdapter == null) {
			mAdapter = new TripListAdapter(getActivity(), newList);
			mAdapter.setOnBannerItemClickListener(new TripListAdapter.OnBannerItemClickListener() {

				@Override
				public void onBannerItemClick(Banner item) {
					try{
					if (item != null) {
					Intent intent = null;
					// Dispatches on the advert type, ignoring case. The content holds an id for
					// Article, Plan and Trip, parsed as a Long, or a URL for Url. Other types open
					// nothing, and a parse failure is caught and ignored.
					if ("Article".equalsIgnoreCase(item.getAdvertType())) {
						intent = new Intent(getActivity(),ArticleActivity.class);
						intent.putExtra("article_id", Long.valueOf(item.getContent()));
					}else if ("Url".equalsIgnoreCase(item.getAdvertType())) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getContent()));
					}else if ("Plan".equalsIgnoreCase(item.getAdvertType())) {
						intent = new Intent(getActivity(), DestinationPlanDetailActivity.class);
						intent.putExtra("isFromUser", false);
						intent.putExtra("id", Long.valueOf(item.getContent()));
					}else if ("Trip".equalsIgnoreCase(item.getAdvertType())) {
						intent = new Intent(getActivity() ,TripVerticalTrainFlowActivity.class);
						intent.putExtra("trip_id", Long.valueOf(item.getContent()));
						intent.putExtra("from_server", true);
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				} catch (Exception e) {
				}
				}
			});
		}else {
			if (addToExist) {
				mAdapter.addAll(newList);				
			}else {
				mAdapter.setContents(newList);
			}
		}
		// After a replacing load of more than 2 trips, the cached banners are parsed fresh and
		// merged again through fillBanner.
		if (!addToExist && newList != null && newList.size() > 2) {
			String cachedString = CacheManager.getInstance(getActivity().getApplicationContext()).getTextualCache(getString(R.string.cache_article_banners_list_filename));
			if (!TextUtils.isEmpty(cachedString)) {
				List<Banner> articles = GsonHelper.getGsonInstance().fromJson(cachedString,new TypeToken<List<Banner>>(){}.getType());
				fillBanner(articles);
			}
		}
		// The adapter is attached once; later loads only notify it of changes.
		if (mPullToRefreshListView.getRefreshableView().getAdapter() == null) {
			mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
		}
		setListShown(true);
		mAdapter.notifyDataSetChanged();
		if (newList != null && newList.size() >= 5 && mAdapter.getCount() != 0) {
			showRefreshFooter(true);
		}else {
			showRefreshFooter(false);
		}
	}

	/**
	 * Moves every rotation banner out of contents and into firstBanner, removing it from the
	 * caller's list. The rest with position "3" or "4" form one list row at adapter index 3, and
	 * other banners are dropped. Example: [A rotating, B at 3, C at 1] gives header [A] and row
	 * [B]. For empty or null input firstBanner is left as it was, but the header is still
	 * refreshed.
	 */
	private void fillBanner(List<Banner> contents) {
		if (contents != null && contents.size() > 0) {
			firstBanner.clear();
			for (Iterator<Banner> iterator = contents.iterator(); iterator.hasNext();) {
				Banner item = iterator.next();
				if (item.isRotation()) {
					firstBanner.add(item);
					iterator.remove();
				}
			}
			int insertToPosition = 3;
			List<Banner> secondBanner = null;
			for (int i = 0; i < contents.size(); i++) {
				Banner item = contents.get(i);
				if ("3".equalsIgnoreCase(item.getPosition()) || "4".equalsIgnoreCase(item.getPosition())) {
					if (secondBanner == null) {
						secondBanner = new ArrayList<Banner>();
					}
					secondBanner.add(item);
				}
			}
			if (secondBanner != null) {
				// If row 3 already holds a banner list it is replaced, so repeated calls do not
				// stack banner rows.
				if (mAdapter.getItem(insertToPosition) instanceof List) {
					mAdapter.getContents().set(insertToPosition, secondBanner);
				}else {
					mAdapter.addItem(insertToPosition, secondBanner);
				}
			}
		}
		updateHeaderView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void showRefreshFooter(boolean bool) {
		// Acts only when the state changes, so the footer is never added twice. One inflated
		// footer view is reused, and add or remove exceptions are swallowed.
		if (mRefreshFooterShowing != bool) {
			mRefreshFooterShowing = bool;
			if (mPullToRefreshListView != null) {
				if (bool) {
					if (mRefreshFooter == null) {
						mRefreshFooter = getActivity().getLayoutInflater().inflate(R.layout.pull_to_refresh_footer, null);
					}
					try {mPullToRefreshListView.getRefreshableView().addFooterView(mRefreshFooter);}catch (Exception e) {}
				} else if (mRefreshFooter != null){
					try {mPullToRefreshListView.getRefreshableView().removeFooterView(mRefreshFooter);} catch (Exception e) {}
				}
			}						
		}
	}

	@Override
	public boolean isRefreshFooterShowing() {
		return mRefreshFooterShowing;
	}
}
