/*
 * Shows a paged, pull-to-refresh list of plans for the destination whose id arrives in the
 * fragment arguments. onCreate reads the arguments and builds the adapter, and onViewCreated
 * attaches it, wires the listeners and queues the first load if the adapter is empty. requestData
 * asks for page currentPage; its callback replaces the rows on page 1 or appends them on later
 * pages, then advances the page. Pull-to-refresh restarts at page 1, and reaching the last row
 * loads the next page while hasMore is set and refreshing is clear. Tapping a row opens that
 * plan's detail screen.
 */
package com.bradalor.android.destination.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.DestinationPlanDetailActivity;
import com.bradalor.android.destination.adapter.DestinationPlanListAdapter;
import com.bradalor.android.frag.PullToRefreshListFragment;
import com.bradalor.android.model.DestinationPlan;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONArray;

public class PlanListFragment extends PullToRefreshListFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Built in onCreate and handed to the list in onViewCreated, so it exists before the view is
     * wired.
     */
    DestinationPlanListAdapter mAdapter;
    /**
     * Read from the "id" argument and stays 0 without arguments; the first load passes
     * desinationId != 0 as reportError.
     */
    long desinationId = 0;
    /**
     * 1-based number of the next page to fetch; each successful load advances it and onRefresh
     * resets it to 1.
     */
    int currentPage = 1;
    /**
     * Set while a request is pending; the refresh and last-item listeners check it, but
     * requestData does not check it itself.
     */
    boolean refreshing = false;
    PullToRefreshListView pullToRefreshListView;
    Handler mHandler = new Handler();
    /**
     * When false, the request path gets "?user=true" appended.
     */
    boolean isRecommend;
    /**
     * Cleared when a page comes back null or empty, which stops last-item loading until a
     * pull-to-refresh sets it again.
     */
    boolean hasMore = true;
    View loadingView;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pullToRefreshListView = getPullToRefreshListView();
        pullToRefreshListView.setOnItemClickListener(this);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
        ListView listView = pullToRefreshListView.getRefreshableView();
        listView.setDivider(null);
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.default_list_spacing_small));
        listView.setSelector(android.R.color.transparent);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setFooterDividersEnabled(false);
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (hasMore && !refreshing) {
                    requestData(true);
                }
            }
        });
        // Loads only when there are no rows yet, so a recreated view that keeps a filled adapter
        // does not fetch again; the post queues the request on the handler rather than running it
        // inside onViewCreated.
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    requestData(desinationId != 0);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new DestinationPlanListAdapter(getActivity(), null);
        Bundle bundle = getArguments();
        if (null != bundle) {
            desinationId = bundle.getLong("id", 0);
            isRecommend = getArguments().getBoolean("isRecommend");
        }
    }

    private void requestData(final boolean reportError) {
        refreshing = true;
        // For example, id 42 with isRecommend false gives "destinations/plans/42.json?user=true".
        String path = "destinations/plans/" + desinationId + ".json";
        if (!isRecommend) {
            path += "?user=true";
        }
        BradaLorClient.getDestinationPlanList(new ResponseCallback<DestinationPlan>() {

            @Override
            public void onSuccess(JSONArray json, List<DestinationPlan> response) {
                super.onSuccess(json, response);
                refreshing = false;
                // A null view means the view was destroyed while the request was pending; the flag
                // is already cleared, so later loads can still start.
                if (null != getView()) {
                    if (null == response || response.size() == 0) {
                        hasMore = false;
                    }
                    // Page 1 replaces the rows so a refresh drops stale data; page 3, for example,
                    // appends to what is shown.
                    if (currentPage <= 1) {
                        mAdapter.setContents(response);
                    } else {
                        mAdapter.addAll(response);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Advances even after an empty page, but hasMore is then false, so no further
                    // page is requested from scrolling.
                    currentPage += 1;
                    pullToRefreshListView.onRefreshComplete();
                    setListShown(true);
                    refreshing = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
                refreshing = false;
                if (null != pullToRefreshListView && null != getView()) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            R.string.network_error, Toast.LENGTH_LONG).show();
                    pullToRefreshListView.onRefreshComplete();
                    setListShown(true);
                    refreshing = false;
                }
            }
        }, path, currentPage);
    }

    public PlanListFragment() {
    }


    public void loadPlanListData() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!refreshing) {
            currentPage = 1;
            hasMore = true;
            requestData(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter indexes exclude list headers: with one header, position 1 maps to item 0, and
        // taps on headers or footers fall outside the range and are ignored.
        int headerCount = pullToRefreshListView.getRefreshableView().getHeaderViewsCount();
        if (position >= headerCount && position < headerCount + mAdapter.getCount()) {
            DestinationPlan dp = mAdapter.getItem(position - headerCount);
            Intent intent = new Intent(getActivity().getApplicationContext(), DestinationPlanDetailActivity.class);
            intent.putExtra("isFromUser", false);
            intent.putExtra("id", dp.getId());
            intent.putExtra("name", dp.getName());
            startActivity(intent);
        }
    }
}
