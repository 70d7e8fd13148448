/*
 * Shows the signed-in user's notifications in a paged pull-to-refresh list and lets the user reply
 * to or delete trip comments from it, or open the linked trip or user. Loading runs through
 * refreshNotifications, which fetches currentPage; a pull resets that to page 1 and reaching the
 * last item asks for the next page while more pages are expected. Tapping a comment notification
 * stores it in mCurrentNotification and opens an inline reply panel that sendReply posts from. The
 * adapter's delete action stores the same field and shows a confirm dialog, whose positive button
 * deletes that comment.
 */
package com.bradalor.android;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bradalor.android.adapter.NoticationListAdapter;
import com.bradalor.android.adapter.NoticationListAdapter.OnAvatarClickListener;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.frag.PullToRefreshListFragment;
import com.bradalor.android.model.Comment;
import com.bradalor.android.model.Notification;
import com.bradalor.android.model.Notification.TripNotification;
import com.bradalor.android.model.User;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Commentable.CommentableType;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;
import com.bradalor.android.utils.ActivityUtils;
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
import org.json.JSONObject;

/**
 * Acts as the pull-to-refresh listener for the list and as the listener for the delete
 * confirmation dialog.
 */
public class NotificationsActivity extends BaseBackActivity implements
		OnRefreshListener<ListView>, ISimpleDialogListener,
		ISimpleDialogCancelListener {
	/**
	 * Longest reply, in characters, that sendReply will post; the counter label shows the typed
	 * length against this value.
	 */
	private static final int MAX_LENGTH = 150;
	/**
	 * Request code given to the delete confirmation dialog, checked again in
	 * onPositiveButtonClicked.
	 */
	private static final int REQUEST_CODE_DELETE = 65;
	PullToRefreshListFragment listFrag;
	/**
	 * True while a load is in flight, so that scrolling to the last item does not start a second
	 * load.
	 */
	boolean isRefreshing;
	PullToRefreshListView listView;
	NoticationListAdapter mAdapter;
	BradaLorApplication mApplication;
	EditText replyContent;
	View replySubmit;
	View replyContainer;
	TextView replySummay;
	View submitContainer;
	/**
	 * Notification being replied to or waiting for delete confirmation; both the reply panel and
	 * the delete dialog read it, so opening one replaces the target of the other.
	 */
	Notification mCurrentNotification;
	/**
	 * Page that the next load will request; each accepted response increments it and a
	 * pull-to-refresh resets it to 1.
	 */
	int currentPage = 1;
	/**
	 * Set from the size of the last page received; while false, reaching the end of the list loads
	 * nothing more.
	 */
	boolean hasMorePages = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notifications);

		mApplication = (BradaLorApplication) getApplication();
		// Opening this screen sets the stored unread-notification count to zero, using a
		// synchronous commit.
		mApplication
				.getPreferences()
				.edit()
				.putInt(getString(R.string.pref_int_unread_nofication_count), 0)
				.commit();
		listFrag = (PullToRefreshListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.notification_list_fragment);

		replyContent = (EditText) findViewById(R.id.notification_reply_content);
		replySubmit = findViewById(R.id.notification_reply_submit);
		replyContainer = findViewById(R.id.notification_reply_container);
		replySummay = (TextView) findViewById(R.id.notification_reply_summary);
		submitContainer = findViewById(R.id.notification_reply_submit_container);

		listView = listFrag.getPullToRefreshListView();
		listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_INSET);
		// Divider drawing is turned off for header and footer views, so only list rows get the
		// custom divider.
		listView.getRefreshableView().setHeaderDividersEnabled(false);
		listView.getRefreshableView().setFooterDividersEnabled(false);
		listView.getRefreshableView().setDivider(
				getResources().getDrawable(R.drawable.divider));

		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Paging happens only when no load is running and the last page was full.
				if (!isRefreshing && hasMorePages) {
					refreshNotifications();
				}
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Adapter positions do not include the list's header views, so their count is
				// subtracted; with one header, a tap at position 3 opens adapter item 2, and taps
				// on headers or footers fall outside the range check.
				int p = position
						- listView.getRefreshableView().getHeaderViewsCount();
				if (p >= 0 && p < mAdapter.getCount()) {
					Notification item = (Notification) mAdapter.getItem(p);
					// A trip comment opens the inline reply panel; otherwise a friend's trip opens
					// that trip, and a friend notification opens the user's profile.
					if (item.getTripComment() != null) {
						replyContainer.setVisibility(View.VISIBLE);
						mCurrentNotification = item;
						String text = String.format(
								getString(R.string.read_trip_reply_to), item
										.getTripComment().getUser().getName());
						replyContent.setHint(text);
						replyContent.requestFocus();
						ActivityUtils.showInputMethod(
								NotificationsActivity.this, replyContent);
					} else if (item.getFriendTrip() != null) {
						goToTrip(item.getFriendTrip());
					} else if (item.getFriend() != null) {
						goToUser(item.getFriend().getUser());
					}
				}
			}
		});
		listView.setOnRefreshListener(this);

		// Starts the counter at the current length, for example "0/150" when the field is empty.
		String info = (replyContent.getText().length() + "/" + MAX_LENGTH);
		replySummay.setText(info);

		replyContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Submit is enabled only while there is text; the counter turns red once the text
				// reaches 150 characters, though sendReply rejects only text longer than 150.
				replySubmit.setEnabled(s.length() > 0);
				int lengthLeft = MAX_LENGTH - s.length();
				String info = s.length() + "/" + MAX_LENGTH;
				replySummay.setText(info);
				if (lengthLeft <= 0) {
					replySummay.setTextColor(getResources().getColor(
							R.color.font_red_1));
				} else {
					replySummay.setTextColor(getResources().getColor(
							R.color.font_gray_1));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		replyContent.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// some keyboards send no KeyEvent, so a null event is accepted too
				if ((event == null || event.getAction() == KeyEvent.ACTION_UP)
						&& (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_ACTION_SEND
								|| actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL)) {

					sendReply();
				}
				// Every editor action is consumed, including ones that do not send.
				return true;
			}
		});
		// Starts disabled until the text watcher sees at least one character.
		replySubmit.setEnabled(false);

		// The click is taken on the container, so sendReply runs even while replySubmit itself is
		// disabled; sendReply checks the length itself.
		submitContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				sendReply();
			}
		});

		// Loads page 1 as soon as the screen is built.
		refreshNotifications();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// When no user is signed in on return, the list is emptied.
		if (BradaLorApplication.getCurrentUser() == null) {
			clear();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull always reloads from page 1; the success handler then replaces the adapter
		// contents instead of appending to them.
		currentPage = 1;
		refreshNotifications();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Any exception while building the menu is swallowed, and the menu is left without the
		// notification entries.
		try {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			if (mAdapter != null) {
				Notification n = (Notification) mAdapter.getItem(info.position
						- listView.getRefreshableView().getHeaderViewsCount());
				if (n.getTripComment() != null) {
					// Reply is always offered for trip comments, and delete is added only when the
					// comment can be managed.
					menu.add(2,
							R.id.context_menu_notification_reply, 1,
							R.string.reply);
					if (n.getTripComment().isManage()) {
						menu.add(2,
								R.id.context_menu_notification_delete, 2,
								R.string.delete);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (mAdapter != null) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
					.getMenuInfo();
			final Notification n = (Notification) mAdapter
					.getItem(info.position
							- listView.getRefreshableView()
									.getHeaderViewsCount());
			if (n == null)
				return true;
			if (n.getTripComment() == null)
				return true;

			switch (item.getItemId()) {
			case R.id.context_menu_notification_reply:
				Intent replyIntent = new Intent(this,
						TripCommentActivity.class);
				// A notify object id of 0 means there is no object id, so the trip id is used as
				// the comment target instead; sendReply picks its target the same way.
				long commentId = n.getTripComment().getNotifyObjectId() == 0 ? n
						.getTripComment().getTripId()
						: n.getTripComment().getNotifyObjectId();
				replyIntent.putExtra("notify_object_id", commentId);
				replyIntent.putExtra("reply_id", n.getTripComment().getId());
				replyIntent.putExtra("reply_name", n.getTripComment().getUser()
						.getName());
				// A missing object type defaults to the Trip type name.
				replyIntent.putExtra(
						"comment_type",
						n.getTripComment().getNotifyObjectType() == null ? Commentable.CommentableType.Trip
								.toString() : n.getTripComment()
								.getNotifyObjectType());
				NotificationsActivity.this.startActivity(replyIntent);
				return true;
			case R.id.context_menu_notification_delete:
				// Deletes right away with no confirmation dialog, unlike the adapter's delete
				// action; on success the row is removed from the list.
				BradaLorClient.deleteComment("" + n.getTripComment().getId(), new TextHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Toast.makeText(NotificationsActivity.this, R.string.comment_delete_success,
								Toast.LENGTH_SHORT).show();
						mAdapter.removeItem(n);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						
					}});
				return true;
			}
		}
		return true;
	}

	/**
	 * Opens the profile screen for the user, and does nothing for null.
	 */
	private void goToUser(User user) {
		if (user != null) {
			Intent intent = new Intent(NotificationsActivity.this,
					UserActivity.class);
			intent.putExtra("user", user);
			startActivity(intent);
		}
	}

	/**
	 * Opens the trip screen with the notification's trip data. The notify object id and type are
	 * passed as the item to select first.
	 */
	private void goToTrip(TripNotification tn) {
		if (tn != null) {
			Intent intent = new Intent(NotificationsActivity.this,
					TripVerticalTrainFlowActivity.class);
			intent.putExtra("trip_id", tn.getTripId());
			intent.putExtra("from_server", true);
			intent.putExtra("cover_uri", tn.getTripFrontCoverPhotoUrl());
			intent.putExtra("trip_name", tn.getTripName());
			intent.putExtra("default_selection_id", tn.getNotifyObjectId());
			intent.putExtra("default_selection_type", tn.getNotifyObjectType());
			startActivity(intent);
		}
	}

	void refreshNotifications() {
		isRefreshing = true;
		// The start time in milliseconds is the key under which the request handle is put in
		// requests, and each callback removes its entry when it finishes.
		Long requestKey = System.currentTimeMillis();
		// The page number is captured so that a reply can be checked against currentPage when it
		// arrives. If a pull-to-refresh resets currentPage to 1 while page 3 is loading, the
		// page-3 reply no longer matches and is dropped.
		final int requestPage = currentPage;
		RequestHandle request = BradaLorClient.getNotifications(
				currentPage, new ResponseCallback<Notification>(
						getApplicationContext()) {
					@Override
					public void onSuccess(JSONArray json,
							List<Notification> response) {
						super.onSuccess(json, response);
						requests.remove(requestKey);
						if (requestPage != currentPage) {
							return;
						}
						// The list fragment's view must still exist before the UI is touched, so
						// replies that arrive after the view is gone change nothing.
						if (listFrag != null && listFrag.getView() != null) {
							isRefreshing = false;
							listFrag.setListShown(true);

							// The adapter and its click and delete listeners are built only by the
							// first successful load; later loads reuse it.
							if (mAdapter == null) {
								mAdapter = new NoticationListAdapter(
										NotificationsActivity.this,
										response,
										new NoticationListAdapter.OnCommentPreviewClickListener() {
											
											@Override
											public void onCommentPreviewClick(
													TripNotification tn) {
												goToTrip(tn);
											}
										});
								mAdapter.setOnAvatarClickListener(new OnAvatarClickListener() {

									@Override
									public void onAvatarClick(User user) {
										goToUser(user);
									}
								});
								mAdapter.setOnDeleteCommentListener(new NoticationListAdapter.OnDeleteCommentListener() {
									
									@Override
									public void onDeleteComment(final Notification n) {
										// Stores the target and shows the confirmation dialog; the
										// deletion itself runs in onPositiveButtonClicked.
										mCurrentNotification = n;
										SimpleDialogFragment
												.createBuilder(
														NotificationsActivity.this,
														getSupportFragmentManager())
												.setTitle(R.string.app_name)
												.setMessage(R.string.comment_delete_confirm)
												.setPositiveButtonText(
														R.string.delete)
												.setNegativeButtonText(
														R.string.cancel)
												.setRequestCode(
														REQUEST_CODE_DELETE)
												.setTag("save-tag")
												.show();
									}
								});
								listView.getRefreshableView().setAdapter(
										mAdapter);
							} else {
								// Page 1 replaces the current rows and later pages are appended.
								if (currentPage == 1)
									mAdapter.setContents(response);
								else
									mAdapter.addAll(response);
								mAdapter.notifyDataSetChanged();
							}
							// A page of at least 10 items counts as full and keeps paging on; for
							// example, 10 items show the footer and 7 hide it and stop paging.
							if (response != null && response.size() >= 10
									&& mAdapter.getCount() != 0) {
								listFrag.showRefreshFooter(true);
								hasMorePages = true;
							} else {
								listFrag.showRefreshFooter(false);
								hasMorePages = false;
							}
							// Moves to the next page even when this one was short. After the first
							// load, currentPage is 2.
							currentPage++;

							listView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable throwable) {
						super.onFailure(statusCode, throwable);
						// A failed load leaves currentPage where it was, so the next attempt asks
						// for the same page again.
						requests.remove(requestKey);
						if (requestPage != currentPage) {
							return;
						}
						if (listFrag != null && listFrag.getView() != null) {
							isRefreshing = false;
							listFrag.setListShown(true);
							listView.onRefreshComplete();
						}
					}
				});
		requests.put(requestKey, request);
	}

	/**
	 * Empties the adapter without touching the page counters.
	 */
	public void clear() {
		if (mAdapter != null) {
			mAdapter.setContents(null);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void sendReply() {
		if (mCurrentNotification != null) {
			// The reply targets the notify object when it has a nonzero id and the trip otherwise.
			// Both ids are sent as strings.
			String commentId = mCurrentNotification.getTripComment()
					.getNotifyObjectId() == 0 ? mCurrentNotification
					.getTripComment().getTripId() + "" : mCurrentNotification
					.getTripComment().getNotifyObjectId() + "";
			String cType = mCurrentNotification.getTripComment()
					.getNotifyObjectType() == null ? Commentable.CommentableType.Trip
					.toString() : mCurrentNotification.getTripComment()
					.getNotifyObjectType();
			String content = replyContent.getText().toString();
			String replyId = mCurrentNotification.getTripComment().getId()
					+ "";

			// Text over 150 characters is refused with a toast. The panel and the text stay open
			// for editing.
			if (content.length() > MAX_LENGTH) {
				Toast.makeText(
						this,
						String.format(
								getString(R.string.input_exceed_max_length),
								MAX_LENGTH), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.comment_reply_sending,
						Toast.LENGTH_SHORT).show();
				ActivityUtils.hideInputMethod(NotificationsActivity.this,
						replyContent);
				// The type name is mapped to the CommentableType constant of the same name; a name
				// that matches none of the four leaves commentType null.
				CommentableType commentType = null;
				if (Commentable.CommentableType.Node.toString().equals(cType)) {
					commentType = Commentable.CommentableType.Node;
				} else if (Commentable.CommentableType.Note.toString().equals(
						cType)) {
					commentType = Commentable.CommentableType.Note;
				} else if (Commentable.CommentableType.Tip.toString().equals(
						cType)) {
					commentType = Commentable.CommentableType.Tip;
				} else if (Commentable.CommentableType.Trip.toString().equals(
						cType)) {
					commentType = Commentable.CommentableType.Trip;
				}

				// Submit stays disabled while the post is running, and each callback below turns
				// it back on.
				replySubmit.setEnabled(false);
				BradaLorClient.comment(commentId, commentType, content,
						replyId, new ResponseCallback<Comment>(
								getApplicationContext()) {

							@Override
							public void onFailure(int statusCode,
									Throwable throwable) {
								super.onFailure(statusCode, throwable);
								replySubmit.setEnabled(true);
								Toast.makeText(NotificationsActivity.this,
										R.string.comment_reply_failed,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(JSONObject json,
									Comment response) {
								super.onSuccess(json, response);
								replySubmit.setEnabled(true);
								// After a successful reply the target is cleared, the panel is
								// closed and the text is emptied. A failure keeps all of these so
								// the user can retry.
								mCurrentNotification = null;
								Toast.makeText(NotificationsActivity.this,
										R.string.comment_reply_success,
										Toast.LENGTH_SHORT).show();
								replyContainer.setVisibility(View.GONE);
								replyContent.setText(null);
							}

							@Override
							public void onSuccess(JSONArray json,
									List<Comment> response) {
								// A list-shaped reply only turns submit back on and leaves the
								// panel open.
								super.onSuccess(json, response);
								replySubmit.setEnabled(true);
							}
						});
			}
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Deletes the stored target only for the delete dialog's request code, and only when a
		// target is still set.
		if (requestCode == REQUEST_CODE_DELETE && mCurrentNotification != null) {
			BradaLorClient.deleteComment(mCurrentNotification.getTripComment().getId() + "", new TextHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					Toast.makeText(NotificationsActivity.this, R.string.comment_delete_success,
							Toast.LENGTH_SHORT).show();
					// Removes the target that is stored in mCurrentNotification when the reply
					// arrives, then clears it.
					mAdapter.removeItem(mCurrentNotification);
					mAdapter.notifyDataSetChanged();
					mCurrentNotification = null;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					
				}});
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onCancelled(int requestCode) {
	}

	@Override
	public void onBackPressed() {
		// While the reply panel is open, back closes it and hides the keyboard instead of leaving
		// the screen.
		if (replyContainer.getVisibility() == View.VISIBLE) {
			replyContainer.setVisibility(View.GONE);
			ActivityUtils.hideInputMethod(NotificationsActivity.this,
					replyContent);
		} else
			super.onBackPressed();
	}

	/*
	 * A touch that starts above the visible reply view closes it and is
	 * consumed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (replyContainer.getVisibility() == View.VISIBLE) {

			int action = ev.getAction();

			// finger above reply view

			int actionBarHeight = 0;
			TypedValue tv = new TypedValue();
			if (getTheme()
					.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
				actionBarHeight = TypedValue.complexToDimensionPixelSize(
						tv.data, getResources().getDisplayMetrics());
			}
			Rect visibleFrame = new Rect();
			// current visible display frame
			getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(visibleFrame);

			// Only a press that starts above the limit closes the panel; moves, releases and
			// touches below it go on to the normal dispatch.
			if (ev.getY() < (replyContainer.getTop() + actionBarHeight + visibleFrame.top) && action == MotionEvent.ACTION_DOWN) {
				replyContainer.setVisibility(View.GONE);
				ActivityUtils.hideInputMethod(NotificationsActivity.this,
						replyContent);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
