package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A private message of a conversation (thread_id) between two users; created_at is in seconds.
 */
public class Message {

	@Expose
	@SerializedName("thread_id")
	private String threadId;
	/**
	 * Sender and receiver arrive as whole User objects from the JSON. This class has no DAO to
	 * resolve them.
	 */
	@Expose
	@SerializedName("sender")
	private User sender;
	@Expose
	@SerializedName("receiver")
	private User receiver;
	@Expose
	@SerializedName("text")
	private String text;
	@Expose
	@SerializedName("created_at")
	private long createdAt;

	public String getThreadId() {
		return threadId;
	}

	public User getSender() {
		return sender;
	}

	public User getReceiver() {
		return receiver;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}
}
