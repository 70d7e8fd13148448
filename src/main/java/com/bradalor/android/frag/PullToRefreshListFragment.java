package com.bradalor.android.frag;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.bradalor.android.R;
import com.loopj.android.http.RequestHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's pull-to-refresh list: a "loading more" footer that paging lists show while there is
 * more to load, requests (keyed by their start time) cancelled on destroy, and a FragmentListener
 * that gets every lifecycle hook, for hosts that build the list without subclassing it.
 */
public class PullToRefreshListFragment extends com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment {

	protected Map<Long, RequestHandle> requests = new HashMap<Long, RequestHandle>();
	protected boolean mRefreshFooterShowing = false;
	protected View mRefreshFooter;
	private FragmentListener mFragmentListener;

	public void setFragmentListener(FragmentListener listener) {
		mFragmentListener = listener;
	}

	public void showRefreshFooter(boolean show) {
		if (mRefreshFooterShowing != show) {
			mRefreshFooterShowing = show;
			if (getView() == null) {
				return;
			}
			if (show) {
				if (mRefreshFooter == null) {
					mRefreshFooter = getActivity().getLayoutInflater().inflate(R.layout.pull_to_refresh_footer, null);
				}
				getListView().addFooterView(mRefreshFooter);
			} else if (mRefreshFooter != null) {
				getListView().removeFooterView(mRefreshFooter);
			}
		}
	}

	public boolean isRefreshFooterShowing() {
		return mRefreshFooterShowing;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mFragmentListener != null) {
			mFragmentListener.onCreate(savedInstanceState);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mRefreshFooterShowing) {
			mRefreshFooterShowing = false;
			showRefreshFooter(true);
		}
		if (mFragmentListener != null) {
			mFragmentListener.onViewCreated(view, savedInstanceState);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mFragmentListener != null) {
			mFragmentListener.onActivityCreated(savedInstanceState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mFragmentListener != null) {
			mFragmentListener.onStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mFragmentListener != null) {
			mFragmentListener.onResume();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mFragmentListener != null) {
			mFragmentListener.onStop();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A new view gets a new list, so a new footer is added to it when asked for.
		mRefreshFooterShowing = false;
		mRefreshFooter = null;
		if (mFragmentListener != null) {
			mFragmentListener.onDestroyView();
		}
	}

	@Override
	public void onDestroy() {
		for (RequestHandle request : requests.values()) {
			request.cancel(true);
		}
		requests.clear();
		super.onDestroy();
		if (mFragmentListener != null) {
			mFragmentListener.onDestroy();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (mFragmentListener != null) {
			mFragmentListener.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (mFragmentListener != null && mFragmentListener.onContextItemSelected(item)) {
			return true;
		}
		return super.onContextItemSelected(item);
	}
}
