package org.norrivia.ut.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Vector;

/**
 * This is a broadcast receiver used to monitor network state
 * changed events. It notifies the listeners in its listener list
 * when the network type changes. By default, there isn't any
 * listener in listener list.
 */
public  class NetworkChangeReceiver extends BroadcastReceiver {
	Vector<NetworkChangeListener> listeners = new Vector<NetworkChangeListener>();
	String[] lastNetworkInfo = null;
	
	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		if (context == null) { 
			return ; 
		} 
		// Each broadcast starts its own thread, so the lock only covers starting it, not the check
		// itself.
		new Thread(new NetworkCheckTask(this,context)).start();
	}
}
