package com.bradalor.android.manager;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.bradalor.android.model.Note;

import java.io.IOException;

/**
 * The one player of notes' audio: plays a note's local or remote audio, shows its progress on the
 * given bar, and pauses, resumes or releases it.
 */
public class MediaPlayerManager {
	private static MediaPlayerManager sInstance;

	MediaPlayer mMediaPlayer;
	Note mCurrentAudioNote;
	ProgressBar mCurrentProgressBar;
	Handler mHandler = new Handler(Looper.getMainLooper());

	Runnable mProgressUpdater = new Runnable() {
		@Override
		public void run() {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying() && mCurrentProgressBar != null) {
				mCurrentProgressBar.setProgress(mMediaPlayer.getCurrentPosition());
				mHandler.postDelayed(this, 200);
			}
		}
	};

	public static synchronized MediaPlayerManager getInstance() {
		if (sInstance == null)
			sInstance = new MediaPlayerManager();
		return sInstance;
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	public Note getmCurrentAudioNote() {
		return mCurrentAudioNote;
	}

	public void startPlaying(Note audioNote, ProgressBar progressBar, final MediaPlayer.OnCompletionListener completionListener,
			OnStartListener startListener) {
		String audioUrl = null;
		if (audioNote != null && audioNote.getCurrentAudio() != null) {
			audioUrl = audioNote.getCurrentAudio().getLocalUrl() == null ? audioNote.getCurrentAudio().getUrl()
					: audioNote.getCurrentAudio().getLocalUrl();
		}
		if (audioUrl == null)
			return;
		if (mMediaPlayer == null)
			mMediaPlayer = new MediaPlayer();
		try {
			if (mCurrentAudioNote != audioNote) {
				if (mCurrentProgressBar != null)
					mCurrentProgressBar.setProgress(0);
				mMediaPlayer.reset();
				mCurrentAudioNote = audioNote;
				mMediaPlayer.setDataSource(audioUrl);
				mMediaPlayer.prepare();
			}
			mCurrentProgressBar = progressBar;
			if (audioNote.getCurrentAudio().getTimeLength() != null)
				mCurrentProgressBar.setMax(audioNote.getCurrentAudio().getTimeLength() * 1000);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mHandler.removeCallbacks(mProgressUpdater);
					if (completionListener != null)
						completionListener.onCompletion(mp);
				}
			});
			mMediaPlayer.start();
			mHandler.post(mProgressUpdater);
			if (startListener != null)
				startListener.onStart(mMediaPlayer);
		} catch (IOException e) {
			e.printStackTrace();
			// The reset player holds no audio now, so the next tap prepares it again.
			mCurrentAudioNote = null;
		}
	}

	public void pausePlaying() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mHandler.removeCallbacks(mProgressUpdater);
		}
	}

	public void releaseMediaPlayer() {
		mHandler.removeCallbacks(mProgressUpdater);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mCurrentAudioNote = null;
		mCurrentProgressBar = null;
	}

	public interface OnStartListener {
		void onStart(MediaPlayer mp);
	}
}
