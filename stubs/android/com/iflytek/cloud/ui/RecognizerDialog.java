// Stand-in for iFlytek MSC's RecognizerDialog (the SDK ships only as the vendor's jar and native
// library): with no recognition engine here, the dialog shows that and reports it as an error.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

public class RecognizerDialog extends Dialog {
	private static final String NO_ENGINE = "Speech recognition is not available on this device";
	private RecognizerDialogListener mListener;

	public RecognizerDialog(Context context, InitListener listener) {
		super(context);
		TextView message = new TextView(context);
		message.setText(NO_ENGINE);
		message.setPadding(32, 32, 32, 32);
		setContentView(message);
	}

	public void setListener(RecognizerDialogListener listener) {
		mListener = listener;
	}

	@Override
	public void show() {
		super.show();
		if (mListener != null) {
			// Every show reports this error, where the SDK's dialog records speech and hands text
			// to onResult.
			mListener.onError(new SpeechError(-1, NO_ENGINE));
		}
	}
}
