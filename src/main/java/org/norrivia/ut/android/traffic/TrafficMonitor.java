package org.norrivia.ut.android.traffic;

import android.content.Context;

import org.norrivia.ut.android.receiver.NetworkChangeListener;
import org.norrivia.ut.android.utils.StringUtils2;

public class TrafficMonitor implements NetworkChangeListener{
	private TrafficRecorder mRecorder = new TrafficRecorder();
	private String mLastNetworkType = "";
	private int mUid = android.os.Process.myUid();
		
	@Override
	public void onNetworkChanged(Context context , String networkType, String networkSubType) {
		// The snapshot is charged to the previous network type, because the traffic since the last
		// change ran on it. The first change falls back to networkType.
		TrafficSnapshot snapshot = TrafficStatsReader.getUidSnapshot(mUid);
		if(snapshot != null){					
			if(!StringUtils2.isEmpty(mLastNetworkType)){
				recordTraffic(false,mLastNetworkType,snapshot);
			}else{
				recordTraffic(false,networkType,snapshot);
			}
		}
		mLastNetworkType = networkType;
	}
	
	private void recordTraffic(boolean zero,String networkType,TrafficSnapshot ss){
		if(ss == null || StringUtils2.isEmpty(networkType)){
			return;
		}
		// "Wi-Fi" must match the string NetworkUtils2.getNetworkTypes returns. Every other type
		// counts as mobile.
		if(networkType.equals("Wi-Fi")){
			if(!zero){
				mRecorder.addWifi(ss);
			}
		}else if(!zero){
			mRecorder.addMobile(ss);
		}
	}
}
