package org.android.agoo.net.mtop;

public class Result {

	private final boolean success;
	private final String data;
	private final String retCode;

	/**
	 * Callers outside this package get a Result through MtopResponseHelper.parse.
	 */
	Result(boolean success, String data, String retCode) {
		this.success = success;
		this.data = data;
		this.retCode = retCode;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getData() {
		return data;
	}

	public String getRetCode() {
		return retCode;
	}
}
