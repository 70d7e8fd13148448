/*
 * Forwards MtopResponseHandler callbacks to an AbsMessage: bodies go to handleResponse for
 * parsing, failure info goes straight to handleError.
 */
package org.android.agoo.message;

import org.android.agoo.net.mtop.MtopResponseHandler;

class MessageResponseHandler extends MtopResponseHandler {

	final AbsMessage handler;
	MessageResponseHandler(AbsMessage processor) {
		handler = processor;
	}
	@Override
	public void onSuccess(String info) {
		handler.handleResponse(info);

	}
	@Override
	public void onFailure(Throwable t, String info) {
		handler.handleError(info);
	}



}
