// Stand-in for Umeng push's UHandler (the served push SDK lacks the members the app calls).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public interface UHandler {
	void handleMessage(Context context, UMessage msg);
}
