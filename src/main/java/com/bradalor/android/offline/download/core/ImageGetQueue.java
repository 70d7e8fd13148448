package com.bradalor.android.offline.download.core;

import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.offline.download.client.ImageDownloadClient;
import com.bradalor.android.offline.download.db.RequestUrlCacheDB;
import com.bradalor.android.offline.model.DownloadPart;
import com.bradalor.android.offline.model.ImageTask;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

/**
 * The images of a download part. Each is recorded under the task's id (so deleting the task
 * removes its files) and fetched into the picture cache unless the file is there. A trip's
 * images (download type 2) wait for startAll, and the trip is done when the last one is.
 */
public class ImageGetQueue {

	private DownloadPart part;
	private long ownerID;
	/**
	 * Only type 2 reports progress and completion to the download queue.
	 */
	private int downloadType = 1;
	private List<String[]> waiting = new ArrayList<String[]>();
	private Set<String> paths = new HashSet<String>();
	private int downloading;
	private int done;
	/** Counts the clearings, so that answers to images of an earlier run are let go. */
	private int run;

	public ImageGetQueue(DownloadPart part) {
		this.part = part;
	}

	public void setOwnerID(long ownerID) {
		this.ownerID = ownerID;
	}

	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}

	public synchronized int getDownloadingSize() {
		return waiting.size() + downloading;
	}

	/**
	 * Requests already sent keep going and may still write their files; only their answers are
	 * ignored.
	 */
	public synchronized void clearAllDownloading() {
		waiting.clear();
		paths.clear();
		downloading = 0;
		done = 0;
		run++;
	}

	public void addImageTask(long ownerID, String path, String name, String url) {
		addImageTask(ownerID, path, name, url, false);
	}

	public synchronized void addImageTask(long ownerID, String path, String name, String url, boolean held) {
		// Recorded before the checks below, so an image already on disk or already queued is still
		// tied to this task. The ownerID argument keys it, not the field.
		RequestUrlCacheDB.getInstance().insertImageTask(new ImageTask(ownerID, name));
		// paths drops a repeat within one run; it is emptied by clearAllDownloading.
		if (new File(path).exists() || !paths.add(path)) {
			return;
		}
		String[] image = new String[] { path, url };
		if (held) {
			waiting.add(image);
		} else {
			fetch(image);
		}
	}

	public synchronized void startAll() {
		for (String[] image : waiting) {
			fetch(image);
		}
		// Cleared after the loop, not inside it. Until then held images count in
		// getDownloadingSize.
		waiting.clear();
	}

	private void fetch(String[] image) {
		final File file = new File(image[0]);
		// Answers from a run before clearAllDownloading are dropped, so they do not change the new
		// run's counters.
		final int fetchRun = run;
		downloading++;
		// The image downloads to a ".part" file renamed on success, so the exists check only sees
		// complete images.
		ImageDownloadClient.downloadPhoto(image[1], new FileAsyncHttpResponseHandler(new File(image[0] + ".part")) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, File response) {
				response.renameTo(file);
				fetched(fetchRun, true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
				response.delete();
				fetched(fetchRun, false);
			}
		});
	}

	private synchronized void fetched(int fetchRun, boolean success) {
		if (fetchRun != run) {
			return;
		}
		downloading--;
		done++;
		// Counters change for every type. Only a trip whose part is still downloading is reported.
		if (downloadType != 2 || !part.isDownLoading()) {
			return;
		}
		ITaskDownloadListener listener = CYJDownloadAgent.getInstance().getFileDownloadManager();
		if (!success) {
			// One failed image fails the whole trip task.
			listener.onTransError(ownerID, part.getDownloadTask());
		} else if (getDownloadingSize() == 0) {
			listener.onTransProgress(ownerID, 100, part.getDownloadTask());
			listener.onTransferred(ownerID, part.getDownloadTask());
		} else {
			// Example: 3 done and 7 left gives 30. 1 done and 199 left gives 0, raised to 1.
			listener.onTransProgress(ownerID, Math.max(1, done * 100 / (done + getDownloadingSize())), part.getDownloadTask());
		}
	}
}
