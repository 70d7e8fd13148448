// Stand-in for iFlytek MSC's RecognizerResult (the SDK ships only as the vendor's jar and native library).
package com.iflytek.cloud;

public class RecognizerResult {
	private final String mResultString;

	public RecognizerResult(String resultString) {
		mResultString = resultString;
	}

	public String getResultString() {
		return mResultString;
	}
}
