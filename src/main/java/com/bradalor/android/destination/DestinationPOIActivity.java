/*
 * Shows a list of points of interest in one of two modes chosen by an intent extra: an album's
 * list fetched once from a guide endpoint, or nearby points fetched page by page with
 * pull-to-refresh and load-more. onCreate builds the container, adds the list fragment and starts
 * the first load, and loadData sends each later load to the album or nearby fetch. Both fetches
 * store their request handle in the inherited requests map under a timestamp key and remove it
 * when a response arrives. The adapter is created by the first callback that runs, and the
 * isloading flag keeps refresh and load-more from starting a nearby request while one is pending.
 */
package com.bradalor.android.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.adapter.DestinationPOIAdapter;
import com.bradalor.android.destination.fragment.DestinationPullRefreshListFragmage;
import com.bradalor.android.destination.fragment.DestinationPullRefreshListFragmage.OnLoadMoreListener;
import com.bradalor.android.model.DestinationPOI;
import com.bradalor.android.model.DestinationPOIItem;
import com.bradalor.android.model.DestinationPOIFooterItem.DestinationPOIType;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.loopj.android.http.RequestHandle;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DestinationPOIActivity extends BaseBackActivity {
	public static final String KEY_POI_LITS_TYPE = "POI_LIST_TYPE";
	public static final int TYPE_OF_ALBUM = 1;
	public static final int TYPE_OF_NEARBY = 2;
	/**
	 * Read once in onCreate; it also decides whether the map menu is inflated.
	 */
	int listType;
	/**
	 * Set at the start of a nearby fetch and cleared in its callbacks; album loads never touch it.
	 */
	boolean isloading=false;

	private DestinationPullRefreshListFragmage listFragment;
	private DestinationPOIAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(0xfff3f3f3);
		// the layout doubles as the fragment container
		layout.setId(20481);
		setContentView(layout);
		

		// A missing extra means album mode; any value other than TYPE_OF_ALBUM takes the nearby
		// branch.
		listType = getIntent().getIntExtra(KEY_POI_LITS_TYPE, TYPE_OF_ALBUM);

		if (listType == TYPE_OF_ALBUM) {
			String name = getIntent().getStringExtra("name");
			getActionBar().setTitle(name);
			// Album mode passes no refresh listener and registers no load-more listener, so its
			// list is fetched only by the call below.
			listFragment = new DestinationPullRefreshListFragmage(false, null, null, true, itemClickListener,
					null);
		} else {
			getActionBar().setTitle(R.string.nearby_pois);
			listFragment = new DestinationPullRefreshListFragmage(true, null, null, true, itemClickListener,
					refreshListener);
			listFragment.setOnLoadMoreListener(loadMoreListener);
		}
		getSupportFragmentManager().beginTransaction().add(20481, listFragment).commit();
		// The fetch starts right after an asynchronous commit, so the callbacks check the
		// fragment's view before using it.
		loadData(false);

		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else if (item.getItemId() == R.id.map_menu_item) {
			Intent intent = new Intent(this, DestinationMapActivity.class);
			// In album mode the album id (0 if absent) and name go to the map screen.
			long id = this.getIntent().getLongExtra("id", 0);
			String name = this.getIntent().getStringExtra("name");
			intent.putExtra("id", id);
			intent.putExtra("name", name);
			intent.putExtra("MAP_TYPE", DestinationMapActivity.MAP_TYPE_ALBUM);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The map item exists only in album mode, so the map branch of onOptionsItemSelected can
		// only fire there.
		if (listType == TYPE_OF_ALBUM) {
			MenuInflater inflater = this.getMenuInflater();
			inflater.inflate(R.menu.destination_poi_locate, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	private void loadData(boolean fromscratch) {
		if (listType == TYPE_OF_ALBUM) {
			getPOIListOfAlbum();
		} else {
			getPOIListOfNearby(fromscratch);
		}
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// ListView positions count header views; with one header, a tap at position 3 is
			// adapter item 2, and taps on headers or footers fall outside the bounds and are
			// ignored.
			int index = position - listFragment.getListView().getHeaderViewsCount();
			if (index >= 0 && index < adapter.getCount()) {
				DestinationPOIItem item = adapter.getItem(index);
				
				Intent intent = new Intent(getApplicationContext(), POIDetailActivity.class);
				intent.putExtra("id", item.getId());
				intent.putExtra("name", item.getName());
				// The type is taken from this activity's own intent, not from the tapped item.
				String type = getIntent().getStringExtra("type");
				intent.putExtra("type",type);
				
				startActivity(intent);
			}
		}

	};
	
	private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener(){
		@Override
		public void onLoadMore() {
			if(!isloading){
				loadData(false);
			}
		}};
	private OnRefreshListener<ListView> refreshListener = new OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if(!isloading){
				loadData(true);
			}
			

		}

	};

	private void getPOIListOfNearby(final boolean refresh) {
		isloading = true;
		final int requestedPage;
		// A refresh restarts at page 1 and stores that in the fragment; load-more requests
		// whatever page index the fragment currently holds.
		if(refresh){
			requestedPage = 1;
			listFragment.setPageIndex(1);
		}else{
			requestedPage = listFragment.getPageIndex();
		}
		long id = getIntent().getLongExtra("id", 0);
		String type = getIntent().getStringExtra("type");
		String srcType = getIntent().getStringExtra("srcType");
		// Both extras are mapped through DestinationPOIType to URL segments; for id 7 and page 2
		// the path ends in "/7.json?page=2".
		type = DestinationPOIType.getUrlTypeString(DestinationPOIType.getEnumFromString(type));
		srcType = DestinationPOIType.getUrlTypeString(DestinationPOIType.getEnumFromString(srcType));
		String url = srcType + "/" + type + "/" + id + ".json?page=" + requestedPage;
		
		final Long reqkey = System.currentTimeMillis();
		RequestHandle req = BradaLorClient.getDestinationAbumPOILocation(new ResponseCallback<DestinationPOIItem>(getApplicationContext()) {

			@Override
			public void onSuccess(JSONArray json, List<DestinationPOIItem> response) {
				super.onSuccess(json, response);
				requests.remove(reqkey);
				
				// If the fragment's view is gone, the response is dropped and only the loading
				// flag is reset.
				if (listFragment != null && listFragment.getView() != null) {
					if (response != null) {
						try{
							if(adapter==null){
								adapter = new DestinationPOIAdapter(getApplicationContext(), null);
								adapter.setShowDisatcne(true);
								listFragment.setListAdapter(adapter);
								
							}
							// An empty page after the first marks the end of the list, so further
							// load-more calls are disabled.
							if(requestedPage>1 && response.size()==0){
								listFragment.setHasMore(false);
								listFragment.RefreshComplete();
								isloading = false;
								return;
							}
							
							// Page 1 replaces the contents, so a refresh discards earlier pages;
							// later pages append.
							if(requestedPage==1){
								adapter.setContents(response);
							}else{
								adapter.addAll(response);
							}
						adapter.notifyDataSetChanged();
						if(requestedPage>1 && response.size()==0){
							listFragment.setHasMore(false);
							isloading = false;
							return;
						}
						
						listFragment.setListShown(true);
						listFragment.RefreshComplete();
						isloading=false;
						}catch(Exception e){
							
						}
						isloading = false;
					}

				}
				isloading = false;

			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				requests.remove(reqkey);
				if (listFragment != null && listFragment.getView() != null) {
					if(adapter== null){
						adapter = new DestinationPOIAdapter(getApplicationContext(), null);
						adapter.setShowDisatcne(true);
					}
					listFragment.setListAdapter(adapter);
					try{
						// The page index steps back by one so the failed page is requested again;
						// a failed page 3 leaves the index at 2.
						listFragment.setPageIndex(requestedPage-1);
						listFragment.RefreshComplete();
						Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
					}catch(Exception e){
						
					}
					isloading=false;
				}
			}

		}, url);
		requests.put(reqkey, req);
	}

	private void getPOIListOfAlbum() {
		long id = getIntent().getLongExtra("id", 0);
		// The album list comes from one unpaged request keyed by the album id.
		String url = "guides/" + id + ".json";
		final Long reqkey = System.currentTimeMillis();
		RequestHandle req = BradaLorClient.getDestinationPOIList(new ResponseCallback<DestinationPOI>(getApplicationContext()) {

			@Override
			public void onSuccess(JSONObject json, DestinationPOI response) {
				super.onSuccess(json, response);
				requests.remove(reqkey);
				if (listFragment != null && listFragment.getView() != null) {
					if (adapter == null) {
						adapter = new DestinationPOIAdapter(getApplicationContext(), null);
						adapter.setShowDisatcne(false);
						listFragment.setListAdapter(adapter);
					}
					if (response != null) {
						// The guide type picks which list of the response fills the adapter; any
						// other type leaves the contents unchanged.
						DestinationPOIType type = response.getGuideType();
						switch(type){
						case Attraction:
							adapter.setContents(response.getAttractions());
							break;
						case Restaurant:
							adapter.setContents(response.getRestaurants());
							break;
						case Activity:
							adapter.setContents(response.getActivities());
							break;
						default:
							break;
						}
						adapter.notifyDataSetChanged();
						listFragment.setListShown(true);
						listFragment.RefreshComplete();
					}

				}

			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				if (adapter == null) {
					// On failure the empty adapter is still attached so the list can be shown, and
					// a network error toast is raised.
					adapter = new DestinationPOIAdapter(getApplicationContext(), null);
					adapter.setShowDisatcne(false);
				}
				listFragment.RefreshComplete();
				listFragment.setListAdapter(adapter);
				Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
			}

		}, url);
		requests.put(reqkey, req);
	}
}
