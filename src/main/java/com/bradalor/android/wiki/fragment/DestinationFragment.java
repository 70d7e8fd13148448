/*
 * Shows destination categories as an expandable list and lets the user pick one destination,
 * saving the choice in shared preferences. onCreateView reads the previously saved destination ID
 * from mPref and builds the adapter with no data. onViewCreated then attaches that adapter and the
 * group and child listeners. A caller later supplies the categories through
 * setDestinationCategoryList, which expands and scrolls to the group that holds the saved
 * destination. Picking a child stores it as JSON plus its ID and finishes the hosting activity.
 */
package com.bradalor.android.wiki.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.bradalor.android.R;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.wiki.DestinationChild;
import com.bradalor.android.wiki.adapter.DestinationExpandListAdapter;
import com.bradalor.android.wiki.preferences.MyPref_;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment
public class DestinationFragment extends Fragment {

    public ExpandableListView mEListView;
    public DestinationExpandListAdapter mAdapter;
    @Pref
    MyPref_ mPref;
    private long destinationCategoryID;
    /**
     * ID of the selected destination. It is loaded from preferences in onCreateView, replaced when
     * a child is clicked, and matched against children in setDestinationCategoryList.
     */
    private long destinationID;
    /**
     * Group position of the category that contains destinationID. setDestinationCategoryList
     * computes it and the runnable it posts reads it later.
     */
    private int categoryIndex = 0;


    public DestinationFragment() {
    }

    /**
     * Replaces the adapter data and, if some category's children include destinationID, expands
     * and scrolls to that group. Does nothing when called before onCreateView has created
     * mAdapter.
     */
    public void setDestinationCategoryList(ArrayList<Destination> items) {
        if (mAdapter != null) {
            categoryIndex = 0;
            mAdapter.setData(items);
            mAdapter.notifyDataSetChanged();
            boolean finded = false;
            // Counts categories until a match; the inner break skips the increment, so
            // categoryIndex stays on the matching group. For example, with [A with null children,
            // B containing the ID], A raises the index to 1, then B matches and group 1 is
            // expanded. Categories with null children are counted but not searched.
            for (Destination destination : items) {
                if (destination.getChildren() != null) {
                    for (DestinationChild item : destination.getChildren()) {
                        if (destinationID == item.getId()) {
                            finded = true;
                            break;
                        }
                    }
                    if (finded) {
                        break;
                    }
                }
                categoryIndex++;
            }
            if (finded) {
                // Posted so the expansion runs from the list's message queue after the new data
                // has been handed to the list.
                mEListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mEListView.expandGroup(categoryIndex, false);
                        mEListView.setSelection(categoryIndex);
                    }
                });
                return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.act_destinationcountry_expandlistview, container, false);
        // Preferences are read before the adapter is built, so the adapter can highlight the saved
        // destination from its first bind.
        destinationCategoryID = mPref.toolBoxDestinationCategoryID().get();
        destinationID = mPref.toolBoxDestinationID().get();

        mEListView = (ExpandableListView) rootView.findViewById(R.id.expandlistview);
        // Null removes the built-in arrow; the adapter's header row has its own indicator, which
        // the expand and collapse listeners rotate.
        mEListView.setGroupIndicator(null);
        mAdapter = new DestinationExpandListAdapter(getActivity(), null);
        mAdapter.setSelectDestinationID(destinationID);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEListView.setAdapter(mAdapter);
        // Expands a collapsed group without animation and returns true to consume the click. For
        // an already expanded group it returns false, so the list's default handling collapses it.
        mEListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                boolean isExpand = false;
                if (!mEListView.isGroupExpanded(groupPosition)) {
                    mEListView.expandGroup(groupPosition, false);
                    isExpand = true;
                }
                return isExpand;
            }
        });
        mEListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Converts the group position to an on-screen child index (flat position minus
                // first visible position). getChildAt gives null when the header is scrolled off
                // screen, and then no styling changes.
                int position = mEListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
                int childPosition = position - mEListView.getFirstVisiblePosition();
                View view = mEListView.getChildAt(childPosition);
                if (view != null && view.getTag() instanceof DestinationExpandListAdapter.HeaderViewHolder) {
                    ((DestinationExpandListAdapter.HeaderViewHolder) view.getTag()).title.setSelected(false);
                    ((DestinationExpandListAdapter.HeaderViewHolder) view.getTag()).divider.setVisibility(View.VISIBLE);
                    ((DestinationExpandListAdapter.HeaderViewHolder) view.getTag()).indicator.setRotation(0);
                }

            }
        });
        // Reverses the collapse styling: it marks the visible header selected, hides its divider
        // and turns its indicator 180 degrees.
        mEListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int position = mEListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
                int childPosition = position - mEListView.getFirstVisiblePosition();
                View view = mEListView.getChildAt(childPosition);
                if (view != null && view.getTag() instanceof DestinationExpandListAdapter.HeaderViewHolder) {
                    ((DestinationExpandListAdapter.HeaderViewHolder) view.getTag()).title.setSelected(true);
                    ((DestinationExpandListAdapter.HeaderViewHolder) view.getTag()).divider.setVisibility(View.GONE);
                    ((DestinationExpandListAdapter.HeaderViewHolder) view.getTag()).indicator.setRotation(180);
                }
            }
        });
        mEListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                DestinationChild itemChild = (DestinationChild) mAdapter.getChild(groupPosition, childPosition);

                if (itemChild != null) {
                    // The child is saved twice: the whole object as Gson JSON under
                    // destinationToolObject, and its ID under toolBoxDestinationID, which
                    // onCreateView reads back next time. The activity is then finished, so this
                    // choice is the outcome of the screen.
                    String objectInfo = GsonHelper.getGsonInstance().toJson(itemChild);
                    mPref.edit().destinationToolObject().put(objectInfo).apply();

                    destinationID = itemChild.getId();
                    mPref.edit().toolBoxDestinationID().put(destinationID).apply();
                    mAdapter.setSelectDestinationID(destinationID);
                    getActivity().finish();
                }
                return false;
            }
        });
    }

}
