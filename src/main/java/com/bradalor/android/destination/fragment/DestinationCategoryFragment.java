/*
 * Shows destination categories in a pull-to-refresh list, with a header grid of recently opened
 * destinations. onCreate builds both adapters and the preferences handle before onViewCreated
 * wires the views, restores history and calls refreshData. refreshData chooses between the cached
 * JSON file and a network load. A successful load compares the new list with cacheResponse to flag
 * new destinations, then caches the list and fills the adapter; a failed load falls back to the
 * cached file. Clicking a destination clears its new flag, moves it to the front of the history
 * and opens DestinationCountryActivity.
 */
package com.bradalor.android.destination.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.DestinationCountryActivity;
import com.bradalor.android.destination.adapter.DestinationCategoryAdapter;
import com.bradalor.android.frag.PullToRefreshListFragment;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.manager.SharedPreferencesManager;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.DestinationCategory;
import com.bradalor.android.utils.DateUtils;
import com.bradalor.android.utils.StringUtils;
import com.bradalor.android.wiki.adapter.HistoryListAdapter;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DestinationCategoryFragment extends PullToRefreshListFragment {
	
	DestinationCategoryAdapter mDestinationAdadpter;
	PullToRefreshListView mCategoryListview;
	/**
	 * Opened on the "cache_time" file. It holds the last cache timestamp and one boolean "new"
	 * flag per destination id, keyed as the flag prefix string plus the id.
	 */
	SharedPreferences mPreferences;
	private static final String NAME_CACHE_TIME = "cache_time";
	private static final String KEY_LAST_CACHE_TIME = "last_cache_time";
	/**
	 * Last list loaded from cache or network. checkNewDestination uses it as the baseline, so it
	 * must still hold the previous list when a new response arrives.
	 */
	List<DestinationCategory> cacheResponse;
	
	/**
	 * Stays null unless the attached activity implements OnNewDestinationListener.
	 */
	OnNewDestinationListener mListener;
	
	View headerView;
	View footerView;
	GridView mGridView;
	HistoryListAdapter mHistoryListAdapter;
	/**
	 * Most recently opened first, capped at six entries by saveDestination and persisted as JSON.
	 */
	List<Destination> historyData = new ArrayList<Destination>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.act_destination_list, null);
		// Kept in a field so onDestroyView can detach this same footer instance from the list.
		footerView = inflater.inflate(R.layout.act_destination_category_footer, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mCategoryListview = (PullToRefreshListView)view.findViewById(R.id.pull_refresh_list);
		mCategoryListview.setOnRefreshListener(listener);
		
		// 历史记录
		headerView = getActivity().getLayoutInflater().inflate(R.layout.layout_category_header_history_view, null);
		mGridView = (GridView) headerView.findViewById(R.id.gv_gridview);
		// mHistoryListAdapter already exists here because onCreate runs before onViewCreated.
		mGridView.setAdapter(mHistoryListAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Destination item = mHistoryListAdapter.getItem(position);
				if (item != null) {
					openDestinationListView(item);
				}
			}
		});
		
		ListView listView = mCategoryListview.getRefreshableView();
		listView.setDivider(null);
		listView.setSelector(android.R.color.transparent);
		listView.setHeaderDividersEnabled(false);
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// The header is added once and never removed; only its history section is shown or hidden.
		// Hiding it here keeps it invisible until history is known to be non-empty.
		listView.addHeaderView(headerView);
		removedHeaderView();
		listView.addFooterView(footerView);
		// The header and footer are added before the adapter is set, so the ListView wraps the
		// adapter with them.
		mCategoryListview.setAdapter(mDestinationAdadpter);
		
		// History is restored before the category data is loaded, so the header visibility is
		// settled first.
		getHistoryData();
		
		refreshData();
	}

	/**
	 * If parsing fails, historyData keeps its current contents, and the header visibility is still
	 * recomputed.
	 */
	private void getHistoryData() {
		String arrayStringData = SharedPreferencesManager.getInstance().getHistoryDestinations();
		if (!StringUtils.isEmpty(arrayStringData)) {
			List<Destination> result = null;
			try {
				result = GsonHelper.jsonArrayToTypeList(new JSONArray(arrayStringData), Destination.class);
			} catch (JsonSyntaxException e) {
			} catch (JSONException e) {
			}
			if (result != null) {
				historyData.clear();
				historyData.addAll(result);
			}
		}
		updateHistoryView();
	}
	
	/**
	 * The history section is toggled with GONE or VISIBLE instead of removing the header, so list
	 * positions behind the header stay stable.
	 */
	private void updateHistoryView() {
		mHistoryListAdapter.setContents(historyData);
		mHistoryListAdapter.notifyDataSetChanged();
		
		if (mHistoryListAdapter.getCount() > 0) {
			addHeaderView();
		} else {
			removedHeaderView();
		}
	}
	
	private void addHeaderView() {
		headerView.findViewById(R.id.historyLy).setVisibility(View.VISIBLE);
		headerView.requestLayout();
	}
	
	private void removedHeaderView() {
		headerView.findViewById(R.id.historyLy).setVisibility(View.GONE);
		headerView.requestLayout();
	}
	
	@Override
	public void onDestroyView() {
		// The footer is detached and dropped so a recreated view can add a freshly inflated one.
		mCategoryListview.getRefreshableView().removeFooterView(footerView);
		footerView = null;
		super.onDestroyView();
	}
	
	private PullToRefreshBase.OnRefreshListener<ListView> listener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData();
		}
	};
	
	/**
	 * The callbacks check getView because a response can arrive after the view has been destroyed.
	 */
	private void loadData() {
		BradaLorClient.getDestinations(new ResponseCallback<DestinationCategory>() {
			
			@Override
			public void onSuccess(JSONArray json, List<DestinationCategory> response) {
				super.onSuccess(json, response);
				if (getView() != null && mCategoryListview != null) {
					// This order matters: checkNewDestination must compare against the old
					// cacheResponse before cacheResponse overwrites it, and updateAdapter then
					// reapplies the stored flags.
					checkNewDestination(response);
					cacheResponse(response);
					updateAdapter(response);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Throwable error) {
				if (getView() != null && mCategoryListview != null) {
					mCategoryListview.onRefreshComplete();
					loadLocalData();
					Toast.makeText(getActivity().getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Each destination's new flag is reread from preferences. Flags written by checkNewDestination
	 * therefore persist across reloads until the destination is clicked. Any exception is
	 * swallowed so setData and onRefreshComplete still run, even for a null response.
	 */
	private void updateAdapter(List<DestinationCategory> response) {
		if (response != null) {
			try {
				String prefDetinationNew = getString(R.string.pref_bool_cache_destination_new);
				for (DestinationCategory c : response) {
					for (Destination d : c.getDestinations()) {
						boolean isNew = mPreferences.getBoolean(prefDetinationNew + d.getId(), false);
						d.setNewDestination(isNew);
					}
				}
			} catch (Exception e) {
			}
		}
		mDestinationAdadpter.setData(response);
		if (mCategoryListview != null) {
			mCategoryListview.onRefreshComplete();
		}
	}
	
	/**
	 * 检查是否有新增的目的地
	 */
	private void checkNewDestination(List<DestinationCategory> response) {
		// With no earlier cache, as on the first run, nothing is flagged new and no tip is shown.
		if (response == null || cacheResponse == null) {
			return;
		}
		ArrayList<Destination> cachedDetinations = new ArrayList<Destination>();
		ArrayList<Destination> detinations = new ArrayList<Destination>();
		for (DestinationCategory category : cacheResponse) {
			cachedDetinations.addAll(category.getDestinations());
		}
		for (DestinationCategory category : response) {
			detinations.addAll(category.getDestinations());
		}
		
		// The listener fires only when the total count grows. For example, 10 cached and 12
		// fetched fires it, while 10 fetched with two ids swapped does not, though the tip below
		// still counts those two.
		if (mListener != null && detinations.size() > cachedDetinations.size()) {
			mListener.onNewDestinatioin(true);
		}
		int newDestCount = 0;
		SharedPreferences.Editor editor = mPreferences.edit();
		String prefKey = getString(R.string.pref_bool_cache_destination_new);
		// For example, cached ids {1,2} and fetched ids {1,2,3}: id 3 gets the flag key plus "3"
		// set to true, newDestCount becomes 1, and one tip is shown.
		for (Destination dest : detinations) {
			boolean hasCahced = false;
			for (Destination cachedDest : cachedDetinations) {
				if (cachedDest.getId() == dest.getId()) {
					hasCahced = true;
					break;
				}
			}
			if (hasCahced) { // 如果本地目的地表存在，则删除 new 标识
				dest.setNewDestination(false);
			} else { // 标识为新
				dest.setNewDestination(true);
				editor.putBoolean(prefKey + dest.getId(), true);
				newDestCount++;
			}
		}
		editor.commit();
		if (newDestCount > 0) {
			showNewDestinationTip(newDestCount);
		}
		cachedDetinations.clear();
		detinations.clear();
	} 
		
	private void showNewDestinationTip(int count) {
		String tip = String.format(getString(R.string.new_destination_tip), count);
		Toast.makeText(getActivity().getApplicationContext(), tip, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * A failed file write or timestamp write is swallowed, but the in-memory baseline is still
	 * replaced.
	 */
	private void cacheResponse(List<DestinationCategory> response){
		/************************* 缓存数据 ****************************/
		try {
			CacheManager.getInstance(getActivity().getApplicationContext()).saveTextualCache(getString(R.string.cache_destination_categoty_filename),GsonHelper.getGsonInstance().toJson(response));
			// The timestamp is stored in the same unit that refreshData compares against its
			// one-day window.
			mPreferences.edit().putLong(KEY_LAST_CACHE_TIME,  DateUtils.currentSeconds()).commit();
		} catch (Exception e) {
		}
		cacheResponse = response;
	}
	
	/**
	 * The cache file is parsed even when it is stale, so the network result can be compared
	 * against it for new destinations.
	 */
	private void refreshData() {
		if (getActivity() == null) {
			return;
		}
		CacheManager cacheManager = CacheManager.getInstance(getActivity().getApplicationContext());
		String cacheFileName = getString(R.string.cache_destination_categoty_filename);
		String data = cacheManager.getTextualCache(cacheFileName);
		if (data == null) {
			loadData();
		} else {
			// A parse that fails or yields null falls through to a network load below.
			try {
				cacheResponse = GsonHelper.getGsonInstance().fromJson(data, new TypeToken<List<DestinationCategory>>(){}.getType());
			} catch (JsonSyntaxException e) {
				cacheResponse = null;
			}
			long lastTime = mPreferences.getLong(KEY_LAST_CACHE_TIME, -1);
			// 86400 seconds is one day. A missing timestamp reads as -1, which always counts as
			// stale. For example, a cache written at T and checked at T+90000 triggers a reload.
			if (lastTime < (DateUtils.currentSeconds() - 1L * 24L * 60L * 60L )) {// 超过缓存时间,重新请求数据
				loadData();
			} else if (cacheResponse == null){
				loadData();
			} else {
				updateAdapter(cacheResponse);
			}
		}
	}
	
	/**
	 * Used only after a network failure. It does not retry the network, and an empty or
	 * unparseable cache leaves the list as it is.
	 */
	private void loadLocalData() {
		CacheManager cacheManager = CacheManager.getInstance(getActivity().getApplicationContext());
		String cacheFileName = getString(R.string.cache_destination_categoty_filename);
		String data = cacheManager.getTextualCache(cacheFileName);
		if (data != null) {
			try {
				cacheResponse = GsonHelper.getGsonInstance().fromJson(data, new TypeToken<List<DestinationCategory>>(){}.getType());
			} catch (JsonSyntaxException e) {
				cacheResponse = null;
			}
			if (cacheResponse != null) {
				updateAdapter(cacheResponse);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both adapters are created here because onViewCreated binds them to views. The history
		// adapter starts with null contents until updateHistoryView supplies historyData.
		mDestinationAdadpter = new DestinationCategoryAdapter(getActivity());
		mHistoryListAdapter = new HistoryListAdapter(getActivity(), null);
		
		mDestinationAdadpter.setOnDestinationClickListener(new DestinationCategoryAdapter.OnDestinationClickListener() {
			@Override
			public void onDestinationClick(Destination destniation) {
				if (destniation != null) {
					// Removing the preference key matters: without it, the next updateAdapter
					// would restore the badge from preferences.
					if (destniation.isNewDestination()) {// 如果有 new 标志，点击去除 new 标志并刷新
						if (mPreferences != null) {
							String prefKey = getString(R.string.pref_bool_cache_destination_new);
							mPreferences.edit().remove(prefKey + destniation.getId()).commit();
						}
						destniation.setNewDestination(false);
						mDestinationAdadpter.notifyDataSetChanged();
					}
					saveDestination(destniation);
					openDestinationListView(destniation);
				}
			}
		});
		
		setHasOptionsMenu(false);
		// Mode 0 is MODE_PRIVATE.
		mPreferences = getActivity().getSharedPreferences(NAME_CACHE_TIME, 0);
	}

	private void openDestinationListView(Destination destniation) {
		Intent intent = new Intent(getActivity(),
				DestinationCountryActivity.class);
		intent.putExtra("destination_id", destniation.getId());
		intent.putExtra("destination_name", destniation.getNameZhCn());
		startActivity(intent);
	}

	/**
	 * Any existing entry with the same id is removed first, so a destination appears only once.
	 * For example, with six entries and a seventh clicked, the list grows to seven and the oldest,
	 * at index 6, is dropped. A repeat click just moves that entry to the front.
	 */
	private void saveDestination(Destination destination) {
		Iterator<Destination> it = historyData.iterator();
		while (it.hasNext()) {
			Destination item = it.next();
			if (item.getId() == destination.getId()) {
				it.remove();
			}
		}
		historyData.add(0, destination);
		if (historyData.size() > 6) {
			historyData.remove(6);
		}
		updateHistoryView();
		
		// Saved as a JSON array in the format that getHistoryData parses on the next view
		// creation.
		String arrayStringData = GsonHelper.getGsonInstance().toJson(historyData);
		SharedPreferencesManager.getInstance().setHistoryDestinations(arrayStringData);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// onCreate calls setHasOptionsMenu(false), so the framework calls this only if that flag
		// is later set to true.
		inflater.inflate(R.menu.main_menu, menu);
		MenuItem search = menu.findItem(R.id.menu_search);
		
		SearchView searchView = new SearchView(new ContextThemeWrapper(getActivity().getActionBar().getThemedContext(), android.R.style.Theme_Holo));
		search.setActionView(searchView);
		// Platform view ids are looked up by resource name to restyle the search field's
		// background and text colour.
		int id = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		searchView.findViewById(id).setBackgroundResource(R.drawable.divider_header_search);
		id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) searchView.findViewById(id);
		textView.setHintTextColor(getResources().getColor(R.color.white));
		textView.setTextColor(getResources().getColor(R.color.white));
		searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);// 在输入法中显示“搜索”
		searchView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnNewDestinationListener) {
			mListener = (OnNewDestinationListener)activity;
		}
	}
	
	/**
	 * Implemented by the host activity to learn that a fetch returned more destinations than the
	 * cache held; isNew is always passed as true.
	 */
	public static interface OnNewDestinationListener {
		public void onNewDestinatioin(boolean isNew);
	}
}
