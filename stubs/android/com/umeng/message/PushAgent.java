// Stand-in for Umeng push's PushAgent (the served push SDK lacks the members the app calls): no push
// channel here, so it keeps the handlers and the intent service class it is given and hands them a
// message through onMessage (a message arriving: the intent service gets it) and onNotificationClick
// (its notification tapped).
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class PushAgent {
	public static final String EXTRA_BODY = "body";
	private static PushAgent sInstance;
	private Context mContext;
	private boolean mDebugMode;
	private UHandler mMessageHandler;
	private UHandler mNotificationClickHandler;
	private Class<?> mPushIntentServiceClass;

	private PushAgent(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent(context);
		}
		sInstance.mContext = context.getApplicationContext();
		return sInstance;
	}

	public void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
	}

	public void setMessageHandler(UHandler handler) {
		mMessageHandler = handler;
	}

	public void setNotificationClickHandler(UHandler handler) {
		mNotificationClickHandler = handler;
	}

	public void setPushIntentServiceClass(Class<?> serviceClass) {
		mPushIntentServiceClass = serviceClass;
	}

	/**
	 * Empty in this stub, where the SDK records the app start for its push statistics.
	 */
	public void onAppStart() {
	}

	public UHandler getMessageHandler() {
		return mMessageHandler;
	}

	/** A message arrives: the intent service gets its JSON under EXTRA_BODY. */
	public void onMessage(UMessage msg) {
		if (mPushIntentServiceClass != null) {
			mContext.startService(new Intent(mContext, mPushIntentServiceClass).putExtra(EXTRA_BODY, msg.getRaw().toString()));
		}
	}

	/** The user taps the message's notification. */
	public void onNotificationClick(UMessage msg) {
		if (mNotificationClickHandler != null) {
			mNotificationClickHandler.handleMessage(mContext, msg);
		}
	}
}
