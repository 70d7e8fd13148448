package com.bradalor.android.verify;

/**
 * The outcome of the phone check that VerifyEnter runs before a user without a phone number
 * comments.
 */
public interface VerifyCallBack {
	void verifySuccess(String phone);

	void verifyFailed();
}
