/*
 * Lists trips saved for offline use, opens a trip on tap and offers to delete it on long press.
 * The data comes from the download agent singleton, read by getOfflineTripsDataFromDB only once
 * its service is connected. onViewCreated wires the click handlers, sets the adapter, registers
 * for download events and loads once. setUserVisibleHint and onDownloadDeleted reload it. A long
 * press records the trip's remote id on the agent before showing a confirmation dialog with
 * request code 100.
 */
package com.bradalor.android.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.OfflineTripListAdapter;
import com.bradalor.android.model.Trip;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.offline.model.IDownLoadEventListener;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.List;

public class MyOfflineTripsFragment extends PullToRefreshListFragment implements AdapterView.OnItemLongClickListener, IDownLoadEventListener {

    OfflineTripListAdapter adapter;
    View footerView;
    private Context mContext;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The superclass result is ignored, and returning false leaves the selection unconsumed
        // here.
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
        // Kept for building the confirmation dialog in onItemLongClick.
        mContext = getActivity();
        // A plain View serves as footer spacing; its height is set only when it already has layout
        // params.
        footerView = new View(mContext);
        if (footerView.getLayoutParams()!=null){
            footerView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.poi_name_padding);
        }
        ListView lv = getListView();
        lv.setDivider(null);
        // setDivider(null) resets the divider height to 0, so the height must be set after it; the
        // rows are then spaced by a blank gap of this dimension.
        lv.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.default_list_spacing_small));
        getPullToRefreshListView().setPullToRefreshEnabled(false);
        getPullToRefreshListView().getRefreshableView().addFooterView(footerView);
        lv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        registerForContextMenu(lv);
        getPullToRefreshListView().getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions count header views, so they are shifted to adapter indexes. With
                // one header, a tap at position 1 opens item 0. The header itself gives -1, and
                // the footer gives a value equal to getCount(); both return without acting.
                position = position - getPullToRefreshListView().getRefreshableView().getHeaderViewsCount();
                if (position < 0 || position >= adapter.getCount()) {
                    return;
                }
                Trip p = (Trip) adapter.getItem(position);

                Intent intent = new Intent(getActivity(), TripVerticalTrainFlowActivity.class);
                String tripName = p.getName();
                // Only trips with a positive serial id get a 1-based suffix. For example, a trip
                // named "Trip" with serial position 2 becomes "Trip(3)".
                if(p.getSerialId()!=null&&p.getSerialId()>0){
                    tripName+=String.format("(%d)", p.getSerialPosition()+1);
                }
                // The remote id, not a local one, identifies the trip to the opened activity.
                intent.putExtra("trip_id", p.getRemoteId());
                intent.putExtra("from_server",true);
                intent.putExtra("cover_uri",p.getFrontCoverPhotoUrl());
                intent.putExtra("trip_name",tripName);
                startActivity(intent);
            }
        });
        getPullToRefreshListView().getRefreshableView().setOnItemLongClickListener(this);
        adapter = new OfflineTripListAdapter(getActivity(), true);
        lv.setAdapter(adapter);
        setListShown(true);
        CYJDownloadAgent.getInstance().addListener(this);
        getOfflineTripsDataFromDB();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The main screen makes every tab's view at its start, before the download service has
        // connected and before later downloads: the list loads again whenever the tab shows.
        if (isVisibleToUser && adapter != null) {
            getOfflineTripsDataFromDB();
        }
    }

    /**
     * setContents swaps in the manager's list as a whole; with no service connection, the call
     * does nothing.
     */
    private void getOfflineTripsDataFromDB(){
        if(CYJDownloadAgent.getInstance().checkServiceConnectedState()){
            List<Trip> li = CYJDownloadAgent.getInstance().getFileDownloadManager().geTripDownloadList();
            adapter.setContents(li);
            adapter.notifyDataSetChanged();
            getPullToRefreshListView().onRefreshComplete();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Same header offset as the click handler. Returning true even when out of range marks the
        // long press as handled.
        position = position-getPullToRefreshListView().getRefreshableView().getHeaderViewsCount();
        if(position<0||position>=adapter.getCount()){
            return true;
        }
        Trip p = (Trip) adapter.getItem(position);
        // The id is stored on the agent before the dialog appears; nothing is deleted in this
        // method.
        CYJDownloadAgent.getInstance().setDeleteID(p.getRemoteId());
        // Request code 100 tags this dialog's result; the title, message and buttons come from
        // string resources.
        SimpleDialogFragment.createBuilder(mContext, getFragmentManager())
                .setTitle(R.string.app_name)
                .setMessage(R.string.offline_trip_content)
                .setPositiveButtonText(R.string.delete)
                .setNegativeButtonText(R.string.cancel)
                .setRequestCode(100)
                .show();
        return true;
    }

    @Override
    public void onDownloadProcessing(long downloadId, int percent) {

    }

    @Override
    public void onDownloadSuccess(long downloadId) {

    }

    @Override
    public void onDownloadFailed(long downloadId) {

    }

    @Override
    public void onDownloadPaused(long downloadId) {

    }

    /**
     * Every deletion reloads the whole trip list, whichever downloadId it names.
     */
    @Override
    public void onDownloadDeleted(long downloadId) {
        getOfflineTripsDataFromDB();
    }

    @Override
    public void onDownloadStart(long downloadId) {

    }

    @Override
    public void onDownloadPending(long downloadId) {

    }
}
