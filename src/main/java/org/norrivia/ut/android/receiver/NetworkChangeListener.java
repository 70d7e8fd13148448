package org.norrivia.ut.android.receiver;

import android.content.Context;

/**
 * The network change listener interface instance 
 * which can be added  to a network receiver can monitor
 * network changed events.
 */
public interface NetworkChangeListener{
	/**
	 * Network change event occurred.
	 * @param networkType Network type.
	 * @param networkSubType Network sub type.
	 */
	public void onNetworkChanged(Context context,String networkType,String networkSubType);
}
