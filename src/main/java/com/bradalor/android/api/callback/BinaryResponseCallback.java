package com.bradalor.android.api.callback;

/**
 * Receives the bytes of a download.
 */
public interface BinaryResponseCallback {
	void onSuccess(byte[] data);

	/**
	 * Called in place of onSuccess when the download does not succeed.
	 */
	void onFailure(int statusCode, Throwable error, byte[] data);
}
