/*
 * Searches one destination's wiki and shows the results as an expandable list of groups, with a
 * recent-search history panel and a watermark under the list. A query comes from the action-bar
 * SearchView or a tap on a history row. query() trims it, moves it to the front of a history
 * capped at ten entries, saves that history under the destination id, cancels any pending request
 * and queues a new search. The response goes through fillIntoAdapter, which turns each section
 * description into styled text before the adapter gets the list. The history panel shows while the
 * search text is empty and history exists, and hides when the field loses focus.
 */
package com.bradalor.android.wiki.activity;

import android.app.ActionBar;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.api.wiki.WikiClient;
import com.bradalor.android.api.wiki.object.ObjectArrayRequest;
import com.bradalor.android.manager.SharedPreferencesManager;
import com.bradalor.android.model.wiki.WikiPageChild;
import com.bradalor.android.model.wiki.WikiSection;
import com.bradalor.android.utils.ActivityUtils;
import com.bradalor.android.wiki.adapter.DestinationWikiAdapter;
import com.bradalor.android.wiki.adapter.SearchHistoryListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_destination_wiki_search)
public class WikiSearchActivity extends BaseBackActivity {

    static final String TAG = WikiSearchActivity.class.getSimpleName();

    /**
     * Keys both the saved search history and every search request.
     */
    @Extra("destination_id")
    long destinationId;

    @Extra("query")
    String query;

    @ViewById(android.R.id.list)
    ExpandableListView mListView;

    @ViewById(android.R.id.empty)
    View empty;

    @ViewById(R.id.destination_wiki_search_loading)
    View mLoadingView;

    @ViewById(R.id.historyList)
    ListView historyList;

    @ViewById(R.id.searchHistoryLayout)
    View historyLayout;

    @ViewById(R.id.destination_wiki_search_watermark)
    TextView mWatermark;

    /**
     * Text shown in mWatermark, set once in init.
     */
    @Extra("waterMark")
    String waterMark;
    /**
     * Both are measured after layout by reloadView and read in onScroll; they stay 0 until the
     * posted runnables run.
     */
    int watermarkHeight;
    int listViewHeight;

    /**
     * Most-recent-first search history; query() and the clear button edit it in place, then call
     * notifyDataSetChanged on the history adapter.
     */
    List<String> historyListData;

    DestinationWikiAdapter mAdapter;
    SearchHistoryListAdapter searchHistoryListAdapter;

    /**
     * Last trimmed query sent; query() ignores a submission equal to it.
     */
    String mCurrentQuery;
    /**
     * The pending search, kept so a newer query can cancel it before queueing its own.
     */
    ObjectArrayRequest<WikiPageChild> mCurrentRequest;

    ArrayList<WikiPageChild> wikiPageChildren = new ArrayList<>();
    Button historyButton;
    ActionBar ab;
    String title;
    SearchView mSearchView;
    /**
     * The SearchView's inner text field, found in onCreateOptionsMenu; it is null until then, and
     * the history row listener and focus rules rely on it.
     */
    TextView searchTextView;

    @AfterViews
    void init() {
        // History is stored per destination, so each destination keeps its own list.
        historyListData = SharedPreferencesManager.getInstance().getSearchHistoryListByID(destinationId);

        mAdapter = new DestinationWikiAdapter(this, null);

        searchHistoryListAdapter = new SearchHistoryListAdapter(this, historyListData);


        // The clear-history button is added as a footer before setAdapter, which older ListView
        // versions require.
        historyButton = (Button) getLayoutInflater().inflate(R.layout.button_search_delete, null);
        historyList.addFooterView(historyButton);

        mListView.setAdapter(mAdapter);


        mWatermark.setText(waterMark);

        historyList.setAdapter(searchHistoryListAdapter);

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String title = searchHistoryListAdapter.getItem(position);
                // Setting the text fires the TextWatcher below, which hides the history panel
                // because the text is no longer empty.
                searchTextView.setText(title);

                query(title);
                hiddenKeyBoard();

            }
        });
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing null clears the saved history; the in-memory list is then emptied so the
                // adapter and the panel's size checks agree.
                SharedPreferencesManager.getInstance().setSearchHistoryListByID(destinationId, null);
                historyListData.clear();
                searchHistoryListAdapter.notifyDataSetChanged();
                historyLayout.setVisibility(View.GONE);
            }
        });

        mListView.setGroupIndicator(null);
        mListView.setEmptyView(empty);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Only a collapsed group is expanded here, without animation, and the click is
                // consumed; for an expanded group false is returned, so the list's default
                // handling collapses it.
                boolean handled = false;
                if (!mListView.isGroupExpanded(groupPosition)) {
                    mListView.expandGroup(groupPosition, false);

                    showExpandMenu = true;
                    updateNavMenu();

                    handled = true;
                }
                return handled;
            }
        });

        mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Converts the group index to a flat position, then to an index among on-screen
                // children; getChildAt returns null when the header is scrolled off, so the
                // styling is skipped.
                int position = mListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
                int childPosition = position - mListView.getFirstVisiblePosition();
                View view = mListView.getChildAt(childPosition);
                if (view != null && view.getTag() instanceof DestinationWikiAdapter.HeaderViewHolder) {
                    ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).title.setSelected(false);
                    ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).indicator.setRotation(0);
                }
                // showExpandMenu stays true while any group is still expanded; for example,
                // collapsing group 1 while group 3 is open keeps it true.
                boolean allCollapsed = true;
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    if (mListView.isGroupExpanded(i)) {
                        allCollapsed = false;
                        break;
                    }
                }
                showExpandMenu = !allCollapsed;
                updateNavMenu();
            }
        });

        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int position = mListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
                int childPosition = position - mListView.getFirstVisiblePosition();
                View view = mListView.getChildAt(childPosition);
                // Marks the header as selected, hides its divider and flips the indicator to point
                // the other way.
                if (view != null && view.getTag() instanceof DestinationWikiAdapter.HeaderViewHolder) {
                    ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).title.setSelected(true);
                    ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).divider.setVisibility(View.GONE);
                    ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).indicator.setRotation(180);
                }
                showExpandMenu = true;
                updateNavMenu();
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // slide the watermark in below the last item once the list end is visible
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                // Runs only when the last adapter item is on screen and every visible child is an
                // item. Example: watermarkHeight 100, listViewHeight 800, last row top at 750
                // gives tranY 100 - 50 = 50, half hidden; a top at 650 gives -50, clamped to 0, so
                // it shows fully.
                if (visibleItemCount > 0 && lastVisibleItem == totalItemCount && visibleItemCount == view.getChildCount()) {
                    View lastView = view.getChildAt(visibleItemCount - 1);
                    int y = lastView.getTop();
                    int tranY = watermarkHeight - (listViewHeight - y);
                    tranY = Math.min(watermarkHeight, Math.max(0, tranY));
                    mWatermark.setTranslationY(tranY);
                } else {
                    // Otherwise the watermark is pushed down by its full height.
                    mWatermark.setTranslationY(watermarkHeight);
                }
            }
        });

        // Hidden at start; setEmptyView lets the list show it again once the adapter reports no
        // groups after a search.
        empty.setVisibility(View.GONE);

        reloadView();
    }

    /**
     * Heights are read in posted runnables so they run after layout, when getHeight returns real
     * sizes; called again after each result fill.
     */
    void reloadView() {
        mWatermark.post(new Runnable() {
            @Override
            public void run() {
                watermarkHeight = mWatermark.getHeight();
            }
        });
        mListView.post(new Runnable() {
            @Override
            public void run() {
                listViewHeight = mListView.getHeight();
            }
        });
    }

    /**
     * Collapses every group and clears showExpandMenu.
     */
    @OptionsItem(R.id.fab_menu_id2)
    void onFloatClick() {
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.collapseGroup(i);
        }
        showExpandMenu = false;
        updateNavMenu();
    }

    /**
     * A null list is still handed to the adapter, so a null response clears the shown results.
     */
    private void fillIntoAdapter(List<WikiPageChild> content) {
        if (content != null) {
            for (WikiPageChild child : content) {
                changeUserLink(child.getSections());
            }
        }
        mAdapter.setWikiPage(content);
        mAdapter.notifyDataSetChanged();

        updateNavMenu();

        // Collapses every group except the last one.
        for (int i = 0; i < mAdapter.getGroupCount() - 1; i++) {
            mListView.collapseGroup(i);
        }

        mListView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the list has taken the new data; with exactly two groups
                // the first one opens.
                if (mAdapter.getGroupCount() == 2) {
                    mListView.expandGroup(0);
                }
            }
        });
        reloadView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The SearchView is built only once; later menu rebuilds reuse it and its listeners.
        if (mSearchView == null) {
            final Context ctx = new ContextThemeWrapper(getActionBar().getThemedContext(), android.R.style.Theme_Holo);

            mSearchView = new SearchView(ctx);
            mSearchView.setIconified(false);
            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    return true;
                }
            });
            // Framework-internal views are found by resource name so the plate background and text
            // colours can be changed.
            int searchPlateId = mSearchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
            View searchPlateView = mSearchView.findViewById(searchPlateId);
            searchPlateView.setBackgroundResource(R.drawable.divider_header_search);
            int textViewID = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            searchTextView = (TextView) mSearchView.findViewById(textViewID);
            searchTextView.setHintTextColor(getResources().getColor(R.color.light_white));
            searchTextView.setTextColor(getResources().getColor(android.R.color.white));
            mSearchView.setQueryHint(Html.fromHtml("<small>" + getString(R.string.wiki_search_hint) + "</small>"));
            // The IME search key triggers onQueryTextSubmit, which runs query().
            mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String s) {
                    query(s);
                    hiddenKeyBoard();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Typing alone never searches; only a submit does.
                    return true;
                }
            });

            mSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                }
            });

            searchTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On focus, the panel shows only if the field is empty and history is not; for
                    // example, empty text with three saved entries shows it, and empty text with
                    // none keeps it hidden.
                    if (hasFocus) {
                        searchHistoryListAdapter.notifyDataSetChanged();
                        historyLayout.setVisibility(searchTextView.getText().length() == 0 ? View.VISIBLE : View.GONE);
                        if (historyListData.size() == 0) {
                            historyLayout.setVisibility(View.GONE);
                        }
                    } else {
                        historyLayout.setVisibility(View.GONE);
                    }
                }
            });

            searchTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same rule as on focus, applied on every edit: any typed character hides the
                    // panel, and clearing the text shows it again if history exists.
                    historyLayout.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
                    if (historyListData.size() == 0) {
                        historyLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            // Ties the SearchView to this activity's searchable configuration.
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
            mSearchView.setSearchableInfo(info);

            ab = getActionBar();
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);

            ab.setCustomView(mSearchView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            ab.setCustomView(mSearchView);

            // Opens with the field focused and the keyboard shown.
            if (mSearchView != null) {
                mSearchView.requestFocus();
                ActivityUtils.showInputMethod(WikiSearchActivity.this, mSearchView);
            }

        }

        return true;
    }

    void updateNavMenu() {
    }

    boolean showExpandMenu = false;

    /**
     * Empty or null input and a repeat of the last query return early, so no history change or
     * network call happens.
     */
    void query(String q) {
        if (TextUtils.isEmpty(q) || q.equals(mCurrentQuery)) {
            return;
        }
        mCurrentQuery = q.trim();

        // Moves the query to the front without duplicates: ["a","b","c"] with "b" becomes
        // ["b","a","c"]; an eleventh distinct entry drops the oldest.
        historyListData.remove(mCurrentQuery); // while contains mCurrentQuery then remove it
        historyListData.add(0, mCurrentQuery);
        if (historyListData.size() > 10) {
            historyListData.remove(historyListData.size() - 1);
        }// set list size

        // The history is saved before the request, so it survives even if the search fails.
        SharedPreferencesManager.getInstance().setSearchHistoryListByID(destinationId, historyListData);

        searchHistoryListAdapter.notifyDataSetChanged();

        // Cancels the previous request so a late response cannot overwrite newer results.
        if (mCurrentRequest != null && !mCurrentRequest.isCanceled()) {
            mCurrentRequest.cancel();
        }
        // Both callbacks hide the loading view and the keyboard; only success refills the adapter,
        // so a failure leaves the previous results visible.
        mCurrentRequest = WikiClient.search(destinationId, mCurrentQuery, new ObjectArrayRequest.ObjectArrayListener<WikiPageChild>() {
            @Override
            public void onResponse(List<WikiPageChild> response) {
                fillIntoAdapter(response);
                mLoadingView.setVisibility(View.GONE);
                hiddenKeyBoard();
            }
        }, new ObjectArrayRequest.RequestErrorListener<WikiPageChild>() {
            @Override
            public void onRequestError(VolleyError e, boolean isCachedDelivered) {
                Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                mLoadingView.setVisibility(View.GONE);
                hiddenKeyBoard();
            }
        });
        // The tag string pairs the destination id with the query.
        WikiClient.addToRequestQueue(mCurrentRequest, "search " + destinationId + ", " + mCurrentQuery);

        // The loader shows after queueing and is hidden by either callback.
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears focus from the SearchView and hides the soft keyboard.
     */
    void hiddenKeyBoard() {
        mSearchView.clearFocus();
        ActivityUtils.hideInputMethod(WikiSearchActivity.this, mSearchView);
    }

    /**
     * Turns "@id" mentions into user links and "#topic#" into bold text, then stores the spanned description.
     */
    private void changeUserLink(List<WikiSection> data) {
        // Each section's description is rewritten into a Spanned; sections with a null description
        // are skipped and keep whatever span they had.
        for (WikiSection item : data) {
            String desc = item.getDescription();
            if (desc == null) {
                continue;
            }
            desc = desc.trim();
            Map<String, String> userIdMap = item.getDescriptionUserIds();
            // Without a user-id map only newlines become <br>; hashtags are not bolded on this
            // path.
            if (userIdMap == null) {
                Spanned span = Html.fromHtml(desc.replaceAll("\n", "<br>"));
                item.setDescriptionSpanned(span);

                continue;
            }
            if (desc != null && desc.length() > 0) {
                for (String id : userIdMap.keySet()) {
                    String username = "@" + userIdMap.get(id);
                    // Only "@id" followed by whitespace is replaced, and the replacement adds a
                    // space back. Example: map {42: "Ann"} turns "@42 hi" into a link reading
                    // "@Ann" and then " hi". quoteReplacement keeps "$" or "\" in a username
                    // literal.
                    desc = desc.replaceAll("@" + id + "\\s", Matcher.quoteReplacement("<a href=\"http://travelnotes.example/users/" + id + "\">" + username + "</a> "));
                }
                // Wraps each "#...#" run with no inner "#" or newline in bold, so "#Rome trip#"
                // becomes bold; newlines become <br> afterwards because Html.fromHtml drops them.
                Spanned span = Html.fromHtml(desc.replaceAll("#[^#\\n]+#", "<b>$0</b>").replaceAll("\\n", "<br>"));
                item.setDescriptionSpanned(span);
            }
        }
    }
}
