/*
 * Shows a trip's days, stops, notes, tip and closing card as one swipeable full-screen gallery,
 * starting at the note passed in by the caller. onCreate rebuilds the trip, flattens it with
 * parseTripToViewNode and hands the list to the adapter, which calls back into this activity for
 * audio, video, comment, like and menu taps. Those callbacks share the current audio button, video
 * view and commented item in fields so that page changes, onStop and results can pause or update
 * them. When the screen closes, finish sends back the page last viewed and, if likes or comments
 * changed, the trip as JSON.
 */
package com.bradalor.android.trip;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.CommentActivity;
import com.bradalor.android.R;
import com.bradalor.android.ShareActivity;
import com.bradalor.android.adapter.PagerAdapterWithPageClickeListener;
import com.bradalor.android.adapter.TripMediaGalleryAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.customview.GalleryViewPager;
import com.bradalor.android.customview.VideoViewDisplay;
import com.bradalor.android.customview.dialogfrag.DialogShareFragment;
import com.bradalor.android.manager.AlbumManager;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.manager.MediaPlayerManager;
import com.bradalor.android.manager.ShareManager;
import com.bradalor.android.model.LikedPicture;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDao;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.Video;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Likeable;
import com.bradalor.android.utils.DateUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's item listener, the pager's page listener and its page-tap listener, so
 * every user action on a page is routed through this one class.
 */
public class TripMediaGalleryActivity extends FragmentActivity implements TripMediaGalleryAdapter.OnOperationItemClickListener, ViewPager.OnPageChangeListener, PagerAdapterWithPageClickeListener.OnPageClickListener {

    /**
     * Request code matched in onActivityResult to take back the comment count from the comment
     * screen.
     */
    private static final int REQUEST_CODE_COMMENT = 102;
    /**
     * Passed to the authorization check before commenting or liking; no result for it is handled
     * here.
     */
    private static final int REQUEST_CODE_LOGIN = 106;
    GalleryViewPager mViewPager;
    /**
     * Flattened gallery list from parseTripToViewNode; its order decides both the page indexes and
     * the progress bar count.
     */
    ArrayList<Parcelable> mNotes;
    TripMediaGalleryAdapter mAdapter;
    ProgressBar mProgressBar;
    Trip mTrip;
    AsyncHttpClient mAsyncHttpClient;

    /**
     * Audio button of the page that last started or paused audio; the playback callbacks read this
     * field when they fire, so they update whichever button was tapped most recently.
     */
    ImageView mCurrentAudioPlayView;
    /**
     * Video view last started, kept so that page taps, page changes and onStop can pause it.
     */
    VideoViewDisplay mCurrentVideo;
    /**
     * Item last opened for commenting; onActivityResult writes the returned count into it.
     */
    Commentable mCurrentCommtable;
    CacheManager mCacheManager;
    BradaLorApplication mApplication;

    String mTripName;
    String mAuthor;
    int mDays;
    int photosCount;
    /**
     * Set from the "is_local" extra; it goes to the adapter and decides whether like changes are
     * saved to the local trip row.
     */
    boolean mIsLocal;
    /**
     * Set by onPageSelected; finish then returns the item on screen so the caller can scroll to
     * it.
     */
    boolean mPageChanged = false;
    /**
     * Set after a like or comment changes counts, so finish sends the whole updated trip back.
     */
    boolean mTripChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_trip_media_gallery);
        mApplication = (BradaLorApplication) getApplication();
        mCacheManager = CacheManager.getInstance(this);
        Intent i = getIntent();
        String tripStr = i.getStringExtra("trip");
        mIsLocal = i.getBooleanExtra("is_local", false);
        // A missing or malformed "trip" extra leaves mTrip null, and the screen closes at once
        // below.
        try {
            mTrip = GsonHelper.getGsonInstance().fromJson(tripStr, Trip.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mTrip == null) {
            // mAdapter is still null here, so the overridden finish sets no result and only
            // closes.
            finish();
        } else {
            // A trip that already has a local id is reloaded from the database, so the page shows
            // the stored copy rather than the JSON in the intent.
            if(mTrip.getId()!=null && mTrip.getId()!=0){
                mTrip = mApplication.getDaoSession().queryBuilder(Trip.class).where(TripDao.Properties.Id.eq(mTrip.getId())).unique();
            }
            mTripName = mTrip.getName();
            // Falls back to the signed-in user's name when the trip carries no user of its own;
            // the name goes into share texts.
            mAuthor = mTrip.getCurrentUser() != null ? mTrip.getCurrentUser().getName() : BradaLorApplication.getCurrentUser().getName();
            mDays = DateUtils.daysBetween(mTrip.getStartDate(), mTrip.getEndDate());
            // A missing photo count counts as 0 in the share texts.
            photosCount = (mTrip.getPhotosCount() == null ? 0 : mTrip.getPhotosCount());
            mNotes = parseTripToViewNode(mTrip);
            Note currentNote = i.getParcelableExtra("current_item");
            mViewPager = (GalleryViewPager) findViewById(R.id.trip_media_gallery_pager);
            mProgressBar = (ProgressBar) findViewById(R.id.trip_media_gallery_progress);
            mAdapter = new TripMediaGalleryAdapter(this, mViewPager, mNotes, mIsLocal);
            mAdapter.setOnOperationItemClickListener(this);
            mAdapter.setOnPageClickListener(this);
            mViewPager.setAdapter(mAdapter);
            // The bar shows position, not loading: its maximum is the page count and progress is
            // the 1-based page number, so page index 4 of 20 shows 5 of 20.
            mProgressBar.setMax(mAdapter.getCount());
            int currentIndex = mAdapter.indexOf(currentNote);
            mViewPager.setCurrentItem(currentIndex);
            // The listener is attached after the first setCurrentItem, so the jump to the starting
            // page does not count as a page change for finish.
            mViewPager.setOnPageChangeListener(this);
            mProgressBar.setProgress(currentIndex + 1);
            mAsyncHttpClient = new AsyncHttpClient();
            // 10 * 1000 ms gives a 10-second timeout for the video downloads made through this
            // client.
            mAsyncHttpClient.setTimeout(10 * 1000);
        }
    }

    @Override
    public void onPageClick(ViewGroup container, int position, View view) {
        // A tap on a page pauses a playing video first; only a tap with no video playing closes
        // the gallery.
        if (mCurrentVideo != null && mCurrentVideo.isPlaying()) {
            mCurrentVideo.pause();
        } else {
            finish();
        }
    }

    @Override
    public void onItemAudioPlayClick(final ImageButton audioPlayView, final ProgressBar progressBar, final Note note) {
        mCurrentAudioPlayView = audioPlayView;
        // Tapping the button of the note that is already playing pauses it; the check compares
        // note objects by reference, so any other note, or a stopped player, starts playback
        // instead.
        if (MediaPlayerManager.getInstance().getMediaPlayer() != null && MediaPlayerManager.getInstance().getMediaPlayer().isPlaying()
                && MediaPlayerManager.getInstance().getmCurrentAudioNote() == note) {
            MediaPlayerManager.getInstance().pausePlaying();
            mCurrentAudioPlayView.setImageResource(R.drawable.icon_play_audio_frequency);
        } else {
            MediaPlayerManager.getInstance().startPlaying(note, progressBar, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the bar is pushed to its maximum and the icon goes back to
                    // play, so a finished clip looks complete rather than stopped partway.
                    progressBar.setProgress(progressBar.getMax());
                    mCurrentAudioPlayView.setImageResource(R.drawable.icon_play_audio_frequency);
                }
            }, new MediaPlayerManager.OnStartListener() {
                @Override
                public void onStart(MediaPlayer mp) {
                    mCurrentAudioPlayView.setImageResource(R.drawable.icon_pause_audio_frequency);
                }
            });
        }
    }

    @Override
    public void onItemVideoPlayClick(final View view, final ProgressBar dldProgressBar,
            final VideoViewDisplay videoContainer, final ProgressBar progressBar, Note note) {
        // Only one video plays at a time: a different video that is still playing is paused before
        // this one starts.
        if (mCurrentVideo != null && mCurrentVideo != videoContainer && mCurrentVideo.isPlaying()) {
            mCurrentVideo.pause();
        }
        if (note != null && note.getCurrentVideo() != null) {
            Video v = note.getCurrentVideo();
            if (v.getLocalUrl() == null) {
                // Remote videos are asked for in MP4 form by adding a query suffix to the URL; the
                // cache file name is derived from that full URL plus ".mp4", so each URL maps to
                // one cached file.
                String url = v.getUrl() + "?avthumb/mp4";
                String fileName = CacheManager.getDefaultFileNameGenerator().generate(url) + ".mp4";
                // An uncached video is downloaded into the cache file first and plays only when
                // the download succeeds; a cached one plays straight away.
                if (!mCacheManager.isMediaFileExist(fileName)) {
                    File file = mCacheManager.getMediaFile(fileName);
                    mAsyncHttpClient.get(url, new FileAsyncHttpResponseHandler(file) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file) {
                            Uri uri = Uri.fromFile(file);
                            playVideo(videoContainer, uri);
                            mCurrentVideo = videoContainer;

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File errorResponse) {
                            // The partial file is deleted so that the next tap does not find it in
                            // the cache and try to play a broken download; the play button is
                            // shown again for a retry.
                            errorResponse.delete();
                            Toast.makeText(getApplicationContext(), R.string.error_load_video, Toast.LENGTH_SHORT).show();
                            view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onProgress(int bytesWritten, int totalSize) {
                            super.onProgress(bytesWritten, totalSize);
                            // The maximum is set on each update because the total size is known
                            // only once the response arrives.
                            dldProgressBar.setMax(totalSize);
                            dldProgressBar.setProgress(bytesWritten);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            dldProgressBar.setVisibility(View.VISIBLE);
                            // The play button is hidden while downloading so the same video cannot
                            // be requested twice in parallel from this button.
                            view.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            dldProgressBar.setVisibility(View.GONE);
                        }

                    });
                } else {
                    File file = mCacheManager.getMediaFile(fileName);
                    playVideo(videoContainer, Uri.fromFile(file));
                    mCurrentVideo = videoContainer;
                }
            } else {
                // Videos with a local path play from that file and skip the cache and the network.
                playVideo(videoContainer, Uri.fromFile(new File(v.getLocalUrl())));
                mCurrentVideo = videoContainer;
            }
        }
    }

    /**
     * Toggles playback of one view: the URI is set only when it differs, so a second tap on the
     * same video pauses or resumes it instead of reloading from the start; a null URI does
     * nothing.
     */
    void playVideo(VideoViewDisplay videoView, Uri uri) {
        if (uri != null) {
            if (!uri.equals(videoView.getUri())) {
                videoView.setVideoURI(uri);
            }
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        }
    }

    @Override
    public void onItemCommentClick(View maskView, TextView commentView, Commentable c) {
        // Remembered so that the count returned by the comment screen can be written back to this
        // item.
        mCurrentCommtable = c;
        sendToComment(null, null, c);
    }

    @Override
    public void onItemLikeClick(View maskView, TextView likeView, Likeable l) {
        sendLikeRequest(likeView, l);
    }

    @Override
    public void onItemMoreClick(View maskView, View moreView, final Note note) {
        // The popup is anchored to the page's mask view; the share entry is hidden here, so
        // download is the visible action.
        PopupMenu popup = new PopupMenu(this, maskView);
        popup.inflate(R.menu.popup_menu_trip_read_photo);
        popup.getMenu().findItem(R.id.menu_trip_read_photo_share).setVisible(false);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_trip_read_photo_share) {
                    // Share links are built from server ids, so a trip with no remote id (null or
                    // 0) gets a message asking for a sync instead.
                    if(mTrip.getRemoteId()!=null && mTrip.getRemoteId()!=0){
                        String targetUrl = String.format(getString(R.string.trip_note_url), mTrip.getRemoteId(), note.getRemoteId());
                        String imageUrl = note.getCurrentPhoto().getUrl();
                        share(targetUrl, imageUrl, false);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.edit_trip_share_need_sync, Toast.LENGTH_SHORT).show();
                    }
                } else if (item.getItemId() == R.id.menu_trip_read_photo_download) {
                    try {
                        // The photo is downloaded into a new album file and, on success,
                        // registered with the device gallery; an IOException while creating the
                        // file ends the action with only a stack trace.
                        File file = AlbumManager.getInstance(getApplicationContext()).createImageFile();
                        BradaLorClient.downloadPhoto(note.getCurrentPhoto().getUrl(), new FileAsyncHttpResponseHandler(file) {

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File errorFile) {
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, File file) {
                                AlbumManager.getInstance(getApplicationContext()).galleryAddPic(file);
                                Toast.makeText(getApplicationContext(), R.string.read_trip_download_photo_success, Toast.LENGTH_SHORT).show();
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
    public void onPageSelected(int position) {
        // Keeps the page number 1-based, matching onCreate.
        mProgressBar.setProgress(position + 1);
        // Leaving a page stops its media: audio pauses and its button shows play again, and a
        // playing video pauses.
        MediaPlayerManager.getInstance().pausePlaying();
        if (mCurrentAudioPlayView != null) {
            mCurrentAudioPlayView.setImageResource(R.drawable.icon_play_audio_frequency);
        }
        if (mCurrentVideo != null && mCurrentVideo.isPlaying()) {
            mCurrentVideo.pause();
        }
        mPageChanged = true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Media is paused whenever the screen is no longer visible; the shared player is released
        // only in onDestroy.
        MediaPlayerManager.getInstance().pausePlaying();
        if (mCurrentVideo != null && mCurrentVideo.isPlaying()) {
            mCurrentVideo.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaPlayerManager.getInstance().releaseMediaPlayer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer counts; a cancelled comment screen leaves the count unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_COMMENT:
                if (data != null && data.hasExtra("comments_count") && mCurrentCommtable != null) {
                    // If the extra is somehow missing its value, the default is the item's current
                    // count, so the count never resets to zero.
                    mCurrentCommtable.setCommentsCount(data.getIntExtra("comments_count", mCurrentCommtable.getCommentsCount()));
                    // The whole adapter is refreshed so the visible page shows the new count, and
                    // the trip is marked changed for finish.
                    mAdapter.notifyDataSetChanged();
                    mTripChanged = true;
                }
                break;

            default:
                break;
            }
        }
    }

    private void sendToComment(String imageUrl, String desc, Commentable c) {
        // Nothing happens for a null item or when the authorization check returns false.
        if (c != null && BradaLorApplication.checkAuthorization(this, 1024, REQUEST_CODE_LOGIN)) {
            Intent intent = new Intent(this, CommentActivity.class);
            if (((imageUrl != null))) {
                intent.putExtra("image_url", imageUrl);
            }
            if (desc != null) {
                intent.putExtra("desc", desc);
            }
            // The full item is sent only when it can be parcelled; the id, type and count below
            // are always sent, with the id turned into a String.
            if (c instanceof Parcelable) {
                intent.putExtra("commentable", (Parcelable) c);
            }
            intent.putExtra("obj_id", "" + c.getCommentableId());
            intent.putExtra("comment_type", c.getCommentableType().toString());
            intent.putExtra("comments_count", c.getCommentsCount());
            startActivityForResult(intent, REQUEST_CODE_COMMENT);
        }
    }

    private void share(final String targetUrl, final String imageUrl, final boolean isTrip) {
    	// Sharing needs the trip's remote id (non-null and non-zero); otherwise only a toast is
    	// shown.
    	if(mTrip.getRemoteId()!=null && mTrip.getRemoteId()!=0){
            DialogShareFragment sharepicker = new DialogShareFragment();  
            sharepicker.setOnContentSetListener(new DialogShareFragment.OnContentSelectedListener() {

                @Override
                public void onItemSelected(DialogShareFragment.Item shareItem) {
                    int shareType = 0;
                    String shareName = null;
                    // Default text used by the ShareActivity group; the QQ and WeChat groups build
                    // their own texts with other flag values.
                    String shareContent = ShareManager.getShareContent(TripMediaGalleryActivity.this, mTripName, mAuthor, mDays, photosCount, true, false);
                    // Types 0, 1, 6 and 7 only pick a type and name and are sent on to
                    // ShareActivity below; 2 and 3 share directly to QQ and 4 and 5 to WeChat,
                    // with the last flag true for types 3 and 5; any other type does nothing.
                    switch (shareItem.type) {
                    case 0:
                    case 1:
                    case 6:
                    case 7:{
                        shareType = shareItem.type;
                        shareName = shareItem.name;
                    }
                        break;
                    case 2:
                    case 3: {
                        shareContent = ShareManager.getShareContent(TripMediaGalleryActivity.this, mTripName, mAuthor, mDays, photosCount, false, true);
                        ShareManager.shareToQQ(TripMediaGalleryActivity.this, getString(R.string.share_title_default), shareContent, targetUrl,
                                imageUrl, 3 == shareItem.type);
                        break;
                    }
                    case 4:
                    case 5: {
                        shareContent = ShareManager.getShareContent(TripMediaGalleryActivity.this, mTripName, mAuthor, mDays, photosCount, false, false);
                        // The WeChat title is built from the trip name, day span and photo count,
                        // with a null photo count treated as 0.
                        String title = getString(R.string.share_title_trip_wechat, mTripName, DateUtils.daysBetween(mTrip.getStartDate(), mTrip.getEndDate()),
                                (mTrip.getPhotosCount() == null ? 0 : mTrip.getPhotosCount()));
                        ShareManager.shareToWechat(TripMediaGalleryActivity.this, title, " ", targetUrl, imageUrl,
                                5 == shareItem.type);
                        break;
                    }
                    }

                    // shareName is set only in the first group, so ShareActivity opens only for
                    // types 0, 1, 6 and 7.
                    if (shareName != null) {
                        Intent intent = new Intent(TripMediaGalleryActivity.this, ShareActivity.class);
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
    	} else {
    	    Toast.makeText(this, R.string.edit_trip_share_need_sync, Toast.LENGTH_SHORT).show();
    	}
    }

    private void sendLikeRequest(final TextView likeView, final Likeable l) {
        // Likes need a non-null item, a passed authorization check, and both a type and an id.
        if (l != null && BradaLorApplication.checkAuthorization(this, 1024, REQUEST_CODE_LOGIN)) {
            if (l.getLikeableType() != null && l.getLikeableId() != null) {
                // The request asks for the opposite of the current like state, so each tap toggles
                // it; the server's answer, not the request, decides the final state.
                BradaLorClient.like(String.valueOf(l.getLikeableId()), l.getLikeableType(), !l.getCurrentUserLike(), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        try {
                            int count = response.getInt("likes_count");
                            boolean currentUserLike = response.getBoolean("current_user_like");
                            l.setLikesCount(count);
                            l.setCurrentUserLike(currentUserLike);

                            likeView.setSelected(currentUserLike);
                            // A zero count shows no text at all rather than "0".
                            likeView.setText(count > 0 ? count + "" : "");
                            
                            if(mIsLocal && mTrip.getId()!=null && mTrip.getId()!=0){
                            	// A local trip's like total moves by one in the direction of the
                            	// new state and is saved; it never drops below 0, so a null total
                            	// with an unlike gives max(0, 0 - 1) = 0.
                            	mTrip.setLikesCount(Math.max(0, (mTrip.getLikesCount()==null?0:mTrip.getLikesCount()) + (currentUserLike?1:-1)));
                            	mApplication.getDaoSession().update(mTrip);
                            }
                            mTripChanged = true;
                            // Photo notes are also broadcast as a liked-picture record, carrying
                            // the new like state, so other screens listening for that action can
                            // update their lists.
                            if (l instanceof Note) {
                                if (((Note) l).getCurrentPhoto() != null) {
                                    Note n = (Note) l;
                                    LikedPicture photo = new LikedPicture();
                                    photo.setId(n.getLikeableId());
                                    photo.setDesc(n.getDescription());
                                    photo.setPhotoUrl(n.getCurrentPhoto().getUrl());
                                    photo.setLikesCount(n.getLikesCount());
                                    photo.setCurrentUserLike(l.getCurrentUserLike());
                                    photo.setTripId(mTrip.getRemoteId());
                                    photo.setTripName(mTrip.getName());
                                    Intent intent = new Intent();
                                    intent.setAction("com.bradalor.android.broadcast.likePhoto");
                                    intent.putExtra("user_like", currentUserLike);
                                    intent.putExtra("photo", photo);
                                    sendBroadcast(intent);
                                }
                            }
                        } catch (JSONException e) {

                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // 401 shows the not-logged-in message, any other code of 400 or above
                        // shows the server-error text with the code, and lower codes such as a
                        // failed connection show a network error.
                        if (statusCode == 401) {
                            Toast.makeText(getApplicationContext(), R.string.no_login, Toast.LENGTH_SHORT).show();
                        } else if (statusCode >= 400) {
                            Toast.makeText(getApplicationContext(), String.format(getString(R.string.internal_server_error), statusCode), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void finish() {
        // The adapter exists only after a successful onCreate; without it the screen closes with
        // no result.
        if (mAdapter != null) {
            Intent data = new Intent();
            if (mPageChanged) {
                // The item on screen is returned only after the user changed pages, so the caller
                // keeps its own position otherwise.
                Parcelable item = mAdapter.getItem(mViewPager.getCurrentItem());
                data.putExtra("locate_item", item);
            }
            if (mTripChanged) {
                data.putExtra("trip", GsonHelper.getGsonInstance().toJson(mTrip));
            }
            setResult(RESULT_OK, data);
        }
        super.finish();
        // Replaces the default close animation with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Flattens the trip into pager order: for each day, the day itself, then for each stop its
     * notes, with each stop item placed before its notes except the first stop of the day. A day
     * with stops A (notes a1, a2) and B (note b1) becomes Day, a1, a2, B, b1. The trip's tip, if
     * any, follows, and a closing item ends the list.
     */
    public static ArrayList<Parcelable> parseTripToViewNode(Trip trip) {
        ArrayList<Parcelable> items = new ArrayList<Parcelable>();
        if (trip != null) {
            for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
                TripDay tripDay = trip.getCurrentTripDayList().get(i);
                items.add(tripDay);
                for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
                    Node node = tripDay.getCurrentNodeList().get(j);
                    if (j != 0) {
                        items.add(node);
                    }
                    items.addAll(node.getCurrentNoteList());
                }
            }
        }
        if (trip.getCurrentTip() != null) {
            items.add(trip.getCurrentTip());
        }
        // A null or 0 next id marks the last part, which ends with a finished card whose text
        // depends on whether the source is "web" (any case); otherwise a to-be-continued card
        // carries the next id.
        if (trip.getSerialNextId() == null || trip.getSerialNextId() == 0) {
            items.add(new TripVerticalTrainFlowActivity.EndItem(0,"web".equalsIgnoreCase(trip.getSource()) ? R.string.read_trip_item_theend_full : R.string.read_trip_item_theend_full_app));
        } else {
            items.add(new TripVerticalTrainFlowActivity.EndItem(trip.getSerialNextId(), R.string.read_trip_item_tobecontinue_full));
        }
        return items;
    }
}
