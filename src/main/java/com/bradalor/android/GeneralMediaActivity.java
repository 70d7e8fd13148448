package com.bradalor.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.adapter.GeneralMediaGalleryAdapter;
import com.bradalor.android.adapter.PagerAdapterWithPageClickeListener;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.customview.GalleryViewPager;
import com.bradalor.android.customview.VideoViewDisplay;
import com.bradalor.android.manager.AlbumManager;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.GeneralMediaItem;
import com.bradalor.android.model.GeneralMediaItemInterface;
import com.bradalor.android.model.LikedPicture;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Likeable;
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
 * Full-screen pager over the photos and videos it is handed: the "data" extra, or the
 * Application's general media content when "use_application_data" is set. It opens on "position".
 * Pages offer like, comment and download where their item allows.
 */
public class GeneralMediaActivity extends FragmentActivity implements GeneralMediaGalleryAdapter.OnOperationItemClickListener, ViewPager.OnPageChangeListener, PagerAdapterWithPageClickeListener.OnPageClickListener {

    private static final int REQUEST_CODE_COMMENT = 102;
    private static final int REQUEST_CODE_LOGIN = 106;
    GalleryViewPager mViewPager;
    ProgressBar mProgressBar;
    GeneralMediaGalleryAdapter mAdapter;
    AsyncHttpClient mAsyncHttpClient;
    CacheManager mCacheManager;
    VideoViewDisplay mCurrentVideo;
    GeneralMediaItemInterface mCurrentCommentItem;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_trip_media_gallery);
        mCacheManager = CacheManager.getInstance(this);
        Intent i = getIntent();
        ArrayList<GeneralMediaItemInterface> items = null;
        if (i.getBooleanExtra("use_application_data", false)) {
            items = ((BradaLorApplication) getApplication()).getGeneralMediaContent();
        } else if (i.getSerializableExtra("data") != null) {
            items = new ArrayList<GeneralMediaItemInterface>((ArrayList<GeneralMediaItem>) i.getSerializableExtra("data"));
        }
        if (items == null) {
            finish();
            return;
        }
        mViewPager = (GalleryViewPager) findViewById(R.id.trip_media_gallery_pager);
        mProgressBar = (ProgressBar) findViewById(R.id.trip_media_gallery_progress);
        mAdapter = new GeneralMediaGalleryAdapter(this, mViewPager, items);
        mAdapter.setOnOperationItemClickListener(this);
        mAdapter.setOnPageClickListener(this);
        mViewPager.setAdapter(mAdapter);
        int position = i.getIntExtra("position", 0);
        mViewPager.setCurrentItem(position);
        mViewPager.setOnPageChangeListener(this);
        mProgressBar.setMax(mAdapter.getCount());
        mProgressBar.setProgress(position + 1);
        mAsyncHttpClient = new AsyncHttpClient();
        mAsyncHttpClient.setTimeout(10 * 1000);
    }

    /**
     * A tap on a page pauses a playing video, and otherwise closes the viewer.
     */
    @Override
    public void onPageClick(ViewGroup container, int position, View view) {
        if (mCurrentVideo != null && mCurrentVideo.isPlaying()) {
            mCurrentVideo.pause();
        } else {
            finish();
        }
    }

    /**
     * Asks for the opposite of the current like state; the server's reply sets the count and the
     * flag. A liked picture that changes is broadcast, so the likes list can follow.
     */
    @Override
    public void onItemLikeClick(View maskView, final TextView likeView, final GeneralMediaItemInterface item) {
        if (BradaLorApplication.checkAuthorization(this, 1024, REQUEST_CODE_LOGIN)) {
            boolean like = !(item.getCurrentUserLike() != null && item.getCurrentUserLike());
            BradaLorClient.like(String.valueOf(item.getLikeableId()), Likeable.LikeableType.Note, like, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        int count = response.getInt("likes_count");
                        boolean currentUserLike = response.getBoolean("current_user_like");
                        likeView.setSelected(currentUserLike);
                        likeView.setText(count > 0 ? count + "" : "");
                        if (item instanceof LikedPicture) {
                            LikedPicture photo = (LikedPicture) item;
                            photo.setLikesCount(count);
                            photo.setCurrentUserLike(currentUserLike);
                            Intent intent = new Intent();
                            intent.setAction("com.bradalor.android.broadcast.likePhoto");
                            intent.putExtra("user_like", currentUserLike);
                            intent.putExtra("photo", photo);
                            sendBroadcast(intent);
                        }
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Toast.makeText(getApplicationContext(), statusCode == 401 ? R.string.no_login : R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The item's comments are its note's.
     */
    @Override
    public void onItemCommentClick(View maskView, TextView commentView, GeneralMediaItemInterface item) {
        if (BradaLorApplication.checkAuthorization(this, 1024, REQUEST_CODE_LOGIN)) {
            mCurrentCommentItem = item;
            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("image_url", item.getImageUrl());
            intent.putExtra("desc", item.getDesc());
            intent.putExtra("obj_id", "" + item.getCommentableId());
            intent.putExtra("comment_type", Commentable.CommentableType.Note.toString());
            intent.putExtra("comments_count", item.getCommentsCount() == null ? 0 : item.getCommentsCount());
            startActivityForResult(intent, REQUEST_CODE_COMMENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_COMMENT && resultCode == RESULT_OK && data != null
                && mCurrentCommentItem instanceof GeneralMediaItem) {
            ((GeneralMediaItem) mCurrentCommentItem).setCommentsCount(data.getIntExtra("comments_count", 0));
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The menu offers the photo's download; its share entry is hidden.
     */
    @Override
    public void onItemMoreClick(View maskView, View moreView, final GeneralMediaItemInterface item) {
        PopupMenu popup = new PopupMenu(this, maskView);
        popup.inflate(R.menu.popup_menu_trip_read_photo);
        popup.getMenu().findItem(R.id.menu_trip_read_photo_share).setVisible(false);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_trip_read_photo_download && item.getImageUrl() != null) {
                    try {
                        File file = AlbumManager.getInstance(getApplicationContext()).createImageFile();
                        BradaLorClient.downloadPhoto(item.getImageUrl(), new FileAsyncHttpResponseHandler(file) {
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

    /**
     * The video is played from the cache, after a download when it is not there yet.
     */
    @Override
    public void onItemVideoPlayClick(final View playView, final ProgressBar downloadProgressBar, final VideoViewDisplay videoView, ProgressBar progressBar, GeneralMediaItemInterface item) {
        if (mCurrentVideo != null && mCurrentVideo != videoView && mCurrentVideo.isPlaying()) {
            mCurrentVideo.pause();
        }
        String url = item.getVideoUrl() + "?avthumb/mp4";
        String fileName = CacheManager.getDefaultFileNameGenerator().generate(url) + ".mp4";
        if (mCacheManager.isMediaFileExist(fileName)) {
            playVideo(videoView, Uri.fromFile(mCacheManager.getMediaFile(fileName)));
        } else {
            mAsyncHttpClient.get(url, new FileAsyncHttpResponseHandler(mCacheManager.getMediaFile(fileName)) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    playVideo(videoView, Uri.fromFile(file));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File errorResponse) {
                    errorResponse.delete();
                    Toast.makeText(getApplicationContext(), R.string.error_load_video, Toast.LENGTH_SHORT).show();
                    playView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    downloadProgressBar.setMax(totalSize);
                    downloadProgressBar.setProgress(bytesWritten);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    playView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    downloadProgressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Toggles play and pause; the URI is set only when it changes, so the same video resumes.
     */
    void playVideo(VideoViewDisplay videoView, Uri uri) {
        if (!uri.equals(videoView.getUri())) {
            videoView.setVideoURI(uri);
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
        mCurrentVideo = videoView;
    }

    /**
     * The pages it shows carry no audio.
     */
    @Override
    public void onItemAudioPlayClick(ImageButton playView, ProgressBar progressBar, GeneralMediaItemInterface item) {
    }

    @Override
    public void onPageSelected(int position) {
        mProgressBar.setProgress(position + 1);
        if (mCurrentVideo != null && mCurrentVideo.isPlaying()) {
            mCurrentVideo.pause();
        }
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
        if (mCurrentVideo != null && mCurrentVideo.isPlaying()) {
            mCurrentVideo.pause();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
