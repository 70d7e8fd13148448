package org.android.agoo.net.mtop;

/**
 * Both callbacks do nothing by default, so subclasses override only the ones they need.
 */
public class MtopResponseHandler {

	public void onSuccess(String info) {
	}

	public void onFailure(Throwable t, String info) {
	}
}
