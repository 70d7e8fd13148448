/*
 * Lists wiki entries for one destination, fetched through BradaLorClient, under a header row that
 * shows the last-read wiki text. Clicking the header opens the detail activity at the page index
 * saved in SharedPreferencesManager for this destination. The adapter is attached only when the
 * response arrives. onResume refreshes the header text each time the fragment becomes active.
 */
package com.bradalor.android.wiki.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.manager.SharedPreferencesManager;
import com.bradalor.android.model.wiki.DestinationWiki;
import com.bradalor.android.wiki.activity.DestinationWikiDetailActivity_;
import com.bradalor.android.wiki.adapter.DestinationWikiListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;

@EFragment(R.layout.fragment_destination_wiki)
public class DestinationWikiFragment extends Fragment {
    @FragmentArg("destination_id")
    long destinationId;

    @FragmentArg("destination_name")
    String destinationName;

    @FragmentArg("waterMark")
    String waterMark;

    @ViewById(R.id.destination_wiki_list)
    ListView mListView;
    DestinationWikiListAdapter mAdapter;
    TextView headerTextView;

    @ViewById(android.R.id.empty)
    View empty;

    @ViewById(R.id.loading_layout)
    View loading;

    boolean cacheUsed = false;

    public DestinationWikiFragment() {
    }

    @AfterViews
    void init() {
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.wiki_history_text, null);
        headerTextView = (TextView) headerView.findViewById(R.id.texthistory);
        headerTextView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page index is read at click time, so it reflects the latest page
                        // saved for this destination.
                        DestinationWikiDetailActivity_.intent(getActivity())
                                .destinationName(destinationName)
                                .currentPage(SharedPreferencesManager.getInstance().getWikiPageIndexByID(destinationId))
                                .waterMark(waterMark)
                                .destinationID(destinationId).start();
                        MobclickAgent.onEvent(getActivity(), "tips_recentlyseen");
                    }
                }
        );
        mAdapter = new DestinationWikiListAdapter(this, null, destinationName, destinationId, null, waterMark);

        // The header is added before updateData calls setAdapter; ListView on Android versions
        // before API 19 accepts header views only before an adapter is set.
        mListView.addHeaderView(headerView);
        // Success hands the list to updateData. Failure only hides the loading view, so the list
        // is left without an adapter.
        BradaLorClient.getDestinationWiki(new ResponseCallback<DestinationWiki>() {

            @Override
            public void onSuccess(JSONArray json, List<DestinationWiki> response) {
                super.onSuccess(json, response);
                updateData(response);
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
                loading.setVisibility(View.GONE);
            }

        }, destinationId);

    }

    /**
     * Sets the data and attaches the adapter, registers the empty view when the adapter reports no
     * items, and hides the loading view last.
     */
    void updateData(List<DestinationWiki> destinations) {
        mAdapter.setDestinationWiki(destinations);
        mListView.setAdapter(mAdapter);
        if (mAdapter.getCount() == 0) {
            mListView.setEmptyView(empty);
        }
        mAdapter.notifyDataSetChanged();
        cacheUsed = true;
        loading.setVisibility(View.GONE);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHistoryTitle();
    }

    /**
     * Shows the formatted history text when one is stored for this destination and hides the
     * header otherwise. It runs on every onResume, after init has created headerTextView.
     */
    private void updateHistoryTitle() {
        String historyString = SharedPreferencesManager.getInstance().getWikiHistoryTextID(destinationId);
        if (historyString == null || headerTextView == null) {
            headerTextView.setVisibility(View.GONE);
        } else {
            headerTextView.setText(String.format(getString(R.string.wiki_history_text), historyString));
            headerTextView.setVisibility(View.VISIBLE);
        }
    }

}
