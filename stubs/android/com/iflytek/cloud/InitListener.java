// Stand-in for iFlytek MSC's InitListener (the SDK ships only as the vendor's jar and native library).
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
