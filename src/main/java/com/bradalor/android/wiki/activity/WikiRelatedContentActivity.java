/*
 * Shows the wiki content tied to one page of a destination in an expandable list, with a title
 * watermark that slides up as the end of the list scrolls into view. When the activity is built,
 * init reads the page object extra, sets up the list and its listeners, and calls getData, which
 * fetches every wiki for the page's destination. setDestinationWiki then looks for the requested
 * page id among the pages and their children, and fillIntoAdapter turns section descriptions into
 * styled text before giving them to the adapter. The adapter, the list and the two measured
 * heights are shared by the listeners and the loading code.
 */
package com.bradalor.android.wiki.activity;

import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.model.wiki.DestinationWiki;
import com.bradalor.android.model.wiki.PageObject;
import com.bradalor.android.model.wiki.WikiPage;
import com.bradalor.android.model.wiki.WikiPageChild;
import com.bradalor.android.model.wiki.WikiSection;
import com.bradalor.android.wiki.adapter.DestinationWikiAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;

@EActivity(R.layout.act_destination_wiki_search)
public class WikiRelatedContentActivity extends BaseBackActivity {
    static final String TAG = WikiSearchActivity.class.getSimpleName();

    @ViewById(android.R.id.list)
    ExpandableListView mListView;
    DestinationWikiAdapter mAdapter;

    @ViewById(android.R.id.empty)
    View empty;

    @ViewById(R.id.destination_wiki_search_loading)
    View mLoadingView;

    ArrayList<WikiPageChild> wikiPageChildren = new ArrayList<>();
    Long mDestinationId, mPageID;
    @ViewById(R.id.destination_wiki_search_watermark)
    TextView mWatermark;
    /**
     * Both heights stay 0 until the posted runnables run after layout, so the watermark math in
     * onScroll uses 0 until then.
     */
    int watermarkHeight, listViewHeight;


    @ViewById(R.id.searchHistoryLayout)
    View historyLayout;

    /**
     * When this extra is null, init does nothing, so no data is loaded and no listeners are set.
     */
    @Extra("pageObject")
    PageObject pageObject;

    @AfterViews
    void init() {
        if (pageObject != null) {
            historyLayout.setVisibility(View.GONE);
            mDestinationId = pageObject.getDestinationId();
            mPageID = pageObject.getId();
            getActionBar().setTitle(pageObject.getTitle());
            // The adapter starts with no data. fillIntoAdapter gives it the page children once the
            // request succeeds.
            mAdapter = new DestinationWikiAdapter(this, null);
            mListView.setAdapter(mAdapter);
            mListView.setGroupIndicator(null);
            mWatermark.setText(pageObject.getTitle());
            // The height is read in a posted runnable because getHeight returns 0 until the view
            // has been laid out.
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

            // Tapping a collapsed group expands it without animation and consumes the click.
            // Tapping an expanded group returns false, so the list's default handling collapses
            // it, which triggers the collapse listener.
            mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    boolean expanded = false;
                    if (!mListView.isGroupExpanded(groupPosition)) {
                        mListView.expandGroup(groupPosition, false);
                        expanded = true;
                    }
                    return expanded;
                }
            });

            mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    // Converts the group index to a flat list position, then subtracts the first
                    // visible position to get the index among on-screen child views. For example,
                    // a group at flat position 7 with position 5 at the top gives child 2. An
                    // off-screen header gives null and is not restyled.
                    int position = mListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
                    int childPosition = position - mListView.getFirstVisiblePosition();
                    View view = mListView.getChildAt(childPosition);
                    if (view != null && view.getTag() instanceof DestinationWikiAdapter.HeaderViewHolder) {
                        ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).title.setSelected(false);
                        ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).indicator.setRotation(0);
                    }
                }
            });

            mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    int position = mListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
                    int childPosition = position - mListView.getFirstVisiblePosition();
                    View view = mListView.getChildAt(childPosition);
                    if (view != null && view.getTag() instanceof DestinationWikiAdapter.HeaderViewHolder) {
                        ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).title.setSelected(true);
                        ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).divider.setVisibility(View.GONE);
                        ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).indicator.setRotation(180);
                    }
                }
            });
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Slide the watermark into view as the end of the list comes up
                    if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && visibleItemCount == view.getChildCount()) {
                        View lastView = view.getChildAt(visibleItemCount - 1);
                        int y = lastView.getTop();
                        // tranY is how far the watermark stays pushed down. With watermarkHeight
                        // 100 and listViewHeight 1000, a last row starting at y 950 gives 100 - 50
                        // = 50, so half the watermark shows. A row at 850 gives -50, which is
                        // clamped to 0, so the watermark shows in full.
                        int tranY = watermarkHeight - (listViewHeight - y);
                        tranY = Math.min(watermarkHeight, Math.max(0, tranY));
                        mWatermark.setTranslationY(tranY);
                    } else {
                        // Until the end of the list is reached, the watermark is shifted down by
                        // its own height.
                        mWatermark.setTranslationY(watermarkHeight);
                    }
                }
            });
            getData();

        }
    }

    /**
     * Returns true before the views or the adapter exist, and otherwise only when no group is
     * expanded.
     */
    public boolean isAllCollapsed() {
        if (mListView == null || mAdapter == null) {
            return true;
        } else {
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                if (mListView.isGroupExpanded(i)) {
                    return false;
                }
            }
            return true;

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wiki_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back and the bookmark item collapses all groups. Both still fall through to
        // the superclass handler, and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_wiki_detail_bookmark_nav) {
            onFloatClick();
        }

        return super.onOptionsItemSelected(item);
    }

    @OptionsItem(R.id.menu_destination_wiki_search)
    void onSearchClicked() {
        // Opens the search screen for the same destination. mDestinationId is only set when a page
        // object was passed in.
        WikiSearchActivity_.intent(this).destinationId(mDestinationId).start();
    }

    boolean showFloatButton = true;

    /**
     * Collapses every group. The collapse listener resets each visible header's style.
     */
    void onFloatClick() {

        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.collapseGroup(i);
        }
    }


    /**
     * Each child's sections are converted to styled text before the list is handed to the adapter.
     * A null list is passed through unchanged.
     */
    private void fillIntoAdapter(List<WikiPageChild> content) {
        if (content != null) {
            for (WikiPageChild wikiPage : content) {
                changeUserLink(wikiPage.getSections());
            }
        }
        mAdapter.setWikiPage(content);
        mAdapter.notifyDataSetChanged();
        // Expansion is posted so it runs after the adapter change has been laid out. With exactly
        // three groups the first two open; otherwise only the first opens.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                listViewHeight = mListView.getHeight();
                if (mAdapter.getGroupCount() == 3) {
                    mListView.expandGroup(0);
                    mListView.expandGroup(1);

                } else {
                    mListView.expandGroup(0);
                }

            }
        });
        // The empty view is used only when there is at most one group.
        if (mAdapter.getGroupCount() <= 1) {
            mListView.setEmptyView(empty);
        } else {
            mListView.setEmptyView(null);
        }
    }

    private void changeUserLink(List<WikiSection> data) {
        for (WikiSection item : data) {
            String desc = item.getDescription();
            if (desc != null) {
                desc = desc.trim();
                Map<String, String> userIds = item.getDescriptionUserIds();
                if (userIds == null) {
                    Spanned spanned = Html.fromHtml(desc.replaceAll("\n", "<br>"));
                    item.setDescriptionSpanned(spanned);
                } else {

                    if (desc != null && desc.length() > 0) {
                        for (String key : userIds.keySet()) {
                            String value = "@" + userIds.get(key);
                            desc = desc.replaceAll("@" + key + "\\s", Matcher.quoteReplacement("<a href=\"http://travelnotes.example/users/" + key + "\">" + value + "</a> "));
                        }
                        Spanned spanned = Html.fromHtml(desc.replaceAll("#[^#\\n]+#", "<b>$0</b>").replaceAll("\\n", "<br>"));
                        item.setDescriptionSpanned(spanned);
                    }
                }
            }
        }
    }


    /**
     * The loading view stays visible until the request either succeeds or fails.
     */
    void getData() {
        if (pageObject != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            BradaLorClient.getDestinationWiki(new ResponseCallback<DestinationWiki>(this.getApplicationContext()) {
                @Override
                public void onSuccess(JSONArray json, List<DestinationWiki> response) {
                    super.onSuccess(json, response);
                    // The list is applied before the loading view is hidden. If no page matches,
                    // the adapter keeps whatever it held before.
                    setDestinationWiki(response);
                    mLoadingView.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    super.onFailure(statusCode, error);
                    mLoadingView.setVisibility(View.GONE);
                    // On failure the list shows its empty view.
                    mListView.setEmptyView(empty);
                }
            }, pageObject.getDestinationId());
        }
    }

    private void setDestinationWiki(List<DestinationWiki> items) {
        // Merges the pages of every non-null wiki into one list, in response order.
        ArrayList<WikiPage> mPages = new ArrayList<WikiPage>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                DestinationWiki destinationWiki = items.get(i);
                if (destinationWiki != null && destinationWiki.getPages() != null) {
                    mPages.addAll(destinationWiki.getPages());
                }
            }
        }
        if (mPages.size() != 0) {
            // Show the first page, or page child, whose id matches the requested page
            for (WikiPage page : mPages) {
                // A match at either level ends the search, so only the first matching page or
                // child is shown.
                boolean breakLoop = false;
                if (page.getId() == mPageID) {
                    breakLoop = true;
                    // A matching page shows all of its children as groups.
                    fillIntoAdapter(page.getChildren());
                } else {
                    ArrayList<WikiPageChild> children = page.getChildren();
                    if (children != null && children.size() > 0) {
                        ArrayList<WikiPageChild> foundDataArrayList = new ArrayList<>();
                        for (WikiPageChild child : children) {
                            if (child.getId() == mPageID) {
                                breakLoop = true;
                                foundDataArrayList.add(child);
                                // A matching child is shown on its own as a one-element list.
                                fillIntoAdapter(foundDataArrayList);
                                break;
                            }

                        }

                    }
                }
                if (breakLoop) {
                    break;
                }
            }
        }
    }
}
