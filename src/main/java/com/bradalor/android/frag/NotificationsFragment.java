/*
 * Shows the signed-in user's notifications as a paged pull-to-refresh list, opens whatever each
 * notification points to, and lets the user reply to or delete comment notifications.
 * refreshNotifications asks for page currentPage. Its callback builds the adapter on the first
 * response, and after that either replaces the contents (page 1) or appends to them. It then moves
 * currentPage forward and sets hasMorePages from the size of the page. Tapping a comment
 * notification opens an inline reply box that feeds sendReply. onBackPressed and
 * dispatchTouchEvent are plain public methods, not overrides, so they run only when some caller
 * invokes them.
 */
package com.bradalor.android.frag;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.R;
import com.bradalor.android.TripCommentActivity;
import com.bradalor.android.UserActivity;
import com.bradalor.android.adapter.NoticationListAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.destination.ArticleActivity;
import com.bradalor.android.destination.DestinationTipsActivity;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.model.Comment;
import com.bradalor.android.model.Notification;
import com.bradalor.android.model.User;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Commentable.CommentableType;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;
import com.bradalor.android.utils.ActivityUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the dialog listener interfaces so that the delete confirmation dialog, which has this
 * fragment as its target, can report its button clicks back here with REQUEST_CODE_DELETE.
 */
public class NotificationsFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, ISimpleDialogListener, ISimpleDialogCancelListener {

    /**
     * Character limit for a reply. The counter under the box reads "count/150", and sendReply
     * refuses text longer than this.
     */
    private static final int MAX_LENGTH = 150;

    PullToRefreshListView listView;
    BradaLorApplication mApplication;
    /**
     * In-flight notification requests, keyed by System.currentTimeMillis() at the moment each one
     * was sent. Each callback removes its own key when its response arrives.
     */
    protected Map<Long, RequestHandle> requests = new HashMap<Long, RequestHandle>();
    /**
     * Found through getFragmentManager by id in onCreateView. onViewCreated dereferences it right
     * away, so the lookup must succeed by then.
     */
    PullToRefreshListFragment listFrag;
    NoticationListAdapter mAdapter;
    /**
     * The next page to request, starting at 1. It moves forward only after a response for the
     * expected page, and onRefresh sets it back to 1.
     */
    int currentPage = 1;
    /**
     * Set from the size of the last page that loaded. While false, reaching the end of the list
     * requests nothing more.
     */
    boolean hasMorePages = true;

    /**
     * Set when a request starts and cleared by a callback that passes both its page check and its
     * view check. It keeps the last-item-visible listener from starting a second load. A
     * pull-to-refresh does not check it.
     */
    boolean isRefreshing;

    View replyContainer;
    TextView replySummay;
    EditText replyContent;
    View replySubmit;
    View submitContainer;
    /**
     * The notification the reply box replies to.
     */
    Notification mCurrentNotification;
    /**
     * The notification chosen for deletion in the confirmation dialog.
     */
    Notification mDeleteNotification;

    /**
     * Given to the confirmation dialog as the target request code. onPositiveButtonClicked acts
     * only when the code it receives matches.
     */
    private static final int REQUEST_CODE_DELETE = 65;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the toasts in network callbacks use the application context rather than the
        // activity.
        mApplication = (BradaLorApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.act_notifications, null);
        // The list lives in a separate PullToRefreshListFragment. This fragment only configures
        // its list view and feeds it an adapter.
        listFrag = (PullToRefreshListFragment) getFragmentManager().findFragmentById(R.id.notification_list_fragment);
        replyContent = (EditText) view.findViewById(R.id.notification_reply_content);
        replySubmit = view.findViewById(R.id.notification_reply_submit);
        replyContainer = view.findViewById(R.id.notification_reply_container);
        replySummay = (TextView) view.findViewById(R.id.notification_reply_summary);
        submitContainer = view.findViewById(R.id.notification_reply_submit_container);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The configuration below applies to the inner ListView, not to the pull-to-refresh
        // wrapper around it.
        listView = listFrag.getPullToRefreshListView();
        listView.getRefreshableView().setHeaderDividersEnabled(false);
        listView.getRefreshableView().setFooterDividersEnabled(false);
        listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.divider));
        int paddingH = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
        // Padding is horizontal only. With SCROLLBARS_OUTSIDE_OVERLAY the scrollbar is drawn in
        // the padding at the edge instead of over the items.
        listView.getRefreshableView().setPadding(paddingH, 0, paddingH, 0);
        listView.getRefreshableView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Infinite scrolling: reaching the last visible item loads the page in currentPage, which
        // is already the next page after a successful load.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (!isRefreshing && hasMorePages) {
                    refreshNotifications();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position,
                    final long id) {
                // The position counts the header views of the ListView, so the header count is
                // subtracted to get the adapter index. For example, with one header, position 1
                // maps to item 0. Indexes outside the adapter (headers, footer) are ignored.
                int p = position - listView.getRefreshableView().getHeaderViewsCount();
                if (p >= 0 && p < mAdapter.getCount()) {
                    Notification item = mAdapter.getItem(p);
                    // A notification with a trip comment always opens the reply box, whatever its
                    // notify type. Every other notification is routed by its trimmed notify type,
                    // compared case-insensitively. A type that matches no branch does nothing.
                    if (item.getTripComment() != null) {
                        replyContainer.setVisibility(View.VISIBLE);
                        mCurrentNotification = item;
                        // The hint names the commenter, for example "reply to <name>", built from
                        // the read_trip_reply_to format string.
                        String text = String.format(getString(R.string.read_trip_reply_to), item
                                .getTripComment().getUser().getName());
                        replyContent.setHint(text);
                        replyContent.requestFocus();
                        // Focus comes first, so the soft keyboard opens for the reply field.
                        ActivityUtils.showInputMethod(NotificationsFragment.this.getActivity(), replyContent);
                    } else if ("FriendTrip".equalsIgnoreCase(item.getNotifyType().trim())) {
                        goToTrip(item.getFriendTrip());
                    } else if ("TripFavorite".equalsIgnoreCase(item.getNotifyType().trim())) {
                        goToTrip(item.getTripFavorite());
                    } else if ("TripLike".equalsIgnoreCase(item.getNotifyType().trim())) {
                        goToTrip(item.getTripLike());
                    } else if ("Friend".equalsIgnoreCase(item.getNotifyType().trim())) {
                        // A Friend notification without a friend object passes null, which
                        // goToUser ignores.
                        goToUser(item.getFriend() != null ? item.getFriend().getUser() : null);
                    } else if ("trip".equalsIgnoreCase(item.getNotifyType().trim())) {
                        goToTrip(item.getTrip());
                    } else if ("UserEntry".equalsIgnoreCase(item.getNotifyType().trim())) {
                        goToAttraction(item.getUserEntry());
                    } else if ("AttractionContent".equalsIgnoreCase(item.getNotifyType().trim())) {
                        goToAttraction(item.getAttractionContent());
                    } else if ("ArticleSection".equalsIgnoreCase(item.getNotifyType().trim())) {
                        goToArticle(item.getArticleSection());
                    } else if ("TipsFeedback".equalsIgnoreCase(item.getNotifyType().trim())) {
                        goToTips(item.getTipsFeedback());
                    }
                }
            }
        });
        listView.setOnRefreshListener(this);
        // Registered on the inner ListView, so menuInfo arrives as AdapterContextMenuInfo, with
        // positions that include header views.
        registerForContextMenu(listView.getRefreshableView());

        // The counter starts at "0/150" because the box is empty when the view is created.
        String info = new StringBuilder().append(replyContent.getText().length()).append("/").append(MAX_LENGTH)
                .toString();
        replySummay.setText(info);
        replyContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit stays enabled only while there is text. sendReply checks this same flag,
                // so the flag also gates keyboard and container submits.
                replySubmit.setEnabled(s.length() > 0);
                int lengthLeft = MAX_LENGTH - s.length();
                String info = new StringBuilder().append(s.length()).append("/").append(MAX_LENGTH).toString();
                replySummay.setText(info);
                // The counter turns red at or above the limit. At 150 characters lengthLeft is 0,
                // so red; at 149 it is 1, so gray.
                if (lengthLeft <= 0) {
                    replySummay.setTextColor(getResources().getColor(R.color.font_red_1));
                } else {
                    replySummay.setTextColor(getResources().getColor(R.color.font_gray_1));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        replyContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event comes from an IME action button. For key events only ACTION_UP
                // counts, so Enter does not send twice. IME_ACTION_UNSPECIFIED has the same value
                // as IME_NULL, which Enter-key events report. Returning true consumes every editor
                // action, including ones that match nothing.
                if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND
                            || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                        sendReply();
                    }
                }
                return true;
            }
        });

        // Starts disabled because the box starts empty. Clicks are taken on submitContainer, not
        // on replySubmit itself.
        replySubmit.setEnabled(false);
        submitContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendReply();
            }
        });

        // First load on view creation, with currentPage still 1.
        refreshNotifications();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When no user is signed in, the list is emptied. Paging state is left as it is.
        if (BradaLorApplication.getCurrentUser() == null) {
            clear();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets to page 1 so the response replaces the contents. A response still in flight for a
        // later page, for example page 3, then fails its page check against 1 and is dropped.
        currentPage = 1;
        refreshNotifications();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Any exception here, such as a negative index from a long press on a header, ends menu
        // building silently, leaving only the items added before it.
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            if (mAdapter != null) {
                final Notification n = mAdapter.getItem(info.position
                        - listView.getRefreshableView().getHeaderViewsCount());
                if (n.getTripComment() != null) {
                    // Reply appears for every comment notification. Delete appears only when the
                    // comment's isManage() is true.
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
            // Same header adjustment as in the item click handler.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            final Notification n = mAdapter.getItem(info.position
                    - listView.getRefreshableView().getHeaderViewsCount());
            if (n != null && n.getTripComment() != null) {
                Intent i = null;
                switch (item.getItemId()) {
                case R.id.context_menu_notification_reply:
                    i = new Intent(getActivity(), TripCommentActivity.class);
                    long commentId;
                    // A notifyObjectId of 0 means the comment target is the trip, so tripId is
                    // used instead. A null object type likewise defaults to the Trip type string.
                    // sendReply applies the same rule.
                    if (n.getTripComment().getNotifyObjectId() == 0) {
                        commentId = n.getTripComment().getTripId();
                    } else {
                        commentId = n.getTripComment().getNotifyObjectId();
                    }
                    i.putExtra("notify_object_id", commentId);
                    i.putExtra("reply_id", n.getTripComment().getId());
                    i.putExtra("reply_name", n.getTripComment().getUser().getName());
                    i.putExtra("comment_type",
                            n.getTripComment().getNotifyObjectType() == null ? CommentableType.Trip.toString() : n
                                    .getTripComment().getNotifyObjectType());
                    startActivity(i);
                    break;
                case R.id.context_menu_notification_delete:
                    // Deleting from the context menu asks for no confirmation. On success the
                    // notification is removed from the adapter. On failure the list stays as it is
                    // and no message is shown.
                    BradaLorClient.deleteComment("" + n.getTripComment().getId(), new TextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            Toast.makeText(mApplication, R.string.comment_delete_success, Toast.LENGTH_SHORT).show();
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
        return true;
    }

    /**
     * Does nothing for a null user. Otherwise it opens the profile with the User object as the
     * "user" extra.
     */
    private void goToUser(User user) {
        if (user != null) {
            Intent intent = new Intent(getActivity(), UserActivity.class);
            intent.putExtra("user", user);
            startActivity(intent);
        }
    }

    /**
     * Does nothing for null. Otherwise it opens the trip from the server, passing the notified
     * object's id and type as the default selection extras.
     */
    private void goToTrip(Notification.TripNotification tn) {
        if (tn != null) {
            Intent intent = new Intent(getActivity(), TripVerticalTrainFlowActivity.class);
            intent.putExtra("trip_id", tn.getTripId());
            intent.putExtra("from_server", true);
            intent.putExtra("cover_uri", tn.getTripFrontCoverPhotoUrl());
            intent.putExtra("trip_name", tn.getTripName());
            intent.putExtra("default_selection_id", tn.getNotifyObjectId());
            intent.putExtra("default_selection_type", tn.getNotifyObjectType());
            startActivity(intent);
        }
    }

    private void goToAttraction(Notification.AttractionNotification item) {
        if (item != null) {
            // The application context here only supplies the component for the intent. The launch
            // itself goes through the fragment's startActivity.
            Intent intent = new Intent(getActivity().getApplicationContext(), POIDetailActivity.class);
            intent.putExtra("id", item.getNotifyObjectId());
            intent.putExtra("name", item.getAttractionName());
            startActivity(intent);
        }
    }

    private void goToArticle(Notification.NotificationItem an) {
        if (an != null) {
            Intent intent = new Intent(getActivity(), ArticleActivity.class);
            intent.putExtra("article_id", an.getNotifyObjectId());
            startActivity(intent);
        }
    }

    /**
     * Only the DestinationTip and Attraction object types lead anywhere. Any other type, or null,
     * does nothing.
     */
    private void goToTips(Notification.NotificationItem item) {
        if (item != null) {
            if ("DestinationTip".equalsIgnoreCase(item.getNotifyObjectType())) {
                Intent intent = new Intent(getActivity(), DestinationTipsActivity.class);
                intent.putExtra("id", item.getNotifyObjectId());
                startActivity(intent);
            } else if ("Attraction".equalsIgnoreCase(item.getNotifyObjectType())) {
                Intent intent = new Intent(getActivity(), POIDetailActivity.class);
                intent.putExtra("id", item.getNotifyObjectId());
                startActivity(intent);
            }
        }
    }

    void refreshNotifications() {
        isRefreshing = true;
        // The page is captured at call time. Both callbacks compare it with currentPage and drop
        // the response if the two differ, for example a page 2 reply arriving after onRefresh has
        // reset to 1.
        final int page = currentPage;
        Long reqkey = System.currentTimeMillis();
        RequestHandle req = BradaLorClient.getNotifications(currentPage,
                new ResponseCallback<Notification>(getActivity().getApplicationContext()) {

                    @Override
                    public void onSuccess(JSONArray json, final List<Notification> response) {
                        super.onSuccess(json, response);
                        requests.remove(reqkey);
                        // A response for a page other than the one now expected is dropped.
                        if (page != currentPage) {
                            return;
                        }
                        // If the list fragment's view is gone, nothing is updated and isRefreshing
                        // stays true.
                        if (listFrag != null && listFrag.getView() != null) {
                            isRefreshing = false;
                            listFrag.setListShown(true);
                            // The first successful response creates the adapter, wires its three
                            // listeners and attaches it. After that, responses only replace or
                            // extend its contents.
                            if (mAdapter == null) {
                                mAdapter = new NoticationListAdapter(getActivity(), response,
                                        new NoticationListAdapter.OnCommentPreviewClickListener() {

                                            @Override
                                            public void onCommentPreviewClick(Notification item) {
                                                // Routes a click on a notification's preview by
                                                // notify type. A TripComment opens its article when
                                                // the object type is Article, and otherwise opens
                                                // the trip. Unlike the row click, a comment here
                                                // never opens the reply box.
                                                if (item != null) {
                                                    if ("TripComment"
                                                            .equalsIgnoreCase(item.getNotifyType().trim())) {
                                                        if ("Article"
                                                                .equalsIgnoreCase(
                                                                        item.getTripComment().getNotifyObjectType())) {
                                                            goToArticle(item.getTripComment());
                                                        } else {
                                                            goToTrip(item.getTripComment());
                                                        }
                                                    } else if ("TripLike".equalsIgnoreCase(item
                                                            .getNotifyType().trim())) {
                                                        goToTrip(item.getTripLike());
                                                    } else if ("TripFavorite".equalsIgnoreCase(item
                                                            .getNotifyType().trim())) {
                                                        goToTrip(item.getTripFavorite());
                                                    } else if ("Friend".equalsIgnoreCase(item.getNotifyType()
                                                            .trim())) {
                                                        // friend notifications have no preview target
                                                    } else if ("FriendTrip".equalsIgnoreCase(item
                                                            .getNotifyType().trim())) {
                                                        goToTrip(item.getFriendTrip());
                                                    } else if ("trip".equalsIgnoreCase(item.getNotifyType()
                                                            .trim())) {
                                                        goToTrip(item.getTrip());
                                                    } else if ("UserEntry".equalsIgnoreCase(item
                                                            .getNotifyType().trim())) {
                                                        goToAttraction(item.getUserEntry());
                                                    } else if ("AttractionContent"
                                                            .equalsIgnoreCase(item.getNotifyType().trim())) {
                                                        goToAttraction(item.getAttractionContent());
                                                    } else if ("ArticleSection".equalsIgnoreCase(item
                                                            .getNotifyType().trim())) {
                                                        goToArticle(item.getArticleSection());
                                                    } else if ("TipsFeedback".equalsIgnoreCase(item
                                                            .getNotifyType().trim())) {
                                                        goToTips(item.getTipsFeedback());
                                                    }
                                                }
                                            }
                                        });
                                mAdapter.setOnAvatarClickListener(new NoticationListAdapter.OnAvatarClickListener() {
                                    @Override
                                    public void onAvatarClick(User user) {
                                        goToUser(user);
                                    }
                                });
                                mAdapter.setOnDeleteCommentListener(new NoticationListAdapter.OnDeleteCommentListener() {
                                    @Override
                                    public void onDeleteComment(Notification n) {
                                        // The target is stored before the dialog is shown. Because
                                        // this fragment is the dialog's target, the answer comes
                                        // back through onPositiveButtonClicked with
                                        // REQUEST_CODE_DELETE.
                                        mDeleteNotification = n;
                                        SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                                                .setTitle(R.string.app_name).setMessage(R.string.comment_delete_confirm)
                                                .setPositiveButtonText(R.string.delete)
                                                .setNegativeButtonText(R.string.cancel)
                                                .setTargetFragment(NotificationsFragment.this, REQUEST_CODE_DELETE)
                                                .setTag("save-tag").show();
                                    }
                                });
                                listView.getRefreshableView().setAdapter(mAdapter);
                            } else {
                                // Page 1 replaces the contents, which covers both the first load
                                // after a reset and a pull-to-refresh. Later pages are appended.
                                if (currentPage == 1) {
                                    mAdapter.setContents(response);
                                } else {
                                    mAdapter.addAll(response);
                                }
                                mAdapter.notifyDataSetChanged();
                            }

                            // A page with fewer than 10 items counts as the last page. For
                            // example, 7 items hides the footer and stops scroll loading. Exactly
                            // 10 items allows one more request, and an empty reply to that request
                            // stops it.
                            if (response == null || response.size() < 10 || mAdapter.getCount() == 0) {
                                listFrag.showRefreshFooter(false);
                                hasMorePages = false;
                            } else {
                                listFrag.showRefreshFooter(true);
                                hasMorePages = true;
                            }
                            // Moves forward only on success. A failure leaves currentPage
                            // unchanged, so the next scroll to the end retries the same page.
                            currentPage++;
                            listView.onRefreshComplete();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        super.onFailure(statusCode, error);
                        requests.remove(reqkey);
                        if (page != currentPage) {
                            return;
                        }
                        if (listFrag != null && listFrag.getView() != null) {
                            isRefreshing = false;
                            listFrag.setListShown(true);
                            listView.onRefreshComplete();
                        }
                    }
                });
        // Stored after the call returns its handle. Each callback removes its entry by the same
        // key.
        requests.put(reqkey, req);
    }

    /**
     * Empties the adapter through setContents(null). currentPage and hasMorePages are not reset
     * here.
     */
    public void clear() {
        if (mAdapter != null) {
            mAdapter.setContents(null);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void sendReply() {
        // mCurrentNotification is set only for rows with a trip comment, so getTripComment() below
        // refers to that comment.
        if (null != mCurrentNotification && replySubmit.isEnabled()) {
            // The target id follows the same rule as the context menu: a notifyObjectId of 0 falls
            // back to tripId.
            String commentId = "" + (mCurrentNotification.getTripComment().getNotifyObjectId() == 0 ?

            mCurrentNotification.getTripComment().getTripId() : mCurrentNotification.getTripComment()
                    .getNotifyObjectId());

            String cType = mCurrentNotification.getTripComment().getNotifyObjectType() == null ? CommentableType.Trip
                    .toString() : mCurrentNotification.getTripComment().getNotifyObjectType();

            String content = replyContent.getText().toString();
            String replyId = "" + mCurrentNotification.getTripComment().getId();
            if (!TextUtils.isEmpty(content)) {
                // Over-long text, for example 151 characters, only shows a toast with the limit.
                // The box and its text stay as they are.
                if (content.length() > MAX_LENGTH) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            String.format(getString(R.string.input_exceed_max_length), MAX_LENGTH), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.comment_reply_sending,
                            Toast.LENGTH_SHORT).show();
                    ActivityUtils.hideInputMethod(getActivity(), replyContent);
                    // A type string that matches none of the four enum names leaves commentType
                    // null when it is passed to the client.
                    CommentableType commentType = null;
                    if (CommentableType.Node.toString().equals(cType)) {
                        commentType = CommentableType.Node;
                    } else if (CommentableType.Note.toString().equals(cType)) {
                        commentType = CommentableType.Note;
                    } else if (CommentableType.Tip.toString().equals(cType)) {
                        commentType = CommentableType.Tip;
                    } else if (CommentableType.Trip.toString().equals(cType)) {
                        commentType = CommentableType.Trip;
                    }
                    // Disabled while the request runs, and re-enabled on every outcome. Clicks on
                    // submitContainer are ignored while it is disabled.
                    replySubmit.setEnabled(false);
                    // The callback has two success overloads. A list response only re-enables
                    // submit. A single Comment response also clears the target, hides the box and
                    // empties the text.
                    BradaLorClient.comment(commentId, commentType, content, replyId,
                            new ResponseCallback<Comment>(getActivity().getApplicationContext()) {

                                @Override
                                public void onSuccess(JSONArray json, List<Comment> response) {
                                    super.onSuccess(json, response);
                                    replySubmit.setEnabled(true);
                                }

                                @Override
                                public void onSuccess(JSONObject json, Comment response) {
                                    super.onSuccess(json, response);
                                    replySubmit.setEnabled(true);
                                    mCurrentNotification = null;
                                    Toast.makeText(mApplication,
                                            R.string.comment_reply_success, Toast.LENGTH_SHORT).show();
                                    replyContainer.setVisibility(View.GONE);
                                    // Emptying the text fires onTextChanged with length 0, which
                                    // disables submit again and resets the counter to "0/150".
                                    replyContent.setText(null);
                                }

                                @Override
                                public void onFailure(int statusCode, Throwable error) {
                                    super.onFailure(statusCode, error);
                                    // On failure the box, its text and mCurrentNotification are
                                    // kept, so the same reply can be sent again.
                                    replySubmit.setEnabled(true);
                                    Toast.makeText(mApplication,
                                            R.string.comment_reply_failed, Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        }

    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Acts only for the delete request code and only when a notification was chosen through
        // the adapter's delete listener.
        if (requestCode == REQUEST_CODE_DELETE && null != mDeleteNotification) {
            BradaLorClient.deleteComment("" + mDeleteNotification.getTripComment().getId(),
                    new TextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                            Toast.makeText(mApplication, R.string.comment_delete_success,
                                    Toast.LENGTH_SHORT).show();
                            // Reads mDeleteNotification when the response arrives, then clears
                            // it.
                            mAdapter.removeItem(mDeleteNotification);
                            mAdapter.notifyDataSetChanged();
                            mDeleteNotification = null;
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {

                        }

                    });
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    /**
     * Returns true only when it has closed an open reply box, telling the caller the back press
     * was handled. The draft text and mCurrentNotification are kept.
     */
    public boolean onBackPressed() {
        boolean interuptBackPressed = false;
        if (replyContainer.getVisibility() == View.VISIBLE) {
            replyContainer.setVisibility(View.GONE);
            interuptBackPressed = true;
            ActivityUtils.hideInputMethod(getActivity(), replyContent);
        }
        return interuptBackPressed;
    }

    /**
     * Returns false at once while the reply box is hidden. Otherwise it closes the box on an
     * ACTION_DOWN above it and returns true only in that case.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (replyContainer.getVisibility() != View.VISIBLE) {
            return false;
        }
        TypedValue tv = new TypedValue();
        int y = 0;
        // The action bar height comes from the theme and stays 0 if the attribute does not
        // resolve.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            y = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        Rect r = new Rect();
        // r.top is the top of the window's visible frame. Added to the action bar height, it
        // shifts replyContainer.getTop() toward the coordinates of the incoming event. For
        // example, with top 600, action bar 168 and r.top 72, a down touch at y below 840 closes
        // the box.
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // a touch above the reply box closes it
        if (ev.getY() < replyContainer.getTop() + y + r.top && action == MotionEvent.ACTION_DOWN) {
            replyContainer.setVisibility(View.GONE);
            ActivityUtils.hideInputMethod(getActivity(), replyContent);
            return true;
        }
        return false;
    }

    @Override
    public void onCancelled(int requestCode) {
    }
}
