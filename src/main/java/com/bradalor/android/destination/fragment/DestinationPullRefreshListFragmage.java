/*
 * Reusable pull-to-refresh list whose header, footer, divider, click and refresh handling come
 * from the constructor, and whose adapter must be given through setAdapter before the view is
 * created. With paging on, scrolling to the end shows the footer content, increments pageIndex and
 * calls OnLoadMoreListener. The owner loads that page and then calls RefreshComplete, which clears
 * isLoading, hides the footer content and, on page 1, ends the pull indicator. The owner keeps
 * paging state in step through setPageIndex and setHasMore.
 */
package com.bradalor.android.destination.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.bradalor.android.R;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The constructor's values are kept only in fields, not in an arguments Bundle, so a fragment
 * built with the no-argument constructor has none of them.
 */
@SuppressLint("ValidFragment")
public class DestinationPullRefreshListFragmage extends PullToRefreshListFragment {


	ListAdapter adapter;
	PullToRefreshListView listView;
	View headerView, footerView, footerContentView;
	boolean isPaging = false, hasDivider;
	int pageIndex = 1;
	/**
	 * hasMore starts false and is set to true in onViewCreated only when paging is on.
	 */
	boolean isLoading = false, hasMore;
	OnLoadMoreListener loadMoreListener;
	AdapterView.OnItemClickListener itemClickListener;
	PullToRefreshBase.OnRefreshListener refreshListener;
	
	public DestinationPullRefreshListFragmage() {
		super();
	}
	
	public DestinationPullRefreshListFragmage(boolean isPaging, View headerView, View footerView, boolean hasDivider, AdapterView.OnItemClickListener itemClickListener, PullToRefreshBase.OnRefreshListener refreshListener) {
		super();
		this.isPaging = isPaging;
		this.headerView = headerView;
		this.hasDivider = hasDivider;
		this.footerView = footerView;
		this.itemClickListener = itemClickListener;
		this.refreshListener = refreshListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With paging on, any footer passed to the constructor is replaced by the inflated paging
		// footer.
		if(isPaging){
			footerView = inflater.inflate(R.layout.pull_to_refresh_footer, null);
			footerContentView = footerView.findViewById(R.id.pull_to_refresh_more_content);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		listView = getPullToRefreshListView();
		
		if(headerView != null){
			listView.getRefreshableView().addHeaderView(headerView);
		}
		
		if(hasDivider){
			// A 2-pixel divider in opaque light grey.
			listView.getRefreshableView().setDivider(new ColorDrawable(0xffdddddd));
			listView.getRefreshableView().setDividerHeight(2);
		}else{
			listView.getRefreshableView().setDivider(null);
		}
		
		if(isPaging){
			hasMore = true;
			listView.getRefreshableView().addFooterView(footerView);
			footerContentView.setVisibility(View.GONE);
			listView.setOnScrollListener(scrollListener );
		}else if(footerView!=null){
			listView.getRefreshableView().addFooterView(footerView);
		}
		
		if(itemClickListener!=null){
			listView.setOnItemClickListener(itemClickListener);
		}
		
		if(refreshListener!=null){
			listView.setOnRefreshListener(refreshListener);
		}
		
		listView.getRefreshableView().setSelector(getResources().getDrawable(R.drawable.selector_transparent_btn_bg_with_focus));
		// Uses whatever adapter setAdapter stored beforehand, which may still be null.
		listView.setAdapter(adapter);
		// Without a refresh listener pulling is disabled; with one, the refresh indicator starts
		// as soon as the view is set up.
		if(refreshListener == null){
			listView.setPullToRefreshEnabled(false);
		}else{
			setRefreshing();
		}
	}
	
	public void setAdapter(ListAdapter adapter){
		this.adapter = adapter;
	}
	
	/**
	 * Requires onViewCreated to have run, since listView is assigned there.
	 */
	public void setRefreshing(){
		listView.setRefreshing();
	}
	
	public void RefreshComplete(){
		// Only page 1 shows the pull indicator; later pages show the footer content instead.
		if(pageIndex == 1){
			listView.onRefreshComplete();
		}
		isLoading = false;
		if(isPaging){
			footerContentView.setVisibility(View.GONE);
		}
	}
	
	public void setPageIndex(int pageindex){
		this.pageIndex = pageindex;
	}
	
	public int getPageIndex(){
		return pageIndex;
	}
	
	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener){
		this.loadMoreListener = loadMoreListener;
	}
	
	public void setHasMore(boolean hasMore){
		this.hasMore = hasMore;
	}
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int cameraFirst = firstVisibleItem + visibleItemCount;
			// The list must overflow the screen: with first 8 and 7 visible out of 15 a load
			// starts, but with 7 visible out of 7 none does, so a short first page never pages.
			if(visibleItemCount < totalItemCount && cameraFirst == totalItemCount && !isLoading && hasMore){
				footerContentView.setVisibility(View.VISIBLE);
				// pageIndex is incremented even without a listener, but isLoading is then left
				// false.
				pageIndex++;
				if(loadMoreListener != null){
					isLoading = true;
					loadMoreListener.onLoadMore();
				}
			}
		}
	};
	
	@Override
	public void onDestroyView() {
		// The header is removed only while one is attached.
		if(listView.getRefreshableView().getHeaderViewsCount() > 0){
			listView.getRefreshableView().removeHeaderView(headerView);
			headerView = null;
		}
		listView.getRefreshableView().removeFooterView(footerView);
		footerView = null;
		super.onDestroyView();
	}
	
	/**
	 * Called from the scroll listener after pageIndex has been incremented; isLoading stays true
	 * until RefreshComplete.
	 */
	public interface OnLoadMoreListener{
		public void onLoadMore();
	}
}
