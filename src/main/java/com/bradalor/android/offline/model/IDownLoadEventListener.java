package com.bradalor.android.offline.model;

/**
 * What the download agent tells the screens about a download task, by its id.
 */
public interface IDownLoadEventListener {

	public void onDownloadStart(long downloadId);

	public void onDownloadPending(long downloadId);

	/**
	 * Reports progress while a task runs. Each of the other callbacks marks one change of the
	 * task's state.
	 */
	public void onDownloadProcessing(long downloadId, int percent);

	public void onDownloadSuccess(long downloadId);

	public void onDownloadFailed(long downloadId);

	public void onDownloadPaused(long downloadId);

	public void onDownloadDeleted(long downloadId);
}
