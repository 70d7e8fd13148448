/*
 * Lists notifications in a pull-to-refresh list, paged by currentPage, with a context menu per row
 * for replying to or deleting the trip comment it carries. Tapping a row opens that context menu.
 * refreshNotifications is the sole loader, guarded by isRefreshing; the adapter is created on the
 * first successful response and later responses replace or extend its contents. The fragment also
 * supplies its title to a TitleFragment host and empties the list on resume when there is no
 * current user.
 */
package com.bradalor.android.frag;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.R;
import com.bradalor.android.TripCommentActivity;
import com.bradalor.android.adapter.NoticationListAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.model.Notification;
import com.bradalor.android.model.inter.Commentable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

public class NotificationFragment extends PullToRefreshListFragment implements TitleFragment, PullToRefreshBase.OnRefreshListener<ListView> {
	
	NoticationListAdapter mAdapter;
	
	BradaLorApplication mApplication;

	/**
	 * Next page to fetch; 1 means the response replaces the contents, and each success increments
	 * it.
	 */
	int currentPage = 1;

	/**
	 * True while a notification request is pending; cleared in both callbacks before the activity
	 * check.
	 */
	boolean isRefreshing;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BradaLorApplication) getActivity().getApplication();
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = getListView();
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		getPullToRefreshListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Asks for currentPage each time the end is reached; repeats while a request is
				// pending are dropped by isRefreshing.
				refreshNotifications();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// A plain tap opens the same context menu as a long press, built in
				// onCreateContextMenu.
				v.showContextMenu();
			}
		});
		((PullToRefreshListView) getPullToRefreshListView()).setOnRefreshListener(this);
		registerForContextMenu(getListView());
		refreshNotifications();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no current user the list is emptied each time the fragment resumes.
		if (BradaLorApplication.getCurrentUser() == null) {
			clear();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// While a load is pending, currentPage is left untouched and no new request starts.
		if (isRefreshing) {
			return;
		}
		currentPage = 1 ;
		refreshNotifications();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Any exception here, such as a failed cast or an out-of-range position, leaves the menu
		// with only what super added.
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			if (mAdapter != null) {
				Notification n = (Notification) mAdapter.getItem(info.position - getListView().getHeaderViewsCount());
				if (n.getTripComment() != null) {
					// Reply needs a trip comment; delete is added only when that comment reports
					// isManage.
					menu.add(2, R.id.context_menu_notification_reply, 1, R.string.reply);
					if (n.getTripComment().isManage()) {
						menu.add(2, R.id.context_menu_notification_delete, 2, R.string.delete);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (mAdapter != null) {
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			final Notification n = (Notification) mAdapter.getItem(info.position - getListView().getHeaderViewsCount());
			if (n != null && n.getTripComment() != null) {
				switch (item.getItemId()) {
					case R.id.context_menu_notification_reply:
						Intent i = new Intent(getActivity(), TripCommentActivity.class);
						// A notify object id of 0 falls back to the trip id, e.g. id 0 with trip
						// 42 sends 42.
						long commentId = n.getTripComment().getNotifyObjectId() == 0 ? n.getTripComment().getTripId() : n.getTripComment().getNotifyObjectId();
						i.putExtra("notify_object_id", commentId);
						i.putExtra("reply_id", n.getTripComment().getId());
						i.putExtra("reply_name", n.getTripComment().getUser().getName());
						// A missing object type defaults to the Trip commentable type name.
						i.putExtra("comment_type", n.getTripComment().getNotifyObjectType() == null ? Commentable.CommentableType.Trip.toString() : n.getTripComment().getNotifyObjectType());
						startActivity(i);
						break;
					case R.id.context_menu_notification_delete:
						BradaLorClient.deleteComment("" + n.getTripComment().getId(), new TextHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseBody) {
								// If the fragment is detached when the delete succeeds, the toast
								// and list update are skipped.
								if (getActivity() == null) {
									return;
								}
								Toast.makeText(getActivity(), R.string.comment_delete_success, Toast.LENGTH_SHORT).show();
								mAdapter.removeItem(n);
								mAdapter.notifyDataSetChanged();
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
							}
						});
						break;
				}
			}
		}

		// Returns true for every item, so the selection is treated as handled even when nothing
		// matched.
		return true;
	}

	/**
	 * isRefreshing is checked first, so a new request is not started while one is in flight.
	 */
	void refreshNotifications() {
		if (isRefreshing) {
			return;
		}
		isRefreshing = true;
		BradaLorClient.getNotifications(currentPage, new ResponseCallback<Notification>(getActivity().getApplicationContext()) {
			@Override
			public void onSuccess(JSONArray json, List<Notification> response) {
				super.onSuccess(json, response);
				isRefreshing = false;
				if (getActivity() == null) {
					return;
				}
				setListShown(true);
				// The first successful response becomes the adapter's initial contents whatever
				// currentPage is.
				if (mAdapter == null) {
					mAdapter = new NoticationListAdapter(getActivity(), response, new NoticationListAdapter.OnCommentPreviewClickListener() {
						@Override
						public void onCommentPreviewClick(Notification.TripNotification tn) {

						}
					});
					getPullToRefreshListView().getRefreshableView().setAdapter(mAdapter);
				} else {
					if (currentPage == 1) {
						mAdapter.setContents(response);
					}  else {
						mAdapter.addAll(response);
					}
					mAdapter.notifyDataSetChanged();
				}
				
				// A null response counts as a short page; 10 or more items keep the footer shown.
				if (response!=null && response.size() >= 10 && mAdapter.getCount() != 0) {
					showRefreshFooter(true);
				} else {
					showRefreshFooter(false);
				}
				currentPage++;
				getPullToRefreshListView().onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				isRefreshing = false;
				if (getActivity() == null) {
					return;
				}
				setListShown(true);
				getPullToRefreshListView().onRefreshComplete();
			}
		});
	}

	@Override
	public String getTitle(Context context) {
		// The title comes from a string resource; no title background is supplied.
		return context.getString(R.string.menu_msg_center);
	}

	@Override
	public Drawable getTitleBackground(Context context) {
		return null;
	}

	public void clear() {
		if (mAdapter != null) {
			// Passing null to setContents empties the list; the adapter itself is kept for later
			// loads.
			mAdapter.setContents(null);
			mAdapter.notifyDataSetChanged();
		}
	}

}
