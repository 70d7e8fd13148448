package com.bradalor.android.offline.model;

/**
 * An image file kept for a download task: the task's id and the file's name in the picture cache.
 */
public class ImageTask {

	private long ownerId;
	private String imageKey;

	/**
	 * Both values are fixed here; the class has no setters.
	 */
	public ImageTask(long ownerId, String imageKey) {
		this.ownerId = ownerId;
		this.imageKey = imageKey;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public String getImageKey() {
		return imageKey;
	}
}
