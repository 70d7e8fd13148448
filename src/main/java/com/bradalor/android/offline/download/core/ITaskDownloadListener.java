package com.bradalor.android.offline.download.core;

import com.bradalor.android.offline.model.DownloadTask;

/**
 * What a running download part tells the queue.
 */
public interface ITaskDownloadListener {

	public void onTransProgress(long uuid, int progress, DownloadTask task);

	/**
	 * After either of these end calls, the queue starts its next waiting task.
	 */
	public void onTransferred(long uuid, DownloadTask task);

	public void onTransError(long uuid, DownloadTask task);
}
