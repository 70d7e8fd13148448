package com.bradalor.android;

import android.app.IntentService;
import android.content.Intent;

import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * Receives the push messages that arrive and hands each to the push agent's message handler.
 */
public class UmengMessageIntentService extends IntentService {

	public UmengMessageIntentService() {
		super("UmengMessageIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			UMessage msg = new UMessage(new JSONObject(intent.getStringExtra(PushAgent.EXTRA_BODY)));
			UHandler handler = PushAgent.getInstance(this).getMessageHandler();
			if (handler != null) {
				handler.handleMessage(getApplicationContext(), msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
