/*
 * Shows the current user's messages in a pull-to-refresh list, loading them from the server one
 * page at a time. The refresh, end-of-list and first-load triggers all go through
 * refreshMyMessages, which shares a page counter and a loading flag with them. Each successful
 * response fills or extends the adapter and moves the page counter forward. The message last
 * tapped or picked for deletion is kept in mCurrentMsg, so the delete dialog and the conversation
 * result can later change that same item.
 */
package com.bradalor.android.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.bradalor.android.ConversationActivity;
import com.bradalor.android.R;
import com.bradalor.android.UserActivity;
import com.bradalor.android.adapter.MessageAdapter;
import com.bradalor.android.adapter.MessageAdapter.OnAvatarClickListener;
import com.bradalor.android.adapter.MessageAdapter.OnDeleteMessageListener;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.model.Message;
import com.bradalor.android.model.User;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * Implements the dialog listener interfaces so the delete confirmation, shown with this fragment
 * as its target, reports its button clicks back here.
 */
public class MessageFragment extends PullToRefreshListFragment implements
		ISimpleDialogListener, ISimpleDialogCancelListener {
	/**
	 * Tells a result from the conversation screen apart from the delete dialog's callback.
	 */
	private static final int REQUEST_CODE_CONVERSATION = 88;
	private static final int REQUEST_CODE_DELETE = 99;

	BradaLorApplication mApplication;
	MessageAdapter mMsgAdapter;
	/**
	 * True while a page request is outstanding; it blocks overlapping loads and page resets.
	 */
	boolean mIsRefreshMyFavorites = false;

	/**
	 * Next page to request: 1 means a full reload, and each successful load adds one, so the first
	 * load asks for page 1 and the next load-more asks for page 2.
	 */
	int mFavoritePage = 1;

	Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as the context for the delete callback's toasts.
		mApplication = (BradaLorApplication) getActivity().getApplication();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView listView = getListView();
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setDivider(getResources().getDrawable(R.drawable.divider));
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		int paddingH = getResources().getDimensionPixelSize(
				R.dimen.default_padding_small);
		listView.setPadding(paddingH, 0, paddingH, 0);
		listView.setSelector(R.drawable.selector_bg_list_item_common);
		registerForContextMenu(listView);

		((PullToRefreshListView) getPullToRefreshListView())
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull-to-refresh starts over at page 1, so the result replaces the
						// current list. While a page is loading, its page number stays.
						if (!mIsRefreshMyFavorites) {
							mFavoritePage = 1;
						}
						refreshMyMessages(true, true);
					}
				});
		
		getPullToRefreshListView().getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Adapter positions are shifted by the list's header views, so the header count is
				// subtracted; taps on a header or footer fall outside the range and are ignored.
				int itemPosition = position - getPullToRefreshListView().getRefreshableView().getHeaderViewsCount();
				if (itemPosition >= 0 && itemPosition < mMsgAdapter.getCount()) {
					Message msg = mMsgAdapter.getItem(itemPosition);
					// Remembered so onActivityResult can update this message's preview text and
					// time.
					mCurrentMsg = msg;
					Intent intent = new Intent(getActivity(), ConversationActivity.class);
					intent.putExtra("thread_id", msg.getThreadId());
					// The conversation partner is whichever side is not the current user
					User other = msg.getSender();
					// The sender's remote id is compared with the current user's id to decide
					// which side is the partner.
					if ((other == null) || (BradaLorApplication.getCurrentUser().getId() == other.getRemoteId())) {
						other = msg.getReceiver();
					}
					if (other != null) {
						intent.putExtra("username", other.getName());
						intent.putExtra("uid", other.getRemoteId());
					}
					startActivityForResult(intent, REQUEST_CODE_CONVERSATION);
				}
			}
		});

		getPullToRefreshListView().setOnLastItemVisibleListener(
				new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// The footer is only shown after a page of 10 or more, so load-more runs
						// only when more may exist; forcing at least page 2 makes the result
						// append rather than replace.
						if (isRefreshFooterShowing() && !mIsRefreshMyFavorites) {
							mFavoritePage = Math.max(2, mFavoritePage);
							refreshMyMessages(false, true);
						}
					}
				});

		// Posted so the first load runs after view setup has finished; passing false for
		// showFailedInfo gives the callback a null context in place of the application context.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mFavoritePage = 1;
				refreshMyMessages(true, false);
			}
		});

	}
	
	private void refreshMyMessages(boolean cached, boolean showFailedInfo) {
		// Only one request runs at a time, and nothing is sent once the view is gone. Both
		// callbacks clear the flag, and touch the list only while the view still exists.
		if(!mIsRefreshMyFavorites && getView() != null) {
			mIsRefreshMyFavorites = true;
			
			// Key under which this request sits in the inherited requests map until a callback
			// removes it.
			final Long reqkey = System.currentTimeMillis();
			RequestHandle req = BradaLorClient.getMyMessage(
					mFavoritePage,
					new ResponseCallback<Message>(
							showFailedInfo ? getActivity()
									.getApplicationContext() : null) {

						@Override
						public void onSuccess(JSONArray json,
								List<Message> response) {
							super.onSuccess(json, response);
							requests.remove(reqkey);
							mIsRefreshMyFavorites = false;
							if (getView() != null) {

								// The adapter and its avatar and delete listeners are created
								// once, on the first successful response.
								if (mMsgAdapter == null) {
									mMsgAdapter = new MessageAdapter(getActivity(), null);
									mMsgAdapter.setOnAvatarClickListener(new OnAvatarClickListener() {
										
										@Override
										public void onAvatarClick(User user) {
											if (user != null) {
												Intent intent = new Intent(getActivity(), UserActivity.class);
												intent.putExtra("user", user);
												startActivity(intent);
											}
										}
									});
									mMsgAdapter.setOnDeleteMessageListener(new OnDeleteMessageListener() {
										
										@Override
										public void onDeleteMessage(Message msg) {
											mCurrentMsg = msg;
											SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager()).
												setTitle(R.string.app_name).
												setMessage(R.string.msg_center_delete_msg_confirm).
												setPositiveButtonText(R.string.delete).
												setNegativeButtonText(R.string.cancel).
												setTargetFragment(MessageFragment.this, REQUEST_CODE_DELETE).
												setTag("delete-tag").
												show();
										}
									});
									setListAdapter(mMsgAdapter);
								}
								// Page 1 replaces the list, while later pages are added after the
								// items already shown.
								if (mFavoritePage > 1) {
									mMsgAdapter.addAll(response);
								} else {
									mMsgAdapter.setContents(response);
								}
								// A full page hints at more data, so 10 items show the load-more
								// footer and 7 hide it.
								if (response.size() >= 10
										&& mMsgAdapter.getCount() != 0) {
									showRefreshFooter(true);
								} else {
									showRefreshFooter(false);
								}
								
								mMsgAdapter.notifyDataSetChanged();
								getPullToRefreshListView().onRefreshComplete();
								setListShown(true);
								// Raised only on success, so a failed page is requested again with
								// the same number.
								mFavoritePage++;
							}
						}

						@Override
						public void onFailure(int statusCode, Throwable e) {
							super.onFailure(statusCode, e);
							requests.remove(reqkey);
							mIsRefreshMyFavorites = false;
							if (getView() != null) {
								// An empty adapter is set even on failure, so setListShown can
								// swap the progress view for the empty list.
								if (mMsgAdapter == null) {
									mMsgAdapter = new MessageAdapter(getActivity(), null);
									setListAdapter(mMsgAdapter);
								}
								getPullToRefreshListView().onRefreshComplete();
								setListShown(true);
							}
						}
					});
			this.requests.put(reqkey, req);

		}
	}

	/**
	 * Shared by the item click, the delete dialog, the delete callback and the conversation
	 * result; it holds whichever message was chosen last.
	 */
	Message mCurrentMsg;
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// The server deletes by the message's thread id, passed as a string.
		if (requestCode == REQUEST_CODE_DELETE && mCurrentMsg != null) {
			BradaLorClient.deleteMessage(String.valueOf(mCurrentMsg.getThreadId()), new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					// Removes the remembered message locally only after the server reports
					// success, then clears it.
					mMsgAdapter.removeItem(mCurrentMsg);
					mMsgAdapter.notifyDataSetChanged();
					mCurrentMsg = null;
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// A status of 400 or more shows the server-error text with the code filled in,
					// for example 500; any lower status shows the network error.
					if (statusCode >= 400) {
						Toast.makeText(
								mApplication,
								String.format(mApplication.getString(R.string.internal_server_error), statusCode),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								mApplication,
								R.string.network_error,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Cancelling leaves mCurrentMsg set; it is replaced the next time a message is chosen.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}

	@Override
	public void onCancelled(int requestCode) {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ConversationActivity can return the last text and time, and these update the remembered
		// message in place; if the time is absent, the old creation time is kept.
		if (requestCode == REQUEST_CODE_CONVERSATION && resultCode == Activity.RESULT_OK) {
			if (mCurrentMsg != null && mMsgAdapter != null && 
					data.hasExtra("last_text") && data.hasExtra("last_time")) {
				mCurrentMsg.setText(data.getStringExtra("last_text"));
				mCurrentMsg.setCreatedAt(data.getLongExtra("last_time", mCurrentMsg.getCreatedAt()));
				mMsgAdapter.notifyDataSetChanged();
			}
		}
	}
}
