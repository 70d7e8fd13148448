/*
 * Hosts a place list inside a TripEditPlaceActivity, with a footer row for creating an entry from
 * the current search text. The adapter, item click listener, footer click listener and pending
 * shown state can be set before the view exists. They are stored in fields and applied in
 * onViewCreated, and once the view is there the setters also apply them directly. applyFooter
 * rereads the host's search text on each resume.
 */
package com.bradalor.android.frag;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.trip.TripEditPlaceActivity;

public class EditTripPlaceFragment extends ListFragment{

    BaseAdapter mAdapter;
    ListView mListView;
    /**
     * Shown state that onViewCreated passes to setListShown, which needs the view to exist.
     */
    boolean  pendingListShown = false;

    AdapterView.OnItemClickListener mOnItemClickListener;
    View mFooter;
    View mFooterContainer;

    TextView mFooterText;


    View.OnClickListener mOnFooterClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = getListView();

        mListView.setSelector(R.drawable.selector_bg_list_item_common);
        mListView.setDivider(getResources().getDrawable(R.drawable.divider));
        mListView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setFooterDividersEnabled(true);
        int padding = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
        mListView.setPadding(padding,0,padding,0);
        // The footer is inflated with no parent and added before setAdapter, which older Android
        // releases require for a footer to appear.
        mFooter = getActivity().getLayoutInflater().inflate(R.layout.edit_place_list_footer,null);
        mFooterContainer = mFooter.findViewById(R.id.edit_place_create_node_footer);
        mFooterText = (TextView) mFooter.findViewById(R.id.edit_place_create_node_text);
        mFooterContainer.setOnClickListener(mOnFooterClickListener);
        mListView.addFooterView(mFooter);
        mListView.setAdapter(mAdapter);
        setListShown(pendingListShown);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Overloads ListFragment's setListAdapter for a BaseAdapter and sets it on the ListView
     * directly; before the view exists the adapter is only stored.
     */
    public void setListAdapter(BaseAdapter adapter){
        mAdapter = adapter;
        if(null != mListView){
            mListView.setAdapter(adapter);
        }
    }

    public void setOnListItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
        if(null != mListView){
            mListView.setOnItemClickListener(onItemClickListener);
        }
    }

    public void setOnFooterClickerLister(View.OnClickListener l){
        mOnFooterClickListener = l;
        if(null != mFooter){
            mFooter.findViewById(R.id.edit_place_create_node_footer).setOnClickListener(l);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        applyFooter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    /**
     * Requires the host to be a TripEditPlaceActivity and the view to have been created, because
     * it casts the activity and uses the footer views. With search text cafe, the format argument
     * is cafe in double quotes and the footer is visible; with empty text, the argument is empty
     * and the footer is hidden.
     */
    public void applyFooter() {
        if(getActivity() != null){
            String search_text = ((TripEditPlaceActivity) getActivity()).getCurrentSearchText();
            String message_text;
            if(!TextUtils.isEmpty(search_text)){
                message_text = String.format(getString(R.string.edit_place_attraction_create), "\"" + search_text + "\"");
                mFooterContainer.setVisibility(View.VISIBLE);
            } else{
                message_text = String.format(getString(R.string.edit_place_attraction_create), "");
                mFooterContainer.setVisibility(View.GONE);
            }
            mFooterText.setText(message_text);
        }
    }

    /**
     * Needs an adapter set first; with none this throws a NullPointerException.
     */
    public void notifyDataChanged(){
        mAdapter.notifyDataSetChanged();
    }

    public void setPendingListShown(boolean value){
        pendingListShown = value;
    }
}
