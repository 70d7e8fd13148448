package com.bradalor.android.verify;

public interface VerifyCallBack {

	/**
	 * phone is the trimmed number that passed the slide check.
	 */
	void verifySuccess(String phoneNum);

	/**
	 * Used for a blank number, a cancelled dialog, and a failed or cancelled check alike.
	 */
	void verifyFailed();
}
