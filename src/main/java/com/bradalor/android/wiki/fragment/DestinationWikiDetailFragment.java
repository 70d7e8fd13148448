/*
 * Shows a wiki page's children as an expandable list of sections, with a watermark text that
 * slides into view as the list nears its bottom. During view setup, each section description is
 * rewritten into HTML with links, user mentions, bold hashtags and line breaks, then handed to the
 * adapter. After layout, the list and watermark heights are captured and one or two groups are
 * expanded. The expand and collapse listeners update header visuals, log analytics events and
 * refresh the options menu. onFloatClick collapses every group with handlerGestures cleared, so
 * the collapse listener does nothing during that bulk collapse.
 */
package com.bradalor.android.wiki.fragment;

import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.wiki.WikiPageChild;
import com.bradalor.android.model.wiki.WikiSection;
import com.bradalor.android.wiki.adapter.DestinationWikiAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_destination_wiki_detail)
public class DestinationWikiDetailFragment extends Fragment {
    final static String TAG = DestinationWikiDetailFragment.class.getSimpleName();
    @ViewById(R.id.destination_wiki_detail_list)
    ExpandableListView mListView;
    @ViewById(R.id.destination_wiki_detail_watermark)
    TextView mWatermark;
    DestinationWikiAdapter mAdapter;
    @FragmentArg("wiki_page_children")
    ArrayList<WikiPageChild> wikiPageChildren;
    @FragmentArg("waterMark")
    String waterMark;
    @FragmentArg("title")
    String title;
    /**
     * Both heights are filled in by posted runnables, so they stay 0 until layout has run, and
     * scroll handling before then treats the watermark as having no height.
     */
    int watermarkHeight;
    int listViewHeight;
    /**
     * When false, the collapse listener skips resetting the header, refreshing the menu and
     * logging; onFloatClick clears it only for the length of its loop.
     */
    boolean handlerGestures = true;

    public DestinationWikiDetailFragment() {
    }

    @AfterViews
    void init() {

        // The adapter starts with no data and is filled in the next line, before the list receives
        // it.
        mAdapter = new DestinationWikiAdapter(getActivity(), null);
        fillIntoAdapter(wikiPageChildren);
        mListView.setAdapter(mAdapter);
        mListView.setGroupIndicator(null);
        mWatermark.setText(waterMark);
        // Posting defers the read until after layout, when getHeight returns the measured size
        // instead of 0.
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
                // With exactly three groups the first two start expanded; with any other count
                // only the first does.
                if (mAdapter.getGroupCount() == 3) {
                    mListView.expandGroup(0);
                    mListView.expandGroup(1);
                } else {
                    mListView.expandGroup(0);
                }
            }
        });
        // Clicking a collapsed group expands it without animation and returns true to consume the
        // click; clicking an expanded group returns false, so the list's default handling
        // collapses it and fires the collapse listener below.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                boolean isExpand = false;
                if (!mListView.isGroupExpanded(groupPosition)) {
                    MobclickAgent.onEvent(getActivity(), "tips_detail_expand");
                    mListView.expandGroup(groupPosition, false);
                    getActivity().invalidateOptionsMenu();

                    isExpand = true;
                }
                return isExpand;
            }
        });

        mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

                if (handlerGestures) {
                    // The group index becomes a flat position, and subtracting the first visible
                    // position gives its index among on-screen children; getChildAt returns null
                    // when the header is scrolled off, hence the null check.
                    int position = mListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
                    int childPosition = position - mListView.getFirstVisiblePosition();
                    View view = mListView.getChildAt(childPosition);
                    if (view != null && view.getTag() instanceof DestinationWikiAdapter.HeaderViewHolder) {
                        ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).title.setSelected(false);
                        ((DestinationWikiAdapter.HeaderViewHolder) view.getTag()).indicator.setRotation(0);
                    }
                    getActivity().invalidateOptionsMenu();
                    MobclickAgent.onEvent(getActivity(), "tips_detail_collapse");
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
                getActivity().invalidateOptionsMenu();

            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                // This applies only when the last item is on screen and every visible item is laid
                // out as a child. For example, with watermarkHeight 100, listViewHeight 1000 and
                // the last child's top at 950, tranY is 100 - 50 = 50, so the watermark shifts
                // down by half its height. A top at 850 gives -50, which is clamped to 0.
                if (visibleItemCount > 0 && lastVisibleItem == totalItemCount && visibleItemCount == view.getChildCount()) {
                    View lastView = view.getChildAt(visibleItemCount - 1);
                    int y = lastView.getTop();
                    int tranY = watermarkHeight - (listViewHeight - y);
                    tranY = Math.min(watermarkHeight, Math.max(0, tranY));
                    mWatermark.setTranslationY(tranY);
                } else {
                    // In every other case the watermark is pushed down by its full height.
                    mWatermark.setTranslationY(watermarkHeight);
                }
            }
        });
    }

    /**
     * This returns true when no group is expanded, including when the adapter has no groups.
     */
    public boolean isAllCollapsed() {
        boolean allCollapsed = true;
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            if (mListView.isGroupExpanded(i)) {
                allCollapsed = false;
                break;
            }
        }
        return allCollapsed;
    }

    public void onFloatClick() {
        boolean hasExpand = false;
        handlerGestures = false;
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            if (mListView.isGroupExpanded(i)) {
                mListView.collapseGroup(i);
                // hasExpand is used only to decide whether to log the gesture event.
                hasExpand = true;
            }
        }

        if (hasExpand) {
            MobclickAgent.onEvent(getActivity(), "tips_detail_gestures_collapse");
        }

        handlerGestures = true;

    }

    /**
     * Null content reaches the adapter unchanged; otherwise descriptions are converted before
     * setWikiPage, so the adapter receives the Spanned text.
     */
    private void fillIntoAdapter(List<WikiPageChild> content) {
        if (content != null) {
            for (WikiPageChild child : content) {
                changeUserLink(child.getSections());
            }
        }

        mAdapter.setWikiPage(content);
        mAdapter.notifyDataSetChanged();

    }


    /**
     * Sections with a null description get no Spanned value.
     */
    private void changeUserLink(List<WikiSection> data) {
        for (WikiSection item : data) {
            String content = item.getDescription();
            if (content != null) {
                content = content.trim();
                content = content.replaceAll("([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)]+)", "<a href=\"$0\">$0</a>");
                Map<String, String> userMap = item.getDescriptionUserIds();
                if (userMap != null) {
                    // If a user map is present but the trimmed description is empty, no Spanned
                    // value is set.
                    if (content != null && content.length() > 0) {
                        for (String uid : userMap.keySet()) {
                            String userName = "@" + userMap.get(uid);
                            // A mention is replaced only when "@uid" is followed by whitespace,
                            // and that whitespace becomes a single space after the link.
                            // quoteReplacement keeps any '$' or '\' in a user name literal.
                            content = content.replaceAll("@" + uid + "\\s", Matcher.quoteReplacement("<a href=\"http://travelnotes.example/users/" + uid + "\">" + userName + "</a> "));
                        }
                        // Text between two '#' on the same line is bolded, so "#Tokyo#" becomes
                        // "<b>#Tokyo#</b>".
                        content = content.replaceAll("#[^#\\n]+#", "<b>$0</b>");
                        // Newlines become <br> because Html.fromHtml treats raw newlines as
                        // ordinary whitespace.
                        content = content.replaceAll("\\n", "<br>");

                        Spanned spanned = Html.fromHtml(content);
                        item.setDescriptionSpanned(spanned);
                    }
                } else {
                    // Without a user map, only line breaks are converted, on the trimmed text that
                    // already has its URL anchors.
                    String tmp = content.replaceAll("\n", "<br>");
                    Spanned spanned = Html.fromHtml(tmp);
                    item.setDescriptionSpanned(spanned);
                }
            }

        }
    }

}
