/*
 * Shows a message thread with one other user. It loads pages of messages via pull-to-refresh and
 * lets the user send replies of up to 500 characters. onCreate works out the other user's id, sets
 * up the list and input, and posts the first fetch through the Handler. Each successful fetch puts
 * a page at the front of the adapter and advances mFavoritePage, while mIsRefreshMyFavorites stops
 * fetches from overlapping. Sent messages are appended to the same adapter, which whichever
 * callback arrives first creates lazily, and finish hands the last message's text and time back to
 * the caller.
 */
package com.bradalor.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.adapter.ConversationAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.model.Message;
import com.bradalor.android.model.User;
import com.bradalor.android.utils.ActivityUtils;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationActivity extends BaseBackActivity {
	PullToRefreshListFragment pullToRefreshListFragment;
	EditText replyContent;
	View submitContainer;
	ImageView submitIcon;
	TextView submitSummary;

	String threadId;
	String otherName;
	long otherUid;

	BradaLorApplication mApplication;
	boolean mIsRefreshMyFavorites = false;
	int mFavoritePage = 1;
	ConversationAdapter mMsgAdapter;

	ListView listView;

	Handler mHandler = new Handler();

	private static final int MAX_LENGTH = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApplication = (BradaLorApplication) getApplication();
		threadId = getIntent().getStringExtra("thread_id");
		otherName = getIntent().getStringExtra("username");
		otherUid = getIntent().getLongExtra("uid", 0);

		// Without a uid extra, the other user's id comes from a thread id of the form "a-b": with
		// "12-34" and my id 12 it becomes 34, with my id 34 it becomes 12; any other shape leaves
		// otherUid at 0.
		if (otherUid == 0) {
			long myId = BradaLorApplication.getCurrentUser().getId();
			String[] ids = threadId.split("-");
			if (ids.length == 2) {
				otherUid = Long.valueOf(ids[0].equalsIgnoreCase(String.valueOf(myId)) ? ids[1] : ids[0]);
			}
		}

		setTitle(otherName);

		setContentView(R.layout.act_conversation);

		pullToRefreshListFragment = (PullToRefreshListFragment) getSupportFragmentManager().findFragmentById(
				R.id.msg_center_conversation_list_fragment);
		replyContent = (EditText) findViewById(R.id.msg_center_conversation_input);
		submitContainer = findViewById(R.id.msg_center_conversation_submit_container);
		submitIcon = (ImageView) findViewById(R.id.msg_center_conversation_submit);
		submitSummary = (TextView) findViewById(R.id.msg_center_conversation_summary);

		listView = pullToRefreshListFragment.getListView();
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setSelector(android.R.color.transparent);
		// Removing the drawable and then setting a height leaves a blank gap of
		// default_padding_normal between rows instead of a drawn line.
		listView.setDivider(null);
		int dividerHeight = getResources().getDimensionPixelSize(R.dimen.default_padding_normal);
		listView.setDividerHeight(dividerHeight);
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		((PullToRefreshListView) pullToRefreshListFragment.getPullToRefreshListView())
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull loads the next page and passes showFailedInfo as true.
						fetchConversation(true, true);
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions count header views, so they are shifted to adapter positions and
				// header clicks are dropped.
				position = position - listView.getHeaderViewsCount();
				if (position < 0) {
					return;
				}
				if (position < mMsgAdapter.getCount()) {
				}
			}
		});

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Posted to the handler so the first load starts after onCreate returns; it starts
				// from page 1 and passes showFailedInfo as false, so the callback gets a null
				// context.
				mFavoritePage = 1;
				fetchConversation(true, false);
			}
		});

		replyContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Sending is offered only for non-empty text.
				submitIcon.setEnabled(s.length() > 0);

				// The counter turns red once the length reaches the limit, e.g. 500 characters
				// shows "500/500" in red and 499 shows "499/500" in gray.
				int lengthLeft = MAX_LENGTH - s.length();
				String info = new StringBuilder().append(s.length()).append("/").append(MAX_LENGTH).toString();
				submitSummary.setText(info);

				if (lengthLeft <= 0) {
					submitSummary.setTextColor(getResources().getColor(R.color.font_red_1));
				} else {
					submitSummary.setTextColor(getResources().getColor(R.color.font_gray_1));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Sets the counter before any typing, e.g. "0/500" for an empty box.
		String info = new StringBuilder().append(replyContent.getText().length()).append("/").append(MAX_LENGTH)
				.toString();
		submitSummary.setText(info);

		submitContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessageRequest();
			}
		});

	}

	/**
	 * Does nothing on empty input and shows a toast, keeping the text, when it is over 500
	 * characters. Otherwise submit stays disabled until either callback re-enables it, which
	 * blocks a second send while one is in flight.
	 */
	private void sendMessageRequest() {
		String content = replyContent.getText().toString();
		if (!TextUtils.isEmpty(content)) {
			if (content.length() > MAX_LENGTH) {
				Toast.makeText(this, String.format(getString(R.string.input_exceed_max_length), MAX_LENGTH),
						Toast.LENGTH_SHORT).show();
			} else {
				ActivityUtils.hideInputMethod(this, replyContent);
				submitContainer.setEnabled(false);
				// The request handle is stored in requests under the current time in milliseconds.
				final Long reqkey = System.currentTimeMillis();
				RequestHandle req = BradaLorClient.sendMessage(String.valueOf(otherUid), content,
						new ResponseCallback<Message>(getApplicationContext()) {
							@Override
							public void onSuccess(JSONObject json, Message response) {
								super.onSuccess(json, response);
								if (response != null) {
									// A send can finish before the first fetch, so the adapter may
									// not exist yet.
									if (mMsgAdapter == null) {
										mMsgAdapter = initAdapter();
										listView.setAdapter(mMsgAdapter);
									}
									mMsgAdapter.addItem(response);
									mMsgAdapter.notifyDataSetChanged();
									// Selection indexes include headers, e.g. 5 messages under 1
									// header selects position 5, the last message.
									listView.setSelection(mMsgAdapter.getCount() - 1 + listView.getHeaderViewsCount());
								}
								// Cleared after any success, even when no message came back.
								replyContent.setText(null);
								submitContainer.setEnabled(true);
							}

							@Override
							public void onFailure(int statusCode, Throwable error) {
								super.onFailure(statusCode, error);
								submitContainer.setEnabled(true);
							}
						});
				requests.put(reqkey, req);
			}
		}
	}

	private void fetchConversation(boolean animationEnabled, boolean showFailedInfo) {
		// Skips the call while a fetch is pending; both callbacks clear the flag so the next pull
		// can run.
		if (!mIsRefreshMyFavorites) {
			mIsRefreshMyFavorites = true;
			final Long reqkey = System.currentTimeMillis();
			RequestHandle req = BradaLorClient.getMessageConversation(threadId, mFavoritePage,
					new ResponseCallback<Message>(showFailedInfo ? getApplicationContext() : null) {
						@Override
						public void onSuccess(JSONArray json, List<Message> response) {
							super.onSuccess(json, response);
							requests.remove(reqkey);
							mIsRefreshMyFavorites = false;
							if (mMsgAdapter == null) {
								mMsgAdapter = initAdapter();
								listView.setAdapter(mMsgAdapter);

								// Only on the first successful load and only when no username was
								// passed: each sender other than the current user sets the title,
								// so the last such sender in the page wins.
								if (TextUtils.isEmpty(otherName) && response != null) {
									for (Message m : response) {
										User sender = m.getSender();
										if (sender != null
												&& BradaLorApplication.getCurrentUser().getId() != sender
														.getRemoteId()) {
											otherName = sender.getName();
											setTitle(otherName);
										}
									}
								}
							}

							// A page of fewer than 10 messages, e.g. 7, or none at all, turns
							// pull-to-refresh off.
							if (response == null || response.size() < 10) {
								pullToRefreshListFragment.getPullToRefreshListView().setMode(
										PullToRefreshBase.Mode.DISABLED);
							}
							if (response != null) {
								// The page is reversed and inserted ahead of existing items, so
								// [c, b, a] becomes a, b, c placed above what is already shown.
								Collections.reverse(response);
								mMsgAdapter.addAll(0, response);
								mMsgAdapter.notifyDataSetChanged();

								// push to bottom
								if (mFavoritePage <= 1) {
									// Only the first page scrolls to the newest message; later
									// pages are inserted without jumping to the bottom.
									listView.setSelection(mMsgAdapter.getCount() - 1 + listView.getHeaderViewsCount());
								}
							}
							pullToRefreshListFragment.getPullToRefreshListView().onRefreshComplete();
							pullToRefreshListFragment.setListShown(true);
							// The page number advances only on success, so a failed page is asked
							// for again on the next pull.
							mFavoritePage++;
						}

						@Override
						public void onFailure(int statusCode, Throwable error) {
							super.onFailure(statusCode, error);
							requests.remove(reqkey);
							// The adapter is created on failure too, so the list can show and sent
							// messages have somewhere to go.
							if (mMsgAdapter == null) {
								mMsgAdapter = initAdapter();
								listView.setAdapter(mMsgAdapter);
							}
							mIsRefreshMyFavorites = false;
							pullToRefreshListFragment.getPullToRefreshListView().onRefreshComplete();
							pullToRefreshListFragment.setListShown(true);
						}
					});
			requests.put(reqkey, req);
		}
	}

	/**
	 * Each new adapter opens UserActivity with the tapped user in the "user" extra.
	 */
	private ConversationAdapter initAdapter() {
		ConversationAdapter adapter = new ConversationAdapter(this, null);
		adapter.setOnAvatarClickListener(new ConversationAdapter.OnAvatarClickListener() {
			@Override
			public void onAvatarClick(User user) {
				Intent intent = new Intent(ConversationActivity.this, UserActivity.class);
				intent.putExtra("user", user);
				startActivity(intent);
			}
		});
		return adapter;
	}

	@Override
	public void finish() {
		// With no messages loaded, no result is set here before finishing.
		if (mMsgAdapter != null && mMsgAdapter.getCount() > 0) {
			Message last = mMsgAdapter.getItem(mMsgAdapter.getCount() - 1);
			Intent data = new Intent();
			data.putExtra("last_text", last.getText());
			data.putExtra("last_time", last.getCreatedAt());
			setResult(RESULT_OK, data);
		}
		super.finish();
	}

}
