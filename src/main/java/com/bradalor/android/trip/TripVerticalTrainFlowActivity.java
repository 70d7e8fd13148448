/*
 * Shows one trip as a horizontal flow of notes with a full-screen photo pager, a node grid, a
 * comment panel and a route map, loading the trip from the local database or from the server, with
 * cached JSON used when the request fails. onCreate reads the intent and calls loadData, which may
 * first ask for a password and then calls reallyLoadTripData, which binds three adapters that all
 * read mTrip. Bottom panels slide in through showDownView and slide out through hideDownView, and
 * a back press closes the map, then the gallery, then the grid, then the comments. Photo caching
 * runs a producer and a consumer on an executor over a bounded queue; each task is handed to the
 * main-thread handler, and finishTask advances the circular progress until checkProgress marks the
 * download finished. Audio notes share one MediaPlayer, and a MediaObserver thread polls its
 * position into the current progress bar.
 */
package com.bradalor.android.trip;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.R;
import com.bradalor.android.ShareActivity;
import com.bradalor.android.adapter.PagerAdapterWithPageClickeListener;
import com.bradalor.android.adapter.TripCommentAdapter;
import com.bradalor.android.adapter.TripGalleryAdapter;
import com.bradalor.android.adapter.TripNodeGridAdapter;
import com.bradalor.android.adapter.TripTrainFlowHListAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.customview.GalleryViewPager;
import com.bradalor.android.customview.HoloCircularProgressBar;
import com.bradalor.android.customview.dialogfrag.DialogInput;
import com.bradalor.android.customview.dialogfrag.DialogShareFragment;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.frag.PullToRefreshListFragment;
import com.bradalor.android.listener.PauseOnScrollListener;
import com.bradalor.android.manager.AlbumManager;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.manager.ShareManager;
import com.bradalor.android.map.Map;
import com.bradalor.android.map.MapFragment;
import com.bradalor.android.map.model.MarkerOptionsWrap;
import com.bradalor.android.map.model.MarkerWrap;
import com.bradalor.android.map.model.OnInfoWindowWrapClickListener;
import com.bradalor.android.map.model.OnMarkerWrapClickListener;
import com.bradalor.android.map.model.PolylineWrap;
import com.bradalor.android.model.Comment;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Photo;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDao;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Id;
import com.bradalor.android.model.inter.Likeable;
import com.bradalor.android.utils.ActivityUtils;
import com.bradalor.android.utils.Blur;
import com.bradalor.android.utils.DateUtils;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.bradalor.android.utils.MapUtils;
import com.bradalor.android.utils.StringUtils;
import com.bradalor.android.utils.ViewUtils;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripVerticalTrainFlowActivity extends FragmentActivity implements View.OnClickListener, ISimpleDialogListener,
		ISimpleDialogCancelListener {

	// app
	BradaLorApplication mApplication;

	// view holder
	ViewHolder mHolder;

	// trip
	Trip mTrip;
	/**
	 * Used as the DAO Id when fromServer is false and sent to the server as the remote id
	 * otherwise; it is -1 when the intent has no trip_id extra and no trailing number is found in
	 * a VIEW link.
	 */
	long tripId;
	/**
	 * Cover URI from the intent; when it is null the trip's front cover URL is loaded after the
	 * trip arrives.
	 */
	String cover;
	/**
	 * Remote id of the item to centre on first. A value of 0 with a null type matches nothing, so
	 * setSelection then falls back to index 0. loadData may fill it from preferences.
	 */
	long defaultSelection;
	String defaultSelectionType;
	/**
	 * Key prefix for the textual trip cache. The failure path in onCreate builds the same "trip_"
	 * key as a literal, so the two must stay equal.
	 */
	private static final String CACHE_TRIP_RREFIX = "trip_";

	// Download feature
	ExecutorService mService;

	/**
	 * Capacity of mPool: the producer blocks in put once three tasks are waiting, and findNextTask
	 * peeks this many times.
	 */
	private static final int POOL_MAX_CAPABILITY = 3;
	/**
	 * Notes whose photos are being cached; its size is the total that mDownloadedCounts is
	 * compared against.
	 */
	List<Note> mPhotoDownloads;
	BlockingQueue<Task> mPool = new ArrayBlockingQueue<Task>(POOL_MAX_CAPABILITY);
	int mDownloadedCounts = 0;
	/**
	 * Set by checkProgress once every task has finished; it is saved across instance state, and
	 * while it is true the download button only shows a toast.
	 */
	boolean mDownloadFinish = false;

	// use memory selection
	boolean useMemorySelection = false;
	// start from server
	boolean fromServer = false;
	// Note whose audio is currently playing
	Note mCurrentAudioNote;
	// Media player
	private MediaPlayer mPlayer = null;
	// current progress bar
	ProgressBar mCurrentProgressBar;

	// position of current train flow list view.
	int mLastPosition;
	/**
	 * Guards updateMap so the markers are built only once per trip; it is reset when the next trip
	 * of a serial loads.
	 */
	boolean mapLoaded = false;

	// adapters
	TripGalleryAdapter mGalleryAdapter;
	/**
	 * Built once in reallyLoadTripData and reused afterwards through setTrip. Its positions are
	 * also used as gallery page indexes.
	 */
	TripTrainFlowHListAdapter mTrainFlowAdapter;
	TripNodeGridAdapter mTrainNodeGridAdapter;

	/**
	 * Replaced on every startPlaying; the previous observer's thread ends only once its stop flag
	 * is set.
	 */
	private MediaObserver observer = null;
	int tranflowPosition;
	static final int INVALID_ORIENTATION = -1000;
	/**
	 * Requested orientation saved before the rotate button forces landscape. It survives instance
	 * state, and INVALID_ORIENTATION means it was never set.
	 */
	int oldOrientation = INVALID_ORIENTATION;
	/**
	 * Request code passed to BradaLorApplication.checkAuthorization by the like, favourite and
	 * comment paths.
	 */
	private static final int REQUEST_CODE_LOGIN =0X6a;
	/**
	 * Comment chosen by tapping it in the list; its remote id is sent as the reply target, and it
	 * is cleared as soon as a comment is sent.
	 */
	Comment mReplyComment;
	TripCommentAdapter mCommentAdapter;

	// 当前评论的可评论对象
	Commentable mCurrentCommentable;
	/**
	 * Page that the next refreshComments asks for. It is reset to 1 when the panel opens and
	 * incremented after each successful fetch.
	 */
	int mCurrentCommentPage = 1;
	/**
	 * True while a comment fetch is running, so the last-item-visible listener does not start a
	 * second one.
	 */
	boolean mRefreshingComment = false;

	// markers
	List<MarkerWrap> markers;
	/**
	 * Route line from the last updateMap, or null before the map is built.
	 */
	PolylineWrap polylineWrap;

	/**
	 * True while a panel slides out; hideDownView ignores further hide requests until the
	 * animation ends.
	 */
	boolean downViewAnimating = false;

	// progress
	ObjectAnimator mProgressBarAnimator;

	/**
	 * Target height used to size photos when caching them.
	 */
	int defaultPhotoHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full-screen window; the root view is also set to low-profile system UI further down.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_trip_read);
		PushAgent.getInstance(this).onAppStart();
		defaultPhotoHeight = getResources().getDimensionPixelSize(R.dimen.train_flow_default_height);

		mApplication = (BradaLorApplication) getApplication();
		// Defaults to -1; the VIEW-action branch below may replace it.
		tripId = getIntent().getLongExtra("trip_id", -1);
		fromServer = getIntent().getBooleanExtra("from_server", false);
		cover = getIntent().getStringExtra("cover_uri");
		String name = getIntent().getStringExtra("trip_name");
		defaultSelection = getIntent().getLongExtra("default_selection_id", 0);
		defaultSelectionType = getIntent().getStringExtra("default_selection_type");
		// A VIEW intent always reads the trip from the server, whatever the from_server extra
		// says.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			// opened from a trip link: the trip id is the trailing number
			Uri uri = getIntent().getData();
			fromServer = true;
			try {
				// Takes the digits at the very end of the URI. For example, a data URI ending in
				// 4521 gives tripId 4521. Without trailing digits tripId keeps the extra's value,
				// and a null URI only reaches the catch.
				Pattern p = Pattern.compile("[0-9]+$");
				Matcher m = p.matcher(uri.toString());
				if (m.find())
					tripId = Long.parseLong(m.group());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mHolder = new ViewHolder();
		mHolder.rootView = (FrameLayout) findViewById(R.id.trip_read_root);
		mHolder.bgView = (ImageView) findViewById(R.id.trip_read_bg);
		mHolder.trainTitleView = (TextView) findViewById(R.id.trip_read_train_flow_title);
		mHolder.trainTitleLocationView = (ImageView) findViewById(R.id.trip_read_train_flow_location);
		mHolder.trainFlowListView = (HListView) findViewById(R.id.trip_read_trainflow_listview);
		mHolder.trainflowLayout = (LinearLayout) findViewById(R.id.trip_read_trainflow_layout);
		mHolder.galleryViewPager = (GalleryViewPager) findViewById(R.id.trip_read_gallery_pager);
		mHolder.name = (TextView) findViewById(R.id.trip_read_name);
		mHolder.backView = (ImageView) findViewById(R.id.trip_read_back);
		mHolder.rotateView = (ImageView) findViewById(R.id.trip_read_rotate);
		mHolder.operationLayout = (LinearLayout) findViewById(R.id.trip_read_operation_layout);
		mHolder.favoriteView = (ImageButton) findViewById(R.id.trip_read_favorite);
		mHolder.shareView = (ImageButton) findViewById(R.id.trip_read_share);
		mHolder.downloadView = (RelativeLayout) findViewById(R.id.trip_read_download);
		mHolder.downCircularProgressBar = (HoloCircularProgressBar) findViewById(R.id.trip_read_download_progress);
		mHolder.commentView = (ImageButton) findViewById(R.id.trip_read_comment);
		mHolder.nodeGridLayout = (LinearLayout) findViewById(R.id.trip_read_note_grid);
		mHolder.nodeGridDown = (ImageButton) findViewById(R.id.trip_read_node_grid_down);
		mHolder.nodeGridLocation = (ImageButton) findViewById(R.id.trip_read_node_grid_location);
		mHolder.nodeGridContent = (GridView) findViewById(R.id.trip_read_node_grid_content);
		mHolder.commentLayout = (LinearLayout) findViewById(R.id.trip_read_comment_layout);
		mHolder.commentDown = (ImageButton) findViewById(R.id.trip_read_comment_down);
		mHolder.commentContent = (EditText) findViewById(R.id.trip_read_comment_content);
		mHolder.commentSend = findViewById(R.id.trip_read_comment_send);
		mHolder.commentFrag = (com.bradalor.android.frag.PullToRefreshListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.trip_read_comment_fragment);
		mHolder.mapContainer = (FrameLayout) findViewById(R.id.trip_read_map_container);
		mHolder.mapFrag = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.trip_read_map);
		mHolder.mapClose = (ImageButton) findViewById(R.id.trip_read_map_close);
		mHolder.backView.setOnClickListener(this);
		mHolder.rotateView.setOnClickListener(this);
		mHolder.favoriteView.setOnClickListener(this);
		mHolder.shareView.setOnClickListener(this);
		mHolder.downloadView.setOnClickListener(this);
		mHolder.commentView.setOnClickListener(this);
		mHolder.trainTitleView.setOnClickListener(this);
		mHolder.nodeGridDown.setOnClickListener(this);
		mHolder.nodeGridLocation.setOnClickListener(this);
		mHolder.commentDown.setOnClickListener(this);
		mHolder.commentSend.setOnClickListener(this);
		mHolder.mapClose.setOnClickListener(this);
		// Sends only for a non-null key event with ACTION_UP and action DONE, GO or UNSPECIFIED.
		// Both branches return true, so the editor action is always consumed, including when
		// keyEvent is null.
		mHolder.commentContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (keyEvent != null) {
					if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
						if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
								|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
							sendCommentRequest();
						}
					}
					return true;
				}
				return true;
			}
		});
		// Keeps three pages on each side of the current page alive in the pager.
		mHolder.galleryViewPager.setOffscreenPageLimit(3);

		findViewById(R.id.trip_read_root).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

		mHolder.name.setText(name);
		// Restore path: a server trip comes back from the bundle and a local one is queried again.
		// loadData runs without animation and with userMemory false, so a stored reading position
		// is not applied again. The bitmap, list position, panels and comments are then restored
		// from the saved keys.
		if (savedInstanceState != null) {
			Bitmap bg = savedInstanceState.getParcelable("background");
			Trip trip;
			if (fromServer)
				trip = savedInstanceState.getParcelable("trip");
			else
				trip = (Trip) mApplication.getDaoSession().queryBuilder(Trip.class)
						.where(TripDao.Properties.Id.eq(tripId)).unique();
			useMemorySelection = false;
			loadData(trip, false, false);
			// Read from the value onSaveInstanceState took from getSelectedItemPosition.
			int selection = savedInstanceState.getInt("trainflow_position");
			boolean fullScreen = savedInstanceState.getBoolean("in_fullscreen");
			boolean nodeGridVisible = savedInstanceState.getBoolean("node_grid_visible", false);
			boolean commentVisible = savedInstanceState.getBoolean("comment_visible", false);
			mReplyComment = savedInstanceState.getParcelable("reply_comment");
			Serializable s = savedInstanceState.getSerializable("comments");
			boolean commentShowPreview = savedInstanceState.getBoolean("comments_showpreview", false);
			oldOrientation = savedInstanceState.getInt("old_orientation", INVALID_ORIENTATION);
			mDownloadFinish = savedInstanceState.getBoolean("download_finished");
			// Comments exist only if the adapter existed when the state was saved.
			if (s != null) {
				ArrayList<Comment> comments = (ArrayList<Comment>) s;
				loadComment(comments, false, commentShowPreview);
			}
			mHolder.bgView.setImageBitmap(bg);
			setHListCenterSelection(selection);
			mHolder.galleryViewPager.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
			mHolder.nodeGridLayout.setVisibility(nodeGridVisible ? View.VISIBLE : View.GONE);
			mHolder.commentLayout.setVisibility(commentVisible ? View.VISIBLE : View.GONE);
		} else {

			// Shows the intent's cover right away, before the trip itself has loaded.
			if (cover != null) {
				loadCover(cover);
			}

			// On success the trip is shown with animation and the stored position, and cached for
			// offline use. On failure the cached JSON under the same key is used, and a
			// network-error toast appears only when nothing is cached.
			if (fromServer) {
				BradaLorClient.getTrip(String.valueOf(tripId), new ResponseCallback<Trip>(getApplicationContext()) {

					public void onSuccess(org.json.JSONObject json, Trip response) {
						super.onSuccess(json, response);
						loadData(response, true, true);
						cacheTripData(response);
						if (cover == null)
							loadCover(response.getFrontCoverPhotoUrl());
					};

					public void onFailure(int statusCode, java.lang.Throwable error) {
						super.onFailure(statusCode, error);
						String json = CacheManager.getInstance(TripVerticalTrainFlowActivity.this).getTextualCache("trip_" + tripId);
						if (json != null) {
							Trip trip = GsonHelper.getGsonInstance().fromJson(json, Trip.class);
							loadData(trip, true, true);
							if (cover == null)
								loadCover(trip.getFrontCoverPhotoUrl());
						} else {
							Toast.makeText(TripVerticalTrainFlowActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
						}
					};
				});
			} else {
				// Local path: the result of unique() is passed on as is, and getFrontCoverPhotoUrl
				// is called on it when no cover was given.
				Trip trip = (Trip) mApplication.getDaoSession().queryBuilder(Trip.class)
						.where(TripDao.Properties.Id.eq(tripId)).unique();
				loadData(trip, true, true);
				if (cover == null)
					loadCover(trip.getFrontCoverPhotoUrl());
			}
		}

	}

	private void loadCover(String cover) {
		String url = cover;
		if (!ImageLoaderUtils.isHttpPath(cover))
			url = "file://" + url;
		if (ImageLoaderUtils.isHttpPath(url)) {
			if (!url.endsWith("-600x400"))
				url += "-600x400";
		}
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(600, 300);
		ImageView fakeView = new ImageView(this);
		fakeView.setLayoutParams(lp);
		fakeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageSize imageSize = new ImageSize(600, 300);
		ImageLoader.getInstance().loadImage(url, imageSize, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				try {
					// On OutOfMemoryError only a GC is requested and the background stays as it
					// was; other exceptions are ignored.
					Bitmap b = Blur.fastblur(mApplication, loadedImage, 10, false);
					mHolder.bgView.setImageBitmap(b);
				} catch (java.lang.OutOfMemoryError e) {
					System.gc();
				} catch (Exception e) {
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * The first call creates the train flow, gallery and grid adapters with their listeners; later
	 * calls hand the new trip to the existing adapters. In both cases the list and pager go back
	 * to the start, the default selection is applied, and the operation bar visibility is set from
	 * who owns the trip.
	 */
	private void reallyLoadTripData(final Trip trip, boolean animate) {
		if (mTrainFlowAdapter == null) {
			mTrainFlowAdapter = new TripTrainFlowHListAdapter(TripVerticalTrainFlowActivity.this, trip);
			mHolder.trainFlowListView.setAdapter(mTrainFlowAdapter);
			mHolder.trainFlowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The last item opens the next trip of a serial only when getSerialNextId is
					// non-null and non-zero. Any other item opens the gallery at the same index
					// and pauses audio.
					if (position == mTrainFlowAdapter.getCount() - 1 && mTrip.getSerialNextId() != null
							&& mTrip.getSerialNextId() != 0) {
						// load the next trip of the serial
						mHolder.trainFlowListView.setSelection(0);
						mHolder.trainflowLayout.setVisibility(View.GONE);
						mHolder.name.setText(null);
						// Clears the stored reading position of the trip being left before the
						// next one loads.
						mApplication.getPreferences().edit()
								.remove("trip_read_selection_id_" + mTrip.getRemoteId())
								.remove("trip_read_selection_type_" + mTrip.getRemoteId()).commit();
						mapLoaded = false;
						BradaLorClient.getTrip(String.valueOf(mTrip.getSerialNextId()),
								new ResponseCallback<Trip>(getApplicationContext()) {

									public void onSuccess(org.json.JSONObject json, Trip response) {
										super.onSuccess(json, response);
										// Resets the selection so the next trip opens at its first
										// item; loadData is called with userMemory false so
										// preferences are not read.
										useMemorySelection = false;
										defaultSelection = 0;
										defaultSelectionType = null;
										loadData(response, true, false);
									};
								});
					} else {
						mHolder.galleryViewPager.setCurrentItem(position, false);
						mHolder.galleryViewPager.setVisibility(View.VISIBLE);
						pausePlaying();
					}
				}
			});
			AbsHListView.OnScrollListener onScrollListener = new AbsHListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsHListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsHListView absListView, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					// The title follows the last visible item, stepping back one if more than half
					// of that item is past the list's right edge. Example: last child 300 wide
					// with right 1200 against a list right of 1000 gives an overflow of 200 > 150,
					// so the previous position is used.
					int position = absListView.getLastVisiblePosition();
					View last = absListView.getChildAt(visibleItemCount - 1);
					if (last != null) {
						int lastWidth = last.getRight() - last.getLeft();
						if (last.getRight() - absListView.getRight() > (lastWidth / 2) && position > 0)
							position--;
					}

					// updateTitle runs only when the position actually changes.
					if (mLastPosition != position) {
						mLastPosition = position;
						updateTitle(position);
					}
					// Pauses audio once the playing note's item leaves the visible range
					// [firstVisibleItem, firstVisibleItem + visibleItemCount).
					if (mCurrentAudioNote != null && mPlayer != null && mPlayer.isPlaying()) {
						int currentAudioPosition = mTrainFlowAdapter.getPositionOfItem(mCurrentAudioNote);
						if (currentAudioPosition >= firstVisibleItem + visibleItemCount
								|| currentAudioPosition < firstVisibleItem)
							pausePlaying();
					}
				}
			};
			PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(),
					false, true, onScrollListener);
			mHolder.trainFlowListView.setOnScrollListener(listener);
			mTrainFlowAdapter
					.setOnOperationItemClickListener(new TripTrainFlowHListAdapter.OnOperationItemClickListener() {
						@Override
						public void onItemCommentClick(TextView view, Commentable commentable) {
							mCurrentCommentable = commentable;
							showCommentView();
						}

						@Override
						public void onItemLikeClick(TextView view, Likeable likeable) {
							sendLikeRequest(view, likeable);
						}

						@Override
						public void onItemAudioPlayClick(View view, ProgressBar progressBar, Note note) {
							// Tapping the note that is playing pauses it; any other case goes to
							// startPlaying, which resumes the same note or switches to a new one.
							if (mPlayer != null && mPlayer.isPlaying() && mCurrentAudioNote == note) {
								pausePlaying();
							} else {
								startPlaying(note, progressBar);
							}
						}
					});

		} else {
			// refresh
			mTrainFlowAdapter.setTrip(trip);
			mTrainFlowAdapter.notifyDataSetChanged();
		}

		mHolder.trainFlowListView.setSelection(0);
		boolean showOperationLayout = true;

		// When the trip has no owner id or the owner is the logged-in user, a synced trip
		// (non-zero remote id) hides only favourite and download, and an unsynced trip hides the
		// whole operation bar.
		if (trip.getCurrentUser() == null || trip.getCurrentUser().getRemoteId() == null
				|| (BradaLorApplication.getCurrentUser() != null && BradaLorApplication.getCurrentUser().getId() == trip
						.getCurrentUser().getRemoteId())) {
			if (trip.getRemoteId() != null && trip.getRemoteId() != 0) {
				mHolder.favoriteView.setVisibility(View.GONE);
				mHolder.downloadView.setVisibility(View.GONE);
			} else {
				mHolder.operationLayout.setVisibility(View.GONE);
				showOperationLayout = false;
			}
		}
		// After 300 ms the train flow slides in from the right and, if allowed, the operation bar
		// fades in, each over 450 ms.
		if (animate) {
			final boolean showOperation = showOperationLayout;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mHolder.trainflowLayout.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(TripVerticalTrainFlowActivity.this,
							R.anim.slide_right_in);
					animation.setDuration(450);
					mHolder.trainflowLayout.startAnimation(animation);
					if (showOperation) {
						mHolder.operationLayout.setVisibility(View.VISIBLE);
						Animation animation1 = AnimationUtils.loadAnimation(TripVerticalTrainFlowActivity.this, R.anim.fade_in);
						animation1.setDuration(450);
						mHolder.operationLayout.startAnimation(animation1);
					}
				}
			}, 300);
		} else {
			mHolder.trainflowLayout.setVisibility(View.VISIBLE);
			if (showOperationLayout)
				mHolder.operationLayout.setVisibility(View.VISIBLE);
		}

		if (mGalleryAdapter == null) {
			mGalleryAdapter = new TripGalleryAdapter(this, trip);
			mHolder.galleryViewPager.setAdapter(mGalleryAdapter);
			mGalleryAdapter.setOnPageClickListener(new PagerAdapterWithPageClickeListener.OnPageClickListener() {
				@Override
				public void onPageClick(ViewGroup container, int position, View clickView) {
					setHListCenterSelection(position);
					mHolder.galleryViewPager.setVisibility(View.GONE);
					pausePlaying();
				}
			});
			mGalleryAdapter.setOnOperationItemClickListener(new TripGalleryAdapter.OnOperationItemClickListener() {
				@Override
				public void onItemCommentClick(View mask, TextView textView, Commentable comment) {
					mCurrentCommentable = comment;
					showCommentView();
				}

				@Override
				public void onItemLikeClick(View mask, TextView textView, Likeable likeable) {
					sendLikeRequest(textView, likeable);
				}

				@Override
				public void onItemMoreClick(View mask, View view, final Note note) {
					// show popup menu.
					PopupMenu popup = new PopupMenu(TripVerticalTrainFlowActivity.this, mask);
					popup.inflate(R.menu.popup_menu_trip_read_photo);
					// Only the download entry stays visible in this popup.
					popup.getMenu().findItem(R.id.menu_trip_read_photo_share).setVisible(false);
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem menuItem) {
							if (menuItem.getItemId() == R.id.menu_trip_read_photo_share) {
								String targetUrl = String.format(getString(R.string.trip_note_url), mTrip
										.getRemoteId(), note.getRemoteId());
								String imageUrl = note.getCurrentPhoto().getUrl();
								share(targetUrl, imageUrl, false);
							} else if (menuItem.getItemId() == R.id.menu_trip_read_photo_download) {
								// Creates the target file through AlbumManager, downloads into it
								// and adds it to the gallery on success. A failed download does
								// nothing, and an IOException while creating the file only prints
								// a trace.
								try {
									File file = AlbumManager.getInstance(TripVerticalTrainFlowActivity.this)
											.createImageFile();
									BradaLorClient.downloadPhoto(note.getCurrentPhoto().getUrl(), new FileAsyncHttpResponseHandler(file) {
										@Override
										public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, File file) {
										}

										@Override
										public void onSuccess(int statusCode, org.apache.http.Header[] headers, File file) {
											AlbumManager.getInstance(TripVerticalTrainFlowActivity.this).galleryAddPic(file);
											Toast.makeText(TripVerticalTrainFlowActivity.this, R.string.read_trip_download_photo_success, Toast.LENGTH_SHORT).show();
										}
									});
								} catch (IOException e) {
									e.printStackTrace();
								}

							}
							return true;
						}
					});
					popup.show();
				}

				@Override
				public void onItemAudioPlayClick(View audioPlayView, ProgressBar progressBar, Note note) {
					// Same toggle as in the train flow: pause the note that is playing, otherwise
					// start or resume.
					if (mPlayer != null && mPlayer.isPlaying() && mCurrentAudioNote == note) {
						pausePlaying();
					} else {
						startPlaying(note, progressBar);
					}
				}
			});
			// Any page change pauses audio, so a clip never keeps playing under another photo.
			mHolder.galleryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					pausePlaying();
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		} else {
			// On refresh the pager goes back to page 0 for the new trip.
			mGalleryAdapter.setTrip(trip);
			mHolder.galleryViewPager.setCurrentItem(0);
		}
		updateTitle(0);
		// A null favourite flag counts as not a favourite.
		mHolder.favoriteView.setSelected(mTrip.getCurrentUserFavorite() != null ? mTrip.getCurrentUserFavorite()
				: false);
		mTrainFlowAdapter.notifyDataSetChanged();
		mGalleryAdapter.notifyDataSetChanged();
		// Forced selection: centres on the default item, or on index 0 when it is not found.
		setSelection(defaultSelection, defaultSelectionType, true);
		if (mTrainNodeGridAdapter == null) {
			mTrainNodeGridAdapter = new TripNodeGridAdapter(this, trip);
			mHolder.nodeGridContent.setAdapter(mTrainNodeGridAdapter);
		} else {
			mTrainNodeGridAdapter.setTrip(trip);
			mTrainNodeGridAdapter.notifyDataSetChanged();
		}
		// Finds the grid item in the train flow by equals, then centres and retitles at the start
		// of the grid's slide-out. If no item is equal, the grid stays open.
		mHolder.nodeGridContent.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				Object item = mTrainNodeGridAdapter.getItem(position);
				int count = mTrainFlowAdapter.getCount();
				for (int i = 0; i < count; i++) {
					Object tfItem = mTrainFlowAdapter.getItem(i);
					if (item.equals(tfItem)) {
						final int selection = i;
						hideNodeGrid(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								setHListCenterSelection(selection);
								updateTitle(selection);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
							}
						});
						break;
					}
				}

			}
		});

		mHolder.commentSend.setOnClickListener(this);

		// The tag is the Node that updateTitle set. Only entries whose type is "Attraction"
		// (case-insensitive) open POIDetailActivity, with the type "attractions"; other nodes
		// ignore the tap.
		mHolder.trainTitleLocationView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object obj = v.getTag();
				if (obj != null && obj instanceof Node) {
					Node node = (Node) obj;
					String type = null;
					if ("Attraction".equalsIgnoreCase(node.getEntryType()))
						type = "attractions";
					if (type != null) {
						Intent intent = new Intent(TripVerticalTrainFlowActivity.this, POIDetailActivity.class);
						intent.putExtra("id", node.getEntryId().longValue());
						intent.putExtra("name", node.getEntryName());
						intent.putExtra("type", type);
						startActivity(intent);
					}
				}
			}
		});

	}

	/**
	 * Offsets the item so that its centre lands on the list's centre. Example: list 1080 wide and
	 * item 400 wide gives a left offset of 540 - 200 = 340. Before the first layout the width is
	 * 0, so the screen width is used.
	 */
	private void setHListCenterSelection(int selection) {
		int listWidth = mHolder.trainFlowListView.getMeasuredWidth();
		if (listWidth <= 0)
			listWidth = getResources().getDisplayMetrics().widthPixels;
		int selectionWidth = ViewUtils.getItemWidtdh(mHolder.trainFlowListView, selection);
		mHolder.trainFlowListView.setSelectionFromLeft(selection, listWidth / 2 - selectionWidth / 2);
	}

	/**
	 * Clears the map, then adds a marker for each node whose latitude and longitude are non-null
	 * and non-zero, joins them in node order with one polyline, and fits the camera to their
	 * bounds. Any exception is printed and mapLoaded stays false, so the next showMap tries again.
	 */
	private void updateMap() {
		try {
			final Map map = mHolder.mapFrag.getMap();
			map.clear();
			if (markers != null)
				markers.clear();
			else
				markers = new ArrayList<MarkerWrap>();
			if (polylineWrap != null)
				polylineWrap = null;

			PolylineOptions options = new PolylineOptions();
			options.color(0xFFF1685E);
			// Line width 2 is taken as dp on the native map and as raw pixels otherwise.
			options.width(TypedValue.applyDimension(map.isMapNative() ? TypedValue.COMPLEX_UNIT_DIP
					: TypedValue.COMPLEX_UNIT_PX, 2, getResources().getDisplayMetrics()));
			options.visible(true);

			LatLngBounds.Builder bunds = LatLngBounds.builder();

			List<Node> nodeList = TripHelper.getNodeList(mTrip);
			for (int i = 0; i < nodeList.size(); i++) {
				Node node = nodeList.get(i);
				// A node at exactly 0.0 latitude or longitude gets no marker and is left out of
				// the line.
				if (node.getLat() != null && node.getLng() != null && node.getLat() != 0.0 && node.getLng() != 0.0) {
					LatLng latlng = new LatLng(node.getLat(), node.getLng());
					options.add(latlng);
					MarkerOptions markerOptions = new MarkerOptions();
					// Category icons are set only on the native map and only for non-user entries;
					// a failed icon lookup leaves the default marker.
					if (mHolder.mapFrag.getMap().isMapNative()) {
						if (node.getUserEntry() == null || !node.getUserEntry())
							try {
								markerOptions
										.icon(BitmapDescriptorFactory.fromResource(MapUtils.getMapMarkerIconRes(
												node.getEntryType(), node.getAttractionType(),
												node.getUserEntry() == null ? false : node.getUserEntry())));
							} catch (Exception e) {
							}
					}
					markerOptions.position(latlng);
					markerOptions.title(node.getEntryName());
					MarkerWrap mw = map.addMarker(new MarkerOptionsWrap(markerOptions));
					mw.setInfoWindowClickable(false);
					mw.setTag(node);
					markers.add(mw);
					bunds.include(latlng);
				}
			}

			// The bounds are built only when at least one marker exists, because an empty
			// LatLngBounds.Builder cannot build. The zoom is derived from the screen size and the
			// camera moves to the bounds' centre.
			if (markers.size() > 0) {
				LatLngBounds bounds = bunds.build();
				int width = getResources().getDisplayMetrics().widthPixels;
				int height = getResources().getDisplayMetrics().heightPixels;
				float zoomLevel = MapUtils.getZoomLevelInSizeFromLatLngBunds(width, height, bounds);
				map.setCameraZoomLevel(zoomLevel);
				map.moveCameraPosition(bounds.getCenter());
			}

			polylineWrap = map.addPolyline(options);
			polylineWrap.copyPolylineOptions(options);

			// Tapping a marker opens its info window; info-window clicks do nothing.
			map.setOnMarkerClickListener(new OnMarkerWrapClickListener() {
				@Override
				public void onMarkerWrapClick(MarkerWrap mw) {
					map.showInfoWindow(mw);
				}

				@Override
				public boolean onMarkerClick(Marker marker) {
					return false;
				}
			});
			map.setOnInfoWindowClickListener(new OnInfoWindowWrapClickListener() {

				@Override
				public void onWebInfoWindowClicked(MarkerWrap mw) {

				}

				@Override
				public void onInfoWindowClick(Marker marker) {
				}
			});
			mapLoaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null trip is stored and nothing else happens. The remembered position is read only for
	 * server trips with userMemory set and no explicit selection type, and a type found there sets
	 * useMemorySelection so setSelection shows a one-time toast.
	 */
	private void loadData(final Trip trip, boolean animate, boolean userMemory) {
		mTrip = trip;
		if (trip != null) {
			if (userMemory && defaultSelectionType == null && fromServer && trip.getRemoteId() != null) {
				defaultSelection = mApplication.getPreferences().getLong(
						"trip_read_selection_id_" + trip.getRemoteId(), 0);
				defaultSelectionType = mApplication.getPreferences().getString(
						"trip_read_selection_type_" + trip.getRemoteId(), null);
				if (defaultSelectionType != null)
					useMemorySelection = true;
			}
			// The password dialog appears only for a private trip with a non-empty password whose
			// owner id is set and differs from the logged-in user, or when nobody is logged in.
			if (trip.getCurrentUser() != null
					&& trip.getCurrentUser().getRemoteId() != null
					&& (BradaLorApplication.getCurrentUser() == null || BradaLorApplication.getCurrentUser().getId() != trip
							.getCurrentUser().getRemoteId()) && trip.getPrivacy() && !TextUtils.isEmpty(trip.getPassword())) {
				showPasswordDialog(trip, animate);
			} else
				reallyLoadTripData(trip, animate);
		}
	}

	/**
	 * The MD5 of remote id, "-" and the input is compared with the stored password; for remote id
	 * 77 and input "abc" the hashed string is "77-abc". A mismatch opens the dialog again, and
	 * cancelling it closes the activity.
	 */
	private void showPasswordDialog(final Trip trip, final boolean animate) {
		final DialogInput datePicker = new DialogInput();
		Bundle arg = new Bundle();
		arg.putString("title", getString(R.string.sync_privacy_title));
		arg.putString("hint", getString(R.string.sync_privacy_hint));
		arg.putInt("input_type", InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		datePicker.setArguments(arg);
		datePicker.setOnContentSetListener(new DialogInput.OnContentSetListener() {
			@Override
			public void onContentSet(String content) {
				String pwd = trip.getRemoteId() + "-" + content;
				String md5 = StringUtils.md5(pwd);
				if (md5.equals(trip.getPassword())) {
					reallyLoadTripData(trip, animate);
				} else {
					// md5 not matched.
					showPasswordDialog(trip, animate);
				}
			}

			@Override
			public void onCancel() {
				finish();
			}
		});
		datePicker.show(getSupportFragmentManager());
	}

	/**
	 * The location icon shows only for non-user, non-Hotel nodes that have an entry type and a
	 * non-zero entry id; in every other case its tag is cleared so the click handler ignores it.
	 */
	private void updateTitle(int position) {
		mHolder.trainTitleView.setText(mTrainFlowAdapter.getTitle(position));
		Node node = mTrainFlowAdapter.getNode(position);
		if (node != null && !node.getUserEntry() && !"Hotel".equals(node.getEntryType())
				&& node.getEntryType() != null && node.getEntryId() != null && node.getEntryId() != 0) {
			mHolder.trainTitleLocationView.setVisibility(View.VISIBLE);
			mHolder.trainTitleLocationView.setTag(node);
		} else {
			mHolder.trainTitleLocationView.setVisibility(View.GONE);
			mHolder.trainTitleLocationView.setTag(null);
		}
	}

	/**
	 * Picks the first item that implements Id whose type equals the given type and whose non-zero
	 * remote id equals objId. An objId of 0 or less, or a null type, matches nothing; then force
	 * picks index 0 and non-force leaves the list as it is.
	 */
	public void setSelection(long objId, String type, boolean forceSelection) {
		if (mTrainFlowAdapter == null)
			return;
		int selection = -1;
		for (int i = 0; i < mTrainFlowAdapter.getCount(); i++) {
			Object item = mTrainFlowAdapter.getItem(i);
			if (item instanceof Id && type != null && objId > 0 && ((Id) item).getIdType().equals(type)
					&& ((Id) item).getRemoteId() != 0 && ((Id) item).getRemoteId() == objId) {
				selection = i;
				break;
			}

		}
		if (selection == -1 && forceSelection)
			selection = 0;
		if (selection != -1) {
			setHListCenterSelection(selection);
			// The toast that a remembered position was used appears once, then the flag is
			// cleared.
			if (useMemorySelection) {
				Toast.makeText(this, R.string.read_trip_use_memory_position_msg, Toast.LENGTH_SHORT).show();
				useMemorySelection = false;
			}
		}
	}

	/**
	 * Each press closes only the topmost open layer, in the order map, gallery, node grid,
	 * comments; the activity closes only when none is open.
	 */
	@Override
	public void onBackPressed() {
		if (mHolder.mapContainer.getVisibility() == View.VISIBLE) {
			hideMap(null);
		} else if (mHolder.galleryViewPager.getVisibility() == View.VISIBLE) {
			setHListCenterSelection(mHolder.galleryViewPager.getCurrentItem());
			mHolder.galleryViewPager.setVisibility(View.GONE);
			pausePlaying();
		} else if (mHolder.nodeGridLayout.getVisibility() == View.VISIBLE) {
			hideNodeGrid(null);
		} else if (mHolder.commentLayout.getVisibility() == View.VISIBLE) {
			hideCommentList(null);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Stops the download and audio. For server trips, the first visible item is stored as the
	 * reading position only when the list has moved past item 0 and the last item is not visible;
	 * otherwise the stored position is removed. Example: items 3 to 5 visible out of 10 stores
	 * item 3's id and type.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopDownload();
		stopPlaying();
		if (mTrainFlowAdapter != null && fromServer) {
			if (mHolder.trainFlowListView.getLastVisiblePosition() < mTrainFlowAdapter.getCount() - 1
					&& mHolder.trainFlowListView.getFirstVisiblePosition() >= 1) {
				Object item = mTrainFlowAdapter.getItem(mHolder.trainFlowListView.getFirstVisiblePosition());
				if (item instanceof Id) {
					Long selectionId = ((Id) item).getRemoteId();
					String selectionType = ((Id) item).getIdType();
					if (selectionId != null && selectionType != null)
						mApplication
								.getPreferences()
								.edit()
								.putLong("trip_read_selection_id_" + mTrip.getRemoteId(),
										selectionId)
								.putString("trip_read_selection_type_" + mTrip.getRemoteId(),
										selectionType).commit();
				}
			} else {
				mApplication
						.getPreferences()
						.edit()
						.remove("trip_read_selection_id_" + mTrip.getRemoteId())
						.remove("trip_read_selection_type_" + mTrip.getRemoteId()).commit();
			}
		}
	}

	/**
	 * Runs after onCreate and replaces mTrip with the parcelled trip.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mTrip = savedInstanceState.getParcelable("trip");
		tranflowPosition = savedInstanceState.getInt("trainflow_position");
		if (mHolder != null && mHolder.downCircularProgressBar != null)
			mHolder.downCircularProgressBar.setMarkerEnabled(false);
	}

	/**
	 * Saves the visible panels, the background bitmap (cast to BitmapDrawable), comments and
	 * download state; onCreate's restore branch reads them back under the same keys.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("trip", mTrip);
		outState.putInt("trainflow_position", mHolder.trainFlowListView.getSelectedItemPosition());

		if (mHolder.bgView.getDrawable() != null)
			outState.putParcelable("background", ((BitmapDrawable) mHolder.bgView.getDrawable()).getBitmap());

		outState.putBoolean("in_fullscreen", mHolder.galleryViewPager.getVisibility() == View.VISIBLE);
		outState.putBoolean("node_grid_visible", mHolder.nodeGridLayout.getVisibility() == View.VISIBLE);
		outState.putBoolean("comment_visible", mHolder.commentLayout.getVisibility() == View.VISIBLE);
		// Comments and the preview flag are written only once the comment adapter exists.
		if (mCommentAdapter != null) {
			outState.putSerializable("comments", (ArrayList<Comment>) mCommentAdapter.getContents());
			outState.putSerializable("comments_showpreview", mCommentAdapter.isShowPreview());
		}
		outState.putParcelable("reply_comment", mReplyComment);
		outState.putInt("old_orientation", oldOrientation);
		outState.putBoolean("download_finished", mDownloadFinish);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Prefers the audio's local URL over its remote one. For the same note the player is not
	 * prepared again, so start resumes from the pause point. A new note stops the player, resets
	 * it if a note played before, and prepares the new source synchronously.
	 */
	private void startPlaying(Note audioNote, ProgressBar progressBar) {
		String audioUrl = null;
		if (audioNote != null && audioNote.getCurrentAudio() != null) {
			if (audioNote.getCurrentAudio().getLocalUrl() == null)
				audioUrl = audioNote.getCurrentAudio().getUrl();
			else
				audioUrl = audioNote.getCurrentAudio().getLocalUrl();
		}
		if (audioUrl != null) {
			if (mPlayer == null)
				mPlayer = new MediaPlayer();
			try {
				if (mCurrentAudioNote != audioNote) {
					stopPlaying();
					if (mCurrentAudioNote != null) {
						mPlayer.reset();
					}
					mCurrentAudioNote = audioNote;
					mPlayer.setDataSource(audioUrl);
					mPlayer.prepare();
				}

				mCurrentProgressBar = progressBar;
				// The maximum is the clip length in seconds times 1000, matching the milliseconds
				// that getCurrentPosition reports. For example, a 12 s clip gives 12000.
				mCurrentProgressBar.setMax(mCurrentAudioNote.getCurrentAudio().getTimeLength() * 1000);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						observer.stop();
					}
				});
				// Each start launches a new polling thread; completion, pause and stop end it
				// through its flag.
				observer = new MediaObserver();
				new Thread(observer).start();
				mPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike pausePlaying, this also resets the current progress bar to 0.
	 */
	private void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.stop();
			if (observer != null)
				observer.stop();
			if (mCurrentProgressBar != null)
				mCurrentProgressBar.setProgress(0);
		}
	}

	private void pausePlaying() {
		if (mPlayer != null) {
			mPlayer.pause();
			if (observer != null)
				observer.stop();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trip_read_comment_down:
			hideCommentList(null);
			break;
		case R.id.trip_read_comment_send:
			sendCommentRequest();
			break;
		case R.id.trip_read_favorite:
			sendFavoriteRequest();
			break;
		case R.id.trip_read_share: {
			String targetUrl = String.format(getString(R.string.trip_url), mTrip.getRemoteId());
			String imageUrl = mTrip.getFrontCoverPhotoUrl();
			if (!ImageLoaderUtils.isHttpPath(imageUrl)) {
				Photo frontCoverPhoto = TripHelper.getTripPhoto(mTrip, mTrip.getFrontCoverPhotoId(), false);
				if (frontCoverPhoto == null)
					frontCoverPhoto = TripHelper.getTripPhoto(mTrip, mTrip.getFrontCoverLocalId(), true);
				if (frontCoverPhoto != null)
					imageUrl = frontCoverPhoto.getUrl();
			}
			share(targetUrl, imageUrl, true);
			break;
		}
		// While an executor is running the button stops it; otherwise it starts a new cache run.
		// After a finished run it only shows a toast.
		case R.id.trip_read_download:
			if (mDownloadFinish)
				Toast.makeText(this, R.string.read_trip_already_download, Toast.LENGTH_SHORT).show();
			else {
				if (mService != null && !mService.isShutdown())
					stopDownload();
				else
					cacheTripPhotos(mTrip);
			}
			break;
		case R.id.trip_read_comment: {
			mCurrentCommentable = mTrip;
			showCommentView();
			break;
		}
		case R.id.trip_read_back:
			onBackPressed();
			break;
		case R.id.trip_read_rotate:
			if (mTrip != null) {
				// Remembers the orientation requested before forcing sensor landscape.
				oldOrientation = this.getRequestedOrientation();
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			break;
		case R.id.trip_read_train_flow_title:
			// Creates the grid adapter here if the trip has not built one yet.
			if (mTrainNodeGridAdapter == null) {
				mTrainNodeGridAdapter = new TripNodeGridAdapter(this, mTrip);
				mHolder.nodeGridContent.setAdapter(mTrainNodeGridAdapter);
			}
			showDownView(mHolder.nodeGridLayout, null);
			break;
		case R.id.trip_read_map_close:
			hideMap(null);
			break;
		case R.id.trip_read_node_grid_down:
			hideNodeGrid(null);
			break;
		case R.id.trip_read_node_grid_location:
			showMap();
			break;
		default:
			break;
		}
	}

	/**
	 * Needs a synced trip (non-null, non-zero remote id). Item types 0, 1, 6 and 7 go to
	 * ShareActivity with their type and name. Types 2 and 3 go to ShareManager.shareToQQ, and
	 * types 4 and 5 to shareToWechat with their own content and title; in each pair the second
	 * type sets the final flag.
	 */
	private void share(final String targetUrl, final String imageUrl, final boolean isTrip) {
		if (mTrip.getRemoteId() == null || mTrip.getRemoteId() == 0) {
			Toast.makeText(this, R.string.edit_trip_share_need_sync, Toast.LENGTH_SHORT).show();
			return;
		}

		DialogShareFragment sharepicker = new DialogShareFragment();
		sharepicker.setOnContentSetListener(new DialogShareFragment.OnContentSelectedListener() {
			@Override
			public void onItemSelected(DialogShareFragment.Item shareItem) {
				// The author name falls back to the logged-in user when the trip has no owner.
				String shareContent = ShareManager.getShareContent(TripVerticalTrainFlowActivity.this, mTrip.getName(),
						mTrip.getCurrentUser() != null ? mTrip.getCurrentUser().getName() : BradaLorApplication
								.getCurrentUser().getName(), DateUtils.daysBetween(mTrip.getStartDate(),
								mTrip.getEndDate()), mTrip.getPhotosCount() == null ? 0 : mTrip.getPhotosCount(),
						true, false);
				String shareName = null;
				int shareType = 0;

				switch (shareItem.type) {
				case 0:
				case 1:
				case 6:
				case 7:
					shareType = shareItem.type;
					shareName = shareItem.name;
					break;
				case 2:
				case 3:
					ShareManager.shareToQQ(TripVerticalTrainFlowActivity.this, getString(R.string.share_title_default),
							shareContent, targetUrl, imageUrl, shareItem.type == 3);
					break;
				case 4:
				case 5:
					shareContent = ShareManager.getShareContent(TripVerticalTrainFlowActivity.this, mTrip.getName(), mTrip
							.getCurrentUser().getName(), DateUtils.daysBetween(mTrip.getStartDate(),
							mTrip.getEndDate()), mTrip.getPhotosCount() == null ? 0 : mTrip.getPhotosCount(),
							isTrip, true);
					String title = getString(R.string.share_title_trip_wechat, mTrip.getName(),
							DateUtils.daysBetween(mTrip.getStartDate(), mTrip.getEndDate()), mTrip.getPhotosCount() == null ? 0
									: mTrip.getPhotosCount());
					ShareManager.shareToWechat(TripVerticalTrainFlowActivity.this, title, " ",
							targetUrl, imageUrl, shareItem.type == 5);
					break;
				}
				if (shareName != null) {
					Intent intent = new Intent(TripVerticalTrainFlowActivity.this, ShareActivity.class);
					intent.putExtra("content", shareContent);
					intent.putExtra("target_url", targetUrl);
					intent.putExtra("image_url", imageUrl);
					intent.putExtra("share_type", shareType);
					intent.putExtra("share_name", shareName);
					startActivity(intent);
				}
			}
		});
		sharepicker.show(getSupportFragmentManager());
	}

	/**
	 * Sends the opposite of the current like state and copies the server's count and flag back
	 * into the item. A count of 0 shows an empty label; a JSON error leaves the view as it was.
	 */
	private void sendLikeRequest(final TextView likeView, final Likeable l) {
		if (BradaLorApplication.checkAuthorization(this, 1024, REQUEST_CODE_LOGIN) && l.getLikeableType() != null
				&& l.getLikeableId() != null) {
			BradaLorClient.like(String.valueOf(l.getLikeableId()), l.getLikeableType(), !l.getCurrentUserLike(),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							try {
								int count = response.getInt("likes_count");
								boolean currentUserLike = response.getBoolean("current_user_like");
								l.setLikesCount(count);
								l.setCurrentUserLike(currentUserLike);
								likeView.setSelected(currentUserLike);
								likeView.setText(count > 0 ? String.valueOf(count) : "");
								mGalleryAdapter.notifyDataSetChanged();
								mTrainFlowAdapter.notifyDataSetChanged();
							} catch (JSONException e) {
							}
						}
					});
		}
	}

	/**
	 * Updates the button and the cache before the request is sent. The server's "result" then
	 * overrides both, keeping the local value when the key is absent.
	 */
	private void sendFavoriteRequest() {
		if (BradaLorApplication.checkAuthorization(this, 1024, REQUEST_CODE_LOGIN)) {
			boolean f = mTrip.getCurrentUserFavorite() == null ? false : mTrip.getCurrentUserFavorite();
			mHolder.favoriteView.setSelected(!f);
			mTrip.setCurrentUserFavorite(!f ? true : false);
			cacheTripData(mTrip);
			// the server toggles the favourite and answers whether the trip is one now
			BradaLorClient.favorite(String.valueOf(mTrip.getRemoteId()), "Trip", new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					boolean result = response.optBoolean("result", mTrip.getCurrentUserFavorite());
					mHolder.favoriteView.setSelected(result);
					mTrip.setCurrentUserFavorite(result);
					cacheTripData(mTrip);
				}
			});
		}
	}

	/**
	 * Empty text or a commentable without id or type sends nothing and keeps the draft. Otherwise
	 * the keyboard closes and the field is cleared before the request, and the reply target is
	 * cleared at once, whatever the outcome.
	 */
	private void sendCommentRequest() {
		final String content = mHolder.commentContent.getText().toString();
		if (!TextUtils.isEmpty(content)) {
			String c = content;
			if (mCurrentCommentable != null && mCurrentCommentable.getCommentableId() != null
					&& mCurrentCommentable.getCommentableType() != null) {

				ActivityUtils.hideInputMethod(this, mHolder.commentContent);
				mHolder.commentContent.setHint(null);
				mHolder.commentContent.setText(null);
				BradaLorClient.comment(String.valueOf(mCurrentCommentable.getCommentableId()),
						mCurrentCommentable.getCommentableType(), c,
						mReplyComment != null ? mReplyComment.getRemoteId() + "" : null,
						new ResponseCallback<Comment>(getApplicationContext()) {

							public void onSuccess(org.json.JSONArray json, java.util.List<Comment> response) {
								super.onSuccess(json, response);
							};

							// The new comment goes to the top of the list, and the commentable's
							// count rises by one so both item adapters redraw it.
							public void onSuccess(org.json.JSONObject json, Comment response) {
								super.onSuccess(json, response);
								if (mCommentAdapter == null) {
									loadComment(new ArrayList<Comment>(), false, false);
								}
								mCommentAdapter.addItem(0, response);
								mCommentAdapter.notifyDataSetChanged();
								if (mCurrentCommentable != null) {
									int count = mCurrentCommentable.getCommentsCount() + 1;
									mCurrentCommentable.setCommentsCount(count);
									mTrainFlowAdapter.notifyDataSetChanged();
									mGalleryAdapter.notifyDataSetChanged();
								}
							};
						});
				mReplyComment = null;
			}
		}
	}

	/**
	 * The first call builds the adapter with pull-to-refresh off, reply-on-tap and paging on the
	 * last item. Later calls replace the list, or append to it when addToExist is set.
	 */
	private void loadComment(ArrayList<Comment> comments, boolean addToExist, boolean showPreview) {
		if (mCommentAdapter == null) {
			mCommentAdapter = new TripCommentAdapter(this, comments, mTrip, new TripCommentAdapter.OnCommentPreviewClickListener() {

				@Override
				public void onCommentPreviewClick(long commentableId, String commentableType) {
					hideCommentList(null);
					setSelection(commentableId, commentableType, false);
				}
			});
			mCommentAdapter.setShowPreview(showPreview);
			mHolder.commentFrag.getPullToRefreshListView().setPullToRefreshEnabled(false);
			mHolder.commentFrag.setListAdapter(mCommentAdapter);
			mHolder.commentFrag.getPullToRefreshListView().setOnItemClickListener(
					new android.widget.AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
							// List positions include header views, so the header count is
							// subtracted before indexing the adapter.
							Comment comment = mCommentAdapter.getItem(position
									- mHolder.commentFrag.getListView().getHeaderViewsCount());
							mReplyComment = comment;
							String text = String.format(getString(R.string.read_trip_reply_to), comment
									.getCurrentUser().getName());
							mHolder.commentContent.setHint(text);
							mHolder.commentContent.requestFocus();
							ActivityUtils.showInputMethod(TripVerticalTrainFlowActivity.this, mHolder.commentContent);
						}
					});

			mHolder.commentFrag.getPullToRefreshListView().setOnLastItemVisibleListener(
					new PullToRefreshBase.OnLastItemVisibleListener() {
						@Override
						public void onLastItemVisible() {
							if (mHolder.commentFrag.isRefreshFooterShowing() && !mRefreshingComment)
								refreshComments();
						}
					});

		} else {
			if (addToExist)
				mCommentAdapter.addAll(comments);
			else
				mCommentAdapter.setContents(comments);
			mCommentAdapter.setShowPreview(showPreview);
			mCommentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Needs a logged-in user. The list is hidden and the page reset to 1, and the first fetch
	 * starts only after the panel's slide-in ends.
	 */
	private void showCommentView() {
		if (BradaLorApplication.checkAuthorization(this, 1024, REQUEST_CODE_LOGIN)) {
			mCurrentCommentPage = 1;
			mHolder.commentFrag.setListShownNoAnimation(false);
			showDownView(mHolder.commentLayout, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					refreshComments();
				}
			});
		}
	}

	/**
	 * Pages after the first are appended. Fewer than 10 results, or an empty list, hides the "load
	 * more" footer. Example: page 1 returns 10, so the footer shows and the page becomes 2; page 2
	 * returns 4, which are appended and the footer hides. A failure keeps the page number, so a
	 * retry asks for the same page.
	 */
	private void refreshComments() {
		String tripId = String.valueOf(mTrip.getRemoteId());
		String commentId = mCurrentCommentable == null || mCurrentCommentable.getCommentableId() == null ? null
				: String.valueOf(mCurrentCommentable.getCommentableId());
		final Commentable.CommentableType type = mCurrentCommentable == null ? null : mCurrentCommentable.getCommentableType();
		mRefreshingComment = true;

		BradaLorClient.getTripComments(tripId, commentId, type, mCurrentCommentPage, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
				mHolder.commentFrag.setListShown(true);
				if (response != null) {
					try {
						JSONArray comments = response.getJSONArray("comments");
						ArrayList<Comment> result = new ArrayList<Comment>();
						for (int i = 0; i < comments.length(); i++) {
							JSONObject jsonObject = comments.getJSONObject(i);
							result.add(GsonHelper.getGsonInstance().fromJson(jsonObject.toString(), Comment.class));
						}
						// Preview mode is on only when no commentable type was given.
						loadComment(result, mCurrentCommentPage != 1, type == null);
						if (result.size() < 10 || mCommentAdapter.getCount() == 0)
							mHolder.commentFrag.showRefreshFooter(false);
						else
							mHolder.commentFrag.showRefreshFooter(true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mCurrentCommentPage++;
				mRefreshingComment = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				mHolder.commentFrag.setListShown(true);
				mRefreshingComment = false;
			}
		});
	}

	/**
	 * The map is built lazily on first open and not rebuilt while mapLoaded stays true.
	 */
	private void showMap() {
		if (!mapLoaded)
			updateMap();
		showDownView(mHolder.mapContainer, null);
	}

	private void showDownView(View view, Animation.AnimationListener listener) {
		view.setVisibility(View.VISIBLE);
		Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
		if (listener != null)
			a.setAnimationListener(listener);
		view.setAnimation(a);
	}

	private void hideNodeGrid(android.view.animation.Animation.AnimationListener listener) {
		hideDownView(mHolder.nodeGridLayout, listener);
	}

	private void hideCommentList(android.view.animation.Animation.AnimationListener listener) {
		hideDownView(mHolder.commentLayout, listener);
		// Leaving the panel also drops any unsent draft.
		mHolder.commentContent.setText(null);
	}

	private void hideMap(android.view.animation.Animation.AnimationListener listener) {
		hideDownView(mHolder.mapContainer, listener);
	}

	/**
	 * The view stays visible during the slide-out and becomes GONE only when it ends; the caller's
	 * listener gets every callback after the internal one. While one slide-out runs, another hide
	 * request, such as a back press, does nothing.
	 */
	private void hideDownView(final View view, final Animation.AnimationListener listener) {
		if (downViewAnimating)
			return;
		view.setVisibility(View.VISIBLE);
		Animation downAni = AnimationUtils.loadAnimation(TripVerticalTrainFlowActivity.this, R.anim.slide_bottom_out);
		downAni.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				downViewAnimating = true;
				if (listener != null)
					listener.onAnimationStart(animation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				if (listener != null)
					listener.onAnimationRepeat(animation);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				downViewAnimating = false;
				view.setVisibility(View.GONE);
				if (listener != null)
					listener.onAnimationEnd(animation);
			}
		});
		view.startAnimation(downAni);
	}

	/**
	 * Stores the trip as Gson JSON under "trip_" plus its remote id; this is the JSON the failure
	 * path in onCreate reads back. Write errors are only printed.
	 */
	void cacheTripData(Trip trip) {
		try {
			CacheManager.getInstance(TripVerticalTrainFlowActivity.this).saveTextualCache(CACHE_TRIP_RREFIX + trip.getRemoteId(),
					GsonHelper.getGsonInstance().toJson(trip));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets counters, queue and finished flag, then runs a producer and a consumer on a cached
	 * thread pool. With no photos, checkProgress sees 0 >= 0 and marks the run finished at once.
	 */
	void cacheTripPhotos(final Trip trip) {
		Toast.makeText(this, R.string.read_trip_read_to_download, Toast.LENGTH_SHORT).show();
		List<Note> photoList = TripHelper.getPhotoList(trip);

		mPhotoDownloads = photoList;
		mDownloadedCounts = 0;
		mPool.clear();
		mDownloadFinish = false;
		if (mPhotoDownloads != null && mPhotoDownloads.size() > 0) {
			if (mService == null || mService.isShutdown())
				mService = Executors.newCachedThreadPool();

			Runnable producer = new Runnable() {
				@Override
				public void run() {
					int current = 0;
					// Queues one DOWNLOAD task per note in list order, blocking while three are
					// waiting. Both loops end once stopDownload shuts the service down.
					while (current != mPhotoDownloads.size() && !mService.isShutdown()) {
						Note note = mPhotoDownloads.get(current);
						Task t = new Task(note, Task.DOWNLOAD);
						try {
							mPool.put(t);
							current++;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};

			Runnable consumer = new Runnable() {
				@Override
				public void run() {
					int done = 0;
					// Each task found is marked executed and posted to the handler as what 1, so
					// image loading starts on the main thread.
					while (done < mPhotoDownloads.size() && !mService.isShutdown()) {
						Task t = findNextTask();

						if (t != null) {
							t.executed = true;
							done++;
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = t;
							msg.sendToTarget();
						}
					}
				}
			};

			mService.submit(producer);
			mService.submit(consumer);
		} else {
			checkProgress();
		}
	}

	/**
	 * Handles what 1 on the main thread by loading the photo's "-display" URL into the disk cache
	 * only. Failure, success and cancel all go to finishTask, so the counter advances even when a
	 * photo cannot be loaded.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				final Task t = (Task) msg.obj;
				if (t.type == Task.DOWNLOAD) {
					final Note note = t.note;
					final Photo p = note.getCurrentPhoto();
					ImageSize size = new ImageSize(p.getImageWidth(), p.getImageHeight());

					// scale to the default photo height, keeping the aspect ratio
					if (p.getImageHeight() != 0 && p.getImageWidth() != 0) {
						int ty = defaultPhotoHeight;
						// Example: a 1600x1200 photo with a default height of 400 gives tx = 1.333
						// * 400 = 533. A zero width or height keeps the photo's own size.
						int tx = (int) (((p.getImageWidth() * 1.0F) / (p.getImageHeight())) * ty);
						ty = defaultPhotoHeight;
						size = new ImageSize(tx, ty);

					}
					ImageLoader.getInstance().loadImage(p.getUrl() + "-display",
							size, displayOptions, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									finishTask(t);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									finishTask(t);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									finishTask(t);
								}
							});
				}
			}
		}
	};

	/**
	 * Disk cache only with RGB_565, so cached photos do not fill the memory cache.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Peeks the head of mPool up to POOL_MAX_CAPABILITY times and returns it if it is not yet
	 * executed; otherwise returns null.
	 */
	private Task findNextTask() {
		Task t;
		int i = POOL_MAX_CAPABILITY;
		while (i > 0) {
			t = mPool.peek();
			if (t != null && !t.executed)
				return t;
			i--;
		}
		t = null;
		return t;
	}

	/**
	 * Progress is finished / total. Example: 3 of 12 animates the ring to 0.25 over 100 ms.
	 */
	private void finishTask(Task t) {
		mDownloadedCounts++;
		animate(mHolder.downCircularProgressBar, null, mDownloadedCounts * (1.0F / mPhotoDownloads.size()), 100);
		checkProgress();
		// remove the task from the pool
		mPool.remove(t);
	}

	/**
	 * When every task has finished, the run is marked finished. A trip that is already a favourite
	 * gets a toast; otherwise a dialog with request code 42 offers to add it. Any exception is
	 * ignored.
	 */
	private boolean checkProgress() {
		try {
			if (mPhotoDownloads != null && mDownloadedCounts >= mPhotoDownloads.size()) {
				mDownloadFinish = true;
				stopDownload();
				if (mTrip.getCurrentUserFavorite() != null && mTrip.getCurrentUserFavorite())
					Toast.makeText(this, R.string.read_trip_finish_download, Toast.LENGTH_SHORT).show();
				else {
					SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
							.setTitle(R.string.app_name)
							.setMessage(R.string.read_trip_finish_download_add_favorite)
							.setPositiveButtonText(R.string.read_trip_add_favorite)
							.setNegativeButtonText(R.string.msg_return).setRequestCode(42).setTag("custom-tag")
							.show();
				}
			}
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	public void onCancelled(int requestCode) {
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// 42 is the request code of the dialog shown at the end of a download.
		if (requestCode == 42)
			sendFavoriteRequest();
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

	/**
	 * Cancels any running animation first, so quick successive finishes do not fight over the
	 * ring; the end listener sets the exact final value.
	 */
	private void animate(final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener,
			final float progress, final int duration) {
		if (mProgressBarAnimator != null)
			mProgressBarAnimator.cancel();

		mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
		mProgressBarAnimator.setDuration(duration);

		mProgressBarAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(final Animator animation) {
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				progressBar.setProgress(progress);
			}

			@Override
			public void onAnimationRepeat(final Animator animation) {
			}

			@Override
			public void onAnimationStart(final Animator animation) {
			}
		});
		if (listener != null) {
			mProgressBarAnimator.addListener(listener);
		}
		mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(final ValueAnimator animation) {
				progressBar.setProgress((Float) animation.getAnimatedValue());
			}
		});
		mProgressBarAnimator.start();
	}

	private void stopDownload() {
		// Acts only on a live executor before the run has finished. shutdownNow interrupts waiting
		// threads, and the field is nulled so the next run creates a new pool.
		if (mService != null && !mService.isShutdown() && !mDownloadFinish) {
			mService.shutdownNow();
			mService = null;
			Toast.makeText(this, R.string.read_trip_stop_download, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One queued photo job; the consumer sets executed, and finishTask removes the job from the
	 * pool.
	 */
	class Task {

		public static final int UPLOAD = 0;
		public static final int DOWNLOAD = 1;
		public Note note;
		public int type;
		public boolean executed;

		public Task(Note note, int type) {
			this.note = note;
			this.type = type;
			this.executed = false;
		}
	}

	/**
	 * The closing item of a trip's flow: the id of the serial's next trip (0 at the end) and the
	 * string shown for it.
	 */
	public static class EndItem implements Parcelable {
		public long serialNextId;
		public int contentId;

		public EndItem(long serialNextId, int contentId) {
			this.serialNextId = serialNextId;
			this.contentId = contentId;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Field order here must match createFromParcel: the long first, then the int.
			dest.writeLong(serialNextId);
			dest.writeInt(contentId);
		}

		public static final Parcelable.Creator<EndItem> CREATOR = new Parcelable.Creator<EndItem>() {
			@Override
			public EndItem createFromParcel(Parcel source) {
				return new EndItem(source.readLong(), source.readInt());
			}

			@Override
			public EndItem[] newArray(int size) {
				return new EndItem[size];
			}
		};
	}

	/**
	 * Views looked up once in onCreate and shared by every panel method.
	 */
	static class ViewHolder {
		FrameLayout rootView;
		ImageView bgView;
		ImageView trainTitleLocationView;
		TextView trainTitleView;
		LinearLayout trainflowLayout;
		HListView trainFlowListView;
		GalleryViewPager galleryViewPager;
		TextView name;
		ImageView backView;
		ImageView rotateView;
		HoloCircularProgressBar downCircularProgressBar;
		RelativeLayout downloadView;
		ImageButton commentView;
		ImageButton favoriteView;
		ImageButton shareView;
		LinearLayout operationLayout;
		LinearLayout nodeGridLayout;
		GridView nodeGridContent;
		ImageButton nodeGridDown;
		ImageButton nodeGridLocation;
		LinearLayout commentLayout;
		ImageButton commentDown;
		EditText commentContent;
		PullToRefreshListFragment commentFrag;
		View commentSend;
		FrameLayout mapContainer;
		MapFragment mapFrag;
		ImageButton mapClose;
	}

	/**
	 * Polls the media player and updates the current audio progress bar.
	 */
	private class MediaObserver implements Runnable {

		/**
		 * Set from the main thread and read by the polling thread.
		 */
		private AtomicBoolean stop = new AtomicBoolean(false);

		public void stop() {
			stop.set(true);
		}

		@Override
		public void run() {
			// Writes the position in milliseconds every 200 ms, in the same unit as the maximum
			// set in startPlaying, until stop is called.
			while (!stop.get()) {
				mCurrentProgressBar.setProgress(mPlayer.getCurrentPosition());
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
