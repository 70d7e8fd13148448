package com.bradalor.android.customview.dialogfrag;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.widget.EditText;

/**
 * Asks for one line of text. Arguments: "title", "hint" and "input_type", a text variation such
 * as InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD. OK hands the text to the listener; Cancel
 * or backing out calls its onCancel.
 */
public class DialogInput extends DialogFragment {
	OnContentSetListener mOnContentSetListener;

	public void setOnContentSetListener(OnContentSetListener l) {
		mOnContentSetListener = l;
	}

	public void show(FragmentManager manager) {
		show(manager, "DialogInput");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments must be set before showing, since getArguments is used without a null check.
		Bundle args = getArguments();
		final EditText input = new EditText(getActivity());
		input.setHint(args.getString("hint"));
		// The argument is only a variation ORed onto TYPE_CLASS_TEXT. If it is missing it reads 0,
		// which is plain text.
		input.setInputType(InputType.TYPE_CLASS_TEXT | args.getInt("input_type"));
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString("title"))
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mOnContentSetListener != null) {
							mOnContentSetListener.onContentSet(input.getText().toString());
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The Cancel button dismisses rather than cancels, so onCancel below does
						// not also fire and the listener hears it once.
						if (mOnContentSetListener != null) {
							mOnContentSetListener.onCancel();
						}
					}
				})
				.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// super runs first, so the fragment's own cancel handling runs before the listener.
		super.onCancel(dialog);
		if (mOnContentSetListener != null) {
			mOnContentSetListener.onCancel();
		}
	}

	public interface OnContentSetListener {
		void onContentSet(String content);

		void onCancel();
	}
}
