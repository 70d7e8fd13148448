/*
 * Pull-to-refresh list of destinations for the destination id in the "id" argument. onViewCreated
 * wires the list, adapter and refresh listener, then shows the refresh indicator and calls
 * loadData. loadData requests "destinations/<id>.json" through BradaLorClient and replaces the
 * adapter content on success. The isloading flag, set in loadData and cleared in the callbacks,
 * makes a pull do nothing while a request is pending. The first destination of the latest
 * non-empty response is kept for getFirstOneItem.
 */
package com.bradalor.android.destination.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.adapter.DestinationListAdapter;
import com.bradalor.android.model.Destination;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONArray;

/**
 * 目的地详情的Tab 的目的地列表的Fragment
 * 
 * 
 */
public class DestinationListFragment extends
	PullToRefreshListFragment {

    DestinationListAdapter adapter;
    PullToRefreshListView listView;
    View footerView;
    /**
     * True from loadData until a success with a non-null response, or a failure while an activity
     * is attached; a pull is ignored in between.
     */
    boolean isloading = false;

    private Destination destinationItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// The empty footer is only created here and is attached in onViewCreated.
	footerView = inflater.inflate(R.layout.act_list_footer_empty, null);
	return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
	// The footer is detached before the view goes away so the list no longer holds it.
	listView.getRefreshableView().removeFooterView(footerView);
	footerView = null;
	super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	listView = getPullToRefreshListView();
	listView.getRefreshableView().setDivider(null);
	listView.getRefreshableView().setDividerHeight(0);
	listView.getRefreshableView().addFooterView(footerView);
	listView.setOnRefreshListener(refreshListener);
	listView.getRefreshableView().setSelector(android.R.color.transparent);
	// The adapter gets a back-reference to this fragment through setDestinationListFragment.
	adapter = new DestinationListAdapter(getActivity(), listView.getRefreshableView());
	adapter.setDestinationListFragment(this);
	listView.setAdapter(adapter);
	// Shows the indicator for the first load; onRefreshComplete in the callbacks hides it.
	listView.setRefreshing();
	loadData();
    }

    public void invalidatedAdaper() {
    }

    private void loadData() {
	isloading = true;

	// For an id of 42 the path is "destinations/42.json"; an absent "id" reads as 0.
	String url = "destinations/"+getArguments().getLong("id")+".json";
	BradaLorClient.getDestinationCountry(new ResponseCallback<Destination>() {

	    @Override
	    public void onSuccess(JSONArray json, List<Destination> response) {
		super.onSuccess(json, response);
		// A null view means the view was destroyed before the response arrived, so nothing is
		// touched.
		if (getView() != null) {
		    if (response != null) {
			// An empty response keeps the previous destinationItem while the list is still
			// cleared.
			if(response.size() > 0){
			    destinationItem = response.get(0);
			}
			adapter.clear();
			adapter.addAll(response);
			// Exceptions from ending the refresh or showing the list are swallowed, so isloading
			// is still reset.
			try {
			    listView.onRefreshComplete();
			    setListShown(true);
			} catch (Exception e) {
			}
			isloading = false;
		    }
		}
	    }

	    @Override
	    public void onFailure(int statusCode, Throwable error) {
		if (getView() != null) {
		    if (listView != null) {
			listView.onRefreshComplete();
		    }
		    cancelLoadingView();
		    if (getActivity() != null) {
			Toast.makeText(getActivity().getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
			isloading = false;
		    }
		}
	    }
	}, url
	);
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	    if(!isloading){
		loadData();
	    }
	}
    };

    private void cancelLoadingView() {
	if(listView == null){
	    listView.setRefreshing(false);
	}
    }
    
    /**
     * Returns null until a non-empty response has arrived.
     */
    public Destination getFirstOneItem(){
	return destinationItem;
    }

}
