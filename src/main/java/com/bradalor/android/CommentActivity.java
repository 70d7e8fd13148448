package com.bradalor.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.adapter.CommentAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;
import com.bradalor.android.frag.PullToRefreshListFragment;
import com.bradalor.android.model.Comment;
import com.bradalor.android.model.DestinationTripTagNote;
import com.bradalor.android.model.Memo;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Tip;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.utils.ActivityUtils;
import com.bradalor.android.utils.CurrencyUtils;
import com.bradalor.android.utils.DateUtils;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.bradalor.android.verify.VerifyCallBack;
import com.bradalor.android.verify.VerifyEnter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one commentable item as a list header above its paged comments, and lets the user post,
 * reply to and delete comments. The updated comment count, and the trip once it has changed, go
 * back to the caller as the activity result.
 */
public class CommentActivity extends BaseBackActivity implements View.OnClickListener, ISimpleDialogListener, ISimpleDialogCancelListener {

    /**
     * The 150-character limit is checked only by the counter colour and by sendCommentRequest.
     * Typing past it is not blocked.
     */
    private static final int MAX_LENGTH = 150;
    /**
     * Tags the delete confirmation dialog so onPositiveButtonClicked can tell it apart from other
     * dialogs.
     */
    private static final int REQUEST_CODE_DELETE = 65;
	Commentable.CommentableType commentType;
	String objId;
	String desc;
	String imgUrl;
	int commentsCount;
	CommentAdapter mCommentAdapter;
	ViewHolder holder;
	View footerView;
	boolean footerShowing;
	/**
	 * Pages start at 1. Each successful load advances the page, and page 1 replaces the list
	 * instead of appending to it.
	 */
	int mCurrentCommentPage = 1;
	boolean mRefreshingComment = false;
	boolean moveToCommentCount = true;
	Trip mTrip;

	Handler mHandler = new Handler();
	Commentable mCommentable;
	boolean mTripChanged = false;

    Comment mCurrentComment;
    Comment mReplyComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_comment);

		holder = new ViewHolder();
		
		holder.commentSend = findViewById(R.id.comment_submit);
		holder.commentContainer = findViewById(R.id.comment_submit_container);
		holder.commentContent = (EditText) findViewById(R.id.comment_content);
        holder.commentSummary = (TextView)findViewById(R.id.comment_summary);
		holder.commentListFrag =  (PullToRefreshListFragment) getSupportFragmentManager().findFragmentById(R.id.comment_list_fragment);
		// The layout must contain this fragment, because its list view is used straight away.
		holder.commentList = holder.commentListFrag.getListView();
        View header = getLayoutInflater().inflate(R.layout.comment_listview_header, null);
        holder.img = (HeightFollowWidthImageViewNoProgress)header.findViewById(R.id.comment_header_img);
        holder.desc = (TextView)header.findViewById(R.id.comment_header_desc);
        holder.nodeContainer = header.findViewById(R.id.comment_header_node_container);
        holder.nodeIcon = (ImageView)header.findViewById(R.id.comment_header_node_icon);
        holder.nodeName = (TextView)header.findViewById(R.id.comment_header_node_name);
        holder.nodeSummary = (TextView)header.findViewById(R.id.comment_header_node_summary);
        holder.nodeRate = (RatingBar)header.findViewById(R.id.comment_header_node_rate);
        holder.hazyLayer = header.findViewById(R.id.comment_header_hazy_layer);
        holder.tripTitleContainer = header.findViewById(R.id.comment_header_trip_title_container);
        holder.tripTitle = (TextView)header.findViewById(R.id.comment_header_trip_name);
        holder.tripSummary = (TextView)header.findViewById(R.id.comment_header_trip_summary);
        holder.commentsCount = (TextView)header.findViewById(R.id.comment_header_comments_count);
        holder.headerDivider = header.findViewById(R.id.comment_header_comments_title_divider);
        holder.commentListFrag.showRefreshFooter(true);
        // Pull-to-refresh stays off. More pages load only through the last-item-visible listener.
        holder.commentListFrag.getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
        holder.commentListFrag.setListShownNoAnimation(true);
        holder.commentList.setHeaderDividersEnabled(false);
        holder.commentList.setFooterDividersEnabled(false);
        holder.commentList.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        int padding = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
        holder.commentList.setPadding(padding, 0, padding, 0);
        holder.commentList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        holder.commentList.setDivider(getResources().getDrawable(R.drawable.divider));
        holder.commentList.setSelector(R.drawable.selector_bg_list_item_common);

        Intent intent = getIntent();
        String tripStr = intent.getStringExtra("trip");
        try {
            // If the JSON is missing or cannot be parsed, mTrip stays null. When
            // "commentable_is_trip" is set, mCommentable is then null too and every field falls
            // back to the intent extras.
            mTrip = GsonHelper.getGsonInstance().fromJson(tripStr, Trip.class);
        } catch(Exception e) {
            e.printStackTrace();
        }
        boolean isTrip = intent.getBooleanExtra("commentable_is_trip", false);
        if(isTrip) {
            mCommentable = mTrip;
        } else {
            mCommentable = (Commentable) intent.getParcelableExtra("commentable");
        }
        if(null != mCommentable) {
            commentsCount = mCommentable.getCommentsCount();
            // A null id becomes an empty string, so requests still go out with an empty object id.
            objId = mCommentable.getCommentableId() == null ? "" : mCommentable.getCommentableId() + "";
            commentType = mCommentable.getCommentableType();
        }

        float ratio =0;
        if(mCommentable instanceof Trip) {
            imgUrl = ((Trip)mCommentable).getFrontCoverPhotoUrl();
            if(!ImageLoaderUtils.isHttpPath(imgUrl)) {
                imgUrl = "file://" + imgUrl;
            }
            if(ImageLoaderUtils.isHttpPath(imgUrl) && !imgUrl.endsWith("-600x400")) {
                imgUrl += "-600x400";
            }
            ratio = 1.67f;
        } else if(mCommentable instanceof Node) {
            Node node = (Node)mCommentable;
            holder.nodeContainer.setVisibility(View.VISIBLE);
            holder.img.setVisibility(View.GONE);
            holder.nodeIcon.setImageResource(TripHelper.getNodeTypeIconRes96(node.getEntryType(), node.getAttractionType(),
                    (node.getUserEntry() == null ? false : node.getUserEntry())));
            holder.nodeName.setText(node.getEntryName());
            // The rating is set only for a positive score. Otherwise the bar keeps its layout
            // value.
            if(null != node.getScore() && node.getScore() > 0) {
                holder.nodeRate.setRating(node.getScore());
            }
            Memo m = node.getCurrentMemo();
            if(m != null) {
                StringBuilder sb = new StringBuilder();
                boolean showCost = (!TextUtils.isEmpty(m.getPriceAmount()) && (!TextUtils.isEmpty(m.getPriceCurrency())));
                boolean showTime = (!TextUtils.isEmpty(m.getTime()) && (!TextUtils.isEmpty(m.getTimeUnit())));
                if(showCost) {
                    String cost = getString(R.string.read_trip_item_ticket);
                    // Restaurants and activities use the per-person price label and everything
                    // else uses the ticket label. Entry type and attraction type are both compared
                    // case-insensitively.
                    if("Restaurant".equalsIgnoreCase(node.getEntryType()) || "restaurant".equalsIgnoreCase(node.getAttractionType())) {
                        cost = getString(R.string.read_trip_item_per_cose);
                    } else if("Activity".equalsIgnoreCase(node.getEntryType()) || "activity".equalsIgnoreCase(node.getAttractionType())) {
                        cost = getString(R.string.read_trip_item_per_cose);
                    }
                    sb.append(String.format(cost, m.getPriceAmount() + CurrencyUtils.getCurrencyShortname(this, m.getPriceCurrency())));
                }
                // The separator appears only when both the cost part and the time part are shown.
                if(showCost && showTime) {
                    sb.append(" | ");
                }
                if(showTime) {
                    String[] timeUnits = getResources().getStringArray(R.array.time_unit_value);
                    String[] timeUnitTxts = getResources().getStringArray(R.array.time_unit_text);
                    // The unit code is looked up by position in time_unit_value, and its display
                    // text is taken from the same index in time_unit_text. The two arrays must
                    // stay in the same order.
                    int idx = Arrays.asList(timeUnits).indexOf(m.getTimeUnit());
                    String timeU = timeUnitTxts[idx];
                    sb.append(String.format(getString(R.string.read_trip_item_time), m.getTime() + timeU));
                }
                String result = sb.toString();
                // A result of only whitespace hides the summary line.
                if(!"".equals(result.trim())) {
                    holder.nodeSummary.setText(result);
                    holder.nodeSummary.setVisibility(View.VISIBLE);
                } else {
                    holder.nodeSummary.setVisibility(View.GONE);
                }
            }
            desc = node.getComment();
        } else if(mCommentable instanceof Note) {
            desc = ((Note) mCommentable).getDescription();
            if(((Note) mCommentable).getCurrentPhoto() != null) {
                // A local photo is preferred. A remote URL gets "-display" appended. The ratio is
                // width over height, so 800x600 gives about 1.33.
                if(((Note) mCommentable).getCurrentPhoto().getLocalUrl() != null) {
                    imgUrl = ((Note) mCommentable).getCurrentPhoto().getLocalUrl();
                } else {
                    imgUrl = (((Note) mCommentable).getCurrentPhoto().getUrl() + "-display");
                }
                ratio = ((Note) mCommentable).getCurrentPhoto().getImageWidth() * 1.0f / ((Note) mCommentable).getCurrentPhoto().getImageHeight();
            } else if(((Note) mCommentable).getCurrentVideo() != null) {
                // The query string asks the server for a still JPEG frame from the video, 800
                // pixels wide, for use as the header image.
                imgUrl = ((Note) mCommentable).getCurrentVideo().getUrl() + "?vframe/jpg/offset/0/w/800/rotate/auto";
                ratio = ((Note) mCommentable).getCurrentVideo().getVideoWidth() * 1.0f / ((Note) mCommentable).getCurrentVideo().getVideoHeight();
            }
        } else if(mCommentable instanceof Tip) {
            Tip tip = (Tip) mCommentable;
            desc = "";
            // Tip texts are joined with a blank line between them and none after the last, so "a",
            // "b", "c" become "a\n\nb\n\nc".
            for(int i = 0; i < tip.getCurrentTipTextList().size(); i++) {
                desc += tip.getCurrentTipTextList().get(i).getText();
                if(!(i == tip.getCurrentTipTextList().size() - 1)) desc += "\n\n";
            }
        } else if(mCommentable instanceof DestinationTripTagNote) {
            imgUrl = ((DestinationTripTagNote) mCommentable).getPhotoUrl();
            desc = ((DestinationTripTagNote) mCommentable).getDesc();
            ratio = ((DestinationTripTagNote) mCommentable).getWidth() * 1.0f / ((DestinationTripTagNote) mCommentable).getHeight();
        } else {
            // An absent commentable, or one of another type, takes everything from the plain
            // extras. This overwrites any count, id or type read above.
            imgUrl = intent.getStringExtra("image_url");
            desc = intent.getStringExtra("desc");
            commentsCount = intent.getIntExtra("comments_count", 0);
            objId = intent.getStringExtra("obj_id");
            commentType = Commentable.CommentableType.getCommentType(intent.getStringExtra("comment_type"));
        }
        if(mCommentable instanceof Trip) {
            Trip item = (Trip) mCommentable;
            String name = item.getName();
            // A trip in a series shows its 1-based position, so serial position 0 is rendered as
            // "(1)".
            if(null != item.getSerialId() && item.getSerialId() > 0) {
                name += String.format("(%d)", item.getSerialPosition() + 1);
            }
            holder.tripTitle.setText(name);
            int photos = ((null == item.getPhotosCount()) ? 0 : item.getPhotosCount());
            int day = DateUtils.daysBetween(item.getStartDate(), item.getEndDate());
            // With no start or end date, the day count is the number of trip days instead.
            if(item.getStartDate() == null && item.getEndDate() == null) {
                day = (item.getCurrentTripDayList() == null ? 0 : item.getCurrentTripDayList().size());
            }
            String startDateTxt = (item.getStartDate() == null ? "" : DateUtils.longString(this, item.getStartDate()) + " | ");
            holder.tripSummary.setText(String.format(getString(R.string.user_home_list_trip_infos), startDateTxt, day, photos));
            holder.hazyLayer.setVisibility(View.VISIBLE);
            holder.tripTitleContainer.setVisibility(View.VISIBLE);
            holder.commentList.addHeaderView(header);
        } else {
            holder.hazyLayer.setVisibility(View.GONE);
            holder.tripTitleContainer.setVisibility(View.GONE);
            // The header is attached in both branches. It must be added before
            // setListAdapter, because older Android versions reject addHeaderView after an adapter
            // is set.
            holder.commentList.addHeaderView(header);
            if(TextUtils.isEmpty(imgUrl)) {
                holder.img.setVisibility(View.GONE);
            } else {
                if(ratio > 0) {
                    holder.img.setResizeEnable(true);
                    holder.img.setWHRatio(ratio);
                } else {
                    holder.img.setResizeEnable(false);
                }
                final ImageView img = holder.img;
                ImageLoaderUtils.displayPic(imgUrl, img, true, true, true, Bitmap.Config.RGB_565, new FadeInBitmapDisplayer(100), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                }, false);
            }
            if(TextUtils.isEmpty(desc)) {
                holder.desc.setVisibility(View.GONE);
            } else {
                holder.desc.setText(desc);
            }
        }
        holder.commentsCount.setText(String.format(getString(R.string.comment_comments), commentsCount));
        String com = holder.commentContent.getText().length() + "/" + MAX_LENGTH;
        holder.commentSummary.setText(com);
        holder.commentContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the send view's enabled state tracks the text. The click listener sits on
                // the container, and sendCommentRequest checks for empty text itself.
                holder.commentSend.setEnabled(s.length() > 0);
                int getCount = MAX_LENGTH-s.length();
                String com = s.length() + "/" + MAX_LENGTH;
                holder.commentSummary.setText(com);
                // The counter turns red once 150 or more characters are typed. At exactly 150 the
                // text can still be sent.
                if (getCount<=0) {
                    holder.commentSummary.setTextColor(getResources().getColor(R.color.font_red_1));
                }else {
                    holder.commentSummary.setTextColor(getResources().getColor(R.color.font_gray_1));
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
		holder.commentContent.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
		    @Override 
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
		        // Soft-keyboard actions arrive with a null event. A hardware Enter arrives as DOWN
		        // and then UP, and only the UP sends, so one press posts once. Returning true
		        // keeps the keyboard from handling the action itself.
		        if(event == null || event.getAction() == KeyEvent.ACTION_UP) {
		        	if(actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE 
		        			||  actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
		        		onClick(holder.commentContainer);
		        	}
		        }
		        return true; 
		    } 
		});
        holder.commentContainer.setOnClickListener(this);
        holder.commentSend.setEnabled(false);
        // mTrip may be null here. Comment previews are switched on only when a trip exists.
        mCommentAdapter = new CommentAdapter(this, mTrip, null);
        mCommentAdapter.setOnDeleteCommentListener(new CommentAdapter.OnDeleteCommentListener() {
            @Override
            public void onDeleteComment(Comment comment) {
                // The comment stays in this field while the dialog is open, so the positive button
                // knows which comment to delete.
                mCurrentComment = comment;
                SimpleDialogFragment.createBuilder(CommentActivity.this, getSupportFragmentManager())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.comment_delete_confirm)
                        .setPositiveButtonText(R.string.delete)
                        .setNegativeButtonText(R.string.cancel)
                        .setRequestCode(REQUEST_CODE_DELETE)
                        .setTag("save-tag")
                        .show();
            }
        });
        mCommentAdapter.setOnAvatarClickListener(new CommentAdapter.OnAvatarClickListener() {
            @Override
            public void onAvatarClick(Comment comment) {
                Intent intent = new Intent(CommentActivity.this, UserActivity.class);
                intent.putExtra("user", comment.getCurrentUser());
                startActivity(intent);
            }
        });
        if(null != mTrip) {
            mCommentAdapter.setShowPreview(true);
            mCommentAdapter.setOnCommentPreviewClickListener(new CommentAdapter.OnCommentPreviewClickListener() {
                @Override
                public void onCommentPreviewClick(Commentable commentable) {
                    // Tapping a preview returns that item as "locate_item" and closes the screen.
                    applyResult(commentable);
                    finish();
                }
            });
        }
        holder.commentListFrag.getPullToRefreshListView().setMode(PullToRefreshBase.Mode.DISABLED);
		holder.commentListFrag.setListAdapter(mCommentAdapter);
        holder.commentListFrag.getPullToRefreshListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header rows. With one header, position 1 maps to adapter
                // item 0, and taps on the header are ignored.
                if(position >= holder.commentList.getHeaderViewsCount()) {
                    Comment item = mCommentAdapter.getItem(position - holder.commentListFrag.getListView().getHeaderViewsCount());
                    // The reply target is set even when the user name is missing. In that case
                    // only the hint and the keyboard are skipped.
                    mReplyComment = item;
                    if(null != item && null != item.getCurrentUser() && null != item.getCurrentUser().getName()) {
                        String text = String.format(getString(R.string.read_trip_reply_to), item.getCurrentUser().getName());
                        holder.commentContent.setHint(text);
                        holder.commentContent.requestFocus();
                        ActivityUtils.showInputMethod(CommentActivity.this, holder.commentContent);
                    }
                }
            }
        });
		holder.commentListFrag.getPullToRefreshListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The footer and the in-flight flag together keep one page request at a time and
				// stop paging after the last page.
				if(holder.commentListFrag.isRefreshFooterShowing() && !mRefreshingComment) {
					refreshComments();
				}
			}
		});
		refreshComments();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_submit_container:
            BradaLorApplication application = (BradaLorApplication) getApplication();
            Log.e("tester1"," 号码有吗 " + application.getCurrentUser().getMobilephone() + ", " + application.getCurrentUser().getId());
            // Users without a bound phone number have to verify one before commenting
            if (application.getCurrentUser().getMobilephone() == null || TextUtils.isEmpty(application.getCurrentUser().getMobilephone()) && !(application.getCurrentUser().getId() == 0)) {
                VerifyEnter.startVerify(this, application.getCurrentUser().getId() + "", new VerifyCallBack() {
                    @Override
                    public void verifySuccess(String phoneNum) {
                        // The comment is sent only if verification returns a number. The success
                        // toast is shown either way.
                        if(!TextUtils.isEmpty(phoneNum)) {
                            application.getCurrentUser().setMobilephone(phoneNum);
                            sendCommentRequest();
                        }
                        Toast.makeText(getApplicationContext(), R.string.login_success, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void verifyFailed() {
                        Toast.makeText(getApplicationContext(), "验证失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }else {
                sendCommentRequest();
            }

			break;
		default:
			break;
		}
	}
	
	private void applyResult(Commentable item) {
		Intent intent = new Intent();
		// "locate_item" is added only for a Parcelable item. onBackPressed passes null, so it is
		// omitted there.
		if(null != item && item instanceof Parcelable) {
			intent.putExtra("locate_item", (Parcelable)item);	
		}
		intent.putExtra("comments_count", commentsCount);
		// The trip is serialized back only after a comment has been posted.
		if(mTripChanged && mTrip != null) {
			intent.putExtra("trip", GsonHelper.getGsonInstance().toJson(mTrip));
		}
		setResult(RESULT_OK, intent);
	}
	
	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed() finishes the activity.
		applyResult(null);
		super.onBackPressed();
	}
	
	private void sendCommentRequest() {
		String content = holder.commentContent.getText().toString();
		if(!TextUtils.isEmpty(content)) {
            // Text over 150 characters is rejected with a toast, and the text is kept for editing.
            if(content.length() > MAX_LENGTH) {
                Toast.makeText(this, String.format(getString(R.string.input_exceed_max_length), MAX_LENGTH), Toast.LENGTH_SHORT).show();
            } else {
                // The field is cleared before any response arrives. Disabling the container blocks
                // a second submit until either callback re-enables it.
                ActivityUtils.hideInputMethod(this, holder.commentContent);
                holder.commentContent.setHint(null);
                holder.commentContent.setText(null);
                holder.commentContainer.setEnabled(false);
                // The timestamp key lets each callback remove its own handle from requests.
                final Long reqkey = System.currentTimeMillis();
                // A null reply id posts a top-level comment. Otherwise the remote id is sent as a
                // string.
                RequestHandle req = BradaLorClient.comment(objId, commentType, content, mReplyComment != null ? (mReplyComment.getRemoteId() + "") : null, new ResponseCallback<Comment>(getApplicationContext()) {
                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        super.onFailure(statusCode, error);
                        requests.remove(reqkey);
                        holder.commentContainer.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(JSONObject json, Comment response) {
                        super.onSuccess(json, response);
                        requests.remove(reqkey);
                        holder.commentContainer.setEnabled(true);
                        // The new comment is inserted at position 0 and the count label is updated
                        // locally, without reloading the list.
                        mCommentAdapter.addItem(0, response);
                        mCommentAdapter.notifyDataSetChanged();
                        commentsCount++;
                        holder.commentsCount.setText(String.format(getString(R.string.comment_comments), commentsCount));
                        holder.headerDivider.setVisibility(View.VISIBLE);
                        if (mCommentable != null) {
                            mCommentable.setCommentsCount(Math.max(0, commentsCount));
                            if (mTrip != null) {
                                // When the reply targets a comment on a note in this trip, that
                                // note's own count is raised too. A null count counts as 0, and id
                                // 0 never matches.
                                if (mReplyComment != null && Commentable.CommentableType.Note.toString().equalsIgnoreCase(mReplyComment.getCommentableType())) {
                                    List<Note> notes = TripHelper.getNoteList(mTrip);
                                    for (int i = 0; i < notes.size(); i++) {
                                        Note note = notes.get(i);
                                        if (mReplyComment.getCommentableId() != null && mReplyComment.getCommentableId() != 0 && mReplyComment.getCommentableId().equals(note.getRemoteId())) {
                                            int count = (note.getCommentsCount() == null ? 0 : note.getCommentsCount());
                                            note.setCommentsCount(++count);
                                        }
                                    }
                                }
                                // The trip is written to the local database only when it has a
                                // non-zero local id.
                                if (mTrip.getId() != null && mTrip.getId() != 0) {
                                    ((BradaLorApplication) getApplication()).getDaoSession().update(mTrip);
                                }
                            }
                        }
                        mTripChanged = true;
                        // Reply mode ends after a successful post, and the default hint comes
                        // back.
                        mReplyComment = null;
                        holder.commentContent.setHint(R.string.comment_content_hint);
                        holder.commentContent.setText(null);
                        // Scrolls to the first comment just below the headers, offset by the count
                        // label's height plus the small padding.
                        holder.commentList.setSelectionFromTop(holder.commentList.getHeaderViewsCount(),
                                holder.commentsCount.getMeasuredHeight() + getResources().getDimensionPixelSize(R.dimen.default_padding_small));
                    }
                });
                requests.put(reqkey, req);
            }
		}
	}
	private void refreshComments() {
		mRefreshingComment = true;
		final Long reqkey = System.currentTimeMillis();
		RequestHandle req = BradaLorClient.getComments(objId, commentType, mCurrentCommentPage, new ResponseCallback<Comment>(getApplicationContext()) {
			@Override
			public void onSuccess(JSONArray json, List<Comment> response) {
				super.onSuccess(json, response);
                requests.remove(reqkey);
				// Callbacks that arrive after the fragment's view is gone change nothing.
				if(holder.commentListFrag != null && holder.commentListFrag.getView() != null) {
					try {
						loadComment(response, !(mCurrentCommentPage == 1), false);
                        // A page with fewer than 10 comments, or an empty list, is treated as the
                        // last page and hides the footer.
                        if(response.size() < 10 || mCommentAdapter.getCount() == 0) {
                            holder.commentListFrag.showRefreshFooter(false);
                        } else {
                            holder.commentListFrag.showRefreshFooter(true);
                        }
					} catch(Exception e) {
						e.printStackTrace();
					}
					// The page advances even if loading the response threw.
					mCurrentCommentPage++;
					mRefreshingComment = false;
				}
			}
			
			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
                requests.remove(reqkey);
				if(holder.commentListFrag != null && holder.commentListFrag.getView() != null) {
					mRefreshingComment = false;
				}
			}
		});
        requests.put(reqkey, req);
	}
	private void loadComment(List<Comment> comments, boolean addToExist, boolean showPreview) {
		if(addToExist) {
			mCommentAdapter.addAll(comments);
		} else {
			mCommentAdapter.setContents(comments);
            if(mCommentAdapter.getCount() > 0) {
                holder.headerDivider.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the divider's space, so the header height does not jump when the
                // first comment arrives.
                holder.headerDivider.setVisibility(View.INVISIBLE);
            }
		}
		mCommentAdapter.notifyDataSetChanged();
	}
	class ViewHolder {
		View commentSend;
		View commentContainer;
		EditText commentContent;
        TextView commentSummary;
        PullToRefreshListFragment commentListFrag;
		ListView commentList;
		HeightFollowWidthImageViewNoProgress img;
        TextView desc;
        View nodeContainer;
        ImageView nodeIcon;
        TextView nodeName;
        TextView nodeSummary;
        RatingBar nodeRate;
        View hazyLayer;
        TextView tripTitle;
        TextView tripSummary;
        View tripTitleContainer;
        TextView commentsCount;
        View headerDivider;
	}
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Deletion needs a pending comment and a passing authorization check.
        if(requestCode == REQUEST_CODE_DELETE && mCurrentComment != null && BradaLorApplication.checkAuthorization(this, -1, -1)) {
            final Long reqkey = System.currentTimeMillis();
            RequestHandle req = BradaLorClient.deleteComment(mCurrentComment.getRemoteId() + "", new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    requests.remove(reqkey);
                    if(holder.commentListFrag != null && holder.commentListFrag.getView() != null) {
                        Toast.makeText(CommentActivity.this, R.string.comment_delete_success, Toast.LENGTH_SHORT).show();
                        mCommentAdapter.removeItem(mCurrentComment);
                        mCommentAdapter.notifyDataSetChanged();
                        mCurrentComment = null;
                        commentsCount--;
                        holder.commentsCount.setText(String.format(getString(R.string.comment_comments), commentsCount));
                        if(mCommentable != null) {
                            // The stored count is clamped at 0.
                            mCommentable.setCommentsCount(Math.max(0, commentsCount));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    // A failed delete drops the pending comment, so the user must start the delete
                    // again.
                    mCurrentComment = null;
                }
            });
            requests.put(reqkey, req);
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    @Override
    public void onCancelled(int requestCode) {

    }
}
