// Stand-in for iFlytek MSC's SpeechRecognizer (the SDK ships only as the vendor's jar and native
// library): there is no recognition engine here, so it only keeps the parameters it is given.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;

public class SpeechRecognizer {
	private final HashMap<String, String> mParameters = new HashMap<String, String>();

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		// The InitListener is never called here, where the SDK's recognizer reports its init
		// result through onInit.
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		mParameters.put(key, value);
		return true;
	}

	public void stopListening() {
	}

	public void cancel() {
	}

	public void destroy() {
		mParameters.clear();
	}
}
