/*
 * Receives each message as one JSON object string, plus error strings.
 */
package org.android.agoo.message;

public interface MessageListener {

	 void onHandleMessage(String message);
	 void onHandleError(String message);

}
