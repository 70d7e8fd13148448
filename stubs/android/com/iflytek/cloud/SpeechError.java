// Stand-in for iFlytek MSC's SpeechError (the SDK ships only as the vendor's jar and native library).
package com.iflytek.cloud;

public class SpeechError {
	private final int mErrorCode;
	private final String mErrorDescription;

	public SpeechError(int errorCode, String errorDescription) {
		mErrorCode = errorCode;
		mErrorDescription = errorDescription;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorDescription() {
		return mErrorDescription;
	}
}
