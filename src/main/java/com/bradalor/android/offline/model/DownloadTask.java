package com.bradalor.android.offline.model;

import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.model.Destination;

/**
 * A trip or destination to keep on the device. download_info is the object's JSON; state is -1
 * none, 0 waiting, 1 downloading, 2 paused, 3 failed, 4 finished.
 */
public class DownloadTask {

	private long downloadID;
	private String taskName;
	private String download_info;
	private String downloadType;
	private int articleCount;
	private int planCount;
	private int destinationCount;
	private long update_time;
	/**
	 * -1 means no state yet, and both constructors leave it there until setState is called.
	 */
	private int state = -1;
	private boolean forceExpired;

	public DownloadTask() {
	}

	/**
	 * update_time is stamped with the creation time in milliseconds. The no-argument constructor
	 * leaves it at 0 and taskName null.
	 */
	public DownloadTask(long downloadID, String download_info, String downloadType) {
		this.downloadID = downloadID;
		this.download_info = download_info;
		this.downloadType = downloadType;
		this.update_time = System.currentTimeMillis();
	}

	/**
	 * The match ignores case, so "Trip" and "TRIP" also count as trips.
	 */
	public boolean isTripObject() {
		return "trip".equalsIgnoreCase(downloadType);
	}

	/**
	 * Null for a trip or when there is no JSON. Otherwise the JSON is parsed anew on every call,
	 * giving a fresh object each time.
	 */
	public Destination getDestinationObject() {
		if (isTripObject() || download_info == null) {
			return null;
		}
		return GsonHelper.jsonToType(download_info, Destination.class);
	}

	/**
	 * The steps of a destination download: its wiki, then each article, plan and POI.
	 */
	public int getDownloadCount() {
		// The 1 is the wiki step. For example, 3 articles, 2 plans and 10 POIs give 16 steps.
		return 1 + articleCount + planCount + destinationCount;
	}

	public long getDownloadID() {
		return downloadID;
	}

	public void setDownloadID(long downloadID) {
		this.downloadID = downloadID;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getDownload_info() {
		return download_info;
	}

	public void setDownload_info(String download_info) {
		this.download_info = download_info;
	}

	public String getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(String downloadType) {
		this.downloadType = downloadType;
	}

	public int getArticleCount() {
		return articleCount;
	}

	public void setArticleCount(int articleCount) {
		this.articleCount = articleCount;
	}

	public int getPlanCount() {
		return planCount;
	}

	public void setPlanCount(int planCount) {
		this.planCount = planCount;
	}

	public int getDestinationCount() {
		return destinationCount;
	}

	public void setDestinationCount(int destinationCount) {
		this.destinationCount = destinationCount;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isForceExpired() {
		return forceExpired;
	}

	public void setForceExpired(boolean forceExpired) {
		this.forceExpired = forceExpired;
	}

	@Override
	public String toString() {
		// Gives only the id, e.g. "42", not the name or state.
		return String.valueOf(downloadID);
	}
}
