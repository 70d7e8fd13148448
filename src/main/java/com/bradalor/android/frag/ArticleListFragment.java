/*
 * Shows a paged, pull-to-refresh list of articles, either for the destination id in the arguments
 * or, when that id is 0 or less, a general list that is cached to disk and used offline.
 * requestData runs only when no load is pending, records the request in requests under a timestamp
 * key, and its callback fills the adapter, shows the refresh footer when a full page arrives and
 * advances the page. On the first non-empty successful response, it compares the newest article
 * with the cached list's first entry and tells an attached OnNewArticleListener whether something
 * new arrived. That comparison reads the cache before the same callback overwrites it with page 1
 * of the general list. On failure, page 1 of the general list falls back to the cached copy.
 */
package com.bradalor.android.frag;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.ArticleListAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.ArticleActivity;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.DestinationArticle;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

public class ArticleListFragment extends PullToRefreshListFragment implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    ArticleListAdapter mAdapter;
    View endFooter;

    /**
     * One-shot: cleared after the first non-empty successful response that reaches a listener, so
     * later pages and refreshes never repeat the check.
     */
    boolean checkIfHasNewArticle = true;
    /**
     * From the "destination_id" argument; 0 or less selects the general list, the only list that
     * is cached.
     */
    long desinationId = 0;
    int currentPage = 1;
    boolean refreshing = false;
    PullToRefreshListView pullToRefreshListView;
    Handler mHandler = new Handler();
    boolean endFooterShowing = false;
    /**
     * Set in onAttach only when the activity implements the interface; while null, the new-article
     * check is skipped.
     */
    OnNewArticleListener mListener;


    public ArticleListFragment() {
    }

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
                // The footer is shown only after a page of at least 5 items, so this loads the
                // next page only when more may exist.
                if (isRefreshFooterShowing() && !refreshing) {
                    requestData(true);
                }
            }
        });
        // Loads only when there are no rows yet; the post queues the request on the handler
        // instead of running it during view setup.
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
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!refreshing) {
            // No separate has-more flag is reset here; the footer state from the reloaded page 1
            // decides whether paging continues.
            currentPage = 1;
            requestData(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With one header, position 1 maps to item 0; header and footer positions fall outside the
        // range and open nothing.
        int headerCount = getListView().getHeaderViewsCount();
        if(position >= headerCount && position < headerCount + mAdapter.getCount()){
            DestinationArticle article = mAdapter.getItem(position - headerCount);
            Intent intent = new Intent(getActivity(), ArticleActivity.class);
            intent.putExtra("article_title", article.getName());
            intent.putExtra("article_id", article.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new ArticleListAdapter(getActivity().getApplicationContext(), null);
        Bundle bundle = getArguments();
        if (null != bundle) {
            desinationId = bundle.getLong("destination_id", 0);
        }
    }
    private void requestData(final boolean reportError) {
        // Guards against overlapping loads. Both callbacks clear the flag, whether or not the
        // view still exists.
        if (!refreshing) {
            refreshing = true;
            Application app = null;
            // Without reportError a null Application is passed to the callback.
            if(reportError){
                app = getActivity().getApplication();
            }
            final Long reqkey = System.currentTimeMillis();
            RequestHandle req = BradaLorClient.getDestinationArticles(desinationId, currentPage, new ResponseCallback<DestinationArticle>(app) {

                @Override
                public void onSuccess(JSONArray json, List<DestinationArticle> response) {
                    super.onSuccess(json, response);
                    // The request is finished, so its handle leaves the pending map before any
                    // view checks.
                    requests.remove(reqkey);
                    refreshing = false;
                    if (null != pullToRefreshListView && null != getView()) {
                        // Test for new articles
                        if(checkIfHasNewArticle && mListener != null && response != null && response.size() > 0){
                            // Stays true when no cached list is available, so any non-empty first
                            // response counts as new.
                            boolean hasNewArticle = true;
                            String cachedString = CacheManager.getInstance(getActivity().getApplicationContext())
                                    .getTextualCache(getString(R.string.cache_articles_list_filename));
                            List<DestinationArticle> savedArticles = null;
                            if (!TextUtils.isEmpty(cachedString)) {
                                savedArticles = GsonHelper.getGsonInstance().fromJson(cachedString, new TypeToken<List<DestinationArticle>>(){}.getType());
                            }
                            if(savedArticles != null && savedArticles.size() > 0){

                                DestinationArticle topArticle = response.get(0);
                                DestinationArticle topSavedArticle = savedArticles.get(0);
                                // For example, a fresh top article with updatedAt 200 against a
                                // cached one with 150 reports true; equal values report false.
                                hasNewArticle = topArticle.getUpdatedAt() > topSavedArticle.getUpdatedAt();
                            }
                            mListener.onNewArticle(hasNewArticle);
                            checkIfHasNewArticle = false;
                        }
                        // Runs after the new-article comparison so that check sees the previous
                        // cache; only page 1 of the general list is written, so the cache holds
                        // its newest first page. A failed write is only logged and the list still
                        // updates.
                        if (currentPage <= 1 && desinationId <= 0) {
                            try {
                                CacheManager.getInstance(getActivity().getApplicationContext()).saveTextualCache(getString(R.string.cache_articles_list_filename),
                                        GsonHelper.getGsonInstance().toJson(response));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                        if (currentPage <= 1) {
                            mAdapter.setContents(response);
                        } else {
                            mAdapter.addAll(response);
                        }
                        mAdapter.notifyDataSetChanged();
                        // 小于默认分页, 说明没有结尾页
                        if (response.size() >= 5 && mAdapter.getCount() != 0) {
                            // For example, a page of 5 items shows the footer and scrolling then
                            // fetches the next page; a page of 4 hides it and paging stops.
                            showRefreshFooter(true);
                        } else {
                            showRefreshFooter(false);
                        }
                        // The next scroll or load asks for the following page; a failure leaves
                        // the page unchanged so the same page is retried.
                        currentPage += 1;
                        pullToRefreshListView.onRefreshComplete();
                        setListShown(true);
                        refreshing = false;

                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    super.onFailure(statusCode, error);
                    requests.remove(reqkey);
                    refreshing = false;
                    if (null != pullToRefreshListView && null != getView()) {
                        // 加载本地离线数据
                        if(currentPage <= 1 && desinationId <= 0){
                            // Offline fallback reads the same cache file the success path writes,
                            // for page 1 of the general list only.
                            String cachedString = CacheManager.getInstance(getActivity().getApplicationContext())
                                    .getTextualCache(getString(R.string.cache_articles_list_filename));
                            List<DestinationArticle> articlesInTransaction = null;
                            if (!TextUtils.isEmpty(cachedString)) {
                                articlesInTransaction = GsonHelper.getGsonInstance().fromJson(cachedString, new TypeToken<List<DestinationArticle>>(){}.getType());
                            }
                            // With no cached rows, whatever the adapter already shows is kept.
                            if (articlesInTransaction != null && articlesInTransaction.size() > 0) {
                                mAdapter.setContents(articlesInTransaction);
                                mAdapter.notifyDataSetChanged();
                                // Here the footer needs more than 5 cached items, for example 6.
                                showRefreshFooter(articlesInTransaction.size() > 5);
                            }
                        }
                        pullToRefreshListView.onRefreshComplete();
                        setListShown(true);
                        refreshing = false;
                    }
                }
            });
            // Stored after the call returns, under the same key the callbacks remove.
            requests.put(reqkey, req);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities that do not implement the interface simply get no new-article notification.
        if (activity instanceof OnNewArticleListener) {
            mListener = (OnNewArticleListener) activity;
        }
    }

    /**
     * Receives true when the first loaded page's top article is newer than the cached top one, or
     * when there is nothing cached to compare with.
     */
    public interface OnNewArticleListener {
        public void onNewArticle(boolean hasNewFlag);
    }
}
