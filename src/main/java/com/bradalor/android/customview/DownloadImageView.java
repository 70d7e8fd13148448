package com.bradalor.android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bradalor.android.R;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.offline.model.IDownLoadEventListener;

/**
 * The download button of a trip or destination. It shows the state of the download task with
 * its id: -1 none, 0 waiting, 1 downloading (with a bar of the percent done along its bottom),
 * 2 paused, 3 failed, 4 finished (no image unless the finished icon is wanted), and a lock while
 * locked. It follows the agent's download events for its id by itself.
 */
public class DownloadImageView extends ImageView implements IDownLoadEventListener {
	/**
	 * Stays 0 until setDownloadID is called; every event is compared against it.
	 */
	long mDownloadID;
	int mState = -1;
	int mPercent;
	boolean mShowfinishedIcon = true;
	boolean mLock;
	Paint mProgressPaint;

	public DownloadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressPaint = new Paint();
		mProgressPaint.setColor(getResources().getColor(android.R.color.holo_green_light));
		// Every view hears every download event, and each handler keeps only those for
		// mDownloadID.
		CYJDownloadAgent.getInstance().addListener(this);
		updateImage();
	}

	public DownloadImageView(Context context) {
		this(context, null);
	}

	public void setDownloadID(long id) {
		mDownloadID = id;
	}

	public void setShowfinishedIcon(boolean show) {
		mShowfinishedIcon = show;
		updateImage();
	}

	public void setLock(boolean lock) {
		mLock = lock;
		updateImage();
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		// Changing state starts the bar from zero; repeating the same state keeps the percent.
		if (state != mState) {
			mPercent = 0;
		}
		mState = state;
		updateImage();
	}

	void updateImage() {
		// The lock takes precedence over every download state.
		if (mLock) {
			setImageResource(R.drawable.icon_download_lock);
			return;
		}
		switch (mState) {
		case 0:
			setImageResource(R.drawable.icon_download_waiting);
			break;
		case 1:
			setImageResource(R.drawable.icon_download_pause);
			break;
		case 2:
			setImageResource(R.drawable.icon_download_resume);
			break;
		case 3:
			setImageResource(R.drawable.icon_download_retry);
			break;
		case 4:
			if (mShowfinishedIcon) {
				setImageResource(R.drawable.icon_download_finished);
			} else {
				setImageDrawable(null);
			}
			break;
		default:
			setImageResource(R.drawable.icon_download_start);
			break;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mLock && mState == 1) {
			float density = getResources().getDisplayMetrics().density;
			// A bar 3 dp high. E.g. at 50 percent, a view 48 px wide fills 24 px.
			canvas.drawRect(0, getHeight() - 3 * density, getWidth() * mPercent / 100f, getHeight(), mProgressPaint);
		}
	}

	@Override
	public void onDownloadStart(long downloadId) {
		if (downloadId == mDownloadID) {
			setState(1);
		}
	}

	@Override
	public void onDownloadPending(long downloadId) {
		if (downloadId == mDownloadID) {
			setState(0);
		}
	}

	@Override
	public void onDownloadProcessing(long downloadId, int percent) {
		if (downloadId == mDownloadID) {
			// setState must come before the percent, because a change of state (e.g. from waiting)
			// resets the percent to zero.
			setState(1);
			mPercent = percent;
			invalidate();
		}
	}

	@Override
	public void onDownloadSuccess(long downloadId) {
		if (downloadId == mDownloadID) {
			setState(4);
		}
	}

	@Override
	public void onDownloadFailed(long downloadId) {
		if (downloadId == mDownloadID) {
			setState(3);
		}
	}

	@Override
	public void onDownloadPaused(long downloadId) {
		if (downloadId == mDownloadID) {
			setState(2);
		}
	}

	@Override
	public void onDownloadDeleted(long downloadId) {
		if (downloadId == mDownloadID) {
			setState(-1);
		}
	}
}
