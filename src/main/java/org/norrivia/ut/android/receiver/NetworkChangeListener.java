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
	 * @param nt1 Network type.
	 * @param nt2 Network sub type.
	 */
	public void onNetworkChanged(Context context,String nt1,String nt2);
}
