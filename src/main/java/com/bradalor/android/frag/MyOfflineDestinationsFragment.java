/*
 * Shows the destinations saved for offline use in a pull-to-refresh list whose pull gesture is
 * turned off, and keeps it in step with the download agent singleton. onViewCreated builds the
 * list, registers this fragment as a download listener and loads the list once. Later reloads come
 * from setUserVisibleHint and onDownloadDeleted, both going through
 * getOfflineDestinationsDataFromDB. That method does nothing until the agent's service is
 * connected.
 */
package com.bradalor.android.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.OfflineDestinationListAdapter;
import com.bradalor.android.model.Destination;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.offline.model.IDownLoadEventListener;

import java.util.List;

public class MyOfflineDestinationsFragment
        extends com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment
        implements IDownLoadEventListener {

    OfflineDestinationListAdapter adapter;
    View emptyView;
    View footerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent so that onViewCreated can attach them; both must exist before
        // onViewCreated calls setEmptyView and addFooterView.
        emptyView = inflater.inflate(R.layout.empty_layout, null);
        footerView = inflater.inflate(R.layout.footer_padding_view_style_2, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView lv = getListView();
        lv.setDivider(null);
        lv.setDividerHeight(0);
        lv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // With pulling off, the list refreshes only from code.
        getPullToRefreshListView().setPullToRefreshEnabled(false);
        getPullToRefreshListView().setEmptyView(emptyView);
        // The footer goes in before setAdapter, because older Android ListViews throw if a footer
        // is added after an adapter is set.
        getPullToRefreshListView().getRefreshableView().addFooterView(footerView);
        registerForContextMenu(lv);
        adapter = new OfflineDestinationListAdapter(getActivity(),getPullToRefreshListView().getRefreshableView());
        adapter.setFragment(this);
        lv.setAdapter(adapter);
        getPullToRefreshListView().onRefreshComplete();
        setListShown(true);
        // Registering lets the agent's onDownloadDeleted callback reach this fragment.
        CYJDownloadAgent.getInstance().addListener(this);
        getOfflineDestinationsDataFromDB();
    }

    @Override
    public void onDestroyView() {
        // Dropping the detached views here keeps them from being held past the view's life;
        // onCreateView inflates fresh ones.
        emptyView = null;
        footerView = null;
        super.onDestroyView();
    }

    /**
     * setUserVisibleHint can run before onViewCreated, so the adapter null check skips the reload
     * until the list exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The main screen makes every tab's view at its start, before the download service has
        // connected and before later downloads: the list loads again whenever the tab shows.
        if (isVisibleToUser && adapter != null) {
            getOfflineDestinationsDataFromDB();
        }
    }

    /**
     * Replaces the adapter's whole contents with the manager's list: clear, then addAll, so repeat
     * loads never stack duplicates. If the service is not connected, it returns and leaves the
     * list as it was.
     */
    private void getOfflineDestinationsDataFromDB() {
        if (CYJDownloadAgent.getInstance().checkServiceConnectedState()) {
            List<Destination> li = CYJDownloadAgent.getInstance().getFileDownloadManager().getDestinationDownloadList();
            adapter.clear();
            adapter.addAll(li);
            adapter.notifyDataSetChanged();
            getPullToRefreshListView().onRefreshComplete();
        }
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
     * Any deletion reloads the full list whatever the downloadId; the other events leave the list
     * untouched.
     */
    @Override
    public void onDownloadDeleted(long downloadId) {
        getOfflineDestinationsDataFromDB();
    }

    @Override
    public void onDownloadStart(long downloadId) {

    }

    @Override
    public void onDownloadPending(long downloadId) {

    }
}
