// Stand-in for Umeng push's NotificationMessageHandler (the served push SDK lacks it): the handler
// apps extend for arriving messages; it posts nothing itself.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class NotificationMessageHandler implements UHandler {
	@Override
	public void handleMessage(Context context, UMessage msg) {
	}
}
