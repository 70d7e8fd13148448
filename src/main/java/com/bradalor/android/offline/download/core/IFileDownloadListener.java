package com.bradalor.android.offline.download.core;

/**
 * What the download queue tells its listeners about a task, by the task's id.
 */
public interface IFileDownloadListener {

	public void onDownloadStart(long uuid);

	public void onDownloadPending(long uuid);

	/**
	 * ImageGetQueue reports 1 to 100 here; 100 comes just before onDownloadTransferred.
	 */
	public void onDownloadProcessing(long uuid, int progress);

	public void onDownloadTransferred(long uuid);

	public void onDownloadFailed(long uuid);

	public void onDownloadPaused(long uuid);
}
