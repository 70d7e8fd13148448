/*
 * Shows an article's comments in a paged list and lets the user post, reply to and delete
 * comments. The article id and starting total come from the fragment arguments. onViewCreated
 * wires the input box, the adapter callbacks and the list, then loads page one. Scrolling to the
 * end fetches later pages through getCommentList, sending goes through onClick and submitComment,
 * and deletion runs from the adapter callback through a confirm dialog to deleteComment. The
 * adapter, the page counter and commentsCount are shared state that the network callbacks update
 * in place.
 */
package com.bradalor.android.destination.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.R;
import com.bradalor.android.UserActivity;
import com.bradalor.android.adapter.CommentAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.frag.PullToRefreshListFragment;
import com.bradalor.android.model.Comment;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.utils.ActivityUtils;
import com.bradalor.android.utils.StringUtils;
import com.bradalor.android.verify.VerifyCallBack;
import com.bradalor.android.verify.VerifyEnter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.TextHttpResponseHandler;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DestinationArticleCommentFragment extends Fragment implements View.OnClickListener, ISimpleDialogListener, ISimpleDialogCancelListener {

    /**
     * Request code given to the delete confirmation dialog so onPositiveButtonClicked can tell its
     * result apart.
     */
    private static final int REQUEST_CODE_DELETE = 0x41;
    /**
     * Character limit: the counter turns red once it is reached, and submitComment refuses longer
     * text.
     */
    private static final int MAX_LENGTH = 150;
    CommentAdapter mAdapter;
    PullToRefreshListFragment listFragment;

    EditText editText;
    View sendBtn;
    View sendContainer;
    TextView replySummary;

    /**
     * Next page to request, starting at 1; it only advances after a successful load.
     */
    int mCurrentCommentPage = 1;
    /**
     * True while a page request is in flight, so the last-item listener does not start a second
     * one.
     */
    boolean mRefreshingComment = false;
    /**
     * Comment waiting for delete confirmation, held between the adapter callback and the dialog
     * result.
     */
    Comment mCurrentComment;
    /**
     * Comment being replied to; its remote id goes with the next post, and null means a top-level
     * comment.
     */
    Comment mReplyComment;

    /**
     * Running total: starts from the "commentsCount" argument (0 if absent), gains one per posted
     * comment and loses one per deleted comment. Loaded pages do not change it.
     */
    int commentsCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            commentsCount = getArguments().getInt("commentsCount", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.act_comment, null);
        sendBtn = view.findViewById(R.id.comment_submit);
        sendContainer = view.findViewById(R.id.comment_submit_container);
        editText = (EditText) view.findViewById(R.id.comment_content);
        replySummary = (TextView) view.findViewById(R.id.comment_summary);
        // The list fragment is looked up here so onViewCreated can configure it; onViewCreated
        // depends on this having run first.
        listFragment = (PullToRefreshListFragment) getFragmentManager().findFragmentById(R.id.comment_list_fragment);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The counter starts from the current text length, for example "0/150" for an empty box.
        String summary = editText.getText().length() + "/" + MAX_LENGTH;
        replySummary.setText(summary);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the inner button is enabled or disabled; the click listener sits on
                // sendContainer.
                sendBtn.setEnabled(s.length() > 0);
                int remainLength = MAX_LENGTH - s.length();
                String sum = s.length() + "/" + MAX_LENGTH;
                replySummary.setText(sum);
                // Red starts at exactly MAX_LENGTH, so 150 characters already shows "150/150" in
                // red even though 150 is still accepted.
                if (remainLength <= 0) {
                    replySummary.setTextColor(getResources().getColor(R.color.font_red_1));
                } else {
                    replySummary.setTextColor(getResources().getColor(R.color.font_gray_1));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Soft keyboard actions arrive with a null event; hardware keys arrive as down and
                // up, and only the up event is handled so one press sends once.
                if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                        // This calls the click handler directly, so an empty box still reaches
                        // submitComment, which then does nothing.
                        onClick(sendContainer);
                    }
                }
                // The action is always consumed, including ones not listed.
                return true;
            }
        });
        // Disabled until onTextChanged sees at least one character.
        sendBtn.setEnabled(false);
        sendContainer.setOnClickListener(this);


        mAdapter = new CommentAdapter(getActivity(), null, null);
        mAdapter.setOnDeleteCommentListener(new CommentAdapter.OnDeleteCommentListener() {
            @Override
            public void onDeleteComment(Comment comment) {
                // Saved here because the dialog reports back only a request code, not the comment.
                mCurrentComment = comment;
                SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager()).setTitle(R.string.app_name).setMessage(R.string.comment_delete_confirm).setPositiveButtonText(R.string.delete).setNegativeButtonText(R.string.cancel).setTargetFragment(DestinationArticleCommentFragment.this, REQUEST_CODE_DELETE).setTag("save-tag").show();
            }
        });
        mAdapter.setOnAvatarClickListener(new CommentAdapter.OnAvatarClickListener() {
            @Override
            public void onAvatarClick(Comment comment) {
                Intent intent = new Intent(getActivity(), UserActivity.class);
                intent.putExtra("user", comment.getCurrentUser());
                startActivity(intent);
            }
        });

        ListView listView = listFragment.getListView();
        int padding = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
        listView.setPadding(padding, 0, padding, 0);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setDivider(getResources().getDrawable(R.drawable.divider));
        listView.setSelector(R.drawable.selector_bg_list_item_common);
        listFragment.setListShownNoAnimation(true);
        listFragment.showRefreshFooter(true);
        // Pull-down refresh is switched off; more comments load only through the last-item
        // listener below.
        listFragment.getPullToRefreshListView().setPullToRefreshEnabled(false);
        listFragment.getPullToRefreshListView().setAdapter(mAdapter);

        listFragment.getPullToRefreshListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // A hidden footer means the last page was reached, and the flag blocks overlapping
                // requests.
                if (listFragment.isRefreshFooterShowing() && !mRefreshingComment) {
                    getCommentList();
                }
            }
        });
        listFragment.getPullToRefreshListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are skipped and the position is shifted into adapter indexes. For
                // example, with one header, position 3 maps to adapter item 2.
                if (position >= listFragment.getListView().getHeaderViewsCount()) {
                    Comment comment = mAdapter.getItem(position - listFragment.getListView().getHeaderViewsCount());
                    mReplyComment = comment;
                    // The hint names the user being replied to, and focus plus the keyboard prompt
                    // for the reply.
                    String text = String.format(getString(R.string.read_trip_reply_to), comment.getCurrentUser().getName());
                    editText.setHint(text);
                    editText.requestFocus();
                    ActivityUtils.showInputMethod(getActivity(), editText);
                }
            }
        });

        getCommentList();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The send container is the only view registered with this listener.
            case R.id.comment_submit_container: {
                BradaLorApplication mParent = (BradaLorApplication) getActivity().getApplication();
                Log.e("CommentVerify", " 号码有吗 " + BradaLorApplication.getCurrentUser().getMobilephone() + ", " + BradaLorApplication.getCurrentUser().getId());
                // Logged-in users without a phone number have to verify one before commenting
                if (BradaLorApplication.getCurrentUser().getMobilephone() == null
                        || TextUtils.isEmpty(BradaLorApplication.getCurrentUser().getMobilephone())
                        && BradaLorApplication.getCurrentUser().getId() != 0){
                    // Verification runs asynchronously, and the comment is sent from the success
                    // callback once a non-empty number is stored on the current user.
                    VerifyEnter.startVerify(getActivity(), BradaLorApplication.getCurrentUser().getId() + "", new VerifyCallBack() {
                        @Override
                        public void verifySuccess(String phone) {
                            if (!TextUtils.isEmpty(phone)) {
                                BradaLorApplication.getCurrentUser().setMobilephone(phone);
                                submitComment();
                            }
                            Toast.makeText(getActivity(), R.string.login_success, Toast.LENGTH_SHORT).show();
                        }


                        @Override
                        public void verifyFailed() {
                            Toast.makeText(getActivity().getApplicationContext(), "验证失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    submitComment();
                }
                break;
            }
        }
    }

    /**
     * Fetches page mCurrentCommentPage for this article, but only when checkAuthorization passes.
     * Otherwise nothing is requested and the flag stays false.
     */
    private void getCommentList() {
        if (BradaLorApplication.checkAuthorization(getActivity(), -1, -1)) {
            mRefreshingComment = true;
            long articleId = getArguments().getLong("id");
            BradaLorClient.getComments(articleId + "", Commentable.CommentableType.Article, mCurrentCommentPage, new ResponseCallback<Comment>() {
                @Override
                public void onSuccess(JSONArray json, List<Comment> response) {
                    super.onSuccess(json, response);
                    // Responses that arrive after the view is gone are dropped.
                    if (listFragment != null && listFragment.getView() != null) {
                        // Page 1 replaces the adapter contents, and later pages are appended.
                        loadComment(response, mCurrentCommentPage != 1);
                        // Fewer than 10 results, or an empty list, is treated as the end. For
                        // example, page 1 with 10 results keeps the footer and moves to page 2. If
                        // page 2 then returns 4, they are appended and the footer is hidden.
                        if (response.size() < 10 || mAdapter.getCount() == 0) {
                            listFragment.showRefreshFooter(false);
                        } else {
                            listFragment.showRefreshFooter(true);
                        }
                        mCurrentCommentPage++;
                        mRefreshingComment = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    super.onFailure(statusCode, error);
                    if (listFragment != null && listFragment.getView() != null) {
                        // On failure the page number is not advanced, so the next attempt asks for
                        // the same page again.
                        listFragment.setListShown(true);
                        mRefreshingComment = false;
                    }
                }
            });
        }
    }

    /**
     * Either appends to the adapter or replaces its contents, then refreshes the list.
     */
    private void loadComment(List<Comment> comments, boolean append) {
        if (append) {
            mAdapter.addAll(comments);
        } else {
            mAdapter.setContents(comments);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the box's text as a comment on the article, or as a reply when mReplyComment is set.
     * Empty text is ignored and text over MAX_LENGTH only shows a warning.
     */
    private void submitComment() {
        String content = editText.getText().toString();
        if (!StringUtils.isEmpty(content)) {
            if (editText.getText().toString().length() > MAX_LENGTH) {
                Toast.makeText(getActivity(), String.format(getString(R.string.input_exceed_max_length), MAX_LENGTH), Toast.LENGTH_SHORT).show();
            } else if (BradaLorApplication.checkAuthorization(getActivity(), 1024, -1)) {
                ActivityUtils.hideInputMethod(getActivity(), editText);
                // Disabling the container blocks repeat taps while the post is pending. Both
                // callbacks turn it back on.
                sendContainer.setEnabled(false);
                long articleId = getArguments().getLong("id");
                // The reply target's remote id is sent as a string, or null for a new top-level
                // comment.
                BradaLorClient.comment(Long.toString(articleId), Commentable.CommentableType.Article, content, mReplyComment == null ? null : (mReplyComment.getRemoteId() + ""), new ResponseCallback<Comment>(getActivity().getApplicationContext()) {
                    @Override
                    public void onSuccess(JSONObject json, Comment response) {
                        super.onSuccess(json, response);
                        if (listFragment != null && listFragment.getView() != null) {
                            editText.setText("");
                            // The server's returned comment is placed first in the list rather
                            // than reloading the pages.
                            mAdapter.addItem(0, response);
                            mAdapter.notifyDataSetChanged();
                            editText.setText(null);
                            sendContainer.setEnabled(true);
                            // The reply target and hint are reset, so the next post is top-level
                            // again.
                            mReplyComment = null;
                            editText.setHint(R.string.comment_content_hint);
                            commentsCount = commentsCount + 1;
                            // Scrolls to the first real item, just past any header rows, so the
                            // new comment is visible.
                            listFragment.getListView().setSelection(listFragment.getListView().getHeaderViewsCount());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        super.onFailure(statusCode, error);
                        if (listFragment != null && listFragment.getView() != null) {
                            Toast.makeText(getActivity().getApplicationContext().getApplicationContext(), R.string.comment_reply_failed, Toast.LENGTH_SHORT).show();
                            sendContainer.setEnabled(true);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_DELETE:
                // Only the delete request code is handled. The stored comment must still be
                // present and authorization must pass.
                if (mCurrentComment != null && BradaLorApplication.checkAuthorization(getActivity(), -1, -1)) {
                    deleteComment(mCurrentComment);
                }

        }
    }

    /**
     * Declining or cancelling leaves mCurrentComment set; the next delete request overwrites it.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onCancelled(int requestCode) {

    }

    /**
     * Asks the server to delete the comment by remote id. On success it removes the same object
     * from the adapter and lowers the total.
     */
    private void deleteComment(final Comment item){
        if (BradaLorApplication.checkAuthorization(getActivity(), -1, -1)) {
            BradaLorClient.deleteComment(item.getRemoteId() + "", new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (listFragment != null && listFragment.getView() != null) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.comment_delete_success, Toast.LENGTH_SHORT).show();
                        mAdapter.removeItem(item);
                        mAdapter.notifyDataSetChanged();
                        mCurrentComment = null;
                        commentsCount = commentsCount - 1;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                    // The pending comment is cleared on failure, so confirming again needs a new
                    // delete request from the adapter.
                    mCurrentComment = null;
                }
            });
        }
    }

    /**
     * Returns the running total kept in commentsCount, not the number of rows loaded in the
     * adapter.
     */
    public int getCommentsCount() {
        return commentsCount;
    }
}
