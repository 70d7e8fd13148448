/*
 * Checks the current network on a background thread and notifies the receiver's listeners when the
 * type or subtype differs from the last one seen. It reads and writes the receiver's listeners and
 * lastNetworkInfo fields directly.
 */
package org.norrivia.ut.android.receiver;

import android.content.Context;

import org.norrivia.ut.android.utils.NetworkUtils2;

class NetworkCheckTask implements Runnable {
	final NetworkChangeReceiver  receiver;
	private final Context context;
	
	NetworkCheckTask(NetworkChangeReceiver r,Context c){
		receiver = r;
		context = c;
	}
	
	@Override
	public void run() {
		if (!NetworkUtils2.isNetworkAvailable(context)){
			return;
		}
		
		String[] currentInfo = NetworkUtils2.getNetworkTypes(context);
		if (currentInfo == null) {
			return ;
		}
		// The first run, with no earlier info, always notifies; later runs notify only when either
		// field changes.
		if (receiver.lastNetworkInfo == null || !receiver.lastNetworkInfo[0].equals(currentInfo[0]) || !receiver.lastNetworkInfo[1].equals(currentInfo[1])) {
			for(NetworkChangeListener l : receiver.listeners){
				try{
					// Each listener's exception is swallowed, so one failing listener does not
					// stop the others or the update below.
					l.onNetworkChanged(context, currentInfo[0], currentInfo[1]);
				}catch(Exception e){
					
				}
			}
			receiver.lastNetworkInfo = currentInfo;
		}
	}
}
