package com.bradalor.android.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.RequestHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * A pull-to-refresh grid that shows a progress spinner until setListShown(true), with requests
 * (keyed by their start time) cancelled on destroy.
 */
public class PullToRefreshGridFragment extends Fragment {

	/**
	 * Subclasses put their request handles here; all of them are cancelled on destroy.
	 */
	protected Map<Long, RequestHandle> requests = new HashMap<Long, RequestHandle>();
	private PullToRefreshGridView mPullToRefreshGridView;
	private View mProgressView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		mPullToRefreshGridView = new PullToRefreshGridView(getActivity());
		root.addView(mPullToRefreshGridView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mProgressView = new ProgressBar(getActivity());
		root.addView(mProgressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The spinner shows first; the subclass calls setListShown(true) once its data is in.
		setListShown(false);
		return root;
	}

	public PullToRefreshGridView getPullToRefreshGridView() {
		return mPullToRefreshGridView;
	}

	public void setListShown(boolean shown) {
		// Does nothing before onCreateView, when there are no views yet.
		if (mPullToRefreshGridView != null) {
			mPullToRefreshGridView.setVisibility(shown ? View.VISIBLE : View.GONE);
			mProgressView.setVisibility(shown ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		for (RequestHandle request : requests.values()) {
			// cancel(true) may interrupt a request that is already running.
			request.cancel(true);
		}
		requests.clear();
		super.onDestroy();
	}
}
