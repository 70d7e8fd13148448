/*
 * Keeps the latest byte deltas for mobile and Wi-Fi. Both add methods diff against one shared last
 * snapshot, so an interval runs from the previous call, whichever network that call was for.
 */
package org.norrivia.ut.android.traffic;

public class TrafficRecorder {
	private TrafficSnapshot mAddMobile = null;
	private TrafficSnapshot mAddWifi = null;
	private TrafficSnapshot mLastSnapshot = null;
		
	public TrafficRecorder(){
		mAddMobile = new TrafficSnapshot();
		mAddWifi = new TrafficSnapshot();
	}
	
	public void addMobile(TrafficSnapshot s){
		synchronized(this){
			if(s != null){
				if(mLastSnapshot != null){
					long rxDelta = s.getRxBytes() - mLastSnapshot.getRxBytes();
					long txDelta = s.getTxBytes() - mLastSnapshot.getTxBytes();
					// Stores only when both deltas are positive, replacing the earlier value; e.g.
					// last rx 1000/tx 500 and new rx 1500/tx 800 store 500/300.
					if(txDelta > 0 && rxDelta > 0){
						mAddMobile.setRxBytes(rxDelta);
						mAddMobile.setTxBytes(txDelta);
					}
				}
				mLastSnapshot = s;
			}
		}
	}
	
	public void addWifi(TrafficSnapshot s){
		synchronized(this){
			if(s != null){
				if(mLastSnapshot != null){
					long rxDelta = s.getRxBytes() - mLastSnapshot.getRxBytes();
					long txDelta = s.getTxBytes() - mLastSnapshot.getTxBytes();
					if(txDelta > 0 && rxDelta > 0){
						mAddWifi.setRxBytes(rxDelta);
						mAddWifi.setTxBytes(txDelta);
					}
				}
				mLastSnapshot = s;
			}
		}
	}
}
