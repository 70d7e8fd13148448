/*
 * Lists the attraction trips of one point of interest in a pull-to-refresh list and loads them
 * page by page from the server. onCreate builds a header with a count line and a sort popup, hosts
 * a PullToRefreshListFragment and starts the first load. Pull-to-refresh, reaching the last item
 * and sort changes all go through loadData, which builds the URL from the intent's id and type
 * plus the current sort and page. The callbacks share currentPage, hasMore, refreshing and
 * loadGeneration with those triggers. They use them to replace or append adapter items and to take
 * the list out of its loading state, and tapping a trip opens its detail screen.
 */
package com.bradalor.android.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.customview.ToggleBtn;
import com.bradalor.android.destination.adapter.DestinationAttractionTripAdapter;
import com.bradalor.android.frag.FragmentListener;
import com.bradalor.android.frag.PullToRefreshListFragment;
import com.bradalor.android.model.DestinationAttractionTrip;
import com.bradalor.android.model.DestinationPOIFooterItem;
import com.bradalor.android.model.DestinationTripContent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Paged trips for one POI, in default order or newest first. Only the latest request's response is applied.
 */
public class DestinationAttractionTripActivity extends BaseBackActivity {

    DestinationAttractionTripAdapter adapter;
    PullToRefreshListFragment fragment;


    TextView mHeaderInfo;



    /**
     * When true the request URL gets order=date; it is set by the popup's second entry or by
     * changeSortType.
     */
    boolean isShowLatest = false;

    /**
     * One-based page that the next request asks for; the failure callback steps it back so the
     * same page is asked for again.
     */
    int currentPage = 1;

    /**
     * loadData does nothing while this is true; a sort change clears it and the older response is then ignored.
     */
    boolean refreshing = false;

    /**
     * Blocks last-item paging; only a response with no trip list clears it, and pull-to-refresh
     * sets it back to true.
     */
    boolean hasMore = true;

    /**
     * Raised on each sort change; responses from an earlier value are ignored.
     */
    private int loadGeneration = 0;

    /**
     * Passes a toggle's checked state to changeSortType, with checked meaning newest first.
     */
    private ToggleBtn.OnCheckedChangedListener listener = new ToggleBtn.OnCheckedChangedListener() {
        @Override
        public void onCheckChanged(View view, boolean b) {
            changeSortType(b);
        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull during a running load starts nothing new; the spinner stops when that load's
            // callback calls onRefreshComplete.
            if (!refreshing) {
                currentPage = 1;
                hasMore = true;
                loadData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_destination_attraction_trip);

        // Inflated without a parent so it can be added as a list header once the fragment's
        // ListView exists.
        View mHeader = getLayoutInflater().inflate(R.layout.fragment_list_header,null);
        mHeaderInfo = (TextView) mHeader.findViewById(R.id.frag_list_header_info);
        int padding = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.default_padding_big);
        mHeader.setPadding(paddingLeft,padding,padding,0);
        final TextView mSeasonView = (TextView) mHeader.findViewById(R.id.frag_list_header_seasons);
        final TextView mSortView = (TextView) mHeader.findViewById(R.id.frag_list_header_sort);
        // The season filter from the shared header layout is not used on this screen.
        mSeasonView.setVisibility(View.GONE);

        final ListPopupWindow sortPopupWindow = new ListPopupWindow(this);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, getResources().getStringArray(R.array.filter_sorts));
        sortPopupWindow.setAdapter(arrayAdapter);
        sortPopupWindow.setAnchorView(mSortView);
        sortPopupWindow.setWidth(ListPopupWindow.WRAP_CONTENT);
        sortPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        sortPopupWindow.setModal(true);

        mSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopupWindow.show();
            }
        });

        sortPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSortView.setText(sortPopupWindow.getListView().getItemAtPosition(position).toString());
                sortPopupWindow.dismiss();
                // Position 1 of filter_sorts means newest first; every other entry means the
                // server's default order.
                isShowLatest = position == 1;
                // Same reset as changeSortType: the generation bump drops any reply still in
                // flight, and clearing refreshing lets this load start at once.
                loadGeneration++;
                refreshing = false;
                currentPage = 1;
                fragment.setListShown(false);
                loadData();
            }
        });



        adapter = new DestinationAttractionTripAdapter(this);
        fragment = new PullToRefreshListFragment();
        // List setup waits for this callback because the fragment's ListView and pull-to-refresh
        // view exist only after its view is created.
        fragment.setFragmentListener(new FragmentListener() {
            @Override
            public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
                final ListView listView = fragment.getListView();
                listView.addHeaderView(mHeader);
                listView.setDivider(null);
                listView.setDividerHeight(0);
                listView.setSelector(R.drawable.selector_transparent_btn_bg_with_focus);

                fragment.setListShown(false);
                ((PullToRefreshListView) fragment.getPullToRefreshListView()).setOnRefreshListener(refreshListener);
                fragment.getPullToRefreshListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        if (refreshing || !hasMore) {
                            return;
                        }
                        // The page is advanced before loading so the URL asks for the next page.
                        currentPage++;
                        loadData();
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions count header views, so with one header, position 1 maps to
                        // adapter item 0; taps on the header or footer are ignored.
                        if(position>=listView.getHeaderViewsCount() && position<listView.getHeaderViewsCount()+adapter.getCount()){
                            DestinationTripContent content=adapter.getItem(position-listView.getHeaderViewsCount());
                            // The detail screen is given the trip's comment as its description.
                            content.setDesc(content.getComment());
                            Intent intent=new Intent(DestinationAttractionTripActivity.this,DestinationDetailTripActivity.class);
                            intent.putExtra("name",getIntent().getStringExtra("name"));
                            intent.putExtra("data", content);
                            startActivity(intent);
                            MobclickAgent.onEvent(getApplicationContext(), "enter_poi_trip_item");
                        }
                    }
                });
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();

        fragment.setListAdapter(adapter);

        getActionBar().setTitle(getIntent().getStringExtra("name"));

        loadData();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Restarts the list from page 1 in the chosen order, hiding it until the new first page
     * arrives.
     */
    public void changeSortType(boolean isLatest){
        isShowLatest = isLatest;
        loadGeneration++;
        refreshing = false;
        currentPage = 1;
        fragment.setListShown(false);
        loadData();
    }

    private void loadData() {
        // Only one request runs at a time; paging and pull triggers that arrive meanwhile do
        // nothing.
        if (!refreshing) {
            refreshing = true;
            long id = getIntent().getLongExtra("id", 0);
            String type = getIntent().getStringExtra("type");
            // The intent's type string is mapped through DestinationPOIType to the path segment
            // the server expects.
            type = DestinationPOIFooterItem.DestinationPOIType.getUrlTypeString(DestinationPOIFooterItem.DestinationPOIType.getEnumFromString(type));
            // For example, id 42, newest first and page 2 give
            // "<type>/42.json?attraction_trips=true&order=date&page=2".
            String url = type + "/" + id + ".json?attraction_trips=true";

            if (isShowLatest) {
                url += "&order=date";
            }
            url += "&page=" + currentPage;

            // Timestamp key under which the handle sits in the inherited requests map until a
            // callback removes it.
            Long reqkey = System.currentTimeMillis();
            // Captured so the callbacks can tell whether a sort change came after this request.
            final int generation = loadGeneration;
            final RequestHandle req = BradaLorClient.getDestinationTrips(new ResponseCallback<DestinationAttractionTrip>() {
                @Override
                public void onSuccess(JSONObject json, DestinationAttractionTrip response) {
                    super.onSuccess(json, response);
                    // The entry is removed before the generation check, so outdated replies also
                    // leave the map.
                    DestinationAttractionTripActivity.this.requests.remove(reqkey);
                    if (generation != loadGeneration)
                        return;
                    // The fragment's view is null once it is torn down, so its list can no longer
                    // be updated.
                    if (fragment == null)
                        return;
                    if (fragment.getView() == null)
                        return;
                    if (response != null) {

                        // Page 1 replaces the list; any later page appends to it.
                        if (currentPage == 1) {
                            adapter.clear();
                        }
                        if (response.getTrips() != null) {
                            adapter.addAll(response.getTrips());
                        } else {
                            hasMore = false;
                        }
                        // A page with at least 5 trips shows the load-more footer; a shorter page
                        // hides it.
                        if (response.getTrips() != null && response.getTrips().size() >= 5) {
                            fragment.showRefreshFooter(true);
                        } else {
                            fragment.showRefreshFooter(false);
                        }
                        adapter.notifyDataSetChanged();
                        // The header shows the server's total trip count, not the number loaded so
                        // far.
                        mHeaderInfo.setText(String.format(getString(R.string.trip_poi_count),response.getTripsCount()));
                    }
                    // Cleared before the list is shown, so the next scroll or pull can start a
                    // load.
                    refreshing = false;
                    fragment.setListShown(true);
                    fragment.getPullToRefreshListView().onRefreshComplete();
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    super.onFailure(statusCode, error);
                    DestinationAttractionTripActivity.this.requests.remove(reqkey);
                    if (generation != loadGeneration)
                        return;
                    if (fragment == null)
                        return;
                    if (fragment.getView() == null)
                        return;
                    // For example, if page 3 fails, currentPage goes back to 2, so the next
                    // last-item event asks for page 3 again; page 1 stays at 1.
                    if (currentPage != 1)
                        currentPage--;
                    refreshing = false;
                    fragment.getPullToRefreshListView().onRefreshComplete();
                    fragment.setListShown(true);
                    Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                }

            }, url);
            // Stored after the call returns; the handle stays in the map until one of the
            // callbacks removes it.
            requests.put(reqkey, req);
        }
    }
}
