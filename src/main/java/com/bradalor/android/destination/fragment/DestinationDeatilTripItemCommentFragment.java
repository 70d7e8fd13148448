/*
 * Shows one destination trip entry (author, highlighted description, trip name, strip of note
 * media) as a header above a paged comment list, and lets the user post, reply to and delete
 * comments on that node. Everything is driven by the `content` parcelable read from the arguments.
 * onCreateView builds the input bar and header; onViewCreated then calls initData, which wires
 * header and adapter into the list fragment found by id and loads page 1. Paging state is shared
 * between the list-end listener and the request callbacks, and deletion runs from the adapter's
 * delete listener through a confirm dialog to onPositiveButtonClicked.
 */
package com.bradalor.android.destination.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.GeneralMediaActivity;
import com.bradalor.android.R;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;
import com.bradalor.android.UserActivity;
import com.bradalor.android.adapter.CommentAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.adapter.DestinationTripNoteAdapter;
import com.bradalor.android.frag.PullToRefreshListFragment;
import com.bradalor.android.model.Comment;
import com.bradalor.android.model.DestinationTripContent;
import com.bradalor.android.model.DestinationTripTagNote;
import com.bradalor.android.model.GeneralMediaItem;
import com.bradalor.android.model.User;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.utils.ActivityUtils;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DestinationDeatilTripItemCommentFragment extends Fragment implements View.OnClickListener,ISimpleDialogListener,ISimpleDialogCancelListener{

	/**
	 * The counter turns red at 0 remaining or below, but submitComment rejects only lengths above
	 * this, so exactly 150 characters still posts.
	 */
	private static final int MAX_LENGTH = 150;
	/**
	 * Passed as the dialog's target request code, so onPositiveButtonClicked can tell the delete
	 * confirmation from other dialogs.
	 */
	private static final int REQUEST_CODE_DELETE = 65;
	
	HListView mHListView;
	ImageView avatar;
	TextView name,desc,tripNameView;
	PullToRefreshListFragment fragment;
	TextView commentsCountView;
	DestinationTripContent content;
	View headerView;
	
	EditText editText;
	CommentAdapter mAdapter;
	/**
	 * Next page to request. A successful load increments it, and page 1 replaces the adapter
	 * contents while later pages are appended.
	 */
	int mCurrentCommentPage = 1;
	/**
	 * True while a page request is in flight, so the last-item listener does not start a duplicate
	 * load; both callbacks clear it once the view is still present.
	 */
	boolean mRefreshingComment = false;
	/**
	 * Comment being replied to, set by tapping a row. Its remote id is sent as the parent, and a
	 * successful post clears it.
	 */
	Comment mReplyComment;
	/**
	 * Comment awaiting delete confirmation. The adapter's delete listener sets it, and
	 * deleteComment's callbacks clear it.
	 */
	Comment mCurrentComment;
	int commentsCount;
	
	TextView replySummary;
	View sendBtn,sendContainer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// initData dereferences content and its trip without checks, so the arguments must carry a
		// "data" parcelable that has a trip.
		content = args.getParcelable("data");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.act_comment, null);
		editText = (EditText) v.findViewById(R.id.comment_content);
		sendBtn = v.findViewById(R.id.comment_submit);
		sendContainer = v.findViewById(R.id.comment_submit_container);
		replySummary = (TextView) v.findViewById(R.id.comment_summary);
		// Starts at "0/150" for an empty field.
		String info = editText.getText().length() + "/" + MAX_LENGTH;
		replySummary.setText(info);
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Button state gates both paths: submitComment returns early while the button is
				// disabled, so an empty field cannot be sent from the keyboard either.
				sendBtn.setEnabled(s.length() > 0);
				// Example: 140 characters gives "140/150" in gray, 150 gives 0 remaining and red,
				// 160 gives -10 and stays red.
				int currentAvailableLength = MAX_LENGTH - s.length();
				String info = s.length() + "/" + MAX_LENGTH;
				replySummary.setText(info);
				if (currentAvailableLength <= 0)
					replySummary.setTextColor(getResources().getColor(R.color.font_red_1));
				else
					replySummary.setTextColor(getResources().getColor(R.color.font_gray_1));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Soft-keyboard actions arrive with a null event; for hardware keys only the
				// key-up triggers, so one press submits once, not on both down and up.
				if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
					if (actionId == EditorInfo.IME_ACTION_DONE ||
						actionId == EditorInfo.IME_ACTION_SEND ||
						actionId == EditorInfo.IME_ACTION_GO ||
						actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
						submitComment();
					}
				}
				// Consumes every editor action, including the ones not listed, so the default IME
				// behaviour never runs.
				return true;
			}
		});
		sendContainer.setOnClickListener(this);
		sendBtn.setEnabled(false);
		
		// Inflated here but only attached to the list in initData.
		headerView = inflater.inflate(
				R.layout.destination_detail_trip_item_comment_header, null);
		headerView.findViewById(R.id.des_detail_trip_item_comment_user_layout).setOnClickListener(this);
		
		avatar = (ImageView) headerView
				.findViewById(R.id.des_detail_trip_item_comment_avatar);
		name = (TextView) headerView
				.findViewById(R.id.des_detail_trip_item_comment_user_name);
		desc = (TextView) headerView
				.findViewById(R.id.des_detail_trip_item_comment_desc);
		commentsCountView = (TextView) headerView
				.findViewById(R.id.des_detail_trip_item_comment_comments_count);
		mHListView = (HListView) headerView
				.findViewById(R.id.des_detail_trip_item_comment_gallery);
		mHListView.setDividerWidth(10);
		tripNameView = (TextView) headerView
				.findViewById(R.id.des_detail_trip_item_comment_trip_name);
		// get fragment
		fragment = (PullToRefreshListFragment) getFragmentManager()
				.findFragmentById(R.id.comment_list_fragment);

		tripNameView.setOnClickListener(this);
		return v;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
		// After one second the list is shown even if the first page has not returned yet; the
		// check avoids touching a list fragment whose view is gone.
		getView().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (fragment != null && fragment.getView() != null)
					fragment.setListShown(true);
			}
		}, 1000);
		
	}

	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.des_detail_trip_item_comment_user_layout:
			Intent it = new Intent(
					getActivity().getApplicationContext(),
					UserActivity.class);
			it.putExtra("user", content.getTrip().getUser());
			startActivity(it);
			break;
		case R.id.des_detail_trip_item_comment_trip_name:
			// Opens the trip flow preselecting this entry, identified by its node id and the Node
			// commentable type.
			if (content != null && content.getTrip() != null) {
				Intent tripIntent = new Intent(getActivity(), TripVerticalTrainFlowActivity.class);
				tripIntent.putExtra("trip_id", content.getTrip().getId());
				tripIntent.putExtra("from_server", true);
				tripIntent.putExtra("cover_uri", content.getTrip().getCoverImageUrl());
				tripIntent.putExtra("trip_name", content.getTrip().getName());
				tripIntent.putExtra("default_selection_id", content.getNodeId());
				tripIntent.putExtra("default_selection_type", Commentable.CommentableType.Node.toString());
				startActivity(tripIntent);
			}
			break;
		case R.id.comment_submit_container:
			submitComment();
			break;

		default:
			break;
		}
	}
	
	private void initData(){
		User user = content.getTrip().getUser();
		ImageLoaderUtils.displayPic(user.getImage(), avatar, true, true,
				R.drawable.icon_setting_avatar, new RoundedBitmapDisplayer(10));
		name.setText(user.getName());
		if (TextUtils.isEmpty(content.getDesc())) {
			desc.setVisibility(View.GONE);
		} else {
			desc.setText(processTextStyle(content.getDesc()));
			desc.setVisibility(View.VISIBLE);
		}
		String tripName = content.getTrip().getName();
		if (TextUtils.isEmpty(tripName)) {
			tripNameView.setVisibility(View.GONE);
		} else {
			tripNameView.setText(tripName);
			tripNameView.setVisibility(View.VISIBLE);
		}

		// A null or empty note list hides the strip entirely.
		if (content.getNotes() == null
				|| content.getNotes().size() == 0)
			mHListView.setVisibility(View.GONE);
		else {
			mHListView.setVisibility(View.VISIBLE);
			DestinationTripNoteAdapter adapter = new DestinationTripNoteAdapter(
					getActivity().getApplicationContext(),
					content.getNotes());
			mHListView.setAdapter(adapter);
			mHListView
					.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(
								it.sephiroth.android.library.widget.AdapterView<?> arg0,
								View arg1, int position, long arg3) {
							// Keeps the field in a local because the list built below shadows the
							// name `content`.
							DestinationTripContent tc = content;
							int count = tc.getNotes().size();
							// Tapping a note that has a video shows a warning instead of opening
							// the viewer; a position outside the note list skips the check and
							// opens the viewer anyway.
							if (position <= count - 1) {
								DestinationTripTagNote tempNote = (DestinationTripTagNote) tc
										.getNotes().get(position);
								if (tempNote != null
										&& tempNote.getVideoUrl() != null) {
									Toast.makeText(
											getActivity()
													.getApplicationContext(),
											R.string.video_warning_tip,
											Toast.LENGTH_SHORT).show();
									return;
								}
							}
							// Builds one media item for every note, not only the tapped one, and
							// passes the tapped position so the viewer can start on that item.
							ArrayList<GeneralMediaItem> content = new ArrayList<GeneralMediaItem>();
							for (int i = 0; i < count; i++) {
								DestinationTripTagNote note = (DestinationTripTagNote) tc
										.getNotes().get(i);
								GeneralMediaItem item = new GeneralMediaItem();
								item.commentsCount = note.getCommentsCount();
								item.currentUserComment = note
										.getCurrentUserComment();
								item.noteId = note.getId();
								item.imageUrl = note.getPhotoUrl();
								item.videoUrl = note.getVideoUrl();
								item.desc = note.getDesc();
								item.tripId = tc.getTrip().getId();
								item.tripName = tc.getTrip().getName();
								content.add(item);
							}
							Intent it = new Intent(getActivity(),
									GeneralMediaActivity.class);
							it.putExtra("data", content);
							it.putExtra("position", position);
							startActivity(it);
							getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					});
		}
		
        // Starts with no rows; getCommentList fills it.
        mAdapter = new CommentAdapter(getActivity(), null, null);
        mAdapter.setOnDeleteCommentListener(new CommentAdapter.OnDeleteCommentListener() {
			@Override
			public void onDeleteComment(Comment comment) {
				mCurrentComment = comment;
				
				// Targeting this fragment with REQUEST_CODE_DELETE routes the button result back
				// to onPositiveButtonClicked.
				SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
					.setTitle(R.string.app_name)
					.setMessage(R.string.comment_delete_confirm)
					.setPositiveButtonText(R.string.delete)
					.setNegativeButtonText(R.string.cancel)
					.setTargetFragment(DestinationDeatilTripItemCommentFragment.this, REQUEST_CODE_DELETE)
					.setTag("save-tag")
					.show();
			}
        });
        mAdapter.setOnAvatarClickListener(new CommentAdapter.OnAvatarClickListener() {
			@Override
			public void onAvatarClick(Comment comment) {
				// start user activity
				Intent it = new Intent(getActivity(), UserActivity.class);
				it.putExtra("user", comment.getCurrentUser());
				startActivity(it);
			}
        });
        // Android ListView before API 19 requires headers to be added before the adapter is set,
        // so this order must be kept.
        fragment.getPullToRefreshListView().getRefreshableView().addHeaderView(headerView);
        fragment.getPullToRefreshListView().setAdapter(mAdapter);
        fragment.getListView().setHeaderDividersEnabled(false);
        
        fragment.getListView().setDivider(getResources().getDrawable(R.drawable.divider));
        
        // Pull-down refresh is off; new pages come only from the last-item listener below.
        fragment.getPullToRefreshListView().setPullToRefreshEnabled(false);
        fragment.getPullToRefreshListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Loads the next page only if the previous response left the footer visible and no
				// request is running.
				if (fragment.isRefreshFooterShowing() && !mRefreshingComment) {
					getCommentList();
				}
			}
		});
		fragment.getPullToRefreshListView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				// only comment rows, not the header views
				if (position >= fragment.getListView().getHeaderViewsCount() && position < (fragment.getListView().getHeaderViewsCount() + mAdapter.getCount())) {
					Comment comment = mAdapter.getItem(position - fragment.getListView().getHeaderViewsCount());
					mReplyComment = comment;
					// The hint names the author being replied to, for example "reply to Anna",
					// until a post succeeds.
					String text = String.format(getString(R.string.read_trip_reply_to), comment.getCurrentUser().getName());
					editText.setHint(text);
					
					editText.requestFocus();
					ActivityUtils.showInputMethod(getActivity(), editText);
				}
			}
		});
        
        getCommentList();
	}
	/**
	 * Bolds each #…# span and renders the result as HTML. Example: "see #Paris# now" becomes "see
	 * <b>#Paris#</b> now". A lone # or an empty "##" is left plain, and any other markup in the
	 * text is interpreted too.
	 */
	private Spanned processTextStyle(String content) {
		if (content == null)
			return null;
		String desRegex = "#[^#]+#";
		content = content.replaceAll(desRegex, "<b>$0</b>");
		return Html.fromHtml(content);
	}
	private void getCommentList() {
		mRefreshingComment = true;
		long id = content.getNodeId();
		BradaLorClient.getComments("" + id, Commentable.CommentableType.Node, mCurrentCommentPage, new ResponseCallback<Comment>() {

			@Override
			public void onSuccess(JSONArray json, List<Comment> response) {
				super.onSuccess(json, response);
				// A response arriving after the list fragment's view is gone is dropped.
				if (fragment == null || fragment.getView() == null) {
					return;
				}
				// append result
				if (mCurrentCommentPage > 1) {
					mAdapter.addAll(response);
				} else {
					mAdapter.setContents(response);
				}
				
				mAdapter.notifyDataSetChanged();
				fragment.setListShown(true);
				fragment.getPullToRefreshListView().onRefreshComplete();
                // Treats 10 or more items as a full page. A final page of exactly 10 still shows
                // the footer, and the next empty response hides it.
                if (response.size() >= 10 && mAdapter.getCount() != 0) {
                    fragment.showRefreshFooter(true);
                } else {
                    fragment.showRefreshFooter(false);
                }
                // Advances only on success; on failure the page number stays, so the next trigger
                // retries the same page.
                mCurrentCommentPage++;
                mRefreshingComment = false;
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				
				if (fragment == null || fragment.getView() == null) {
					return;
				}
				fragment.setListShown(true);
				fragment.getPullToRefreshListView().onRefreshComplete();
				
				mRefreshingComment = false;
			}
			
		});
	}
	private void submitComment() {
		String text = editText.getText().toString();
		// Because the button is disabled while a post is in flight, this check also blocks double
		// submission from the keyboard.
		if (TextUtils.isEmpty(text) || !sendBtn.isEnabled())
			return;

		if (text.length() > MAX_LENGTH) {
			Toast.makeText(getActivity().getApplicationContext(), 
					String.format(getString(R.string.input_exceed_max_length), MAX_LENGTH), Toast.LENGTH_SHORT).show();
			return;
		}

		ActivityUtils.hideInputMethod(getActivity(), editText);
		
		sendBtn.setEnabled(false);
		// The parent id is null for a top-level comment and the reply target's remote id
		// otherwise.
		BradaLorClient.comment("" + content.getNodeId(), Commentable.CommentableType.Node, text, 
				mReplyComment == null ? null : "" + mReplyComment.getRemoteId(), new ResponseCallback<Comment>() {

					// Only calls super; the single-object overload below handles the posted
					// comment.
					@Override
					public void onSuccess(JSONArray json, List<Comment> response) {
						super.onSuccess(json, response);
					}

					@Override
					public void onSuccess(JSONObject json, Comment response) {
						super.onSuccess(json, response);
						if (fragment == null || fragment.getView() == null) {
							return;
						}
						
						// The new comment goes to the top of the list regardless of which page it
						// belongs to on the server.
						mAdapter.addItem(0, response);
						mAdapter.notifyDataSetChanged();
						editText.setText(null);
						sendBtn.setEnabled(true);
						mReplyComment = null;
						editText.setHint(R.string.comment_content_hint);
						commentsCount ++;
						// Scrolls so the first comment row sits below an offset equal to the
						// measured count label height plus the default padding.
						fragment.getListView().setSelectionFromTop(fragment.getListView().getHeaderViewsCount(),
								commentsCountView.getMeasuredHeight() + getResources().getDimensionPixelSize(R.dimen.default_content_padding));
					}

					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						if (fragment == null || fragment.getView() == null) {
							return;
						}
						Toast.makeText(getActivity().getApplicationContext(), R.string.comment_reply_failed, Toast.LENGTH_SHORT).show();
						// Text and reply target are kept, so the user can resend after the failure
						// toast.
						sendBtn.setEnabled(true);
					}
					
				});
	}
	
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		if (requestCode == REQUEST_CODE_DELETE) {
			if (mCurrentComment == null) {
				return;
			}
			
			// Checked here before deleteComment, which checks authorization again itself.
			if (!BradaLorApplication.checkAuthorization(getActivity(), -1, -1)) {
				return;
			}
			deleteComment(mCurrentComment);
		}
	}
	
	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}
	
	@Override
	public void onCancelled(int requestCode) {
	}
	
	private void deleteComment(final Comment item) {
		if (!BradaLorApplication.checkAuthorization(getActivity(), -1, -1)) {
			return;
		}
		
		BradaLorClient.deleteComment("" + item.getRemoteId(), new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				// The toast needs an attached activity, but the row is removed from the adapter
				// either way.
				if (getActivity() != null)
					Toast.makeText(getActivity().getApplicationContext(), R.string.comment_delete_success, Toast.LENGTH_SHORT).show();
				
				mAdapter.removeItem(item);
				mAdapter.notifyDataSetChanged();
				
				mCurrentComment = null;
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				// A failed delete clears the pending comment without a message, so retrying means
				// reopening the dialog from the row.
				mCurrentComment = null;
			}
		});
	}
	
}
