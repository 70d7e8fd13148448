/*
 * Shows a paged list of points of interest for one destination, with pull-to-refresh and loading
 * of the next page when the list is scrolled to the end. The "id" argument names the destination
 * and "type" picks the URL segment, and a zero id sends no request. loadData builds the page URL,
 * records the request handle in requests, and its callbacks fill the adapter and settle the UI.
 * pageIndex, isLoading and hasMore are shared by the refresh listener, the scroll listener and the
 * callbacks. Refresh resets to page 1, scrolling advances the page, and a failed later page rolls
 * pageIndex back.
 */
package com.bradalor.android.destination.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.destination.adapter.DestinationPOIAdapter;
import com.bradalor.android.model.DestinationPOIFooterItem;
import com.bradalor.android.model.DestinationPOIItem;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DestinationPOIListFragment extends
	PullToRefreshListFragment {

    /**
     * Pending requests keyed by their start time in milliseconds; each callback removes its own
     * key whether it succeeds or fails.
     */
    protected Map<Long, RequestHandle> requests = new HashMap<Long, RequestHandle>();

    /**
     * The whole footer row; footerContent inside it is shown only while a further page loads.
     */
    View listFooterView;
    View footerContent;
    DestinationPOIAdapter adapter;
    String poiType;

    /**
     * The 1-based page of the latest request. isLoading stops overlapping loads, and hasMore turns
     * false after an empty page, which stops scroll loading until a refresh.
     */
    int pageIndex = 1;
    boolean isLoading = false;
    boolean hasMore = true;
    int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The "type" argument picks the POI type listed and sent on item click: 0 attraction, 1
	// restaurant, 2 activity.
	type = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// The footer is inflated here so that it exists when onViewCreated adds it to the list.
	listFooterView = inflater.inflate(R.layout.pull_to_refresh_footer, null);
	footerContent = listFooterView.findViewById(R.id.pull_to_refresh_more_content);
	return super.onCreateView(inflater, container, savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	ListView listView = getListView();
	int dimension = (int) getResources().getDimensionPixelSize(R.dimen.default_padding_small);
	listView.setPadding(dimension, 0, dimension, 0);
	listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
	listView.setDivider(getResources().getDrawable(R.drawable.divider));
	listView.setSelector(R.drawable.selector_bg_list_item_common);
	// The footer is added before any adapter is set (that happens in onSuccess), because older
	// ListView versions accept footers only before setAdapter. Passing false makes the footer row
	// unselectable.
	getPullToRefreshListView().getRefreshableView().addFooterView(listFooterView, null, false);
	footerContent.setVisibility(View.GONE);
	((PullToRefreshListView) getPullToRefreshListView()).setOnRefreshListener(refreshListener);
	getPullToRefreshListView().setOnScrollListener(scrollListener);
	getPullToRefreshListView().setOnItemClickListener(listener);
	loadData();
    }

    public void loadData() {
	isLoading = true;

	long id = getArguments().getLong("id");
	if (id != 0) {

	    StringBuffer url = new StringBuffer("destinations/");
	    // values()[type] maps the int argument to the enum by ordinal; a type outside the enum's
	    // range throws ArrayIndexOutOfBoundsException.
	    url.append(DestinationPOIFooterItem.DestinationPOIType.getUrlTypeString(DestinationPOIFooterItem.DestinationPOIType.values()[type]));
	    url.append("/" + id + ".json");
	    // For id 7, type 1 and page 2 this gives "destinations/restaurants/7.json?page=2".
	    url.append("?page=" + pageIndex);

	    final Long reqkey = System.currentTimeMillis();
	    RequestHandle req = BradaLorClient.getDestinationAllPOI(new ResponseCallback<DestinationPOIItem>(getActivity().getApplicationContext()) {

		@Override
		public void onSuccess(JSONArray json, List<DestinationPOIItem> response) {
		    super.onSuccess(json, response);
	    	    requests.remove(reqkey);
		    // A response can arrive after the view is destroyed; then the UI work is skipped and
		    // only the request key is removed.
		    if (getView() != null && getPullToRefreshListView() != null) {
			// The adapter is created on the first successful response, with no contents.
			if (adapter == null) {
			    adapter = new DestinationPOIAdapter(getActivity(), null);
			    adapter.setShowDisatcne(false);
			    getPullToRefreshListView().setAdapter(adapter);
			}
			isLoading = false;
			if (footerContent.getVisibility() != View.GONE) {
			    footerContent.setVisibility(View.GONE);
			}
			if (response != null) {
				// An empty first page shows the empty state and stops paging. An empty later page
				// only stops paging. Any other page replaces the contents on page 1 and is
				// appended on later pages.
				if(pageIndex == 1 && response.size() == 0){
					showEmptyView();
					hasMore = false;
				}else if(pageIndex > 1 && response.size() == 0){
					hasMore = false;
					getPullToRefreshListView().onRefreshComplete();
				}else {
				    if(pageIndex == 1){
				    	adapter.setContents(response);
				    }else{
				    	adapter.addAll(response);
				    }

				    // Only page 1 comes from a pull, so only page 1 ends the pull indicator; later
				    // pages use the footer instead.
				    if (pageIndex == 1) {
					getPullToRefreshListView().onRefreshComplete();
				    }
				    showListView();
				}
			}
		    }
		}

		@Override
		public void onFailure(int statusCode, Throwable error) {
		    requests.remove(reqkey);
		    if (getView() != null && getPullToRefreshListView() != null) {

			// Page 1 failures end the pull indicator, and later-page failures hide the footer.
			if (pageIndex == 1) {
			    getPullToRefreshListView().onRefreshComplete();
			} else if (footerContent.getVisibility() != View.GONE) {
			    footerContent.setVisibility(View.GONE);
			}

			// If a scroll raised the page from 2 to 3 and page 3 fails, pageIndex goes back to 2,
			// so the next scroll asks for page 3 again.
			if (pageIndex > 1) {
			    pageIndex--;
			}

			cancelLoadingView();
			Toast.makeText(getActivity().getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
			isLoading = false;
		    }
		}
	    }, url.toString(), null);
	    requests.put(reqkey, req);
	}
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	    // A pull while a load is running changes no state and starts no request.
	    if (!isLoading) {
		pageIndex = 1;
		hasMore = true;
		loadData();
	    }
	}
    };
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    // This fires when the last row is visible. For example, first 10, visible 5 and total 15
	    // gives 15 == 15.
	    if (!isLoading && hasMore && (firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0) {
		if(footerContent.getVisibility() != View.VISIBLE){
		    footerContent.setVisibility(View.VISIBLE);
		}
		// loadData sets isLoading first, so later onScroll calls for the same position do not
		// request again.
		pageIndex++;
		loadData();
	    }
	}
    };

    private void showEmptyView() {
	setListShown(false);
    }

    private void showListView() {
	setListShown(true);
    }

    private void cancelLoadingView() {
	if (getPullToRefreshListView()==null) {
	    getPullToRefreshListView().setRefreshing(false);
	}
    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
	@Override
	public void onItemClick(AdapterView<?> items, final View view, int pos, long itemId) {
	    // pos counts the list's header views, which are subtracted here. The bounds check ignores
	    // clicks on those headers and on the footer.
	    int position = pos - getPullToRefreshListView().getRefreshableView().getHeaderViewsCount();
	    if(position >=0 && position < adapter.getCount()){
		DestinationPOIItem item = adapter.getItem(position);
		Intent intent = new Intent(getActivity().getApplicationContext(), POIDetailActivity.class);
		intent.putExtra("id", item.getId());
		intent.putExtra("name", item.getName());
		// Types 0 to 2 send the matching enum name, and any other type sends no "type" extra.
		switch (type) {
		case 0:
		    intent.putExtra("type", DestinationPOIFooterItem.DestinationPOIType.Attraction.toString());
		    break;
		case 1:
		    intent.putExtra("type", DestinationPOIFooterItem.DestinationPOIType.Restaurant.toString());
		    break;
		case 2:
		    intent.putExtra("type", DestinationPOIFooterItem.DestinationPOIType.Activity.toString());
		    break;
		}
		startActivity(intent);		
	    }
	}
    };

}
